/*
 * Holds the numeric parameters of the SOM based detector as public mutable fields, filled by one
 * positional constructor and serializable so a configuration can be written to an object stream;
 * nothing here checks ranges or the relation between paired values such as initial and finish
 * radius.
 */
package AnomalyDetector.SOManomalyDetector;

import java.io.Serializable;

/**
 * This class contains the IDS parameters, which setup SOM based IDS
 */
public class AnomalyDetectorSetting implements Serializable {
    public double corectionFactor;
    public int iterationCount;
    public double initialRadius;
    public double finishRadius;
    public double initialLearningRate;
    public double finishLearningRate;
    public int fineTuneIterationCount;
    public double fineTuneInitialRadius;
    public double fineTuneFinishRadius;
    public double fineTuneInitialLearningRate;
    public double fineTuneFinishLearningRate;
    public int automaticLearningStart;
    public double svmThreshold;

    /**
     * Parameters come in field declaration order, not the order they are assigned below; of the
     * thirteen positional values only positions two, seven and twelve are ints, so swapping two
     * neighbouring doubles at a call site compiles silently and changes behaviour.
     */
    public AnomalyDetectorSetting(double corectionFactor, int iterationCount,
            double initialRadius, double finishRadius, double initialLearningRate,
            double finishLearningRate, int fineTuneIterationCount, double fineTuneInitialRadius,
            double fineTuneFinishRadius, double fineTuneInitialLearningRate,
            double fineTuneFinishLearningRate, int automaticLearningStart,
            double svmThreshold){
        this.corectionFactor = corectionFactor;
        this.finishLearningRate = finishLearningRate;
        this.finishRadius = finishRadius;
        this.initialLearningRate = initialLearningRate;
        this.initialRadius = initialRadius;
        this.iterationCount = iterationCount;
        this.fineTuneIterationCount = fineTuneIterationCount;
        this.fineTuneInitialRadius = fineTuneInitialRadius;
        this.fineTuneFinishRadius = fineTuneFinishRadius;
        this.fineTuneInitialLearningRate = fineTuneInitialLearningRate;
        this.fineTuneFinishLearningRate = fineTuneFinishLearningRate;
        this.automaticLearningStart = automaticLearningStart;
        this.svmThreshold = svmThreshold;
    }
}
