/*
 * Serializable container that pairs the top-level behaviour model with the first-level models in
 * detector order, so the hierarchy can be saved and restored as one object.
 */
package AnomalyDetector.SOManomalyDetector;

import java.io.Serializable;
import java.util.ArrayList;

public class SOMPersistentObject implements Serializable {
    public BehaviorModel topLevelBehaviorModel;
    public ArrayList<BehaviorModel> firstLevelBehaviorModel;

    public SOMPersistentObject(BehaviorModel topLevelBehaviorModel, ArrayList<BehaviorModel> firstLevelBehaviorModel){
        this.topLevelBehaviorModel = topLevelBehaviorModel;
        this.firstLevelBehaviorModel = firstLevelBehaviorModel;
    }
}
