package torlaLio;

import hids.HIDSApp;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JProgressBar;

/**
 * Background loop that polls the detectors about every 100 ms and starts at most one analysis or
 * training job per pass.
 */
public class HIDSWorkingThread implements Runnable {

    /**
     * Hlavní smyčka aplikace. Tato smyčka zajišťuje práce jako testování nových dat a spouštění učení
     * detektorů, u kterých máme ruční pokyn k učení.
     */
    @Override
    public void run() {
        while (true) {
            // Each pass first resets the progress bar to the idle state at 100; a started job gets
            // its own bar from refreshProgress.
            JProgressBar p = HIDSApp.mainScreen.refreshProgress("Nečinný"); //reset progress baru
            p.setValue(100);
            try {
                boolean changed = false;
                int mode = -1;
                AnomalyDetectionCore c = null;
                //najdi detektor, který se bude zpracovávat
                synchronized (HIDSApp.detectors) {
                    // The first detector in list order that matches wins. Per detector the checks
                    // run in this order: analysis (model exists and has unprocessed records),
                    // first learning (no model and the buffer reached automaticLearningStart),
                    // then manual training (trainNow with at least one record).
                    for (int i = 0; i < HIDSApp.detectors.size(); i++) {
                        if (HIDSApp.detectors.get(i).SOManomalyDetector.topLevelDetector.behaviorModel.modelCreated
                                && HIDSApp.detectors.get(i).hasUnprocessedRecords()) {
                            mode = 0;
                            c = HIDSApp.detectors.get(i);
                            break;
                        }
                        if (!HIDSApp.detectors.get(i).SOManomalyDetector.topLevelDetector.behaviorModel.modelCreated //neni vyrobeny model
                                && HIDSApp.detectors.get(i).data.inputData.size() >= HIDSApp.detectors.get(i).setting.automaticLearningStart) {
                                //je naplnen bufer, muze zacat uceni
                            mode = 1;
                            c = HIDSApp.detectors.get(i);
                            break;
                        }
                        if (HIDSApp.detectors.get(i).trainNow && HIDSApp.detectors.get(i).data.inputData.size() > 0) {
                                //trenuj nyni
                            mode = 2;
                            c = HIDSApp.detectors.get(i);
                            break;
                        }
                    }
                }
                //test nových dat

                if (mode == 0) {
                    // c is used outside the detectors lock. A detector whose isRunning() is true
                    // is skipped here and picked again on a later pass.
                    synchronized (c._SyncLock) {
                        if (!c.isRunning()) {
                            c.runDetectionCore(HIDSApp.mainScreen.refreshProgress("Analýza dat: " + c.data.ID)); //spust ho, nebo aspon pokus

                            changed = true;
                        }
                    }
                }
                if (mode == 1) { //spusteni uceni
                    synchronized (c._SyncLock) {
                        if (!c.isRunning()) {
                            //maska, kde jsou všechny hodnoty
                            List<Integer> mask = new ArrayList<Integer>();

                            // The mask holds every buffer index, so first learning uses the whole
                            // buffer. For example, 500 records give 0..499.
                            for (int i = 0; i < c.data.inputData.size(); i++) {
                                mask.add(i);
                            }
                            c.mask = mask;
                            c.trainDetectionCore(HIDSApp.mainScreen.refreshProgress("Učení normálního chování: " + c.data.ID)); //spust ho, nebo aspon pokus

                            changed = true;
                        }
                    }
                }
                if (mode == 2) { //spusteni uceni
                    synchronized (c._SyncLock) {
                        if (!c.isRunning()) {
                            c.trainDetectionCore(HIDSApp.mainScreen.refreshProgress("Učení normálního chování: " + c.data.ID)); //spust ho, nebo aspon pokus
                            // trainNow is cleared only when training was actually started. If the
                            // detector was busy, the flag stays set and is retried.
                            c.trainNow = false;
                            changed = true;
                        }
                    }
                }
                if (changed) {
                    HIDSApp.mainScreen.refreshItems(); //pokud se něco změnilo, obnoví se tabulka pro grafické pracovní plochy
                }
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                // The interrupt is only logged. The loop has no exit and keeps polling.
                Logger.getLogger(HIDSWorkingThread.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
