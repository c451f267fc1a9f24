package hids;

import ListView.Column;
import ListView.IconItem;
import ListView.ListView;

import torlaLio.AnomalyDetectionCore;
import torlaLio.DataStructureRow;
import torlaLio.HIDSAnomalyResult;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Hlavní okno aplikace: seznam klientů, záznamy vybraného klienta a stavový řádek.
 */
public class HIDSView extends FrameView {

    private static final int CLIENT_ID_COLUMN = 6;     //skrytý sloupec s ID klienta
    private static final int RECORD_INDEX_COLUMN = 12; //skrytý sloupec s indexem záznamu

    final ListView clientsList = new ListView();
    final ListView recordsList = new ListView();
    private final JLabel statusMessageLabel = new JLabel();
    private final JProgressBar progressBar = new JProgressBar();
    private final AtomicBoolean refreshQueued = new AtomicBoolean(false);
    private boolean rebuilding = false;
    String selectedID = null; //ID vybraného klienta

    public HIDSView(SingleFrameApplication app) {
        super(app);
        for (String name : new String[]{"ID", "Počítač", "Systém", "Uživatel", "Záznamů", "Stav"}) {
            clientsList.Columns().add(new Column(name));
        }
        clientsList.Columns().add(new Column("ID", false));
        for (String name : new String[]{"Zpráva", "Čas", "SOM", "SVM", "AdaBoost", "CPU", "HDD", "NETWORK", "SYSTEM", "ACCESS", "LOG", "Označení"}) {
            recordsList.Columns().add(new Column(name));
        }
        recordsList.Columns().add(new Column("Index", false));
        clientsList.Rebind();
        recordsList.Rebind();
        clientsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        clientsList.getSelectionModel().addListSelectionListener(e -> {
            if (!rebuilding && !e.getValueIsAdjusting()) {
                int row = clientsList.getSelectedRow();
                selectedID = row < 0 ? null : (String) clientsList.GetValueAt(row, CLIENT_ID_COLUMN);
                refreshItems();
            }
        });

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(clientsList), new JScrollPane(recordsList));
        split.setDividerLocation(400);
        split.setPreferredSize(new Dimension(1200, 600));
        JPanel statusPanel = new JPanel(new BorderLayout());
        statusPanel.add(statusMessageLabel, BorderLayout.CENTER);
        statusPanel.add(progressBar, BorderLayout.EAST);
        setComponent(split);
        setStatusBar(statusPanel);
        setMenuBar(createMenuBar());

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
        refreshProgress("Nečinný");
        refreshItems();
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("Soubor");
        addItem(fileMenu, "Přidat klienta…", this::showAddClientDialog);
        addItem(fileMenu, "Uložit", this::save);
        fileMenu.addSeparator();
        addItem(fileMenu, "Konec", () -> getApplication().exit());
        menuBar.add(fileMenu);
        return menuBar;
    }

    private static void addItem(JMenu menu, String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(e -> action.run());
        menu.add(item);
    }

    private void save() {
        try {
            HIDSApp.saveToFile("data.dat");
        } catch (IOException ex) {
            // saveToFile hlásí chyby sám
        }
    }

    private void showAddClientDialog() {
        addClient(new HIDSAddClientDialog(getFrame(), "").ShowDialog());
    }

    /**
     * Přidá klienta s novým, neprázdným ID; prázdné nebo existující ID nepřidá nic.
     */
    void addClient(String ID) {
        if (ID == null || ID.isEmpty()) return;
        synchronized (HIDSApp.detectors) {
            for (AnomalyDetectionCore c : HIDSApp.detectors) {
                if (c.data.ID.equals(ID)) return;
            }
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
        progressBar.setValue(0);
        return progressBar;
    }

    /**
     * Obnoví seznamy klientů a záznamů. Volají ji i vlákna serveru a zpracování, proto se práce se
     * Swingem jen naplánuje do vlákna událostí a nikdy se na něj nečeká.
     */
    public void refreshItems() {
        if (refreshQueued.compareAndSet(false, true)) {
            SwingUtilities.invokeLater(this::rebuildLists);
        }
    }

    private void rebuildLists() {
        refreshQueued.set(false);
        Vector<Object[]> clients = new Vector<>();
        Vector<Object[]> records = new Vector<>();
        synchronized (HIDSApp.detectors) {
            for (AnomalyDetectionCore c : HIDSApp.detectors) {
                clients.add(clientRow(c));
                if (c.data.ID.equals(selectedID)) {
                    for (int i = 0; i < c.data.inputData.size(); i++) {
                        records.add(recordRow(c, i));
                    }
                }
            }
        }
        List<Object> selectedRecords = new ArrayList<>();
        for (int row : recordsList.getSelectedRows()) {
            selectedRecords.add(recordsList.GetValueAt(row, RECORD_INDEX_COLUMN));
        }
        rebuilding = true;
        clientsList.SetData(clients);
        clientsList.Rebind();
        recordsList.SetData(records);
        recordsList.Rebind();
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i)[CLIENT_ID_COLUMN].equals(selectedID)) clientsList.setRowSelectionInterval(i, i);
        }
        for (int i = 0; i < records.size(); i++) {
            if (selectedRecords.contains(records.get(i)[RECORD_INDEX_COLUMN])) recordsList.addRowSelectionInterval(i, i);
        }
        rebuilding = false;
    }

    private static boolean isAnomaly(AnomalyDetectionCore c, DataStructureRow r) {
        return r.isAvgAnomaly(c.setting.corectionFactor)
                || r.SVMAnomalyResult.isAnomalyByLowerDetectorsAvg(c.setting.svmThreshold)
                || Boolean.TRUE.equals(r.adaboostAnomalyResult.isAnomaly());
    }

    private static Object[] clientRow(AnomalyDetectionCore c) {
        IconItem status = new IconItem("");
        for (int i = c.data.inputData.size() - 1; i >= 0; i--) {
            DataStructureRow r = c.data.inputData.get(i);
            if (r.processed) {
                status.anomally = isAnomaly(c, r);
                status.text = status.anomally ? "Anomálie" : "Normální";
                break;
            }
        }
        return new Object[]{c.data.ID, c.data.systemInfo.pcName, c.data.systemInfo.systemName,
            c.data.systemInfo.loggedUser, c.data.inputData.size(), status, c.data.ID};
    }

    private static IconItem resultCell(boolean processed, Object value, boolean anomaly) {
        IconItem item = new IconItem(processed ? String.valueOf(value) : "");
        item.anomally = processed && anomaly;
        return item;
    }

    private static Object[] recordRow(AnomalyDetectionCore c, int index) {
        DataStructureRow r = c.data.inputData.get(index);
        double cf = c.setting.corectionFactor;
        Boolean ada = r.adaboostAnomalyResult.isAnomaly();
        return new Object[]{r.id,
            r.timestamp == null ? "" : new SimpleDateFormat("dd.MM.yyyy HH:mm").format(r.timestamp),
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
        return resultCell(processed, result.calculateDistanceFromThresholdInPercent(cf), result.isAnomaly(cf));
    }
}
