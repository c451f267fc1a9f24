/*
 * Tests automatic learning in HIDSWorkingThread. A client receives records, a worker thread
 * starts, and the tests poll until the SOM model exists and no record is left unprocessed. waitFor
 * checks every 100 ms, up to 1200 times or about two minutes, then asserts the condition once more
 * so a timeout fails the test. Records are added while holding the HIDSApp.detectors lock, the
 * same lock startWorker takes when it adds the client.
 */
package torlaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hids.HIDSApp;
import hids.TestSupport;

import java.util.concurrent.Callable;

import org.junit.Test;

public class HIDSWorkingThreadTest {

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** Čte pod zámkem jádra: učení detektory nahrazuje pod ním. */
    static boolean learned(AnomalyDetectionCore c) {
        synchronized (c._SyncLock) {
            return c.SOManomalyDetector.topLevelDetector.behaviorModel.modelCreated;
        }
    }

    /** Přidá klienta s n záznamy a spustí vlákno zpracování. */
    static Thread startWorker(AnomalyDetectionCore c, int n) throws Exception {
        TestSupport.feed(c, n, 0);
        synchronized (HIDSApp.detectors) {
            HIDSApp.detectors.add(c);
        }
        Thread worker = new Thread(new HIDSWorkingThread());
        worker.setDaemon(true);
        worker.start();
        // The half-second pause gives the worker time for at least one pass before the caller
        // asserts anything.
        Thread.sleep(500);
        return worker;
    }

    @Test
    public void workerLearnsOnFullBufferThenAnalysesNewRecords() throws Exception {
        TestSupport.reset();
        // Learning starts at 40 records. With 39 the model must not exist yet, and the 40th record
        // triggers learning on all 40.
        AnomalyDetectionCore c = TestSupport.fastClient("pc1", 40);
        Thread worker = startWorker(c, 39);
        assertFalse(learned(c));

        synchronized (HIDSApp.detectors) {
            TestSupport.feed(c, 1, 0);
        }
        waitFor(() -> learned(c) && !c.hasUnprocessedRecords());
        assertEquals(40, c.SOManomalyDetector.firstLevelDetector.get(0).trainingData.size());

        synchronized (HIDSApp.detectors) {
            // This adds ids 40 to 44 as normal rows and 45 to 47 as anomalous rows, which the loop
            // below checks.
            TestSupport.feed(c, 5, 3);
        }
        waitFor(() -> !c.hasUnprocessedRecords());
        assertTrue(worker.isAlive());
        double cf = c.setting.corectionFactor;
        for (int i = 45; i < 48; i++) {
            DataStructureRow r = c.data.inputData.get(i);
            assertTrue("SOM " + i, r.isAvgAnomaly(cf));
            assertTrue("SVM " + i, r.SVMAnomalyResult.isAnomalyByLowerDetectorsAvg(c.setting.svmThreshold));
            // No row was labelled, so AdaBoost is expected to give no verdict.
            assertNull(r.adaboostAnomalyResult.isAnomaly());
        }
    }

    /** Učení od nuly záznamů: klient bez záznamů neblokuje jádro ani vlákno, učí se po prvních záznamech. */
    @Test
    public void clientWithoutRecordsLearnsOnceTheyCome() throws Exception {
        TestSupport.reset();
        // A learning start of 0 with no records must leave the worker alive and the core idle.
        AnomalyDetectionCore c = TestSupport.fastClient("pc1", 0);
        Thread worker = startWorker(c, 0);
        assertTrue(worker.isAlive());
        assertFalse(c.isRunning());

        synchronized (HIDSApp.detectors) {
            TestSupport.feed(c, 20, 0);
        }
        waitFor(() -> learned(c) && !c.hasUnprocessedRecords());
    }
}
