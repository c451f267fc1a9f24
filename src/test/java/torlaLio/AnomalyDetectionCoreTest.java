/*
 * Tests AnomalyDetectionCore together with the main window, the worker thread and the file
 * functions. labelledClient builds a shared fixture: labels are set through the window's mark
 * actions, then SOM, SVM and AdaBoost are trained and run over every row. Other tests check that a
 * saved model gives the same results in a new core, that HIDSApp's data file keeps the trained
 * AdaBoost, that exported client data import back, and that AdaBoost trains when the target is the
 * first attribute. learnNowUsesSelectedRecordsOnly instead lets a HIDSWorkingThread do the
 * training requested from the window.
 */
package torlaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import AnomalyDetector.AdaboostAnomalyDetector.SimpleAdaboostAnomalyDetector;

import aima.core.learning.framework.Attribute;
import aima.core.learning.framework.DataSet;
import aima.core.learning.framework.DataSetSpecification;
import aima.core.learning.framework.Example;

import hids.HIDSApp;
import hids.TestSupport;
import hids.ViewAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.Before;
import org.junit.Test;

public class AnomalyDetectionCoreTest {

    private ViewAccess view;

    @Before
    public void setUp() throws Exception {
        view = new ViewAccess(TestSupport.reset());
    }

    /**
     * Klient se 30 normálními a 10 anomálními záznamy, označenými v okně, naučený a analyzovaný.
     * Záznam vybraný u klienta pc2 se po výběru pc1 nepoužije: bez výběru se označí všechny záznamy pc1.
     */
    private AnomalyDetectionCore labelledClient() throws Exception {
        AnomalyDetectionCore c = TestSupport.fastClient("pc1", 1000);
        TestSupport.feed(c, 30, 10);
        AnomalyDetectionCore other = TestSupport.fastClient("pc2", 1000);
        TestSupport.feed(other, 10, 0);
        HIDSApp.detectors.add(c);
        HIDSApp.detectors.add(other);
        view.select("pc2", 5, 5);
        view.select("pc1");
        // Order matters here. All rows are marked normal first, and then rows 30 to 39 are marked
        // anomalous. In the reverse order the second mark would clear the anomaly labels.
        view.mark(false);
        view.select("pc1", 30, 39);
        view.mark(true);
        // Every index from 0 to 39 is in the mask, so the anomalous rows are included.
        List<Integer> mask = new ArrayList<>();
        for (int i = 0; i < 40; i++) mask.add(i);
        c.mask = mask;
        c.trainDetectionCore(new JProgressBar());
        c.runDetectionCore(new JProgressBar());
        return c;
    }

    private static void process(AnomalyDetectionCore c) {
        // Clearing processed makes the next runDetectionCore treat every row as new.
        for (DataStructureRow r : c.data.inputData) r.processed = false;
        c.runDetectionCore(new JProgressBar());
    }

    @Test
    public void learnNowUsesSelectedRecordsOnly() throws Exception {
        AnomalyDetectionCore c = TestSupport.fastClient("pc1", 1000);
        TestSupport.feed(c, 30, 0);
        HIDSApp.detectors.add(c);
        // Records 5 to 14 are ten rows, which matches the training size of 10 asserted below.
        view.select("pc1", 5, 14);
        view.learnNow();
        Thread worker = new Thread(new HIDSWorkingThread());
        worker.setDaemon(true);
        worker.start();
        // The worker has finished when the training request has been cleared, the core is idle and
        // no row is waiting.
        HIDSWorkingThreadTest.waitFor(() -> !c.trainNow && !c.isRunning() && !c.hasUnprocessedRecords());
        assertEquals(10, c.SOManomalyDetector.firstLevelDetector.get(0).trainingData.size());
        assertTrue(HIDSWorkingThreadTest.learned(c));
    }

    @Test
    public void labelledRecordsGiveAdaBoostOutput() throws Exception {
        AnomalyDetectionCore c = labelledClient();
        // Row 35 lies in the range 30 to 39 that was marked anomalous. Row 5 was marked normal,
        // and its log group is expected to carry that label too.
        assertTrue(c.data.inputData.get(35).markedAsAnomaly);
        assertFalse(c.data.inputData.get(5).log.markedAsAnomaly);
        for (DataStructureRow r : c.data.inputData) {
            assertNotNull(r.markedAsAnomaly);
            assertNotNull(r.adaboostAnomalyResult.isAnomaly());
            assertNotNull(r.cpu.adaboostAnomalyResult.isAnomaly());
        }
    }

    @Test
    public void savedModelsGiveSameResultsInNewCore() throws Exception {
        AnomalyDetectionCore c = labelledClient();
        File f = File.createTempFile("model", ".dat");
        c.saveModel(f.getPath(), true, true, true);
        // A fresh core fed from empty gets the same Random seed 0 as pc1 did in labelledClient, so
        // its 40 rows equal pc1's rows value for value.
        AnomalyDetectionCore loaded = HIDSApp.createDetector("pc2");
        loaded.loadModel(f.getPath(), true, true, true);
        TestSupport.feed(loaded, 30, 10);
        process(loaded);
        double cf = c.setting.corectionFactor;
        for (int i = 0; i < 40; i++) {
            DataStructureRow a = c.data.inputData.get(i), b = loaded.data.inputData.get(i);
            assertTrue(b.processed);
            // Only this double comparison gets a tolerance; the other results must match exactly.
            assertEquals(a.getTotalAverageDistanceFromThresholdInPercent(cf), b.getTotalAverageDistanceFromThresholdInPercent(cf), 1e-9);
            assertEquals(a.SVMAnomalyResult.SVMLowerDetectorAnomalyInPercent, b.SVMAnomalyResult.SVMLowerDetectorAnomalyInPercent);
            assertEquals(a.SVMAnomalyResult.SVMClass, b.SVMAnomalyResult.SVMClass);
            assertEquals(a.adaboostAnomalyResult.AdaboostOutputLabel, b.adaboostAnomalyResult.AdaboostOutputLabel);
            assertEquals(a.access.adaboostAnomalyResult.AdaboostOutputLabel, b.access.adaboostAnomalyResult.AdaboostOutputLabel);
        }
    }

    @Test
    public void dataDatKeepsLearnedAdaBoost() throws Exception {
        labelledClient();
        File f = File.createTempFile("data", ".dat");
        HIDSApp.saveToFile(f.getPath());
        TestSupport.reset();
        HIDSApp.loadFromFile(f.getPath());
        // Index 0 is pc1, because labelledClient added it first.
        AnomalyDetectionCore c = HIDSApp.detectors.get(0);
        assertEquals(40, c.data.inputData.size());
        process(c);
        // A non-null result after reloading shows that the trained AdaBoost came back with the
        // detector.
        assertNotNull(c.data.inputData.get(35).adaboostAnomalyResult.isAnomaly());
    }

    @Test
    public void exportedDataImportBack() throws Exception {
        AnomalyDetectionCore c = TestSupport.fastClient("pc1", 1000);
        TestSupport.feed(c, 5, 0);
        c.data.systemInfo.pcName = "stroj";
        File f = File.createTempFile("export", ".dat");
        c.data.saveToFile(f.getPath());
        DataStructure imported = new DataStructure("jiny");
        imported.loadFromFile(f.getPath());
        // The ID given to the constructor, jiny, is replaced by the saved pc1.
        assertEquals("pc1", imported.ID);
        assertEquals("stroj", imported.systemInfo.pcName);
        assertEquals(5, imported.inputData.size());
        assertEquals(c.data.inputData.get(3).cpu.percentUserTime, imported.inputData.get(3).cpu.percentUserTime, 0);
    }

    /** Cíl na prvním místě: AdaBoost se učí jen na ostatních atributech, na každém jednom. */
    @Test
    public void adaBoostLearnsWhateverPlaceTheTargetHas() {
        DataSetSpecification spec = new DataSetSpecification();
        spec.setTarget("anomaly");
        spec.defineStringAttribute("anomaly", new String[]{"-1", "1"});
        spec.defineNumericAttribute("col_0");
        spec.defineNumericAttribute("col_1");
        DataSet dataSet = new DataSet(spec);
        // Rows 0 to 7 are labelled 1 and rows 8 and 9 are labelled -1. Because col_0 is i and
        // col_1 is 10 - i, either column alone separates the classes at i = 8.
        for (int i = 0; i < 10; i++) {
            Hashtable<String, Attribute> row = new Hashtable<>();
            row.put("anomaly", spec.getAttributeSpecFor("anomaly").createAttribute(i < 8 ? "1" : "-1"));
            row.put("col_0", spec.getAttributeSpecFor("col_0").createAttribute(String.valueOf(i)));
            row.put("col_1", spec.getAttributeSpecFor("col_1").createAttribute(String.valueOf(10 - i)));
            dataSet.add(new Example(row, row.get("anomaly")));
        }
        SimpleAdaboostAnomalyDetector detector = new SimpleAdaboostAnomalyDetector("pc1");
        detector.createAndTrain(dataSet);
        assertNotNull(detector.detectAnomaly(dataSet.getExample(0)).isAnomaly());
    }
}
