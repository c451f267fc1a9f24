/*
 * Holds an AdaBoost output label: 0 means no result, so isAnomaly returns null; 1 means normal;
 * any other value means anomaly.
 */
package torlaLio;

import java.io.Serializable;

public class HIDSAdaboostAnomalyResult implements Serializable
{	
	public Integer AdaboostOutputLabel;
	
	public HIDSAdaboostAnomalyResult()
	{
		AdaboostOutputLabel = 0;
	}
	
	public Boolean isAnomaly()
	{
		if(AdaboostOutputLabel == 0)
			return null;
		if(AdaboostOutputLabel.equals(1))
			return false;
		return true;
	}		
	
}
