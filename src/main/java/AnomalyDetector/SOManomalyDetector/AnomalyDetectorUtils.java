/*
 * Stateless helpers for the SOM detector: they normalise input vectors into a bipolar range,
 * compute descriptive statistics used for thresholds, and measure Euclidean distances between
 * samples and the weight columns of an Encog SOM. On top of those distances they find a sample's
 * winning neuron and reduce the whole map to an ordered list of cluster centres by subtractive
 * clustering. No fields are held, so any instance behaves the same.
 */
package AnomalyDetector.SOManomalyDetector;

import java.util.ArrayList;
import java.util.List;

import org.encog.ml.data.MLData;
import org.encog.neural.som.SOM;

public class AnomalyDetectorUtils{

 // -1 až 1 pro referenční vstupy
    public double ConvertToBiPolar(double value){
        // Linear map from 0..1 onto -1..1: 0 gives -1, 0.5 gives 0, 1 gives 1.
        return value * 2 - 1;
    }

    // normující funkce, podle euklidovské normy
    public List<Double> normalizeVector(List<Double> input){

        List<Double> output = new ArrayList<Double>();
        double sum = 0;

        //Nejdříve určíme velikost vektoru podle ekukleidovské metriky
        for(int i = 0; i  < input.size(); i++) {
            sum += (input.get(i)* input.get(i));
        }
        // After the root this is the Euclidean norm; for [3, 4] it is 5, giving components 0.6 and
        // 0.8, then bipolar 0.2 and 0.6.
        sum = Math.sqrt(sum);

        //a pak jeho jednotlivé složky
        for( int i = 0; i  < input.size(); i++){
            double value = input.get(i) / sum;
            // An all-zero vector yields 0/0, which becomes 0 and so -1 in the output; negative
            // inputs give components below 0 and outputs down to -3.
            if (Double.isNaN(value)) value = 0;
            output.add(ConvertToBiPolar(value));
        }
        return output;
    }

    /**
     * Compute the variance of a given set of data.
     */
    public double variance(List<Double> p) {
        long n = 0;
        double mean = 0;
        double s = 0.0;

        // Single pass running mean and sum of squared deviations, divided by n for the population
        // variance: for [2, 4] the mean goes 2 then 3, s ends at 2, result 1; an empty list gives
        // NaN.
        for (double x : p) {
            n++;
            double delta = x - mean;
            mean += delta / n;
            s += delta * (x - mean);
        }
        return (s / n);
    }

    /**
     * Compute the standard deviation of a given set of data.
     */
    public double standard_deviation(List<Double> p) {
        double result = 0;

        if (p.size() == 1){
            result = 0;
        }else{
            result = Math.sqrt(variance(p));
        }
        // Zero spread, including any one-element list, falls back to a fifth of the mean, so
        // values all equal to 5 give 1.0; a zero mean still yields 0.
        if (result == 0)
            result = mean(p) * 0.2; //pokud se rovná 0 vezmu jako devaitace 20` hodnost střední hodnoty
        return result;
    }

    public double mean(List<Double> values){
        double sum = 0;
        for(int i=0; i< values.size(); i++){
                sum+= values.get(i);
        }
        return sum/values.size();
    }

    public int getGoodSamples(List<Double> values, double threshold){
        int good = 0;
        for(int i=0; i<values.size(); i++){
            if (values.get(i)<=threshold) good++;
        }
        return good;
    }


    public double[] calculateClusterWeight( int cluster, SOM network){
        int cols = network.getInputNeuronCount();
        double [] vaha = new double[cols];
        for(int i=0; i< cols; i++){
            //vahy pro každý prvek vektoru
            vaha[i] = network.getWeights().get(i, cluster);
        }
        return vaha;
    }

    /*
    Calculates euclidian distance of input vector and cluster
     */
    public double  EuclideDistance(MLData sample, int cluster, SOM network) {
        double vzdalenost = 0;
        double [] vahaClusteru = calculateClusterWeight(cluster, network);
        // Loops over the sample length, so a sample longer than the input neuron count runs past
        // the weight array; weights beyond a shorter sample are ignored.
        for(int i=0; i< sample.size(); i++){
                vzdalenost += ((vahaClusteru[i] - sample.getData(i)) * (vahaClusteru[i] - sample.getData(i)) );
        }
        vzdalenost = Math.sqrt(vzdalenost);
        return vzdalenost;
    }

/*
    Calculates euclidian distance of two clusters
 */
    public double  EuclideDistance(int cluster1, int cluster2, SOM network) {
        double vzdalenost = 0;
        double[] vahaClusteru1 = calculateClusterWeight(cluster1, network);
        double[] vahaClusteru2 = calculateClusterWeight(cluster2, network);
        for (int i = 0; i < vahaClusteru1.length; i++) {
                vzdalenost += ((vahaClusteru1[i] - vahaClusteru2[i]) * (vahaClusteru1[i] - vahaClusteru2[i]));
        }
        vzdalenost = Math.sqrt(vzdalenost);
        return vzdalenost;
    }

     /*
    Method to calucate cluster center according to potential function
     */
    public int[] quantizeMapOutput(int outputLength, double radius, SOM network) {
        int mapSize = network.getOutputNeuronCount();

        double [] potencialMaximum = new double[outputLength];
        int [] clusterCenter = new int[outputLength];
        double [] potencial = new double[mapSize];
        int[] potencialMap = new int[mapSize];

        for (int i = 0; i < mapSize; i++){
            potencialMap[i] = 1;
        }

        for (int i = 0; i < mapSize; i++) {
            potencial[i] = 0;
            for (int j = 0; j < mapSize; j++) {
                // Potential of neuron i sums exp(-radius * d^2) over every neuron including
                // itself, so each is at least 1; with radius 1 and two neurons at distance 1 both
                // get about 1.368.
                potencial[i] += Math.pow(Math.E, (-(radius) * (EuclideDistance(i, j, network) * EuclideDistance(i, j, network))));
            }
        }

        int step = 0;
        while (step < outputLength) {
            int max = 0;
            // The unbraced if makes the for loop its body: the search starts at neuron 0, or at
            // the first neuron not yet taken; once all are taken it stays at 0, so later steps
            // repeat neuron 0.
            if (potencialMap[0] == 0)
            for (int i = 0; i < mapSize; i++) {
                if (potencialMap[i] == 1) {
                    max = i;
                    break;
                }
            }

            for (int i = 0; i < mapSize; i++) {
                // Strict comparison keeps the lowest index among equal potentials, so neuron 0
                // wins the two-neuron tie.
                if (potencial[max] < potencial[i]) {
                    if (potencialMap[i] == 1)
                        max = i;
                }
            }
            potencialMap[max] = 0;

            potencialMaximum[step] = potencial[max];

            clusterCenter[step] = max;

            for (int i = 0; i < mapSize; i++) {
                if (i != max)
                    potencial[i] -= potencialMaximum[step] * Math.exp(-(radius) * (1.5) * (EuclideDistance(i, max, network) * EuclideDistance(i, max, network)));
            }
            step++;
        }
        return clusterCenter;
    }


    public int getClosestCluster(MLData sample, SOM network) {
        //Nejprve najdu winning neuron
        double minDist = Integer.MAX_VALUE;
        int minIdx = 0;
        int mapSize = network.getOutputNeuronCount();

        for (int i = 0; i < mapSize; i++) {
            double dist = EuclideDistance(sample, i, network);
            // Because of >= a tie goes to the highest index; if every distance is NaN the result
            // stays 0.
            if (minDist >= dist) {
                minIdx = i;
                minDist = dist;
            }
        }
        //vrati index nejbližšího winning neuronu
        return minIdx;
    }

    public List<List<Double>> arrayToList(double[][] data){
        List<List<Double>> result = new ArrayList<List<Double>>();

        for (int i=0; i<data.length; i++){
            List<Double> tmp = new ArrayList<Double>();
            for (int j=0; j<data[i].length; j++){
                tmp.add(data[i][j]);
            }
            result.add(tmp);
        }
        return result;
    }

}
