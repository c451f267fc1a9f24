/*
 * Serializable bundle of every model in the hierarchy, so it can be saved and loaded in one piece.
 */
package AnomalyDetector.SVMAnomalyDetector;

import java.io.Serializable;
import java.util.ArrayList;

public class SVMPersistentObject implements Serializable {
    //kvuli persistentni serializaci chovani
    public SVMBehaviorModel topLevelBehaviorModel;
    /**
     * Position i corresponds to the i-th first-level group, in the detector's key order.
     */
    public ArrayList<SVMBehaviorModel> firstLevelBehaviorModel;
    /**
     * Outer index matches firstLevelBehaviorModel; inner index j is elementary detector j of that
     * group.
     */
    public ArrayList<ArrayList<SVMBehaviorModel>> elementaryFirstLevelBehaviorModel;
    
    public SVMPersistentObject(SVMBehaviorModel topLevelBehaviorModel, ArrayList<SVMBehaviorModel> firstLevelBehaviorModel,
            ArrayList<ArrayList<SVMBehaviorModel>> elementaryFirstLevelBehaviorModel){
        this.topLevelBehaviorModel = topLevelBehaviorModel;
        this.firstLevelBehaviorModel = firstLevelBehaviorModel;
        this.elementaryFirstLevelBehaviorModel = elementaryFirstLevelBehaviorModel;
    }
}
