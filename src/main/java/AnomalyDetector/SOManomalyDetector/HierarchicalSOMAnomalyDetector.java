/*
 * Two-level SOM detector: each first-level detector is trained and tested on its own data, found
 * by name, and the quantized output it produces for each sample is appended, in list order, into
 * one row per sample that becomes the top-level detector's input. Calls must follow an order: add
 * all first-level detectors, then the top-level one, whose input width is fixed at that moment,
 * then set data, then train before detecting. Persistence swaps behaviour models by list position.
 */
package AnomalyDetector.SOManomalyDetector;

import AnomalyDetector.AnomalyDetector;

import torlaLio.AnomalyResult;

import hids.HIDSApp;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * This class represents a implementation of hierarchical IDS based on SOM.
 * First level detectors feed their quantized output into a top level detector.
 */
public class HierarchicalSOMAnomalyDetector implements AnomalyDetector{
    
    public SimpleSOMAnomalyDetector topLevelDetector;
    public List<SimpleSOMAnomalyDetector> firstLevelDetector = new ArrayList<SimpleSOMAnomalyDetector>();
    /**
     * Running sum of the quantized output sizes of the first-level detectors added so far; it only
     * grows.
     */
    private int quantizedmatrixSize;

    /**
     * add child detector
     * @param inputs, number of inputs
     * @param matrixSize, SOM map size
     * @param quantizedMatrixSize, Size of vector, which contains
     * ordered list of clusters corresponding to input data
     * @param name name of detector - used in parent detector
     */
    public void addFirstLevelDetector(int inputs, int matrixSize,
            int  quantizedMatrixSize, String name){

        SimpleSOMAnomalyDetector tmpDetector = new  SimpleSOMAnomalyDetector(matrixSize, inputs);
        tmpDetector.name = name;
        tmpDetector.quantifiedOutputSize = quantizedMatrixSize;
        // Detectors with sizes 5 and 3 make the top-level input 8 wide.
        quantizedmatrixSize += quantizedMatrixSize;
        firstLevelDetector.add(tmpDetector);
    }
    /**
     * add top level detector, its input size is the sum of the
     * quantized output sizes of the first level detectors
     * @param matrixSize, SOM map size
     */
    public void addTopLevelDetector(int matrixSize){
        // Reads the sum as it stands now, so first-level detectors added after this call are not
        // counted.
        topLevelDetector = new SimpleSOMAnomalyDetector(matrixSize, quantizedmatrixSize);
        topLevelDetector.name = "TopLevelDetector";
    }

    /**
     * Implementation of addion learning of SOM
     * @param iterationCount
     * @param pb progress bar
     * @param setting detector setting
     */
    public void trainHierarchicalDetector(int iterationCount, JProgressBar pb, Object setting){
         ListIterator<SimpleSOMAnomalyDetector> li = firstLevelDetector.listIterator();
         List<List<Double>> topLevelTrainingSet = new ArrayList<List<Double>>();
         int counter = 0;
         pb.setValue(0);
         while(li.hasNext()){
            SimpleSOMAnomalyDetector tmpDetector = li.next();
            tmpDetector.learnNormalBehavior((AnomalyDetectorSetting)setting);
            // 100 is divided by n + 1 before multiplying, so with three detectors progress goes
            // 25, 50, 75, then 100 after the top level; with two it goes 33, 66.
            pb.setValue((100 / (firstLevelDetector.size() + 1) * (counter + 1)));
            //kvantifikace výstupu
            List<List<Double>> quantifiedData = tmpDetector.getQuantifiedOutFromTrainingData(tmpDetector.quantifiedOutputSize, (AnomalyDetectorSetting)setting);
            if (counter == 0){
                // The first detector's rows become the accumulator itself, so later outputs are
                // appended into those same lists.
                topLevelTrainingSet = quantifiedData;
            }
            //sloučit  quantifiedData do topLevelTrainigSet
            if (counter > 0){
                ListIterator<List<Double>> it = topLevelTrainingSet.listIterator();
                int counter1 = 0;
                while(it.hasNext()){
                    List<Double> tmp = it.next();
                    // Rows are matched by position and the count follows the first detector, so
                    // each later detector must return at least that many rows; any extra rows are
                    // ignored.
                    for(int j = 0; j < quantifiedData.get(counter1).size(); j++){
                        tmp.add(quantifiedData.get(counter1).get(j));
                    }
                    counter1++;
                }
            }
            counter++;
         }

         //nyní nastavit data do topLevelDetectoru

         topLevelDetector.setTrainingData(topLevelTrainingSet, false);
         topLevelDetector.learnNormalBehavior((AnomalyDetectorSetting)setting);
        pb.setValue(100);
    }

    /**
     * Function detect anomaly based on antinormality analyse
     * @param pb progress bar
     * @param setting detector setting
     */
    public AnomalyResult detectAnomalyByHierarchicalDetector(JProgressBar pb, Object setting){
        
        ListIterator<SimpleSOMAnomalyDetector> li = firstLevelDetector.listIterator();
        List<List<Double>> topLevelTestingSet = new ArrayList<List<Double>>();
        int counter = 0;
        pb.setValue(0);
        AnomalyResult tmpResultSet = new AnomalyResult();
        while(li.hasNext()){
           SimpleSOMAnomalyDetector tmpDetector = li.next();
           //spustit detectAnomaly
           tmpResultSet.firstLevelDetectionResult.add(tmpDetector.detectAnomaly());
           pb.setValue((100 / (firstLevelDetector.size() + 1) * (counter + 1)));
           // Result and name are appended together, so index i of both lists refers to the same
           // detector.
           tmpResultSet.firstLevelDetectionName.add(tmpDetector.name);
           //kvantifikace
            List<List<Double>> quantifiedData = tmpDetector.getQuantifiedOutFromTestingData(tmpDetector.quantifiedOutputSize, (AnomalyDetectorSetting)setting);
            if (counter == 0){
                topLevelTestingSet = quantifiedData;
            }
            //sloučit  quantifiedData do topLevelTestingSet
            if (counter > 0){
                ListIterator<List<Double>> it = topLevelTestingSet.listIterator();
                int counter1 = 0;
                while(it.hasNext()){
                    List<Double> tmp = it.next();
                    for(int j = 0; j < quantifiedData.get(counter1).size(); j++){
                        tmp.add(quantifiedData.get(counter1).get(j));
                    }
                    counter1++;
                }
            }

            counter++;
        }
        //nyní nastavit data do topLevelDetectoru
 
        topLevelDetector.setTestingData(topLevelTestingSet, false);
        tmpResultSet.topLevelDetectionResult = topLevelDetector.detectAnomaly();
        pb.setValue(100);

        return tmpResultSet;
    }

    public void setTrainingData(String detectorName, List<List<Double>> trainingData){
        ListIterator<SimpleSOMAnomalyDetector> it = firstLevelDetector.listIterator();

        while(it.hasNext()){
            SimpleSOMAnomalyDetector tmpDetector = it.next();
            // Only the first detector with a matching name receives the data; an unknown name
            // changes nothing and reports nothing.
            if (tmpDetector.name.equals(detectorName)){
                tmpDetector.setTrainingData(trainingData, true);
                break;
            }
        }
    }

    public void setTestingData(String detectorName, List<List<Double>> testingData){
        ListIterator<SimpleSOMAnomalyDetector> it = firstLevelDetector.listIterator();

        while(it.hasNext()){
            SimpleSOMAnomalyDetector tmpDetector = it.next();
            if (tmpDetector.name.equals(detectorName)){
                tmpDetector.setTestingData(testingData, true);
                break;
            }
        }
    }

    @Override
    public SOMPersistentObject getPersistentData(){
        ArrayList<BehaviorModel> firstLevelBehaviorModels = new ArrayList<BehaviorModel>();
        try{
            for(int i=0; i<firstLevelDetector.size(); i++){
                // Collects the behaviour model references in list order; the error dialog still
                // lets an object be returned with whatever was collected.
                firstLevelBehaviorModels.add(firstLevelDetector.get(i).behaviorModel);
            }
        }catch (Exception e){
                    JOptionPane.showMessageDialog(HIDSApp.getApplication().getMainFrame(), "Neplatný datový soubor pro SOM detektor", "Nelze načíst data", JOptionPane.ERROR_MESSAGE);
            
        }
        return new SOMPersistentObject(topLevelDetector.behaviorModel, firstLevelBehaviorModels);
    }

    @Override
    public void setPersistentData(Object data){
        try{
            topLevelDetector.behaviorModel= ((SOMPersistentObject)data).topLevelBehaviorModel;
            for(int i=0; i<firstLevelDetector.size(); i++){
                // Models are assigned by position, not name, so detectors must be added in the
                // order used when the data was saved; the data must hold at least as many
                // first-level models, and assignments made before a failure stay in place.
                firstLevelDetector.get(i).behaviorModel = ((SOMPersistentObject)data).firstLevelBehaviorModel.get(i);
            }
        }catch (Exception e){
                    JOptionPane.showMessageDialog(HIDSApp.getApplication().getMainFrame(), "Nelze extrahovat data SOM detektoru do douboru", "Nelze uložit data", JOptionPane.ERROR_MESSAGE);
            
        }
    }

}
