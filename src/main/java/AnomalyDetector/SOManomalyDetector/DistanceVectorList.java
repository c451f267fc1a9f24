package AnomalyDetector.SOManomalyDetector;

import java.util.ArrayList;
import java.util.List;

/*
represents index of cluster and distance vector
*/
public class DistanceVectorList {
    /**
     * Pairs a cluster index with its distances. The list exists from construction.
     */
    public int idx;
    public List<Double> distanceVector =  new ArrayList<Double>();
}
