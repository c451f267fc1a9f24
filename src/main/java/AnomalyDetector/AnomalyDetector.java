/*
 * Contract for a detector that trains, detects, and exports or restores its learned state as an
 * opaque object.
 */
package AnomalyDetector;

import javax.swing.JProgressBar;

public interface AnomalyDetector {
    void trainHierarchicalDetector(int iterationCount, JProgressBar pb, Object trainingData);
    Object detectAnomalyByHierarchicalDetector(JProgressBar pb, Object inputData);
    void setPersistentData(Object data);
    Object getPersistentData();
}
