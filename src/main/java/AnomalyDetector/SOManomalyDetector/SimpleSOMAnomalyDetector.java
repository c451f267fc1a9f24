/*
 * Flags anomalies by training a self-organizing map on normal vectors and then comparing test
 * vectors with per-neuron distance statistics. Raw rows become MLData through setTrainingData and
 * setTestingData, each row optionally passed through the utils normalizer. learnNormalBehavior
 * trains the map in two decaying phases, groups training vectors by winning neuron, and records
 * each winner's weights, distance mean, deviation, threshold and accuracy in behaviorModel.
 * detectAnomaly reports, for each test vector, its distance to its winner with that winner's mean
 * and deviation, or a maximal distance when the winner never won in training. learnNormalBehavior
 * must run before detectAnomaly returns anything.
 */
package AnomalyDetector.SOManomalyDetector;

import torlaLio.HIDSAnomalyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.encog.mathutil.rbf.GaussianFunction;
import org.encog.ml.data.MLData;
import org.encog.ml.data.basic.BasicMLData;
import org.encog.neural.som.SOM;
import org.encog.neural.som.training.basic.BasicTrainSOM;
import org.encog.neural.som.training.basic.neighborhood.NeighborhoodRBF1D;

/**
 * Anomaly detector based on SOM
 *
 */
public class SimpleSOMAnomalyDetector {


    /**
     * Shared model holding the network and the learned clusters; detectAnomaly scores only once
     * modelCreated has been set by learnNormalBehavior.
     */
    public BehaviorModel behaviorModel;

    public int quantifiedOutputSize;
    public String name;
    private BasicTrainSOM training;
    private NeighborhoodRBF1D neighborhood;
    /**
     * Rebuilt by setTrainingData and read by both training phases and the statistics pass, so it
     * must be set before learnNormalBehavior.
     */
    public List<MLData> trainingData = new ArrayList<>();
    private List<MLData> testingData = new ArrayList<>();
    /**
     * The same list object is cleared and refilled by every detectAnomaly call, so a list returned
     * earlier changes on the next call.
     */
    public List<HIDSAnomalyResult> resultSet;

    private AnomalyDetectorUtils utils = new AnomalyDetectorUtils();

    /**
     * Creates the detector with a new SOM network and its training
     * @param networkSize number of output neurons
     * @param inputsCount number of inputs
     */
    public SimpleSOMAnomalyDetector(int networkSize, int inputsCount) {
        name = "";
        quantifiedOutputSize = 0;
        this.resultSet = new ArrayList<>();
        behaviorModel = new BehaviorModel();
        // The network must exist before the trainer below, which is bound to it.
        behaviorModel.network = createNetwork(networkSize, inputsCount);

        // One-dimensional RBF neighbourhood: neurons are neighbours by their index along a line,
        // not on a 2D grid.
        neighborhood = new NeighborhoodRBF1D(new GaussianFunction(0.75, 1, 0.5));
        // No training set is passed because patterns are fed one by one through trainPattern.
        training = new BasicTrainSOM(behaviorModel.network, 0.005, null, neighborhood);
        // Turns off the forced-winner step, so neurons that never win keep their weights.
        training.setForceWinner(false);
    }

    /**
     * @return SOM network
     */
    public SOM getNetwork() {
        return behaviorModel.network;
    }

    /**
     * Set training data
     *
     * @param data list of data to training
     * @param normalize if true normalize data
     */
    public void setTrainingData(List<List<Double>> data, boolean normalize) {
        // Earlier training rows are dropped; each row becomes its own BasicMLData, sized by the
        // row before normalization.
        trainingData.clear();
        for (int i = 0; i < data.size(); i++) {
            MLData tmp = new BasicMLData(data.get(i).size());
            List<Double> normalizedData;
            if (normalize) {
                // Normalization is applied to each row on its own, not across the data set.
                normalizedData = utils.normalizeVector(data.get(i));
            } else {
                normalizedData = data.get(i);
            }
            for (int j = 0; j < normalizedData.size(); j++) {
                tmp.setData(j, normalizedData.get(j));
            }
            trainingData.add(tmp);
        }
    }

    /**
     * Set testing data
     *
     * @param data list of data to testing
     * @param normalize if true normalize data
     */
    public void setTestingData(List<List<Double>> data, boolean normalize) {
        // Same conversion as for training data; the result is only read by detectAnomaly and
        // getQuantifiedOutFromTestingData.
        testingData.clear();
        for (int i = 0; i < data.size(); i++) {
            MLData tmp = new BasicMLData(data.get(i).size());
            List<Double> normalizedData;
            if (normalize) {
                normalizedData = utils.normalizeVector(data.get(i));
            } else {
                normalizedData = data.get(i);
            }
            for (int j = 0; j < normalizedData.size(); j++) {
                tmp.setData(j, normalizedData.get(j));
            }
            testingData.add(tmp);
        }
    }


    /**
     * Inicialize network
     *
     * @param networkSize number of output neurons
     * @param inputsCount number of inputs
     * @return created network
     */
    private SOM createNetwork(int networkSize, int inputsCount) {
        // Inputs are the vector length and outputs are the neurons; reset gives the weights their
        // starting values before training.
        SOM result = new SOM(inputsCount, networkSize);
        result.reset();
        return result;
    }

    /**
     * Train network with defined trainingData
     *
     * @param setting parsed setting structure
     */
    private void trainNetwork(AnomalyDetectorSetting setting) {
        // initialization

        int iterace = 0;
        // Sets the rate and radius to move from their initial to their finish values over
        // iterationCount epochs; each autoDecay call after an epoch takes one step.
        training.setAutoDecay(setting.iterationCount, setting.initialLearningRate, setting.finishLearningRate, setting.initialRadius, setting.finishRadius);
        for (iterace = 0; iterace < setting.iterationCount; iterace++) {
            // Weights change after every pattern, so the order of trainingData affects the trained
            // map.
            for (int i = 0; i < trainingData.size(); i++) {
                training.trainPattern(trainingData.get(i));
            }
            training.autoDecay();
        }
        // fine tune
        training.setAutoDecay(setting.fineTuneIterationCount, setting.fineTuneInitialLearningRate, setting.fineTuneFinishLearningRate, setting.fineTuneInitialRadius, setting.fineTuneFinishRadius);
        // The fine-tune phase restarts the decay with its own schedule and continues from the
        // weights left by the first phase.
        for (iterace = 0; iterace < setting.fineTuneIterationCount; iterace++) {
            for (int i = 0; i < trainingData.size(); i++) {
                training.trainPattern(trainingData.get(i));
            }
            training.autoDecay();
        }

    }

    /**
     * Put training data to normal behavior model
     *
     * @param setting parsed setting structure
     */
    public void learnNormalBehavior(AnomalyDetectorSetting setting) {

        int cluster = 0;
        //vycistim normalClusters a tmpDistanceList
        List<DistanceVectorList> tmpDistanceList = new ArrayList<>();
        behaviorModel.clear();

        //TrainNetwork
        trainNetwork(setting);
        //LearnStandardDeviation
        double[] vzdalenosti = new double[trainingData.size()];
        // Distance of each training vector to its winning neuron; index i stays aligned with
        // trainingData for the grouping pass below.
        for (int i = 0; i < trainingData.size(); i++) {
            cluster = utils.getClosestCluster(trainingData.get(i), behaviorModel.network);
            vzdalenosti[i] = utils.EuclideDistance(trainingData.get(i), cluster, behaviorModel.network);
        }
        // The winner is found again; the network is not changed between the passes, so it matches
        // the one used for the distance.
        for (int i = 0; i < trainingData.size(); i++) {
            cluster = utils.getClosestCluster(trainingData.get(i), behaviorModel.network);
            //je tam?
            boolean nalezeno = false;
            // normalClusters and tmpDistanceList each get one entry per new winner at the same
            // time, so a winner found here always has a distance list to append to.
            for (int j = 0; j < behaviorModel.normalClusters.size(); j++) {
                if (behaviorModel.normalClusters.get(j).idx == cluster) {
                    nalezeno = true;
                    ListIterator<DistanceVectorList> li = tmpDistanceList.listIterator();
                    while (li.hasNext()) {
                        DistanceVectorList tmpDistance = li.next();
                        if (tmpDistance.idx == cluster) {
                            tmpDistance.distanceVector.add(vzdalenosti[i]);
                            break;
                        }
                    }
                    break;
                }
            }
            if (!nalezeno) // pridam cluster, vektor vah, pridam do seznamu vzdalenosti, pridam prvni vzdalenost.
            {
                ClusterStruct tmpCluster = new ClusterStruct();
                DistanceVectorList tmpDistance = new DistanceVectorList();

                int inputs = behaviorModel.network.getInputNeuronCount();
                tmpCluster.idx = cluster;
                tmpDistance.idx = cluster;
                tmpDistance.distanceVector.add(vzdalenosti[i]);

                for (int j = 0; j < inputs; j++) {
                    // Copies the winner's weight column: the row is the input index and the column
                    // is the output neuron.
                    tmpCluster.weightVector.add(behaviorModel.network.getWeights().get(j, cluster));

                }
                behaviorModel.normalClusters.add(tmpCluster);
                tmpDistanceList.add(tmpDistance);
            }
        }
        int goodTotalCount = 0;
        int totalCount = 0;
        // Per cluster, threshold = mean + deviation * corectionFactor; with mean 0.2, deviation
        // 0.05 and factor 3 it is 0.35. Accuracy is the share counted good by getGoodSamples, and
        // each list holds at least one distance, so its divisor is never zero.
        for (int i = 0; i < tmpDistanceList.size(); i++) {
            double mean = utils.mean(tmpDistanceList.get(i).distanceVector);
            double deviation = utils.standard_deviation(tmpDistanceList.get(i).distanceVector);
            double threshold = mean + (deviation * setting.corectionFactor);
            int goodSamples = utils.getGoodSamples(tmpDistanceList.get(i).distanceVector, threshold);
            int badSamples = tmpDistanceList.get(i).distanceVector.size() - goodSamples;
            double accuracy = (double) goodSamples / ((double) goodSamples + badSamples);
            totalCount += tmpDistanceList.get(i).distanceVector.size();
            goodTotalCount += goodSamples;

            // Writes the statistics into the ClusterStruct whose idx matches this distance list.
            ListIterator<ClusterStruct> li = behaviorModel.normalClusters.listIterator();
            while (li.hasNext()) {
                ClusterStruct tmpClusterStruct = li.next();
                if (tmpClusterStruct.idx == tmpDistanceList.get(i).idx) {
                    tmpClusterStruct.mean = mean;
                    tmpClusterStruct.standardDeviation = deviation;
                    tmpClusterStruct.threshold = threshold;
                    tmpClusterStruct.goodSampes = goodSamples;
                    tmpClusterStruct.badSamples = badSamples;
                    tmpClusterStruct.accuracy = accuracy;
                    break;
                }
            }

        }
        behaviorModel.totalSamples = totalCount;
        behaviorModel.goodSamples = goodTotalCount;
        behaviorModel.badSamples = totalCount - goodTotalCount;
        // With no training data this is 0.0/0.0, which gives NaN.
        behaviorModel.totalAccuracy = (double) goodTotalCount / (double) totalCount;
        behaviorModel.modelCreated = true;
    }


    /**
     * @return list of detected anomalies
     */
    public List<HIDSAnomalyResult> detectAnomaly() {
        resultSet.clear();
        // Without a learned model the loops are skipped and the cleared, empty resultSet is
        // returned.
        double[] vzdalenosti = new double[testingData.size()];

        //Jen pokud existuje normální chování
        if (behaviorModel.modelCreated) {
            //spočítám vzdálenosti jako v trénování
            for (int i = 0; i < testingData.size(); i++) {
                int cluster = utils.getClosestCluster(testingData.get(i), behaviorModel.network);
                vzdalenosti[i] = utils.EuclideDistance(testingData.get(i), cluster, behaviorModel.network);
            }
            for (int i = 0; i < testingData.size(); i++) {
                boolean normalClusterFound = false;
                double deviation = 0;
                double mean = 0;
                // The winner is found again, matching the one used for the distance above.
                int clusterID = utils.getClosestCluster(testingData.get(i), behaviorModel.network);
                //najdi idx clusteru v normal behavioru a pokud ano tak dejte jeho std dev
                for (int j = 0; j < behaviorModel.normalClusters.size(); j++) {
                    if (behaviorModel.normalClusters.get(j).idx == clusterID) {
                        mean = behaviorModel.normalClusters.get(j).mean;
                        deviation = behaviorModel.normalClusters.get(j).standardDeviation;
                        normalClusterFound = true;
                        break;
                    }
                }
                //pokud clustr nenalezen
                if (!normalClusterFound) {
                    // The winner never won a training vector, so there are no statistics;
                    // Double.MAX_VALUE exceeds any finite distance.
                    HIDSAnomalyResult tmp = new HIDSAnomalyResult();
                    tmp.isInCluster = false;
                    tmp.deviation = 0;
                    tmp.mean = 0;
                    tmp.distance = Double.MAX_VALUE;
                    resultSet.add(tmp);

                } else {
                    // No verdict is made here; the result carries the distance, mean and deviation
                    // for the caller to judge, one result per test vector in input order.
                    double distance = vzdalenosti[i];
                    HIDSAnomalyResult tmp = new HIDSAnomalyResult();
                    tmp.mean = mean;
                    tmp.isInCluster = true;
                    tmp.distance = distance;
                    tmp.deviation = deviation;
                    resultSet.add(tmp);
                }
            }
        }
        return resultSet;
    }

    /**
     * Create for data quantified output with clear structure
     *
     * @param outputLength          length of quantified output
     * @param data                  input data
     * @param setting               parsed net setting
     * @return                       quantified output
     */
    private List<List<Double>> getQuantifiedOutFromData(int outputLength, List<MLData> data, AnomalyDetectorSetting setting) {
        List<List<Double>> result = new ArrayList<>();
        // Picks outputLength neuron indices from the trained map, using fineTuneFinishRadius, to
        // act as reference centers.
        int[] clusterCenter = utils.quantizeMapOutput(outputLength, setting.fineTuneFinishRadius, behaviorModel.network);
        for (int i = 0; i < data.size(); i++) {
            List<Double> tmp = new ArrayList<>();
                for (int j = 0; j < outputLength; j++) {
                    // Similarity 1/(1+d) falls from 1 at d = 0 to 0.5 at d = 1 and toward 0 as d
                    // grows, before the bipolar conversion.
                    tmp.add(utils.ConvertToBiPolar(1/(1+utils.EuclideDistance(data.get(i),clusterCenter[j],behaviorModel.network))));
                }
            result.add(tmp);
        }
        return result;
    }

    /**
     * Create for testing data quantified output with clear structure
     *
     * @param outputLength          length of quantified output
     * @param setting               parsed net setting
     * @return                       quantified output
     */
    public List<List<Double>> getQuantifiedOutFromTestingData(int outputLength, AnomalyDetectorSetting setting) {
        // Uses the vectors set by setTestingData.
        return getQuantifiedOutFromData(outputLength, testingData, setting);
    }

    /**
     * Create for training data quantified output for data transformation
     *
     * @param outputLength          length of quantified output
     * @param setting               parsed net setting
     * @return                      quantified output
     */
    public List<List<Double>> getQuantifiedOutFromTrainingData(int outputLength, AnomalyDetectorSetting setting) {
        // Uses the vectors set by setTrainingData.
        return getQuantifiedOutFromData(outputLength, trainingData, setting);
    }
}
