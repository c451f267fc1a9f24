/*
 * Trains an AdaBoost learner whose weak learners are one SVMLearner per non-target attribute, and
 * answers single examples with the predicted label. The learner field is transient, so training
 * first records the target, each attribute's definition and every example as strings. readObject
 * rebuilds a data set from these and trains again. hasMode marks a trained detector, and before
 * training, predict answers "0".
 */
package AnomalyDetector.AdaboostAnomalyDetector;

import aima.core.learning.framework.Attribute;
import aima.core.learning.framework.DataSet;
import aima.core.learning.framework.DataSetSpecification;
import aima.core.learning.framework.Example;
import aima.core.learning.framework.Learner;
import aima.core.learning.learners.AdaBoostLearner;

import torlaLio.HIDSAdaboostAnomalyResult;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

public class SimpleAdaboostAnomalyDetector implements Serializable {

    private static final long serialVersionUID = -1938581058960007721L; // files saved by earlier versions stay readable

    // The library's learners are not serializable: the data the detector learned from is stored
    // instead, and it learns from them again when read (its SVM learners and AdaBoost are deterministic).
    private transient AdaBoostLearner learner;
    private String ID;
    private Boolean hasMode = false;
    private String target;
    private LinkedHashMap<String, ArrayList<String>> attributes; // attribute -> its possible values, null for numeric ones
    /**
     * Each array holds one example's values in the key order of attributes, which readObject
     * relies on.
     */
    private ArrayList<String[]> examples;

    public SimpleAdaboostAnomalyDetector(String id){
        this.ID = id;
        hasMode = false;
    }

    public void createAndTrain(DataSet dataSet){
        DataSetSpecification spec = dataSet.specification;
        target = spec.getTarget();
        attributes = new LinkedHashMap<>();
        for (String name : spec.getAttributeNames()) {
            // String attributes keep their allowed values, and numeric ones map to null.
            attributes.put(name, spec.getNamesOfStringAttributes().contains(name) ? new ArrayList<>(spec.getPossibleAttributeValues(name)) : null);
        }
        examples = new ArrayList<>();
        for (Example e : dataSet.examples) {
            String[] values = new String[attributes.size()];
            int i = 0;
            for (String name : attributes.keySet()) {
                values[i++] = e.getAttributeValueAsString(name);
            }
            examples.add(values);
        }

        List<Learner> learners = new ArrayList<>();

        for( int i=0; i< dataSet.getNonTargetAttributes().size(); i++){
            // For example, 13 numeric columns give 13 weak learners, and each is trained on its
            // own column when constructed.
            learners.add(new SVMLearner(dataSet.getNonTargetAttributes().get(i), dataSet));
        }

        learner = new AdaBoostLearner(learners, dataSet);        // create the learner
        learner.train(dataSet);                 // train the learner
        // Set only after training returns.
        hasMode = true;
    }

    /**
     * Once read, the detector learns again from the stored examples.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // An untrained detector comes back with a null learner and keeps answering "0".
        if (hasMode) {
            DataSetSpecification spec = new DataSetSpecification();
            spec.setTarget(target);
            for (String name : attributes.keySet()) {
                if (attributes.get(name) == null) spec.defineNumericAttribute(name);
                else spec.defineStringAttribute(name, attributes.get(name).toArray(new String[0]));
            }
            DataSet dataSet = new DataSet(spec);
            for (String[] values : examples) {
                Hashtable<String, Attribute> row = new Hashtable<>();
                int i = 0;
                for (String name : attributes.keySet()) {
                    // Values are read back by position, matching the order in which they were
                    // written.
                    row.put(name, spec.getAttributeSpecFor(name).createAttribute(values[i++]));
                }
                dataSet.add(new Example(row, row.get(target)));
            }
            // Training again also re-records the same target, attributes and examples.
            createAndTrain(dataSet);
        }
    }

    public String predict(Example e){
        if(hasMode)
            return learner.predict(e);
        else
            return "0";
    }

    public HIDSAdaboostAnomalyResult detectAnomaly(Example e){
        HIDSAdaboostAnomalyResult res = new HIDSAdaboostAnomalyResult();
        // Integer.valueOf turns "-1" into -1, and a non-integer label would throw
        // NumberFormatException.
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
