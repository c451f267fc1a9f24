/*
 * Wraps one Encog one-class SVM with a polynomial kernel and a fixed input width. It trains either
 * by grid search over gamma and the constant (SVMSearch) or by a single plain pass (train). Both
 * then classify the training rows and store the majority sign as the normal class. Detection
 * returns the raw SVM output together with that normal class, leaving the anomaly decision to
 * HIDSSVMAnomalyResult.
 */
package AnomalyDetector.SVMAnomalyDetector;

import torlaLio.HIDSSVMAnomalyResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.encog.ml.data.MLData;
import org.encog.ml.data.MLDataPair;
import org.encog.ml.data.MLDataSet;
import org.encog.ml.data.basic.BasicMLData;
import org.encog.ml.data.basic.BasicMLDataSet;
import org.encog.ml.svm.KernelType;
import org.encog.ml.svm.SVM;
import org.encog.ml.svm.SVMType;
import org.encog.ml.svm.training.SVMSearchTrain;
import org.encog.ml.svm.training.SVMTrain;
import org.encog.ml.train.strategy.StopTrainingStrategy;

public class SimpleSVMAnomalyDetector {

    /**
     * Fixes the SVM's input width and the lower bound of the gamma and constant ranges.
     */
    private Integer inputsCount;
    private SVMBehaviorModel SVMBehaviorModel = new SVMBehaviorModel();


    public SimpleSVMAnomalyDetector(Integer inputsCount, String id) {
        this.inputsCount = inputsCount;
        // createSVM reads inputsCount, so that field must be assigned first.
        getSVMBehaviorModel().setSvm(createSVM());
        getSVMBehaviorModel().setID(id);
    }

    private SVM createSVM() {
        return new SVM(
                inputsCount,
                SVMType.SupportVectorOneClass,
                KernelType.Poly);
    }

    /**
     * hledani parametru SVM prohledavanim mrizky
     * @param training - trenovaci dataset
     */
    public void SVMSearch(MLDataSet training) {
        SVMSearchTrain bestsearch = new SVMSearchTrain(
                getSVMBehaviorModel().getSvm(), training);
        // gamma a konstanta v rozsahu 1/pocet vstupu az 1 skokem 0.1

        bestsearch.setGammaBegin(1 / Double.valueOf(inputsCount));
        // For example, with 5 inputs, gamma and the constant each step 0.2, 0.3, … up to 1; with 1
        // input, begin and end are both 1.
        bestsearch.setGammaEnd(1);
        bestsearch.setGammaStep(0.1);

        bestsearch.setConstBegin(1 / Double.valueOf(inputsCount));
        bestsearch.setConstEnd(1);
        bestsearch.setConstStep(0.1);

        // Stops once the error improves by less than 1E-8 over one tolerated cycle.
        StopTrainingStrategy stop = new StopTrainingStrategy(1E-8, 1);
        bestsearch.addStrategy(stop);

        // Train the SVM
        while (bestsearch.getIteration() < 500 && !stop.shouldStop()) {
            // Runs in batches of 100 calls; the limit of 500 and the stop strategy are checked
            // only between batches, so at least one full batch always runs.
            for (int i = 0; i < 100; i++) {
                bestsearch.iteration();
            }
        }
        //nastaveni normalni tridy podle pravidla vetsiny
        Iterator<MLDataPair> iter = training.iterator();
        Integer plus = 0;
        Integer minus = 0;
        while (iter.hasNext()) {
            MLDataPair pair = iter.next();
            // Positive classes count as plus; zero and negative count as minus. A tie, such as 3
            // to 3, makes 1 the normal class.
            Integer cls = getSVMBehaviorModel().getSvm().classify(pair.getInput());
            if (cls > 0) {
                plus++;
            } else {
                minus++;
            }
        }
        if (plus >= minus) {
            getSVMBehaviorModel().setNormalClass(1);
        } else {
            getSVMBehaviorModel().setNormalClass(-1);
        }

    }

    /**
     * klasicke trenovani, nastavuje normalni tridu podle poctu trid
     * @param training - trenovaci dataset
     */
    public void train(MLDataSet training) {

        // One training pass with a fixed gamma instead of a grid search.
        SVMTrain train = new SVMTrain(
                getSVMBehaviorModel().getSvm(), training);
        // For example, 30 inputs give a gamma of about 0.033.
        train.setGamma(1/Double.valueOf(inputsCount));

        train.iteration();

        //nastaveni normalni tridy podle pravidla vetsiny
        Iterator<MLDataPair> iter = training.iterator();
        Integer plus = 0;
        Integer minus = 0;
        while (iter.hasNext()) {
            MLDataPair pair = iter.next();
            Integer cls = getSVMBehaviorModel().getSvm().classify(pair.getInput());
            if (cls > 0) {
                plus++;
            } else {
                minus++;
            }
        }
        if (plus >= minus) {
            getSVMBehaviorModel().setNormalClass(1);
        } else {
            getSVMBehaviorModel().setNormalClass(-1);
        }

    }

    /**
     * z originalniho vstupniho datasetu udela dataset pro SVM
     * 
     * @param originalData data
     * @return transformovany dataset
     */
    public MLDataSet transformData(List<MLData> originalData) {
        // Pairs every row with a single ideal value of 1.
        MLDataSet set = new BasicMLDataSet();
        MLData ideal = new BasicMLData(1);
        ideal.add(0, 1);
        for (MLData data : originalData) {
            set.add(data, ideal);
        }
        return set;
    }

    public HIDSSVMAnomalyResult detectAnomaly(MLData input) {
        HIDSSVMAnomalyResult result = new HIDSSVMAnomalyResult();
        // Until the SVM has a model, the result stays in its freshly constructed state.
        if (getSVMBehaviorModel().getSvm().getModel() != null) {
            result.SVMClass = getSVMBehaviorModel().getSvm().compute(input).getData(0);
            // The normal class is returned with the raw output so the result can be compared
            // against it.
            result.SVMNormalClass = getSVMBehaviorModel().getNormalClass().doubleValue();
        }
        return result;
    }

    /**
     * Returns only the raw SVM output for each pair, in dataset order.
     */
    public List<Double> detectAnomaly(MLDataSet inputs) {
        List<Double> results = new ArrayList<Double>();

        Iterator<MLDataPair> iter = inputs.iterator();
        while (iter.hasNext()) {
            MLDataPair pair = iter.next();
            results.add(detectAnomaly(pair.getInput()).SVMClass);
        }

        return results;
    }

    public Integer getInputsCount() {
        return inputsCount;
    }

    /**
     * Declared final so the constructor's calls to it cannot reach an override.
     */
    public final SVMBehaviorModel getSVMBehaviorModel() {
        return SVMBehaviorModel;
    }

    public void setSVMBehaviorModel(SVMBehaviorModel SVMBehaviorModel) {
        this.SVMBehaviorModel = SVMBehaviorModel;
    }
}
