/*
 * Detects anomalies in six feature groups (access, cpu, hdd, log, network, system) with a
 * three-level stack of one-class SVMs. Each group has elementary detectors that each watch a
 * single column, a first-level detector that watches the group's whole row, and one top-level
 * detector that watches all groups joined into one row. The caller sets training data and trains,
 * or restores models with setPersistentData, then sets testing data and runs detection. For each
 * test row, detection returns the first-level results, each tagged with the share of its
 * elementary detectors that flagged the row, plus a top-level result tagged with the mean of those
 * shares. Persistence packs every model into an SVMPersistentObject, matched to detectors by the
 * order of the configuration keys.
 */
package AnomalyDetector.SVMAnomalyDetector;

import AnomalyDetector.AnomalyDetector;

import torlaLio.DataStructureRow;
import torlaLio.HIDSSVMAnomalyResult;

import hids.HIDSApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.encog.ml.data.MLData;
import org.encog.ml.data.MLDataSet;
import org.encog.ml.data.basic.BasicMLData;
import org.encog.ml.data.basic.BasicMLDataSet;

public class HierarchicalSVMAnomalyDetector implements AnomalyDetector {

    /**
     * Its input count is the sum of every configured group width, so it takes one group row after
     * another, joined.
     */
    private SimpleSVMAnomalyDetector topLevelDetector;
    /**
     * One detector per configuration key, kept in insertion order; persistence saves and restores
     * models by position in this order.
     */
    private LinkedHashMap<String, SimpleSVMAnomalyDetector> firstLevelDetectors = new LinkedHashMap<String, SimpleSVMAnomalyDetector>();
    /**
     * For each group id, one single-input detector per column: the detector at index i only ever
     * sees column i of that group.
     */
    private LinkedHashMap<String, List<SimpleSVMAnomalyDetector>> elementaryFirstLevelDetectors = new LinkedHashMap<String, List<SimpleSVMAnomalyDetector>>();
    private DataStructureRow.anomalyInputData trainingData;
    private DataStructureRow.anomalyInputData testingData;
    /**
     * These ids pick which anomalyInputData list a detector is trained and tested on, so
     * configuration keys must use them to receive data.
     */
    public static String DETECTOR_ID_CPU = "SVM_cpu";
    public static String DETECTOR_ID_ACCESS = "SVM_access";
    public static String DETECTOR_ID_HDD = "SVM_hdd";
    public static String DETECTOR_ID_LOG = "SVM_log";
    public static String DETECTOR_ID_NETWORK = "SVM_network";
    public static String DETECTOR_ID_SYSTEM = "SVM_system";
    public static String DETECTOR_ID_TOP = "SVM_top";

    /**
     * Each configuration entry maps a group id to its column count. For example, {SVM_cpu: 3,
     * SVM_hdd: 2} builds first-level detectors of width 3 and 2, elementary detectors SVM_cpu_0..2
     * and SVM_hdd_0..1, and a top-level detector of width 5.
     */
    public HierarchicalSVMAnomalyDetector(LinkedHashMap<String, Integer> firstLevelDetectorConfigurations) {
        Integer topLevelDetectorSize = 0;
        for (String detectorId : firstLevelDetectorConfigurations.keySet()) {
            //standardn detektory prvni urovne
            SimpleSVMAnomalyDetector detector = new SimpleSVMAnomalyDetector(firstLevelDetectorConfigurations.get(detectorId), detectorId);
            // Running total that sizes the top-level detector once the loop ends.
            topLevelDetectorSize = topLevelDetectorSize + firstLevelDetectorConfigurations.get(detectorId);
            firstLevelDetectors.put(detectorId, detector);

            //elementarni detektory prvni urovne
            List<SimpleSVMAnomalyDetector> elementaryDetectors = new ArrayList<SimpleSVMAnomalyDetector>();
            for (int i = 0; i < firstLevelDetectorConfigurations.get(detectorId); i++) {
                SimpleSVMAnomalyDetector elementaryDetector = new SimpleSVMAnomalyDetector(1, detectorId + "_" + i);
                elementaryDetectors.add(elementaryDetector);
            }
            elementaryFirstLevelDetectors.put(detectorId, elementaryDetectors);
        }

        topLevelDetector = new SimpleSVMAnomalyDetector(topLevelDetectorSize, DETECTOR_ID_TOP);
    }

    /**
     * For each group, picks the matching training list, splits it into single columns and
     * grid-searches one elementary detector per column.
     */
    private void trainElementarySVMDetectors() {
        for (String detectorId : elementaryFirstLevelDetectors.keySet()) {
            List<List<Double>> data = null;
            if (detectorId.equals(DETECTOR_ID_ACCESS)) {
                data = trainingData.access;
            }
            if (detectorId.equals(DETECTOR_ID_CPU)) {
                data = trainingData.cpu;
            }
            if (detectorId.equals(DETECTOR_ID_HDD)) {
                data = trainingData.hdd;
            }
            if (detectorId.equals(DETECTOR_ID_LOG)) {
                data = trainingData.log;
            }
            if (detectorId.equals(DETECTOR_ID_NETWORK)) {
                data = trainingData.network;
            }
            if (detectorId.equals(DETECTOR_ID_SYSTEM)) {
                data = trainingData.system;
            }
            List<SimpleSVMAnomalyDetector> detectorList = elementaryFirstLevelDetectors.get(detectorId);
            for (int i = 0; i < detectorList.size(); i++) {
                // Every training row of the group needs at least as many values as the group's
                // configured count, or get(i) in extractColumn throws.
                List<List<Double>> elementaryDetectorData = extractColumn(data, i);
                detectorList.get(i).SVMSearch(convertToMLDataSet(elementaryDetectorData));
            }
        }
    }

    /**
     * Builds new one-value rows from one column; for example, [[1,2],[3,4]] with index 1 gives
     * [[2],[4]].
     */
    private List<List<Double>> extractColumn(List<List<Double>> originalData, Integer index) {
        List<List<Double>> result = new ArrayList<List<Double>>();
        for (List<Double> originalRow : originalData) {
            List<Double> resultRow = new ArrayList<Double>();
            resultRow.add(originalRow.get(index));
            result.add(resultRow);
        }
        return result;
    }

    @Override
    public void trainHierarchicalDetector(int iterationCount, JProgressBar pb, Object setting) {
        if (trainingData != null && trainingData.access != null && trainingData.access.size() > 0) {
            trainElementarySVMDetectors();
            for (String detectorId : firstLevelDetectors.keySet()) {
                SimpleSVMAnomalyDetector detector = firstLevelDetectors.get(detectorId);
                MLDataSet data = null;
                // The list is chosen by the model's own ID; after setPersistentData, that ID comes
                // from the loaded model.
                if (detector.getSVMBehaviorModel().getID().equals(DETECTOR_ID_ACCESS)) {
                    data = convertToMLDataSet(trainingData.access);
                }
                if (detector.getSVMBehaviorModel().getID().equals(DETECTOR_ID_CPU)) {
                    data = convertToMLDataSet(trainingData.cpu);
                }
                if (detector.getSVMBehaviorModel().getID().equals(DETECTOR_ID_HDD)) {
                    data = convertToMLDataSet(trainingData.hdd);
                }
                if (detector.getSVMBehaviorModel().getID().equals(DETECTOR_ID_LOG)) {
                    data = convertToMLDataSet(trainingData.log);
                }
                if (detector.getSVMBehaviorModel().getID().equals(DETECTOR_ID_NETWORK)) {
                    data = convertToMLDataSet(trainingData.network);
                }
                if (detector.getSVMBehaviorModel().getID().equals(DETECTOR_ID_SYSTEM)) {
                    data = convertToMLDataSet(trainingData.system);
                }
                if (data != null) {
                    detector.SVMSearch(data);  //jednotlive detektory

                }
            }
            // The top-level detector learns from the raw joined feature rows, not from the outputs
            // of the lower detectors.
            List<List<Double>> trainDataForTopLevelDetector = prepareDataForTopDetector(trainingData);
            topLevelDetector.train(convertToMLDataSet(trainDataForTopLevelDetector));
        }
    }

    /**
     * Row count comes from the access list, so each of the other five lists needs at least that
     * many rows. Rows join in the order access, cpu, hdd, log, network, system; for example,
     * access [a] and cpu [b,c] start the row as [a,b,c].
     */
    private List<List<Double>> prepareDataForTopDetector(DataStructureRow.anomalyInputData input) {
        List<List<Double>> dataForTopDetector = new ArrayList<List<Double>>();
        for (int rowIdx = 0; rowIdx < input.access.size(); rowIdx++) {
            List<Double> row = new ArrayList<Double>();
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
     * Feeds value i of the row to elementary detector i and returns the flagged share as a
     * percentage; for example, 1 flagged out of 4 gives 25.0. A group with no elementary detectors
     * gives 0/0, which double arithmetic turns into NaN.
     */
    private Double detectElementarySVMDetectors(String detectorId, List<Double> data) {
        Integer anomaly = 0;
        List<SimpleSVMAnomalyDetector> detectorList = elementaryFirstLevelDetectors.get(detectorId);
        for (int i = 0; i < detectorList.size(); i++) {
            List<Double> dataRow = new ArrayList<Double>();
            dataRow.add(data.get(i));
            HIDSSVMAnomalyResult result = detectorList.get(i).detectAnomaly(convertToMLData(dataRow));
            if (result.isAnomaly()) {
                anomaly++;
            }
        }
        return (Double.valueOf(anomaly) / Double.valueOf(detectorList.size())) * 100;
    }

    /**
     * Scores one test row given as group id to values. The map's key order sets how the top-level
     * input is joined, so it must match the order used by prepareDataForTopDetector.
     */
    private LinkedHashMap<String, HIDSSVMAnomalyResult> detectAnomalyByHierarchicalDetector(LinkedHashMap<String, List<Double>> data) {
        LinkedHashMap<String, HIDSSVMAnomalyResult> result = new LinkedHashMap<String, HIDSSVMAnomalyResult>();
        List<Double> inputDataForTopLevelDetector = new ArrayList<Double>();
        Double anomalyInPercent = 0.0;
        for (String detectorId : data.keySet()) {

            List<Double> originalDataRow = data.get(detectorId);
            Double elementaryDetectorAnomalyInPercent = detectElementarySVMDetectors(detectorId, originalDataRow);

            SimpleSVMAnomalyDetector detector = firstLevelDetectors.get(detectorId);
            if (detector != null) {
                HIDSSVMAnomalyResult detectionResult = detector.detectAnomaly(convertToMLData(originalDataRow));
                anomalyInPercent += elementaryDetectorAnomalyInPercent;
                // Adds the elementary share to the first-level result so callers see both views of
                // the group.
                detectionResult.SVMLowerDetectorAnomalyInPercent = elementaryDetectorAnomalyInPercent;
                result.put(detectorId, detectionResult);
                inputDataForTopLevelDetector.addAll(originalDataRow);
            }
        }
        // Mean of the group percentages; for example, six groups at 0, 0, 50, 0, 100, 0 give 25.0.
        Double firstLevelDetectorAnomalyInPercent = anomalyInPercent / Double.valueOf(data.keySet().size());
        HIDSSVMAnomalyResult detectionResult = topLevelDetector.detectAnomaly(convertToMLData(inputDataForTopLevelDetector));
        // The top-level result carries the mean of the lower-level shares next to its own SVM
        // output.
        detectionResult.SVMLowerDetectorAnomalyInPercent = firstLevelDetectorAnomalyInPercent;
        result.put(DETECTOR_ID_TOP, detectionResult);

        return result;
    }

    @Override
    public List<LinkedHashMap<String, HIDSSVMAnomalyResult>> detectAnomalyByHierarchicalDetector(JProgressBar pb, Object setting) {
        List<LinkedHashMap<String, HIDSSVMAnomalyResult>> result = new ArrayList<LinkedHashMap<String, HIDSSVMAnomalyResult>>();
        if (testingData != null) {
            if (testingData.access != null && testingData.access.size() > 0) {

                for (int i = 0; i < testingData.access.size(); i++) {
                    // Built in the same group order as prepareDataForTopDetector, so the joined
                    // top-level input lines up with what it was trained on.
                    LinkedHashMap<String, List<Double>> preparedData = new LinkedHashMap<String, List<Double>>();
                    preparedData.put(DETECTOR_ID_ACCESS, testingData.access.get(i));
                    preparedData.put(DETECTOR_ID_CPU, testingData.cpu.get(i));
                    preparedData.put(DETECTOR_ID_HDD, testingData.hdd.get(i));
                    preparedData.put(DETECTOR_ID_LOG, testingData.log.get(i));
                    preparedData.put(DETECTOR_ID_NETWORK, testingData.network.get(i));
                    preparedData.put(DETECTOR_ID_SYSTEM, testingData.system.get(i));
                    // One result map per test row, in row order.
                    result.add(detectAnomalyByHierarchicalDetector(preparedData));
                }
            }
        }
        return result;
    }

    public DataStructureRow.anomalyInputData getTrainingData() {
        return trainingData;
    }

    public void setTrainingData(DataStructureRow.anomalyInputData trainingData) {
        this.trainingData = trainingData;
    }

    public DataStructureRow.anomalyInputData getTestingData() {
        return testingData;
    }

    public void setTestingData(DataStructureRow.anomalyInputData testingData) {
        this.testingData = testingData;
    }

    /**
     * Rows keep their list order, and every pair shares one ideal object holding the single value
     * 0.0.
     */
    private MLDataSet convertToMLDataSet(List<List<Double>> originalData) {
        MLDataSet dataSet = new BasicMLDataSet();
        MLData ideal = new BasicMLData(1);
        ideal.add(0, 0.0);
        for (List<Double> originalRow : originalData) {
            dataSet.add(convertToMLData(originalRow), ideal);
        }
        return dataSet;
    }

    /**
     * Width equals the list length; each value goes to the same index it had in the list.
     */
    private MLData convertToMLData(List<Double> originalDataRow) {
        MLData dataRow = new BasicMLData(originalDataRow.size());
        int idx = 0;
        for (Double element : originalDataRow) {
            dataRow.add(idx, element);
            idx++;
        }
        return dataRow;
    }

    @Override
    public SVMPersistentObject getPersistentData() {
        ArrayList<ArrayList<SVMBehaviorModel>> elementaryFirstLevelBehaviorModels = new ArrayList<ArrayList<SVMBehaviorModel>>();
        ArrayList<SVMBehaviorModel> firstLevelBehaviorModels = new ArrayList<SVMBehaviorModel>();
        try {
            for (String detectorId : firstLevelDetectors.keySet()) {
                ArrayList<SVMBehaviorModel> row = new ArrayList<SVMBehaviorModel>();
                for (SimpleSVMAnomalyDetector rowDetector : elementaryFirstLevelDetectors.get(detectorId)) {
                    row.add(rowDetector.getSVMBehaviorModel());
                }
                elementaryFirstLevelBehaviorModels.add(row);
                firstLevelBehaviorModels.add(firstLevelDetectors.get(detectorId).getSVMBehaviorModel());
            }
        } catch (Exception e) {
            // After the message, the object is still returned with whatever lists were filled
            // before the failure.
            JOptionPane.showMessageDialog(HIDSApp.getApplication().getMainFrame(),
                    "Nelze extrahovat data SVM detektoru do douboru",
                    "Nelze uložit data",
                    JOptionPane.ERROR_MESSAGE);
        }
        return new SVMPersistentObject(topLevelDetector.getSVMBehaviorModel(), firstLevelBehaviorModels, elementaryFirstLevelBehaviorModels);
    }

    @Override
    public void setPersistentData(Object data) {
        try {
            topLevelDetector.setSVMBehaviorModel(((SVMPersistentObject) data).topLevelBehaviorModel);
            int i = 0;
            for (String detectorId : firstLevelDetectors.keySet()) {
                // Bounded by the stored list, so a shorter stored list leaves the remaining
                // elementary detectors with their current models, and a longer one throws into the
                // catch below.
                for (int j = 0; j < ((SVMPersistentObject) data).elementaryFirstLevelBehaviorModel.get(i).size(); j++) {
                    elementaryFirstLevelDetectors.get(detectorId).get(j).setSVMBehaviorModel(((SVMPersistentObject) data).elementaryFirstLevelBehaviorModel.get(i).get(j));
                }
                firstLevelDetectors.get(detectorId).setSVMBehaviorModel(((SVMPersistentObject) data).firstLevelBehaviorModel.get(i));
                i++;
            }
        } catch (Exception e) {
            // Models assigned before the failure stay in place; earlier assignments are not
            // undone.
            JOptionPane.showMessageDialog(HIDSApp.getApplication().getMainFrame(),
                    "Neplatný datový soubor pro SVM detektor",
                    "Nelze načíst data",
                    JOptionPane.ERROR_MESSAGE);
        }

    }
}
