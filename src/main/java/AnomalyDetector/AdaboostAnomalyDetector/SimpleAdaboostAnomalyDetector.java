package AnomalyDetector.AdaboostAnomalyDetector;

import aima.core.learning.framework.DataSet;
import aima.core.learning.framework.Example;
import aima.core.learning.framework.Learner;
import aima.core.learning.learners.AdaBoostLearner;

import torlaLio.HIDSAdaboostAnomalyResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an AdaBoost ensemble of one SVM learner per non-target attribute. It predicts "0" until
 * training completes.
 */
public class SimpleAdaboostAnomalyDetector implements Serializable {

    private AdaBoostLearner learner;
    private String ID;
    private Boolean hasMode = false;

    public SimpleAdaboostAnomalyDetector(String id){
        this.ID = id;
        hasMode = false;
    }

    public void createAndTrain(DataSet dataSet){
        List<Learner> learners = new ArrayList<>();

        for( int i=0; i< dataSet.getNonTargetAttributes().size(); i++){
            learners.add(new SVMLearner(dataSet.getAttributeNames().get(i), dataSet));
        }

        learner = new AdaBoostLearner(learners, dataSet);        // create the learner
        learner.train(dataSet);                 // train the learner
        // Set only after training returns, so if train throws, predict keeps returning "0".
        hasMode = true;
    }

    public String predict(Example e){
        if(hasMode)
            return learner.predict(e);
        else
            return "0";
    }

    public HIDSAdaboostAnomalyResult detectAnomaly(Example e){
        HIDSAdaboostAnomalyResult res = new HIDSAdaboostAnomalyResult();
        // Integer.valueOf throws NumberFormatException if the prediction is not an integer string.
        res.AdaboostOutputLabel = Integer.valueOf(predict(e));
        return res;
    }

    public String getID() {
        return ID;
    }

    public AdaBoostLearner getLearner() {
        return learner;
    }
}
