/*
 * Bundles an Encog SOM with the clusters judged normal and the sample counts and accuracy gathered
 * for it, serializable so a trained model can be stored and restored as one object.
 */
package AnomalyDetector.SOManomalyDetector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.encog.neural.som.SOM;

/*
Object which represents SOM behavior model.
It contains SOM network and extra properties
 */
public class BehaviorModel implements Serializable {
    public List<ClusterStruct> normalClusters = new ArrayList<ClusterStruct>();
    public double totalAccuracy;
    public boolean modelCreated;
    public int totalSamples;
    public int goodSamples;
    public int badSamples;
    public SOM network;

    public void clear(){
        modelCreated = false;
        badSamples = 0;
        goodSamples = 0;
        // network must already be assigned, since clear calls reset on it.
        network.reset();
        normalClusters.clear();
        totalAccuracy = 0;
        totalSamples = 0;
    }
}
