package hids;

import AnomalyDetector.AdaboostAnomalyDetector.HierarchicalAdaboostAnomalyDetector;
import AnomalyDetector.SOManomalyDetector.AnomalyDetectorSetting;
import AnomalyDetector.SOManomalyDetector.SOMPersistentObject;
import AnomalyDetector.SVMAnomalyDetector.SVMPersistentObject;

import torlaLio.AnomalyDetectionCore;
import torlaLio.DataStructure;
import torlaLio.HIDSWorkingThread;
import torlaLio.SettingStructure;
import torlaLio.SystemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import networking.TCPServer;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * Hlavní třída aplikace. 
 *  V rozsahu této třídy se nachází jednotlivé detektory, nastavení aplikace a server.
 *  Metoda startup(), která je automaticky volána při spuštění aplikace, vytvoří grafické prostředí a načte z disku
 * všechny detektory.  
 *   
 */
public class HIDSApp extends SingleFrameApplication {

    //seznam detektorů
    public static final List<AnomalyDetectionCore> detectors = new ArrayList<AnomalyDetectionCore>();
    /**
     * HIDSWorkingThread calls this without a null check, so it must be assigned before the worker
     * thread starts.
     */
    public static HIDSView mainScreen = null; //hlavní grafické prostředí
    public static SettingStructure setting; //nastavení aplikace
    public static Thread timer, server;

    /**
     * Metoda startup je volána při vytvoření aplikace.
     * Vytvoří se zde hlavní okno a načte se databáze se všemi klienty.
     * Poté je aplikace viditelná. 
     */
    @Override
    protected void startup() {
        try {
            // Must run first: loadFromFile always assigns setting (from file or defaults), and
            // setting.port is read below when the server is created.
            loadFromFile("data.dat");
            // pokud soubor neexistuje, tak není nic problém
            // budu pracovat s prazdnou databazi
            mainScreen = new HIDSView(this);
            show(mainScreen);
            //spusteni zpracovatelske smycky
            timer = new Thread(new HIDSWorkingThread());
            timer.start();
            //spustime server
            server = new Thread(new TCPServer(setting.port));
            server.start();
        } catch (Exception ex) {
            // Any exception above skips the remaining steps, for example the server start, and is
            // only logged.
            Logger.getLogger(HIDSApp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    protected void configureWindow(java.awt.Window root) {
    }

    /**
     * Vrátí instanci aplikace.
     * @return instance HIDSApp
     */
    public static HIDSApp getApplication() {
        return Application.getInstance(HIDSApp.class);
    }

    /**
     * Metoda Main of application
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(HIDSApp.class, args);
    }

    /**
     * Vytvoří jádro detekce pro nového klienta s parametry z nastavení aplikace.
     * @param ID identifikátor klienta
     * @return nové jádro detekce
     */
    public static AnomalyDetectionCore createDetector(String ID) {
        return new AnomalyDetectionCore(ID, new AnomalyDetectorSetting(
                setting.corectionFactor, setting.iterationCount,
                setting.initialRadius, setting.finishRadius,
                setting.initialLearningRate, setting.finishLearningRate,
                setting.fineTuneIterationCount, setting.fineTuneInitialRadius,
                setting.fineTuneFinishRadius, setting.fineTuneInitialLearningRate,
                setting.fineTuneFinishLearningRate, setting.automaticLearningStart,
                setting.svmThreshold));
    }

    /**
     * Uloží detektory a nastavení do souboru. 
     * @param url - data.dat
     */
    public static void saveToFile(String url) throws IOException {
        
        // The detectors lock is held for the whole write, so the worker's scan and loadFromFile
        // wait. Individual detectors' _SyncLock is not taken.
        synchronized(detectors){
            try (FileOutputStream fout = new FileOutputStream(url); ObjectOutputStream oos = new ObjectOutputStream(fout)) {
                System.out.println("ukladam natrenovene modely");
                
                // File layout: setting, detector count, then seven objects per detector in this
                // order. loadFromFile reads the same order, so any change must be mirrored there.
                // For example, 2 detectors give 2 + 14 = 16 objects.
                oos.writeObject(HIDSApp.setting);
                ListIterator<AnomalyDetectionCore> iterator = HIDSApp.detectors.listIterator();
                // Written as an autoboxed Integer; loadFromFile casts it back to Integer.
                oos.writeObject(HIDSApp.detectors.size());
                while (iterator.hasNext()) {
                    AnomalyDetectionCore tmpCore = iterator.next();
                    oos.writeObject(tmpCore.data.ID);
                    oos.writeObject(tmpCore.data.systemInfo);
                    oos.writeObject(tmpCore.setting);
                    oos.writeObject(tmpCore.data);
                    oos.writeObject(tmpCore.SOManomalyDetector.getPersistentData());
                    oos.writeObject(tmpCore.SVManomalyDetector.getPersistentData());
                    oos.writeObject(tmpCore.adaboostAnomalyDetector.getPersistentData());
                }
            } catch (Exception e) {
                // Any exception during saving ends here and is shown in a dialog. Nothing
                // propagates to the caller.
                JOptionPane.showMessageDialog(HIDSApp.getApplication().getMainFrame(), "Data nebudou uložena: není oprávnění k zápisu", "Nelze uložit data", JOptionPane.ERROR_MESSAGE);
            }
            
        }
        
    }

    /**
     * Načte detektory a nastavení ze souboru. 
     * @param url - data.dat
     */
    public static void loadFromFile(String url) {
        synchronized (HIDSApp.detectors) {
            try {
                File f = new File(url);
                // If the file is missing, only the defaults are set and detectors is left
                // unchanged.
                if(f.exists()){
                    FileInputStream fin = new FileInputStream(url);
                    ObjectInputStream ois = new ObjectInputStream(fin);
                    HIDSApp.setting = (SettingStructure) ois.readObject();
                    int detectorsCount = (Integer) ois.readObject();
                    // Cleared only after the setting and count were read successfully.
                    HIDSApp.detectors.clear();
                    for (int i = 0; i < detectorsCount; i++) {
                        // The zero setting is a placeholder, replaced by the stored setting a few
                        // reads later.
                        AnomalyDetectionCore tmpDetector = new AnomalyDetectionCore((String) ois.readObject(), new AnomalyDetectorSetting(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
                        tmpDetector.data.systemInfo = (SystemInfo) ois.readObject();
                        tmpDetector.setting = (AnomalyDetectorSetting) ois.readObject();
                        tmpDetector.data = (DataStructure) ois.readObject();
                        //nacteni modelu
                        System.out.println("nacitam natrenovene modely");
                        tmpDetector.SOManomalyDetector.setPersistentData((SOMPersistentObject) ois.readObject());
                        tmpDetector.SVManomalyDetector.setPersistentData((SVMPersistentObject) ois.readObject());
                        tmpDetector.adaboostAnomalyDetector.setPersistentData((HierarchicalAdaboostAnomalyDetector.AdaboostPersistentObject) ois.readObject());
                        HIDSApp.detectors.add(tmpDetector);
                    }
                    ois.close();
                }
                else{
                    HIDSApp.setting = new SettingStructure();
                }
            } catch (Exception e) {
                 // Null parent, because during startup this runs before mainScreen exists.
                 JOptionPane.showMessageDialog(null, "Neplatný datový soubor.", "Chyba", JOptionPane.ERROR_MESSAGE);
                 // On any read failure, detectors loaded so far are discarded and default settings
                 // are used.
                 HIDSApp.detectors.clear();
                 HIDSApp.setting = new SettingStructure();
            }
        }
    }
}
