/*
 * Main window: a client table fed from HIDSApp.detectors, the selected client's records, and a
 * time chart of their results. Menu actions change a client's data or flags and then call
 * refreshItems, which merges requests from any thread into one rebuild on the event thread. The
 * rebuild reads the detectors while holding their lock. Selection is tracked by client ID and by
 * record index, both kept in hidden table columns, so it survives each rebuild. The rebuilding
 * flag mutes the selection listeners while tables reload, and the exit listener saves to data.dat.
 */
package hids;

import GUI.LineChart;
import ListView.Column;
import ListView.IconItem;
import ListView.ListView;

import torlaLio.AnomalyDetectionCore;
import torlaLio.DataStructureRow;
import torlaLio.HIDSAnomalyResult;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesDataItem;

/**
 * Hlavní okno aplikace: seznam klientů, záznamy a graf vybraného klienta a stavový řádek.
 */
public class HIDSView extends FrameView {

    /**
     * Both indexes count positions in the full column list, as ListView.GetValueAt expects, so
     * adding a column before the hidden one shifts them.
     */
    static final int CLIENT_ID_COLUMN = 6;     //skrytý sloupec s ID klienta
    private static final int RECORD_INDEX_COLUMN = 12; //skrytý sloupec s indexem záznamu

    final ListView clientsList = new ListView();
    final ListView recordsList = new ListView();
    private final JLabel statusMessageLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar();
    final LineChart chart = new LineChart();
    /**
     * Only processed records with a timestamp get an entry, so selected records without one mark
     * nothing on the chart.
     */
    private final Map<Integer, TimeSeriesDataItem> chartPoints = new HashMap<>(); //index záznamu -> bod grafu
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm"); //jen ve vlákně událostí
    /**
     * True while a rebuild is queued but has not started, so a burst of refreshItems calls leads
     * to a single rebuild.
     */
    private final AtomicBoolean refreshQueued = new AtomicBoolean(false);
    /**
     * While true, the selection listeners ignore events raised by reloading data and restoring
     * selection; otherwise they would overwrite selectedID and queue yet another rebuild.
     */
    private boolean rebuilding = false;
    /**
     * Stored as an ID rather than a row number because rows are recreated on every rebuild.
     */
    String selectedID = null; //ID vybraného klienta

    public HIDSView(SingleFrameApplication app) {
        super(app);
        for (String name : new String[]{"ID", "Počítač", "Systém", "Uživatel", "Záznamů", "Stav"}) {
            clientsList.Columns().add(new Column(name));
        }
        // Seventh entry, full-list index 6, matching CLIENT_ID_COLUMN.
        clientsList.Columns().add(new Column("ID", false));
        for (String name : new String[]{"Zpráva", "Čas", "SOM", "SVM", "AdaBoost", "CPU", "HDD", "NETWORK", "SYSTEM", "ACCESS", "LOG", "Označení"}) {
            recordsList.Columns().add(new Column(name));
        }
        // Follows the twelve visible columns, so its full-list index is 12, matching
        // RECORD_INDEX_COLUMN.
        recordsList.Columns().add(new Column("Index", false));
        clientsList.Rebind();
        recordsList.Rebind();
        clientsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        clientsList.getSelectionModel().addListSelectionListener(e -> {
            if (!rebuilding && !e.getValueIsAdjusting()) {
                int row = clientsList.getSelectedRow();
                // The hidden column is readable because GetValueAt indexes the full column list,
                // not the visible one.
                selectedID = row < 0 ? null : (String) clientsList.GetValueAt(row, CLIENT_ID_COLUMN);
                // Record indexes are per client, so a kept selection would pick unrelated records
                // of the newly chosen client when rebuildLists restores it.
                recordsList.clearSelection(); //jiný klient začíná bez vybraných záznamů
                refreshItems();
            }
        });

        recordsList.getSelectionModel().addListSelectionListener(e -> {
            if (!rebuilding && !e.getValueIsAdjusting()) showSelectedRecords();
        });
        // Series order is relied on: rebuildLists clears and refills indexes 0 to 3, and
        // showSelectedRecords owns index 4.
        String[] series = {"SOM", "Anomálie SOM", "Anomálie SVM", "Anomálie AdaBoost", "Vybrané záznamy"};
        for (String name : series) {
            chart.data.addSeries(new TimeSeries(name));
        }
        chart.setSeriesAsNormal(0, Color.blue);
        chart.setSeriesAsAbnormal(1);
        chart.setSeriesAsAbnormalSVM(2);
        chart.setSeriesAsAbnormalADA(3);
        chart.setSeriesAsSelected(4);
        chart.setXAxisText("Čas");
        chart.setYAxisText("Vzdálenost od prahu SOM [%]");

        JSplitPane records = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(recordsList), chart);
        records.setDividerLocation(300);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(clientsList), records);
        split.setDividerLocation(400);
        split.setPreferredSize(new Dimension(1200, 600));
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(statusMessageLabel, BorderLayout.CENTER);
        statusPanel.add(progressBar, BorderLayout.EAST);
        setComponent(split);
        setStatusBar(statusPanel);
        setMenuBar(createMenuBar());

        // Exit is never vetoed; willExit saves the state just before the application closes.
        app.addExitListener(new Application.ExitListener() {
            @Override
            public boolean canExit(EventObject event) {
                return true;
            }

            @Override
            public void willExit(EventObject event) {
                save();
            }
        });
        // Only queues the first fill; the tables stay empty until the event thread runs
        // rebuildLists.
        refreshProgress("Nečinný");
        refreshItems();
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("Soubor");
        addItem(fileMenu, "Přidat klienta…", this::showAddClientDialog);
        addItem(fileMenu, "Nastavení…", () -> new HIDSSettingDialog(getFrame()).setVisible(true));
        addItem(fileMenu, "Uložit", this::save);
        fileMenu.addSeparator();
        addItem(fileMenu, "Konec", () -> getApplication().exit());
        menuBar.add(fileMenu);

        JMenu clientMenu = new JMenu("Klient");
        addItem(clientMenu, "Učit nyní…", () -> {
            // The array holds the SOM, SVM and AdaBoost choices in that order, or is null when
            // cancelled.
            boolean[] d = chooseDetectors("Učit nyní");
            if (d != null) learnNow(d[0], d[1], d[2]);
        });
        addItem(clientMenu, "Označit jako anomálii", () -> mark(true));
        addItem(clientMenu, "Označit jako normální", () -> mark(false));
        clientMenu.addSeparator();
        addItem(clientMenu, "Uložit model…", () -> modelFile(true));
        addItem(clientMenu, "Načíst model…", () -> modelFile(false));
        clientMenu.addSeparator();
        addItem(clientMenu, "Exportovat data…", () -> dataFile(true));
        addItem(clientMenu, "Importovat data…", () -> dataFile(false));
        menuBar.add(clientMenu);
        return menuBar;
    }

    /**
     * @return vybraný klient, nebo null po chybovém hlášení
     */
    AnomalyDetectionCore selectedClient() {
        // With no selection, selectedID is null; equals(null) is false for every client, so
        // findClient returns null and the message is shown.
        AnomalyDetectionCore c = findClient(selectedID);
        if (c == null) JOptionPane.showMessageDialog(getFrame(), "Není vybrán žádný klient.", "Chyba", JOptionPane.ERROR_MESSAGE);
        return c;
    }

    /**
     * @return klient s daným ID, nebo null
     */
    private static AnomalyDetectionCore findClient(String ID) {
        // Java monitors are reentrant, so addClient can call this while it already holds the same
        // lock.
        synchronized (HIDSApp.detectors) {
            for (AnomalyDetectionCore c : HIDSApp.detectors) {
                if (c.data.ID.equals(ID)) return c;
            }
        }
        return null;
    }

    /**
     * @return indexy vybraných záznamů, nebo všech záznamů, není-li vybrán žádný
     */
    private List<Integer> selectedRecords(AnomalyDetectionCore c) {
        // Example: selected rows showing record indexes 5 and 7 give [5, 7]; with nothing
        // selected, a client with 3 records gives [0, 1, 2].
        List<Integer> result = new ArrayList<>();
        for (int row : recordsList.getSelectedRows()) {
            result.add((Integer) recordsList.GetValueAt(row, RECORD_INDEX_COLUMN));
        }
        // The selection count is part of the loop condition, so the loop does not run when any row
        // is selected.
        for (int i = 0; recordsList.getSelectedRowCount() == 0 && i < c.data.inputData.size(); i++) {
            result.add(i);
        }
        return result;
    }

    /**
     * Nabídne detektory SOM, SVM a AdaBoost (všechny zapnuté).
     * @return zvolené detektory, nebo null po zrušení
     */
    private boolean[] chooseDetectors(String title) {
        JCheckBox som = new JCheckBox("SOM", true), svm = new JCheckBox("SVM", true), ada = new JCheckBox("AdaBoost", true);
        if (JOptionPane.showConfirmDialog(getFrame(), new Object[]{som, svm, ada}, title, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return null;
        }
        return new boolean[]{som.isSelected(), svm.isSelected(), ada.isSelected()};
    }

    /**
     * Zadá vláknu zpracování učení vybraného klienta na vybraných záznamech.
     */
    void learnNow(boolean som, boolean svm, boolean ada) {
        AnomalyDetectionCore c = selectedClient();
        if (c == null) return;
        synchronized (HIDSApp.detectors) {
            // All five fields are written inside the detectors lock, so code reading them under
            // that lock sees them as one consistent set.
            c.mask = selectedRecords(c);
            c.trainSOM = som;
            c.trainSVM = svm;
            c.trainADA = ada;
            c.trainNow = true;
        }
        refreshItems();
    }

    /**
     * Označí vybrané záznamy a všech šest jejich skupin jako anomálii nebo normální chování.
     */
    void mark(boolean anomaly) {
        AnomalyDetectionCore c = selectedClient();
        if (c == null) return;
        for (int i : selectedRecords(c)) {
            DataStructureRow r = c.data.inputData.get(i);
            // Chained assignment sets the row and its cpu, harddrive and network groups; the next
            // line does system, access and log.
            r.markedAsAnomaly = r.cpu.markedAsAnomaly = r.harddrive.markedAsAnomaly = r.network.markedAsAnomaly = anomaly;
            r.system.markedAsAnomaly = r.access.markedAsAnomaly = r.log.markedAsAnomaly = anomaly;
        }
        refreshItems();
    }

    /**
     * @return cesta ke zvolenému souboru, nebo null po zrušení
     */
    private String chooseFile(boolean save) {
        JFileChooser chooser = new JFileChooser(".");
        // The chooser opens in the working directory.
        int result = save ? chooser.showSaveDialog(getFrame()) : chooser.showOpenDialog(getFrame());
        return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile().getPath() : null;
    }

    private void modelFile(boolean save) {
        AnomalyDetectionCore c = selectedClient();
        // A missing client, a cancelled file choice or cancelled detectors all leave d null, so
        // the method stops before the try and c is non-null past that point.
        String file = c == null ? null : chooseFile(save);
        boolean[] d = file == null ? null : chooseDetectors(save ? "Uložit model" : "Načíst model");
        if (d == null) return;
        try {
            if (save) c.saveModel(file, d[0], d[1], d[2]);
            else c.loadModel(file, d[0], d[1], d[2]);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(getFrame(), "Model nelze uložit ani načíst: " + ex.getMessage(), "Chyba", JOptionPane.ERROR_MESSAGE);
        }
        refreshItems();
    }

    private void dataFile(boolean export) {
        AnomalyDetectionCore c = selectedClient();
        String file = c == null ? null : chooseFile(export);
        if (file == null) return;
        try {
            // Failures are reported inside saveToFile, so the caught exception is dropped here and
            // the lists are refreshed either way.
            if (export) c.data.saveToFile(file);
            else c.data.loadFromFile(file);
        } catch (IOException ex) {
            // saveToFile hlásí chyby sám
        }
        refreshItems();
    }

    private static void addItem(JMenu menu, String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        menu.add(item);
    }

    private void save() {
        try {
            // Same relative path for the menu item and the exit listener, resolved against the
            // working directory.
            HIDSApp.saveToFile("data.dat");
        } catch (IOException ex) {
            // saveToFile hlásí chyby sám
        }
    }

    private void showAddClientDialog() {
        // The dialog opens with an empty ID; addClient ignores an empty or existing result.
        addClient(new HIDSAddClientDialog(getFrame(), "").ShowDialog());
    }

    /**
     * Přidá klienta s novým, neprázdným ID; prázdné nebo existující ID nepřidá nic.
     */
    void addClient(String ID) {
        if (ID == null || ID.isEmpty()) return;
        synchronized (HIDSApp.detectors) {
            // The duplicate check and the add share one lock hold, so no other code holding the
            // lock can add the same ID in between.
            if (findClient(ID) != null) return;
            HIDSApp.detectors.add(HIDSApp.createDetector(ID));
        }
        refreshItems();
    }

    /**
     * Zobrazí text ve stavovém řádku a vynuluje ukazatel průběhu.
     * @return ukazatel průběhu
     */
    public JProgressBar refreshProgress(String text) {
        statusMessageLabel.setText(text);
        // Returns the bar so a long-running caller can report its own progress from zero.
        progressBar.setValue(0);
        return progressBar;
    }

    /**
     * Obnoví seznamy klientů a záznamů. Volají ji i vlákna serveru a zpracování, proto se práce se
     * Swingem jen naplánuje do vlákna událostí a nikdy se na něj nečeká.
     */
    public void refreshItems() {
        // compareAndSet succeeds only when nothing is queued; later calls are dropped because the
        // queued rebuild reads the state as it is when it runs.
        if (refreshQueued.compareAndSet(false, true)) {
            SwingUtilities.invokeLater(this::rebuildLists);
        }
    }

    private void rebuildLists() {
        // Cleared before reading any state, so a refreshItems arriving during this rebuild queues
        // another one instead of being lost.
        refreshQueued.set(false);
        Vector<Object[]> clients = new Vector<>();
        Vector<Object[]> records = new Vector<>();
        // Series 4 is left alone here and refilled by showSelectedRecords at the end.
        for (int s = 0; s < 4; s++) {
            chart.data.getSeries(s).clear();
        }
        chartPoints.clear();
        // Rows and chart points are built under the lock so other threads cannot change the
        // detector list or its records mid-scan.
        synchronized (HIDSApp.detectors) {
            for (AnomalyDetectionCore c : HIDSApp.detectors) {
                clients.add(clientRow(c));
                if (c.data.ID.equals(selectedID)) {
                    for (int i = 0; i < c.data.inputData.size(); i++) {
                        records.add(recordRow(c, i));
                        addChartPoint(c, i);
                    }
                }
            }
        }
        chart.setChartText(selectedID == null ? "" : selectedID);
        // Selected record indexes are captured before SetData, because replacing the model data
        // drops the table's current selection.
        List<Object> selectedRecords = new ArrayList<>();
        for (int row : recordsList.getSelectedRows()) {
            selectedRecords.add(recordsList.GetValueAt(row, RECORD_INDEX_COLUMN));
        }
        rebuilding = true;
        clientsList.SetData(clients);
        // Rebind must follow SetData, because the structure change rebuilds the columns without
        // ImageRenderer.
        clientsList.Rebind();
        recordsList.SetData(records);
        recordsList.Rebind();
        for (int i = 0; i < clients.size(); i++) {
            // Rows are matched by the hidden ID, so the selected client stays selected even when
            // its row position changes.
            if (clients.get(i)[CLIENT_ID_COLUMN].equals(selectedID)) clientsList.setRowSelectionInterval(i, i);
        }
        for (int i = 0; i < records.size(); i++) {
            // Example: records 5 and 7 selected before the rebuild are selected again wherever
            // their rows now are.
            if (selectedRecords.contains(records.get(i)[RECORD_INDEX_COLUMN])) recordsList.addRowSelectionInterval(i, i);
        }
        rebuilding = false;
        // Runs after the flag is cleared because the listener ignored the selection events raised
        // during the restore.
        showSelectedRecords();
    }

    /**
     * Přidá zpracovaný záznam do grafu: hodnota SOM a u anomálií bod v řadě jejich detektoru.
     */
    private void addChartPoint(AnomalyDetectionCore c, int index) {
        DataStructureRow r = c.data.inputData.get(index);
        // Unprocessed or undated records get no point and no chartPoints entry.
        if (!r.processed || r.timestamp == null) return;
        // Minute drops seconds, and addOrUpdate replaces an existing value, so two records within
        // one minute share a point and the later one wins.
        Minute minute = new Minute(r.timestamp);
        double value = r.getTotalAverageDistanceFromThresholdInPercent(c.setting.corectionFactor);
        chartPoints.put(index, new TimeSeriesDataItem(minute, value));
        chart.data.getSeries(0).addOrUpdate(minute, value);
        // Anomaly series reuse the SOM value as y, so their points sit on top of the SOM line.
        if (r.isAvgAnomaly(c.setting.corectionFactor)) chart.data.getSeries(1).addOrUpdate(minute, value);
        if (r.SVMAnomalyResult.isAnomalyByLowerDetectorsAvg(c.setting.svmThreshold)) chart.data.getSeries(2).addOrUpdate(minute, value);
        // isAnomaly returns a Boolean that can be null when no AdaBoost result exists;
        // Boolean.TRUE.equals treats null as not anomalous.
        if (Boolean.TRUE.equals(r.adaboostAnomalyResult.isAnomaly())) chart.data.getSeries(3).addOrUpdate(minute, value);
    }

    /**
     * Vyznačí v grafu záznamy vybrané v seznamu záznamů.
     */
    private void showSelectedRecords() {
        chart.data.getSeries(4).clear();
        for (int row : recordsList.getSelectedRows()) {
            TimeSeriesDataItem point = chartPoints.get((Integer) recordsList.GetValueAt(row, RECORD_INDEX_COLUMN));
            if (point != null) chart.data.getSeries(4).addOrUpdate(point.getPeriod(), point.getValue());
        }
    }

    private static boolean isAnomaly(AnomalyDetectionCore c, DataStructureRow r) {
        // A record counts as anomalous when any one of the three detectors flags it.
        return r.isAvgAnomaly(c.setting.corectionFactor)
                || r.SVMAnomalyResult.isAnomalyByLowerDetectorsAvg(c.setting.svmThreshold)
                || Boolean.TRUE.equals(r.adaboostAnomalyResult.isAnomaly());
    }

    private static Object[] clientRow(AnomalyDetectionCore c) {
        IconItem status = new IconItem("");
        // Scans back from the newest record to the last processed one; a client with no processed
        // records keeps an empty, non-anomalous status.
        for (int i = c.data.inputData.size() - 1; i >= 0; i--) {
            DataStructureRow r = c.data.inputData.get(i);
            if (r.processed) {
                status.anomaly = isAnomaly(c, r);
                status.text = status.anomaly ? "Anomálie" : "Normální";
                break;
            }
        }
        // The ID appears twice: visible at index 0 and hidden at CLIENT_ID_COLUMN.
        return new Object[]{c.data.ID, c.data.systemInfo.pcName, c.data.systemInfo.systemName,
            c.data.systemInfo.loggedUser, c.data.inputData.size(), status, c.data.ID};
    }

    private static IconItem resultCell(boolean processed, Object value, boolean anomaly) {
        // An unprocessed record gives an empty cell that is never highlighted, whatever the
        // detector says.
        IconItem item = new IconItem(processed ? String.valueOf(value) : "");
        item.anomaly = processed && anomaly;
        return item;
    }

    private Object[] recordRow(AnomalyDetectionCore c, int index) {
        DataStructureRow r = c.data.inputData.get(index);
        double cf = c.setting.corectionFactor;
        // A null result means AdaBoost has no verdict, so the cell stays empty; false shows "ne"
        // without highlighting.
        Boolean ada = r.adaboostAnomalyResult.isAnomaly();
        // Thirteen elements in the order of recordsList's columns, the last being the hidden
        // record index.
        return new Object[]{r.id,
            r.timestamp == null ? "" : timeFormat.format(r.timestamp),
            resultCell(r.processed, r.getTotalAverageDistanceFromThresholdInPercent(cf), r.isAvgAnomaly(cf)),
            resultCell(r.processed, r.SVMAnomalyResult.getSVMLowerDetectorAnomalyInPercentTransformedByThreshold(c.setting.svmThreshold),
                    r.SVMAnomalyResult.isAnomalyByLowerDetectorsAvg(c.setting.svmThreshold)),
            resultCell(r.processed && ada != null, ada == null ? "" : (ada ? "ano" : "ne"), Boolean.TRUE.equals(ada)),
            groupCell(r.processed, r.cpu.anomalyResult, cf),
            groupCell(r.processed, r.harddrive.anomalyResult, cf),
            groupCell(r.processed, r.network.anomalyResult, cf),
            groupCell(r.processed, r.system.anomalyResult, cf),
            groupCell(r.processed, r.access.anomalyResult, cf),
            groupCell(r.processed, r.log.anomalyResult, cf),
            r.markedAsAnomaly == null ? "" : (r.markedAsAnomaly ? "anomálie" : "normální"),
            index};
    }

    private static IconItem groupCell(boolean processed, HIDSAnomalyResult result, double cf) {
        // Group cells use the group's own result and the client's correction factor for both value
        // and highlight.
        return resultCell(processed, result.calculateDistanceFromThresholdInPercent(cf), result.isAnomaly(cf));
    }
}
