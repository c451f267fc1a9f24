/*
 * Serializable state of one SVM detector: the Encog SVM, its ID (used by the hierarchy to choose
 * input data), the class that counts as normal, and a creation flag.
 */
package AnomalyDetector.SVMAnomalyDetector;

import java.io.Serializable;

import org.encog.ml.svm.SVM;

public class SVMBehaviorModel implements Serializable {

    private boolean modelCreated;
    private SVM svm;
    private String ID;
    private Integer normalClass; //1 nebo -1, trida, ktera odpovida normalnimu chovani

    /**
     * Resets only the flag and the ID; the SVM and the normal class stay as they are.
     */
    public void clear() {
        modelCreated = false;
        ID = null;
    }

    public SVM getSvm() {
        return svm;
    }

    public void setSvm(SVM svm) {
        this.svm = svm;
    }

    public boolean isModelCreated() {
        return modelCreated;
    }

    public void setModelCreated(boolean modelCreated) {
        this.modelCreated = modelCreated;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public Integer getNormalClass() {
        return normalClass;
    }

    public void setNormalClass(Integer normalClass) {
        this.normalClass = normalClass;
    }
}
