package hids;

import torlaLio.AnomalyDetectionCore;
import torlaLio.DataStructureRow;
import torlaLio.SettingStructure;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Společné pomůcky testů: hlavní okno, stisk tlačítka v dialogu a generované záznamy.
 */
public class TestSupport {

    /** Připraví nastavení, prázdný seznam klientů a hlavní okno, jak je vytváří HIDSApp.startup. */
    public static HIDSView reset() throws Exception {
        HIDSApp.setting = new SettingStructure();
        synchronized (HIDSApp.detectors) {
            HIDSApp.detectors.clear();
        }
        if (HIDSApp.mainScreen == null) {
            SwingUtilities.invokeAndWait(() -> HIDSApp.mainScreen = new HIDSView(HIDSApp.getApplication()));
        }
        return HIDSApp.mainScreen;
    }

    /** Počká, až vlákno událostí zpracuje vše naplánované. */
    public static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Na pozadí počká na zobrazené okno s tlačítkem daného textu a stiskne ho. */
    public static void pressLater(String text) {
        Thread t = new Thread(() -> {
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    AbstractButton b = w.isShowing() ? find(w, text) : null;
                    if (b != null) {
                        SwingUtilities.invokeLater(b::doClick);
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    static AbstractButton find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = find((Container) child, text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** Zmenší počty iterací učení SOM, aby testy běžely rychle. */
    public static AnomalyDetectionCore fastClient(String ID, int learningStart) {
        HIDSApp.setting.iterationCount = 10;
        HIDSApp.setting.fineTuneIterationCount = 10;
        HIDSApp.setting.automaticLearningStart = learningStart;
        return HIDSApp.createDetector(ID);
    }

    /**
     * Záznam kolem ustálené úrovně s šumem ±3 %; anomálie posune každou druhou hodnotu skupiny
     * osmkrát nahoru a ostatní osmkrát dolů.
     */
    public static DataStructureRow row(int i, boolean anomaly, Random random) throws Exception {
        DataStructureRow row = new DataStructureRow();
        row.id = i;
        row.timestamp = new Date(i * 60000L);
        for (Object group : new Object[]{row.cpu, row.harddrive, row.network, row.system, row.access, row.log}) {
            int j = 0;
            for (Field f : group.getClass().getFields()) {
                if (f.getType() != double.class) continue;
                double value = (10 + 7 * (j % 6)) * (1 + (random.nextDouble() - 0.5) * 0.06);
                f.setDouble(group, anomaly ? (j % 2 == 0 ? value * 8 : value / 8) : value);
                j++;
            }
        }
        return row;
    }

    /** Doplní klientovi n normálních záznamů a za ně k anomálií. */
    public static void feed(AnomalyDetectionCore c, int n, int k) throws Exception {
        Random random = new Random(c.data.inputData.size());
        for (int i = 0; i < n + k; i++) {
            c.data.inputData.add(row(c.data.inputData.size(), i >= n, random));
        }
    }
}
