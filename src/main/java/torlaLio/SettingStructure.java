package torlaLio;

import java.io.Serializable;

/**
 * Nastavení aplikace
 */
public class SettingStructure implements Serializable {

    /**
     * Instances are written to data.dat by Java serialization. Adding, removing or retyping fields
     * changes the default serial version, so older files fail to load and loadFromFile falls back
     * to defaults.
     */
    public double corectionFactor;
    public int iterationCount;
    public double initialRadius;
    public double finishRadius;
    public double initialLearningRate;
    public double finishLearningRate;
    public int fineTuneIterationCount;
    public double fineTuneInitialRadius;
    public double fineTuneFinishRadius;
    public double fineTuneInitialLearningRate;
    public double fineTuneFinishLearningRate;
    public int automaticLearningStart;          //počet záznamů v bufferu pro spuštění auto-učení
    public String pass;                         //heslo pro připojení klienta k serveru
    public int port;                            //port serveru
    public double svmThreshold;                 //prahová hodnota SVM

    /**
     * vytvoření struktury a nastavení defaultních hodnot
     */
    public SettingStructure() {
        // Every new instance starts with defaults. loadFromFile relies on this when the file is
        // missing or unreadable.
        restoreDefaults();
    }

    /**
     * Nastavení defaultních hodnot
     */
    public void  restoreDefaults(){        
        // Every field is overwritten, including port and pass, not only the model parameters.
        automaticLearningStart = 500;
        corectionFactor = 1;
        finishLearningRate = 0.1;
        finishRadius = 5;
        initialLearningRate = 0.5;
        initialRadius = 10;
        iterationCount = 400;
        fineTuneIterationCount = 1000;
        fineTuneInitialRadius = 5;
        fineTuneFinishRadius = 4.85;
        fineTuneInitialLearningRate = 0.5;
        fineTuneFinishLearningRate = 0.1;
        pass = "pass";
        port = 3001;
        svmThreshold = 10;
    }
}
