/*
 * Runs a two-level anomaly detector over monitoring data split into six feature groups: access,
 * cpu, hdd, log, network and system. Each group trains its own first-level detector, and a
 * top-level detector trains on each row's six groups joined end to end. Callers set training or
 * testing data through the setters first, then call train or detect, since both read those fields.
 * Rows become library examples with numeric columns col_0, col_1 and so on, plus a string target
 * "anomaly" that takes "-1" or "1". The detector instances of both levels can be handed out and
 * replaced together as one persistent object.
 */
package AnomalyDetector.AdaboostAnomalyDetector;

import AnomalyDetector.AnomalyDetector;

import aima.core.learning.framework.Attribute;
import aima.core.learning.framework.AttributeSpecification;
import aima.core.learning.framework.DataSet;
import aima.core.learning.framework.DataSetSpecification;
import aima.core.learning.framework.Example;

import torlaLio.DataStructureRow;
import torlaLio.HIDSAdaboostAnomalyResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JProgressBar;

public class HierarchicalAdaboostAnomalyDetector implements AnomalyDetector {

    /**
     * Trained on the concatenated rows, and replaced wholesale by setPersistentData.
     */
    private SimpleAdaboostAnomalyDetector topLevelDetector;
    /**
     * Insertion order is access, cpu, hdd, log, network, system. Detection concatenates rows in
     * the order of its own input map, so that map keeps the same order.
     */
    private LinkedHashMap<String, SimpleAdaboostAnomalyDetector> firstLevelDetectors = new LinkedHashMap<>();

    /**
     * Only access and accessLabels are checked before training. The other groups, their labels and
     * topLabels are read as well, and each is expected to hold one entry per access row.
     */
    private DataStructureRow.anomalyInputDataWithLables trainingData;
    /**
     * Read row by row during detection, so every group needs at least as many rows as access.
     */
    private DataStructureRow.anomalyInputDataWithLables testingData;

    /**
     * These IDs are the keys of the first-level map and also the keys of each detection result
     * map.
     */
    public static String DETECTOR_ID_CPU = "ADABOOST_cpu";
    public static String DETECTOR_ID_ACCESS = "ADABOOST_access";
    public static String DETECTOR_ID_HDD = "ADABOOST_hdd";
    public static String DETECTOR_ID_LOG = "ADABOOST_log";
    public static String DETECTOR_ID_NETWORK = "ADABOOST_network";
    public static String DETECTOR_ID_SYSTEM = "ADABOOST_system";
    public static String DETECTOR_ID_TOP = "ADABOOST_top";


    /**
     * Holds the detector instances themselves. Serializing it stores what each detector of both
     * levels learned from, and a detector read back learns from it again.
     */
    public static class AdaboostPersistentObject implements Serializable{
        public SimpleAdaboostAnomalyDetector topLevelDetector;
        public LinkedHashMap<String, SimpleAdaboostAnomalyDetector> firstLevelDetectors;

        public AdaboostPersistentObject(SimpleAdaboostAnomalyDetector topLevelDetector, LinkedHashMap<String, SimpleAdaboostAnomalyDetector> firstLevelDetectors) {
            this.topLevelDetector = topLevelDetector;
            this.firstLevelDetectors = firstLevelDetectors;
        }
    }

    /**
     * Every detector starts untrained, so each one predicts "0" until training runs.
     */
    public  HierarchicalAdaboostAnomalyDetector()
    {
        firstLevelDetectors.put(DETECTOR_ID_ACCESS, new SimpleAdaboostAnomalyDetector(DETECTOR_ID_ACCESS));
        firstLevelDetectors.put(DETECTOR_ID_CPU, new SimpleAdaboostAnomalyDetector(DETECTOR_ID_CPU));
        firstLevelDetectors.put(DETECTOR_ID_HDD, new SimpleAdaboostAnomalyDetector(DETECTOR_ID_HDD));
        firstLevelDetectors.put(DETECTOR_ID_LOG, new SimpleAdaboostAnomalyDetector(DETECTOR_ID_LOG));
        firstLevelDetectors.put(DETECTOR_ID_NETWORK, new SimpleAdaboostAnomalyDetector(DETECTOR_ID_NETWORK));
        firstLevelDetectors.put(DETECTOR_ID_SYSTEM, new SimpleAdaboostAnomalyDetector(DETECTOR_ID_SYSTEM));

        this.topLevelDetector = new SimpleAdaboostAnomalyDetector(DETECTOR_ID_TOP);
    }

    @Override
    public void trainHierarchicalDetector(int iterationCount, JProgressBar pb, Object setting)
    {
        //train the first level detectors, then the top level detector on the concatenated rows
        if(trainingData != null &&
                trainingData.access != null &&
                trainingData.access.size() > 0 &&
                trainingData.accessLabels != null &&
                trainingData.accessLabels.size() > 0) {

            // Each key matches exactly one of the six branches below, which picks that group's
            // rows and labels.
            Iterator<String> keysItr = firstLevelDetectors.keySet().iterator();

            while( keysItr.hasNext()) {
                String detectorId = keysItr.next();

                List<List<Double>> data = null;
                List<Integer> labels = null;

                if (detectorId.equals(DETECTOR_ID_ACCESS)) {
                    data = trainingData.access;
                    labels = trainingData.accessLabels;
                }

                if (detectorId.equals(DETECTOR_ID_CPU)) {
                    data = trainingData.cpu;
                    labels = trainingData.cpuLabels;
                }

                if (detectorId.equals(DETECTOR_ID_HDD)) {
                    data = trainingData.hdd;
                    labels = trainingData.hddLabels;
                }

                if (detectorId.equals(DETECTOR_ID_LOG)) {
                    data = trainingData.log;
                    labels = trainingData.logLabels;
                }
                if (detectorId.equals(DETECTOR_ID_NETWORK)) {
                    data = trainingData.network;
                    labels = trainingData.networkLabels;
                }

                if (detectorId.equals(DETECTOR_ID_SYSTEM)) {
                    data = trainingData.system;
                    labels = trainingData.systemLabels;
                }

                SimpleAdaboostAnomalyDetector detector = firstLevelDetectors.get(detectorId);
                // Each detector gets a data set built only from its own group's columns, so the
                // detectors' widths may differ.
                detector.createAndTrain(createDataSetFromInputData(data, labels));
            }

            // Top rows are the six groups joined per index. For example, a 3-value access row and
            // five 2-value rows give a 13-column row, col_0 to col_12, so the top level holds 13
            // SVM weak learners.
            topLevelDetector.createAndTrain(createDataSetFromInputData(prepareDataForTopDetector(trainingData), trainingData.topLabels));
        }
    }

    /**
     * Classifies one test row. Each entry whose key names a first-level detector is classified by
     * that detector and appended to the top-level input; any other key is skipped entirely.
     */
    private LinkedHashMap<String, HIDSAdaboostAnomalyResult> detectAnomalyByHierarchicalDetector(LinkedHashMap<String, List<Double>> data){

        LinkedHashMap<String, HIDSAdaboostAnomalyResult> result = new LinkedHashMap<>();

        List<Double> inputDataForTopLevelDetector = new ArrayList<>();
        Iterator<String> keysItr = data.keySet().iterator();

        while(keysItr.hasNext()) {
            String detectorId = keysItr.next();
            List<Double> originalDataRow = data.get(detectorId);
            SimpleAdaboostAnomalyDetector detector = firstLevelDetectors.get(detectorId);
            if(detector != null) {
                // The spec is rebuilt from this row's width, so the col_ names line up with
                // training whenever the width matches.
                DataSetSpecification spec = createDataSetSpecificationForAnomalyInputData(originalDataRow.size());
                HIDSAdaboostAnomalyResult detectionResult = detector.detectAnomaly(createExampleFromInputRow(originalDataRow, 0, spec));
                result.put(detectorId, detectionResult);
                // Appending in map order reproduces the column layout of prepareDataForTopDetector
                // only when the map lists the groups in that same order.
                inputDataForTopLevelDetector.addAll(originalDataRow);
            }
        }

        DataSetSpecification spec = createDataSetSpecificationForAnomalyInputData(inputDataForTopLevelDetector.size());
        // The top result is added last, after the first-level results, under its own ID.
        result.put(DETECTOR_ID_TOP, topLevelDetector.detectAnomaly(createExampleFromInputRow(inputDataForTopLevelDetector, 0, spec)));

        return result;
    }

    /**
     * Produces one result map per testing row, taking index i from all six groups. An absent or
     * empty access list gives an empty list.
     */
    @Override
    public List<LinkedHashMap<String, HIDSAdaboostAnomalyResult>> detectAnomalyByHierarchicalDetector(JProgressBar pb, Object setting) {
        List<LinkedHashMap<String, HIDSAdaboostAnomalyResult>> result = new ArrayList<>();

        if (testingData != null && testingData.access != null && testingData.access.size() > 0) {
            for(int i=0; i < testingData.access.size(); i++){
                // Keys go in the same group order used to train the top level, which the private
                // overload relies on when it concatenates.
                LinkedHashMap<String, List<Double>> preparedData = new LinkedHashMap<>();
                preparedData.put(DETECTOR_ID_ACCESS, testingData.access.get(i));
                preparedData.put(DETECTOR_ID_CPU, testingData.cpu.get(i));
                preparedData.put(DETECTOR_ID_HDD, testingData.hdd.get(i));
                preparedData.put(DETECTOR_ID_LOG, testingData.log.get(i));
                preparedData.put(DETECTOR_ID_NETWORK, testingData.network.get(i));
                preparedData.put(DETECTOR_ID_SYSTEM, testingData.system.get(i));
                result.add(detectAnomalyByHierarchicalDetector(preparedData));
            }
        }

        return result;
    }

    /**
     * The row count follows access, and at each index the six groups are joined in a fixed order.
     */
    private List<List<Double>> prepareDataForTopDetector(DataStructureRow.anomalyInputDataWithLables input) {
        List<List<Double>> dataForTopDetector = new ArrayList<>();

        for (int rowIdx = 0; rowIdx< input.access.size(); rowIdx++){

            List<Double> row = new ArrayList<>();
            row.addAll(input.access.get(rowIdx));
            row.addAll(input.cpu.get(rowIdx));
            row.addAll(input.hdd.get(rowIdx));
            row.addAll(input.log.get(rowIdx));
            row.addAll(input.network.get(rowIdx));
            row.addAll(input.system.get(rowIdx));

            dataForTopDetector.add(row);
        }

        return dataForTopDetector;
    }

    /**
     * Returns null for an empty row. Each value reaches its col_ spec as Double.toString text, and
     * the label as Integer.toString text; for example, -1 becomes "-1", one of the target's
     * values.
     */
    private Example createExampleFromInputRow(List<Double> inputRow, Integer label, DataSetSpecification spec){
        if(inputRow.size() > 0){
                // build an example from the input row and its label
                Hashtable<String, Attribute> exampleRow = new Hashtable<>();

                for(int colIdx = 0; colIdx < inputRow.size(); colIdx++){
                    Double col = inputRow.get(colIdx);
                    AttributeSpecification attributeSpec = spec.getAttributeSpecFor("col_" + colIdx);
                    Attribute attribute = attributeSpec.createAttribute(col.toString());
                    exampleRow.put("col_" + colIdx, attribute);
                }

                AttributeSpecification labelSpec = spec.getAttributeSpecFor("anomaly");
                Attribute labelAttr = labelSpec.createAttribute(label.toString());
                exampleRow.put("anomaly", labelAttr);
                return new Example(exampleRow, labelAttr);
        }
        return null;
    }

    /**
     * The width comes from the first row, so all rows are assumed to be equally wide, and label i
     * pairs with row i. Empty input returns null.
     */
    private DataSet createDataSetFromInputData(List<List<Double>> inputData, List<Integer> label){

        if(inputData.size() > 0)
        {
            DataSetSpecification spec = createDataSetSpecificationForAnomalyInputData(inputData.get(0).size());
            DataSet dataSet = new DataSet(spec);

            for(int rowIdx = 0; rowIdx < inputData.size(); rowIdx++){
                List<Double> row = inputData.get(rowIdx);
                dataSet.add(createExampleFromInputRow(row, label.get(rowIdx), spec));
            }

            return dataSet;
        }
        return null;
    }

    /**
     * For example, 3 columns give the attributes col_0, col_1 and col_2, plus the target.
     */
    private DataSetSpecification createDataSetSpecificationForAnomalyInputData(Integer numDataColumn){
        // one numeric attribute per column plus the anomaly label as target
        DataSetSpecification spec = new DataSetSpecification();
        spec.setTarget("anomaly");
        for(int i=0; i < numDataColumn; i++){
            spec.defineNumericAttribute("col_" + i);
        }
        spec.defineStringAttribute("anomaly", new String[]{"-1", "1"});
        return  spec;
    }

    public DataStructureRow.anomalyInputDataWithLables getTestingData() { return testingData; }

    public void setTestingData(DataStructureRow.anomalyInputDataWithLables testingData) { this.testingData = testingData; }

    public DataStructureRow.anomalyInputDataWithLables getTrainingData() { return trainingData; }

    public void setTrainingData(DataStructureRow.anomalyInputDataWithLables trainingData) { this.trainingData = trainingData; }

    /**
     * The wrapper holds references to the live detectors and map, so later training changes what
     * it holds.
     */
    public AdaboostPersistentObject getPersistentData(){
        return new AdaboostPersistentObject(topLevelDetector, firstLevelDetectors);
    }

    /**
     * Anything other than an AdaboostPersistentObject fails the cast with a ClassCastException.
     * Both levels are swapped at once.
     */
    public void setPersistentData(Object data){
        topLevelDetector = ((AdaboostPersistentObject)data).topLevelDetector;
        firstLevelDetectors = ((AdaboostPersistentObject)data).firstLevelDetectors;
    }
}
