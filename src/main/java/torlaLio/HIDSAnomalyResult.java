/*
 * Holds one subsystem's cluster result: the threshold is mean plus correction factor times
 * deviation, and a sample is anomalous when it is outside every cluster or its distance exceeds
 * that threshold.
 */
package torlaLio;

import java.io.Serializable;

public class HIDSAnomalyResult implements Serializable
{
	public HIDSAnomalyResult()
	{
		mean = 0.0;
		deviation = 0.0;
		distance = 0.0;
	}
	
	public boolean isInCluster = false;
	public double mean;
	public double deviation;
	public double distance;
	
	
	public double calculateDistanceFromThresholdInPercent(double corectionFactor)
	{
		// Percent beyond threshold, two decimals: mean 2, deviation 0, distance 3 gives 50.0.
		return (Math.round((100.0 / calculateThrehold(corectionFactor) * ((calculateThrehold(corectionFactor) - distance) * (-1))) * 100)) / 100.0;
	}
	
	public double calculateThrehold(double corectionFactor)
	{
		return mean+corectionFactor*deviation;
	}
	
	public boolean isAnomaly(double corectionFactor)//prog = mean + corectionFactor*deviation, im wiekszy faktor, tym wiekszy dystans jest akceptowany
	{
		if(!isInCluster)
			return true;
		if(calculateThrehold(corectionFactor) >= distance)
			return false;
		return true;
	}
}
