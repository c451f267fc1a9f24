/*
 * Per-cluster record of a model: the neuron index, its weights, good and bad sample counts,
 * accuracy, and the mean, deviation and threshold used to judge samples.
 */
package AnomalyDetector.SOManomalyDetector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
Represents a structure for model clusters
 */
public class ClusterStruct implements Serializable {

    public int idx = 0;
    public List<Double> weightVector;
    public int goodSampes;
    public int badSamples;
    public double accuracy;
    public double standardDeviation = 0;
    public double mean = 0;
    public double threshold = 0;

    public ClusterStruct(){
        // Starts empty so callers can append weights without a null check.
        weightVector = new ArrayList<Double>();
    }
}
