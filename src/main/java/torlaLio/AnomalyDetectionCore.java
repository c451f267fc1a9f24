package torlaLio;

import AnomalyDetector.AdaboostAnomalyDetector.HierarchicalAdaboostAnomalyDetector;
import AnomalyDetector.SOManomalyDetector.AnomalyDetectorSetting;
import AnomalyDetector.SOManomalyDetector.HierarchicalSOMAnomalyDetector;
import AnomalyDetector.SOManomalyDetector.SOMPersistentObject;
import AnomalyDetector.SVMAnomalyDetector.HierarchicalSVMAnomalyDetector;
import AnomalyDetector.SVMAnomalyDetector.SVMPersistentObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Jádro pro detekci anomálií a běhové chování IDS
 */
public class AnomalyDetectionCore {
    //objekty s jednotlivymi hierarchickymi detektory
    public HierarchicalSOMAnomalyDetector SOManomalyDetector;
    public HierarchicalSVMAnomalyDetector SVManomalyDetector;
    public HierarchicalAdaboostAnomalyDetector adaboostAnomalyDetector;

    public DataStructure data;  //nactena data

    public AnomalyDetectorSetting setting;  //parametry ucici a detekcni faze

    public final Object _SyncLock = new Object();  //objekt pro synchronizaci

    public boolean running = false;     //priznak, zda jadro pobiha

    public List<Integer> mask; //maska nactenych dat ve forme indexu, ktere jsou urceny do zakladni vzorky

    public boolean trainNow = false;

    public boolean trainSVM = true;
    public boolean trainSOM = true;
    public boolean trainADA = true;

	/**
	 * Metoda vrátí výchozí nastaveèní hierarchického SVM detektoru
	 * @return výchozí konfigurace SVM
	 */
	private LinkedHashMap<String, Integer> getDefaultSVMHierarchicalDetectorConfiguration() {
		LinkedHashMap<String, Integer> svmConfiguration = new LinkedHashMap<String, Integer>();

		svmConfiguration.put(HierarchicalSVMAnomalyDetector.DETECTOR_ID_ACCESS, 15);
		svmConfiguration.put(HierarchicalSVMAnomalyDetector.DETECTOR_ID_CPU, 5);
		svmConfiguration.put(HierarchicalSVMAnomalyDetector.DETECTOR_ID_HDD, 5);
		svmConfiguration.put(HierarchicalSVMAnomalyDetector.DETECTOR_ID_LOG, 11);
		svmConfiguration.put(HierarchicalSVMAnomalyDetector.DETECTOR_ID_NETWORK, 10);
		svmConfiguration.put(HierarchicalSVMAnomalyDetector.DETECTOR_ID_SYSTEM, 10);

		return svmConfiguration;
	}

	/**
	 * Konstruktor jádra detekce
	 * @param ID identikátor monitorovaného zařízení
	 * @param s nastavení parametrů učení
	 */
	public AnomalyDetectionCore(String ID, AnomalyDetectorSetting s) {
        this.SOManomalyDetector = new HierarchicalSOMAnomalyDetector();
        this.SVManomalyDetector = new HierarchicalSVMAnomalyDetector(getDefaultSVMHierarchicalDetectorConfiguration());
        this.adaboostAnomalyDetector = new HierarchicalAdaboostAnomalyDetector();
        data = new DataStructure(ID);

        setting = s;

        initializeDetectors();
    }   //AnomalyDetectionCore

	/**
	 * Zjistí, zda jádro detekce anomálií běží
	 * @return true, pokud jádro běží
	 */
	public   boolean isRunning(){
        synchronized(_SyncLock){
            return running;
        }
    }   //IsRunning

    /**
     * Inicializuj detektory
     */
    private void initializeDetectors() {
		           
            SOManomalyDetector.addFirstLevelDetector(10, 36, 6, "NETWORK");
            SOManomalyDetector.addFirstLevelDetector(5, 36, 6, "CPU");
            SOManomalyDetector.addFirstLevelDetector(5, 36, 6, "HDD");
            SOManomalyDetector.addFirstLevelDetector(10, 36, 6, "SYSTEM");
            SOManomalyDetector.addFirstLevelDetector(15, 36, 6, "ACCESS");
            SOManomalyDetector.addFirstLevelDetector(11, 36, 6, "LOG");

            SOManomalyDetector.addTopLevelDetector(10*10);
    }   //initializeDetectors

	/**
	 * Natréno iDS podle nastavených parametrù.
	 * Vybrané zpracované pøíznakové vektory se použijí jako vstup trénovací fáze.
	 * @param pb indikátor prùbìhu zpracování
	 * @return  úspìch èi nìkud
	 */
	public  boolean trainDetectionCore(JProgressBar pb){

        //Neni-li nacten datovy vzorek, ukonci
        if(data.inputData.size() <= 0)
            return false;

        if(!isRunning()){

            synchronized(_SyncLock){
                running = true;
                if(trainSOM){
                    //nastaveni detektoru
                    SOManomalyDetector = new HierarchicalSOMAnomalyDetector();                            
                    initializeDetectors();
                }
                if(trainSVM){
                    SVManomalyDetector = new HierarchicalSVMAnomalyDetector(getDefaultSVMHierarchicalDetectorConfiguration());                   
                }
                if(trainADA){
                    adaboostAnomalyDetector = new HierarchicalAdaboostAnomalyDetector();                    
                }

                for (int i = 0; i < data.inputData.size(); i++)       //oznaceni vsech vstupu jako nezpracovanych
                {
                    data.inputData.get(i).processed = false;                    
                }
                setTrainingData();                                  //nastaveni trenovacich dat a ozanceni anomalii            
            }

            Calendar start = new GregorianCalendar();
                        
            if(trainSOM){
                SOManomalyDetector.trainHierarchicalDetector(setting.iterationCount, pb, setting);
                System.out.println("Uceni SOM: " + (new GregorianCalendar().getTimeInMillis() - start.getTimeInMillis()) + " ms");
                start = new GregorianCalendar();
            }

            if(trainSVM){
                SVManomalyDetector.trainHierarchicalDetector(0, pb, null);        
                System.out.println("Uceni SVM: " + (new GregorianCalendar().getTimeInMillis() - start.getTimeInMillis()) + " ms");
                start = new GregorianCalendar();
            }

            if(trainADA){
                adaboostAnomalyDetector.trainHierarchicalDetector(0, pb, null);   
                 System.out.println("Uceni ADA: " + (new GregorianCalendar().getTimeInMillis() - start.getTimeInMillis()) + " ms");
            }

            trainADA = true;
            trainSOM = true;
            trainSVM = true;

            synchronized(_SyncLock){
                running = false;
            }
                

            return true;          
        }
        else{
            return false;
        }

    }   //TrainDetectionCore

	/**
	 * Metoda ovìøí dostupnost souboru
	 * @param file cesta k souboru
	 * @return true, pokud soubor existuje
	 */
	private  boolean FileExists(String file) {
      return new File(file).exists();
    }   //FileExist

	/**
	 * Metoda uloží model rozhodovacího modelu do souboru
	 * @param cesta cesta k souboru
	 * @param saveSOM uložit model SOM?
	 * @param saveSVM uložit model SVM?
	 * @param saveADA uložit model AB?
	 * @throws IOException pokud dojde k chybì ukládání
	 */
	public  void saveModel(String cesta, Boolean saveSOM, Boolean saveSVM, Boolean saveADA) throws IOException{
        synchronized(_SyncLock){
            FileOutputStream fout = new FileOutputStream(cesta);
            ObjectOutputStream oos = new ObjectOutputStream(fout);
            if(saveSOM) {
                System.out.println("ukladam natrenovene modely SOM");
                oos.writeObject(SOManomalyDetector.getPersistentData());
            }
            if(saveSVM) {
                System.out.println("ukladam natrenovene modely SVM");
                oos.writeObject(SVManomalyDetector.getPersistentData());
            }
            if(saveADA){
                System.out.println("ukladam natrenovene modely ADA");
                oos.writeObject(adaboostAnomalyDetector.getPersistentData());
            }
            oos.close();
        }
    }   //saveModels
    
	/**
	 * Metoda nahraje rozhodovací model ze souboru
	 * @param cesta cesta k souboru
	 * @param loadSOM naèíst model SOM?
	 * @param loadSVM naèíst model SVM?
	 * @param loadADA naèíst model AB?
	 * @throws IOException pokud dojde k chybì z vstupu
	 */
	public void loadModel(String cesta, Boolean loadSOM, Boolean loadSVM, Boolean loadADA) throws IOException{
        synchronized(_SyncLock){
            try{
                if(FileExists(cesta)){
                    FileInputStream fin = new FileInputStream(cesta);
                    ObjectInputStream ois = new ObjectInputStream(fin);
                    if(loadSOM) {
                        System.out.println("nacitam natrenovene modely SOM");
                        SOManomalyDetector.setPersistentData((SOMPersistentObject) ois.readObject());
                    }
                    if(loadSVM) {
                        System.out.println("nacitam natrenovene modely SVM");
                        SVManomalyDetector.setPersistentData((SVMPersistentObject) ois.readObject());
                    }
                    if(loadADA){ 
                        System.out.println("nacitam natrenovene modely ADA");
                        adaboostAnomalyDetector.setPersistentData((HierarchicalAdaboostAnomalyDetector.AdaboostPersistentObject) ois.readObject());
                    }
                    ois.close();
                }
            } catch(Exception e) {
                JOptionPane.showMessageDialog(null, "Neplatný datový soubor.", "Chyba", JOptionPane.ERROR_MESSAGE);
            }
        }
    }   //loadModels
       
	/**
	 * Metoda provede detekci anomálií, existuješ li datový vzorek
	 * Vysledky zpracovani ulozi do dat programu
	 * @param pb indikátor potupu
	 * @return true, pokud byla detekce provedena, jinak false
	 */
	public  boolean runDetectionCore(JProgressBar pb){

        //Neni-li nacten datovy vzorek, ukonci
        if(data.inputData.size() <= 0)
            return false;
        
        if(!isRunning()){

            synchronized(_SyncLock){
                running = true;

                setTestingData();       //nastav testovací data
            }
           
            //provedeni SOM detekce            
            Calendar start = new GregorianCalendar();
            AnomalyResult SOMresultSet = SOManomalyDetector.detectAnomalyByHierarchicalDetector(pb, setting);
            System.out.println("Detekce SOM: " + (new GregorianCalendar().getTimeInMillis() - start.getTimeInMillis()) + " ms");            
            start = new GregorianCalendar();

            //provedeni SVM detekce
            List<LinkedHashMap<String, HIDSSVMAnomalyResult>> SVMResultSet = SVManomalyDetector.detectAnomalyByHierarchicalDetector(pb, null);
            System.out.println("Detekce SVM: " + (new GregorianCalendar().getTimeInMillis() - start.getTimeInMillis()) + " ms");
            start = new GregorianCalendar();
            
            //provedeni adaboost detekce
            List<LinkedHashMap<String, HIDSAdaboostAnomalyResult>> adaboostResultSet = adaboostAnomalyDetector.detectAnomalyByHierarchicalDetector(pb, null);
            System.out.println("Detekce ADA: " + (new GregorianCalendar().getTimeInMillis() - start.getTimeInMillis()) + " ms");
    
            synchronized(_SyncLock){

                //ulozeni vysledku
                if(SOManomalyDetector.topLevelDetector.behaviorModel.modelCreated)
                {
                    int firstIDX = getFirstUnprocessed();
                    
                    for (int i = 0; i < SOMresultSet.topLevelDetectionResult.size(); i++)   //platne vysledky analyzy
                        {
                            data.inputData.get(i + firstIDX).anomalyResult = SOMresultSet.topLevelDetectionResult.get(i);   //vysledky globalni analyzy SOM
                            data.inputData.get(i + firstIDX).processed = true;

                            for (int j = 0; j < SOMresultSet.firstLevelDetectionResult.size(); j++) //vysledky lokalnich analyz SOM
                            {                            
                                    if(SOMresultSet.firstLevelDetectionName.get(j).equals("CPU"))
                                    data.inputData.get(i + firstIDX).cpu.anomalyResult = SOMresultSet.firstLevelDetectionResult.get(j).get(i);

                                    if(SOMresultSet.firstLevelDetectionName.get(j).equals("ACCESS"))
                                    data.inputData.get(i + firstIDX).access.anomalyResult = SOMresultSet.firstLevelDetectionResult.get(j).get(i);

                                    if(SOMresultSet.firstLevelDetectionName.get(j).equals("HDD"))
                                    data.inputData.get(i + firstIDX).harddrive.anomalyResult = SOMresultSet.firstLevelDetectionResult.get(j).get(i);

                                    if(SOMresultSet.firstLevelDetectionName.get(j).equals("LOG"))
                                    data.inputData.get(i + firstIDX).log.anomalyResult = SOMresultSet.firstLevelDetectionResult.get(j).get(i);

                                    if(SOMresultSet.firstLevelDetectionName.get(j).equals("NETWORK"))
                                    data.inputData.get(i + firstIDX).network.anomalyResult = SOMresultSet.firstLevelDetectionResult.get(j).get(i);

                                    if(SOMresultSet.firstLevelDetectionName.get(j).equals("SYSTEM"))
                                    data.inputData.get(i + firstIDX).system.anomalyResult = SOMresultSet.firstLevelDetectionResult.get(j).get(i);
                            }
                    }

                    for (int i = 0; i < SVMResultSet.size(); i++)   //platne vysledky analyzy
                    {
                            data.inputData.get(i + firstIDX).SVMAnomalyResult = SVMResultSet.get(i).get(HierarchicalSVMAnomalyDetector.DETECTOR_ID_TOP);   //vysledky globalni analyzy SVM

                            for (String SVMDetectorId : SVMResultSet.get(i).keySet())
                            {               
                                if(SVMDetectorId.equals(HierarchicalSVMAnomalyDetector.DETECTOR_ID_ACCESS))
                                    data.inputData.get(i + firstIDX).access.SVMAnomalyResult = SVMResultSet.get(i).get(SVMDetectorId);

                                if(SVMDetectorId.equals(HierarchicalSVMAnomalyDetector.DETECTOR_ID_CPU))
                                        data.inputData.get(i + firstIDX).cpu.SVMAnomalyResult = SVMResultSet.get(i).get(SVMDetectorId);

                                if(SVMDetectorId.equals(HierarchicalSVMAnomalyDetector.DETECTOR_ID_HDD))
                                        data.inputData.get(i + firstIDX).harddrive.SVMAnomalyResult = SVMResultSet.get(i).get(SVMDetectorId);

                                if(SVMDetectorId.equals(HierarchicalSVMAnomalyDetector.DETECTOR_ID_LOG))
                                        data.inputData.get(i + firstIDX).log.SVMAnomalyResult = SVMResultSet.get(i).get(SVMDetectorId);

                                if(SVMDetectorId.equals(HierarchicalSVMAnomalyDetector.DETECTOR_ID_NETWORK))
                                        data.inputData.get(i + firstIDX).network.SVMAnomalyResult = SVMResultSet.get(i).get(SVMDetectorId);

                                if(SVMDetectorId.equals(HierarchicalSVMAnomalyDetector.DETECTOR_ID_SYSTEM))
                                        data.inputData.get(i + firstIDX).system.SVMAnomalyResult = SVMResultSet.get(i).get(SVMDetectorId);
                            }
                    }

                    for (int i = 0; i < adaboostResultSet.size(); i++)   //platne vysledky analyzy
                    {
                            data.inputData.get(i + firstIDX).adaboostAnomalyResult = adaboostResultSet.get(i).get(HierarchicalAdaboostAnomalyDetector.DETECTOR_ID_TOP);   //vysledky globalni analyzy adaboost

                            for (String adaboostDetectorId : adaboostResultSet.get(i).keySet())
                            {               
                                if(adaboostDetectorId.equals(HierarchicalAdaboostAnomalyDetector.DETECTOR_ID_ACCESS))
                                    data.inputData.get(i + firstIDX).access.adaboostAnomalyResult = adaboostResultSet.get(i).get(adaboostDetectorId);

                                if(adaboostDetectorId.equals(HierarchicalAdaboostAnomalyDetector.DETECTOR_ID_CPU))
                                        data.inputData.get(i + firstIDX).cpu.adaboostAnomalyResult = adaboostResultSet.get(i).get(adaboostDetectorId);

                                if(adaboostDetectorId.equals(HierarchicalAdaboostAnomalyDetector.DETECTOR_ID_HDD))
                                        data.inputData.get(i + firstIDX).harddrive.adaboostAnomalyResult = adaboostResultSet.get(i).get(adaboostDetectorId);

                                if(adaboostDetectorId.equals(HierarchicalAdaboostAnomalyDetector.DETECTOR_ID_LOG))
                                        data.inputData.get(i + firstIDX).log.adaboostAnomalyResult = adaboostResultSet.get(i).get(adaboostDetectorId);

                                if(adaboostDetectorId.equals(HierarchicalAdaboostAnomalyDetector.DETECTOR_ID_NETWORK))
                                        data.inputData.get(i + firstIDX).network.adaboostAnomalyResult = adaboostResultSet.get(i).get(adaboostDetectorId);

                                if(adaboostDetectorId.equals(HierarchicalAdaboostAnomalyDetector.DETECTOR_ID_SYSTEM))
                                        data.inputData.get(i + firstIDX).system.adaboostAnomalyResult = adaboostResultSet.get(i).get(adaboostDetectorId);
                            }
                    }

                }//if uspesna analyza

                running = false;
            }//synchronized

            return true;          
        }
        else{
            return false;
        }

    }   //RunDetectionCore
    
	/**
	 * Metoda vrátí index prvního nezpracovaného archivu
	 * @return index prvního nezpracovaného, jinak index posledního
	 */
	public  int getFirstUnprocessed(){
        int firstIDX = data.inputData.size() -1;
        synchronized(_SyncLock){
            for (int i = 0; i < data.inputData.size(); i++)   //hledani prvniho nezpracovaneho prvku
            {
                if(!data.inputData.get(i).processed)
                {
                    firstIDX = i;
                    break;
                }
            }
            return firstIDX;
        }
    }//getFirstUnprocessed
        
	/**
	 * Metoda zjistí, zda existuje nezpracovaný archiv
	 * @return true/false
	 */
	public  boolean hasUnprocessedRecords(){
        boolean result = false;
        synchronized(_SyncLock){
            for (int i = 0; i < data.inputData.size(); i++)   //hledani nezpracovaneho prvku
            {
                if(!data.inputData.get(i).processed)
                {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }//hasUnprocessedRecords

	/**
	 * Nastavení testovacích dat hierarchickému detektoru jádra
	 */
	private  void setTestingData()
    {
        synchronized(_SyncLock){           
            DataStructureRow.anomalyInputData inputData = data.inputData.get(0).new anomalyInputData();
            DataStructureRow.anomalyInputDataWithLables inputDataWithLabels = data.inputData.get(0).new anomalyInputDataWithLables();


            //prevod dat do formatu, pozadovaneho detektorem anomalii
            int firstIDX = getFirstUnprocessed();
            for (int i = firstIDX; i < data.inputData.size(); i++)
            {
                inputData.add(data.inputData.get(i).convertToAnomlyInput());
                inputDataWithLabels.add(data.inputData.get(i).convertToAnomlyInputWithLables());
            }

            //nastaveni testovacich dat pro jednotlive detektory
            setAccessTestingData(inputData.access);
            setCpuTestingData(inputData.cpu);
            setHDDTestingData(inputData.hdd);
            setNetworkTestingData(inputData.network);
            setLogTestingData(inputData.log);
            setSystemTestingData(inputData.system);
            SVManomalyDetector.setTestingData(inputData);
            adaboostAnomalyDetector.setTestingData(inputDataWithLabels);
        }
    }   //setTestingData

	/**
	 * nastavení trénovacích dat
	 */
	private  void setTrainingData()
    {
        synchronized(_SyncLock){
           
            DataStructureRow.anomalyInputData inputData = data.inputData.get(0).new anomalyInputData();
            DataStructureRow.anomalyInputDataWithLables inputDataWithLabels = data.inputData.get(0).new anomalyInputDataWithLables();

            //prevod dat do formatu, pozadovaneho detektorem anomalii, jen pro data ve vzorku
            for (int i = 0; i < data.inputData.size(); i++)
            {
                
                if(mask.contains(i))
                {
                   inputData.add(data.inputData.get(i).convertToAnomlyInput());

                   //data s oznacenim se pridaji jen, je-li oznaceni uplne
                   if(data.inputData.get(i).markedAsAnomaly != null &&
                           data.inputData.get(i).access.markedAsAnomaly != null &&
                           data.inputData.get(i).cpu.markedAsAnomaly != null &&
                           data.inputData.get(i).harddrive.markedAsAnomaly != null &&
                           data.inputData.get(i).log.markedAsAnomaly != null &&
                           data.inputData.get(i).network.markedAsAnomaly != null &&
                           data.inputData.get(i).system.markedAsAnomaly != null)
                      inputDataWithLabels.add(data.inputData.get(i).convertToAnomlyInputWithLables());
                }                
            }


            //nastaveni trenovacich dat pro jednotlive detektory
            setAccessTrainingData(inputData.access);
            setCpuTrainingData(inputData.cpu);
            setHddTrainingData(inputData.hdd);
            setNetworkTrainingData(inputData.network);
            setLogTrainingData(inputData.log);
            setSystemTrainingData(inputData.system);
            SVManomalyDetector.setTrainingData(inputData);
            adaboostAnomalyDetector.setTrainingData(inputDataWithLabels);
        }
    }   //setTrainingData

	/**
	 * Nastavení trénovacích dat modulu CPU
	 * @param trainingData data modulu
	 */
	private  void setCpuTrainingData(List<List<Double>> trainingData)
    {
        SOManomalyDetector.setTrainingData("CPU",trainingData);
    }

	/**
	 * Nastavení trénovacích dat modulu HDD
	 * @param trainingData data modulu
	 */
	private  void setHddTrainingData(List<List<Double>> trainingData)
    {
        SOManomalyDetector.setTrainingData("HDD",trainingData);
    }

	/**
	 * Nastavení trénovacích dat modulu SYSTEM
	 * @param trainingData data modulu
	 */
	private  void setSystemTrainingData(List<List<Double>> trainingData)
    {
        SOManomalyDetector.setTrainingData("SYSTEM",trainingData);
    }

	/**
	 * Nastavení trénovacích dat modulu NETWORK
	 * @param trainingData data modulu
	 */
	private  void setNetworkTrainingData(List<List<Double>> trainingData)
    {
        SOManomalyDetector.setTrainingData("NETWORK",trainingData);
    }

	/**
	 * Nastavení trénovacích dat modulu ACCESS
	 * @param trainingData data modulu
	 */
	private  void setAccessTrainingData(List<List<Double>> trainingData)
    {
        SOManomalyDetector.setTrainingData("ACCESS",trainingData);
    }

	/**
	 * Nastavení trénovacích dat modulu LOG
	 * @param trainingData data modulu
	 */
	private  void setLogTrainingData(List<List<Double>> trainingData)
    {
        SOManomalyDetector.setTrainingData("LOG",trainingData);
    }

	/**
	 * Nastavení testovacích dat modulu CPU
	 * @param testingData data modulu
	 */
	private  void setCpuTestingData(List<List<Double>> testingData)
    {    
        SOManomalyDetector.setTestingData("CPU",testingData);
    }

	/**
	 * Nastavení testovacích dat modulu HDD
	 * @param testingData data modulu
	 */
	private  void setHDDTestingData(List<List<Double>> testingData)
    {
        SOManomalyDetector.setTestingData("HDD",testingData);
    }

	/**
	 * Nastavení testovacích dat modulu SYSTEM
	 * @param testingData data modulu
	 */
	private  void setSystemTestingData(List<List<Double>> testingData)
    {
        SOManomalyDetector.setTestingData("SYSTEM",testingData);
    }

	/**
	 * Nastavení testovacích dat modulu NETWORK
	 * @param testingData data modulu
	 */
	private  void setNetworkTestingData(List<List<Double>> testingData)
    {
        SOManomalyDetector.setTestingData("NETWORK",testingData);
    }

	/**
	 * Nastavení testovacích dat modulu ACCESS
	 * @param testingData data modulu
	 */
	private  void setAccessTestingData(List<List<Double>> testingData)
    {
        SOManomalyDetector.setTestingData("ACCESS",testingData);
    }

	/**
	 * Nastavení testovacích dat modulu LOG
	 * @param testingData data modulu
	 */
	private  void setLogTestingData(List<List<Double>> testingData)
    {
        SOManomalyDetector.setTestingData("LOG",testingData);
    }

}
