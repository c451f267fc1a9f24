/*
 * Wraps an Encog one-class SVM with a polynomial kernel as a weak learner for AdaBoost, and it
 * sees only one numeric attribute of each example. The constructor trains it at once on the given
 * data set. Prediction returns the integer part of the SVM output as a label string.
 */
package AnomalyDetector.AdaboostAnomalyDetector;

import aima.core.learning.framework.DataSet;
import aima.core.learning.framework.DataSetSpecification;
import aima.core.learning.framework.Example;
import aima.core.learning.framework.Learner;

import java.io.Serializable;

import org.encog.ml.data.MLData;
import org.encog.ml.data.MLDataSet;
import org.encog.ml.data.basic.BasicMLData;
import org.encog.ml.data.basic.BasicMLDataSet;
import org.encog.ml.svm.KernelType;
import org.encog.ml.svm.SVM;
import org.encog.ml.svm.SVMType;
import org.encog.ml.svm.training.SVMTrain;

public final class SVMLearner implements Learner, Serializable {

    private SVM svm;
    /**
     * One input, since only the attrId attribute is fed to the SVM.
     */
    private Integer inputsCount = 1;
    private String attrId;
    private DataSetSpecification datasetSpecification;
    private DataSet dataset;

    public SVMLearner(String attrId, DataSet dataset){
        this.datasetSpecification = dataset.specification;
        this.dataset = dataset;
        this.attrId = attrId;
        svm = createSVM();
        train(dataset);
    }

    private SVM createSVM(){
        // one-class SVM with a polynomial kernel on a single input attribute
        return new SVM(inputsCount, SVMType.SupportVectorOneClass, KernelType.Poly);
    }


    @Override
    public void train(DataSet ds) {
        MLDataSet training = convertDataSetToMLDataSet(ds);
        final SVMTrain train = new SVMTrain(svm, training);
        // Runs a single training iteration over the converted data.
        train.iteration();
    }

    @Override
    public String predict(Example e) {
        MLData input = convertExampleRowToMLData(e);
        Double predictedOut = svm.compute(input).getData()[0];
        // intValue truncates toward zero, so 1.0 gives "1" and -0.6 gives "0".
        return String.valueOf(predictedOut.intValue());
    }

    @Override
    public int[] test(DataSet ds) {
        int[] pr = new int[ds.examples.size()];
        for(int i=0; i < ds.examples.size(); i++){
            pr[i] = 1;
        }
       return pr;
    }

    private MLDataSet convertDataSetToMLDataSet(DataSet ds){
        // create training data
        MLDataSet dataSet = new BasicMLDataSet();
        for(Example e : ds.examples){
            // Any target other than "1" becomes an ideal output of -1.0.
            Double idealOut = -1.0;
            if(e.targetValue().equals("1")){
                idealOut = 1.0;
            }

            MLData ideal = new BasicMLData(1);
            ideal.add(0, idealOut);
            dataSet.add(convertExampleRowToMLData(e), ideal);
        }

        return dataSet;
    }

    private MLData convertExampleRowToMLData(Example e){
        MLData out = new BasicMLData(1);
        out.add(0, e.getAttributeValueAsDouble(attrId));
        return out;
    }
}
