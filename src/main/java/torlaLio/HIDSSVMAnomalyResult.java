/*
 * Holds an SVM result: anomalous when the predicted class differs from the normal class under
 * Double.equals, or when the lower-detector percentage exceeds a given threshold.
 */
package torlaLio;

import java.io.Serializable;

public class HIDSSVMAnomalyResult implements Serializable
{	
	public Double SVMClass;
	public Double SVMNormalClass;
	public Double SVMLowerDetectorAnomalyInPercent;
	
	public HIDSSVMAnomalyResult()
	{
		SVMClass = 0d;
		SVMNormalClass = 0d;
		SVMLowerDetectorAnomalyInPercent = 0d;
	}
	
	public boolean isAnomaly()
	{
		if(!SVMClass.equals(SVMNormalClass))
			return true;
		return false;
	}
	
	public boolean isAnomalyByLowerDetectorsAvg(Double threshold)
	{
		return getSVMLowerDetectorAnomalyInPercentTransformedByThreshold(threshold) > 0.0;
	}
	
	public Double getSVMLowerDetectorAnomalyInPercentTransformedByThreshold(Double threshold)
	{
		// Positive only above the threshold: 40 with threshold 30 gives 10.
		return SVMLowerDetectorAnomalyInPercent - threshold;
	}	
}
