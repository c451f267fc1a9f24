/*
 * Holds one monitoring sample of host metrics split into six subsystems (CPU, disk, network,
 * system, access, log), each with its own raw readings, three detector result holders and an
 * optional manual label. convertToAnomlyInput turns the readings into one rounded, normalized
 * feature row per subsystem. convertToAnomlyInputWithLables adds one ±1 label per subsystem plus a
 * row-level label, so rows from many samples can be stacked through the add methods. Once each
 * subsystem's cluster result holds a mean, deviation and distance,
 * getTotalAverageDistanceFromThresholdInPercent averages how far each distance lies beyond its
 * threshold. isAvgAnomaly flags the row when that average is positive and the row is marked
 * processed.
 */
package torlaLio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.encog.util.arrayutil.NormalizationAction;
import org.encog.util.arrayutil.NormalizedField;

public final class DataStructureRow implements Serializable
{
	/**
	 * Not set by the constructor, so it stays 0 until assigned.
	 */
	public int id;
	/**
	 * Starts false; isAvgAnomaly returns false for a row where this is still false, whatever the
	 * distances.
	 */
	public boolean processed;
	/**
	 * Tri-state manual label for the whole row: null means unlabeled, which booleanToInt maps to
	 * the normal label 1, the same as false; true maps to -1.
	 */
	public Boolean markedAsAnomaly;
	public Date timestamp;
	
	/**
	 * Allocates every subsystem and result holder up front, so the conversion and distance methods
	 * can dereference them without null checks; the label starts null, meaning unlabeled.
	 */
	public DataStructureRow()
	{
		cpu = new HIDSCpu();
		harddrive = new HIDSHdd();
		network = new HIDSNetwork();
		system = new HIDSSystem();
		access = new HIDSAccess();
		log = new HIDSLog();
		anomalyResult = new HIDSAnomalyResult();
		SVMAnomalyResult = new HIDSSVMAnomalyResult();
		adaboostAnomalyResult = new HIDSAdaboostAnomalyResult();
		processed = false;
		markedAsAnomaly = null;
	}
	
	/**
	 * Raw CPU readings plus the three per-detector results and the manual label for this
	 * subsystem; the other subsystem classes follow the same shape. As a non-static inner class it
	 * can only be created through an enclosing DataStructureRow instance.
	 */
	public class HIDSCpu implements Serializable
	{
	    public double interruptsPerSec;
	    
	    public double percentIdleTime ;
	    public double percentInterruptTime;
	    public double percentPrivilegedTime;
	    public double percentUserTime;
	    
	    public HIDSAnomalyResult anomalyResult;
	    public HIDSSVMAnomalyResult SVMAnomalyResult;
	    public HIDSAdaboostAnomalyResult adaboostAnomalyResult;
	    
	    public Boolean markedAsAnomaly;
	    
	    public HIDSCpu()
	    {
	    	anomalyResult = new HIDSAnomalyResult();
	    	SVMAnomalyResult = new HIDSSVMAnomalyResult();
	    	adaboostAnomalyResult = new HIDSAdaboostAnomalyResult();
	    	markedAsAnomaly = null;
	    }
	}
	
	/**
	 * Disk readings; the per-second counts become features scaled over 0..1000 and the percentages
	 * over 0..100.
	 */
	public class HIDSHdd implements Serializable
	{
	    public double percentDiskReadTime;
	    public double percentDiskWriteTime;
	    public double percentIdleTime;
	    
	    public double diskWritesPerSec;
	    public double diskReadsPerSec;
	    
	    public HIDSAnomalyResult anomalyResult;
	    public HIDSSVMAnomalyResult SVMAnomalyResult;
	    public HIDSAdaboostAnomalyResult adaboostAnomalyResult;
	    
	    public Boolean markedAsAnomaly;
	    
	    public HIDSHdd()
	    {
	    	anomalyResult = new HIDSAnomalyResult();
	    	SVMAnomalyResult = new HIDSSVMAnomalyResult();
	    	adaboostAnomalyResult = new HIDSAdaboostAnomalyResult();
	    	markedAsAnomaly = null;
	    }
	}
	
	/**
	 * Network readings; convertToAnomlyInput emits ten network features from them, in its own
	 * fixed order rather than field order.
	 */
	public class HIDSNetwork implements Serializable
	{
	    public double ipDatagramsPerSec;
	    public double ipDatagramsReceivedPerSec;
	    public double ipDatagramsSentPerSec;
	    
	    public double tcpConnectionsEstablished;
	    public double tcpConnectionFailures;
	    public double tcpConnectionsActive;
	    public double tcpConnectionsPassive;
	    public double tcpConnectionsReset;
	    public double tcpSegmentsPerSec;
	    
	    public double udpDatagramsPerSec;
	    
	    public HIDSAnomalyResult anomalyResult;
	    public HIDSSVMAnomalyResult SVMAnomalyResult;
	    public HIDSAdaboostAnomalyResult adaboostAnomalyResult;
	    
	    public Boolean markedAsAnomaly;
	    
	    public HIDSNetwork()
	    {
	    	anomalyResult = new HIDSAnomalyResult();
	    	SVMAnomalyResult = new HIDSSVMAnomalyResult();
	    	adaboostAnomalyResult = new HIDSAdaboostAnomalyResult();
	    	markedAsAnomaly = null;
	    }
	}
	
	/**
	 * System readings; convertToAnomlyInput uses the four file-operation rates and the four
	 * process figures, with a zero placeholder at each end of the row.
	 */
	public class HIDSSystem implements Serializable
	{
	    public double ContextSwitchesPerSec;
	    public double FileControlOperationsPerSec;
	    public double FileDataOperationsPerSec;
	    public double FileReadOperationsPerSec;
	    public double FileWriteOperationsPerSec;
	    public double SystemCallsPerSec;
	    public double Processes;
	    public double ProcessesAvgCPU;
	    public double ProcessesAvgMemory;
	    public double ProcessesAvgPagefile;
	    
	    public HIDSAnomalyResult anomalyResult;
	    public HIDSSVMAnomalyResult SVMAnomalyResult;
	    public HIDSAdaboostAnomalyResult adaboostAnomalyResult;
	    
	    public Boolean markedAsAnomaly;
	    
	    public HIDSSystem()
	    {
	    	anomalyResult = new HIDSAnomalyResult();
	    	SVMAnomalyResult = new HIDSSVMAnomalyResult();
	    	adaboostAnomalyResult = new HIDSAdaboostAnomalyResult();
	    	markedAsAnomaly = null;
	    }
	}
	
	/**
	 * File-access and change counters; in the feature row the four change counts are rounded to
	 * tens while the eleven operation counts go in unrounded.
	 */
	public class HIDSAccess implements Serializable
	{
	    public double driveOperations;
	    public double mediaOperations;
	    public double shareOperations;
	    
	    public double dirsOperations;
	    public double itemsOperations;
	    
	    public double windowsDirsOperations;
	    public double windowsItemsOperations;
	    
	    public double programDirsOperations;
	    public double programItemsOperations;
	    
	    public double settingsDirsOperations;
	    public double settingsItemsOperations;
	    
	    public double changesRoot;
	    public double changesUser;
	    public double changesMachine;
	    public double changesUsers;
	    
	    public HIDSAnomalyResult anomalyResult;
	    public HIDSSVMAnomalyResult SVMAnomalyResult;
	    public HIDSAdaboostAnomalyResult adaboostAnomalyResult;
	    
	    public Boolean markedAsAnomaly;
	    
	    public HIDSAccess()
	    {
	    	anomalyResult = new HIDSAnomalyResult();
	    	SVMAnomalyResult = new HIDSSVMAnomalyResult();
	    	adaboostAnomalyResult = new HIDSAdaboostAnomalyResult();
	    	markedAsAnomaly = null;
	    }
	}
	
	/**
	 * Log readings; all eleven become features scaled over 0..100 without rounding.
	 */
	public class HIDSLog implements Serializable
	{
	    public double securityLogChanges;
	    public double systemLogChanges;
	    public double setupLogChanges;
	    public double applicationLogChanges;

	    public double successEvents;
	    public double errorEvents;
	    public double warningEvents;
	    public double informationEvents;
	    public double auditSuccessEvents;
	    public double auditFailEvents;
	    public double otherEvents;
	    
	    public HIDSAnomalyResult anomalyResult;
	    public HIDSSVMAnomalyResult SVMAnomalyResult;
	    public HIDSAdaboostAnomalyResult adaboostAnomalyResult;
	    
	    public Boolean markedAsAnomaly;
	    
	    public HIDSLog()
	    {
	    	anomalyResult = new HIDSAnomalyResult();
	    	SVMAnomalyResult = new HIDSSVMAnomalyResult();
	    	adaboostAnomalyResult = new HIDSAdaboostAnomalyResult();
	    	markedAsAnomaly = null;
	    }
	}
	
    /**
     * Per-subsystem data created in the constructor; convertToAnomlyInput and the distance methods
     * read these directly.
     */
    public HIDSCpu cpu;
    public HIDSHdd harddrive;
    public HIDSNetwork network;
    public HIDSSystem system;
    public HIDSAccess access;
    public HIDSLog log;
    
    /**
     * Row-level result holders, separate from the ones inside each subsystem;
     * getTotalAverageDistanceFromThresholdInPercent reads only the subsystem ones.
     */
    public HIDSAnomalyResult anomalyResult;
    public HIDSSVMAnomalyResult SVMAnomalyResult;
    public HIDSAdaboostAnomalyResult adaboostAnomalyResult;
    
    /**
     * Collects feature rows per subsystem: each inner list is one sample's feature vector for that
     * subsystem, and rows from many samples are stacked by add. As a non-static inner class it
     * needs an enclosing row instance to be created.
     */
    public class anomalyInputData
    {
		public List<List<Double>> cpu;
		public List<List<Double>> hdd;
		public List<List<Double>> network;
		public List<List<Double>> system;
		public List<List<Double>> access;
		public List<List<Double>> log;
		
		public anomalyInputData()
		{
			access  = new ArrayList<List<Double>>();
			cpu = new ArrayList<List<Double>>();
			hdd = new ArrayList<List<Double>>();
			network = new ArrayList<List<Double>>();
			system = new ArrayList<List<Double>>();
			log = new ArrayList<List<Double>>();
		}
		
		/**
		 * Appends the other object's rows after this object's own, subsystem by subsystem; the
		 * inner lists are added by reference, so later changes to them show up in both objects.
		 */
		public void add(anomalyInputData data)
		{
			this.access.addAll(data.access);
			this.cpu.addAll(data.cpu);
			this.hdd.addAll(data.hdd);
			this.network.addAll(data.network);
			this.system.addAll(data.system);
			this.log.addAll(data.log);
		}
    }
    
    /**
     * Adds label lists parallel to the feature rows: the label at index i in a subsystem's list
     * belongs to that subsystem's row at index i, and topLabels holds the row-level label.
     */
    public class anomalyInputDataWithLables extends anomalyInputData
    {
		public List<Integer> cpuLabels;
		public List<Integer> hddLabels;
		public List<Integer> networkLabels;
		public List<Integer> systemLabels;
		public List<Integer> accessLabels;
		public List<Integer> logLabels;
		public List<Integer> topLabels;
		
		public anomalyInputDataWithLables()
		{
			super();
			cpuLabels = new ArrayList<Integer>();
			hddLabels = new ArrayList<Integer>();
			logLabels = new ArrayList<Integer>();
			networkLabels = new ArrayList<Integer>();
			systemLabels = new ArrayList<Integer>();
			accessLabels = new ArrayList<Integer>();
			topLabels = new ArrayList<Integer>();
		}
		
		/**
		 * Appends features and all seven label lists, keeping features and labels index-aligned as
		 * long as both sides were aligned. This overload is chosen only when the argument's static
		 * type is the labeled class; otherwise the inherited add copies features alone.
		 */
		public void add(anomalyInputDataWithLables data)
		{
			this.access.addAll(data.access);
			this.cpu.addAll(data.cpu);
			this.hdd.addAll(data.hdd);
			this.network.addAll(data.network);
			this.system.addAll(data.system);
			this.log.addAll(data.log);
			
			this.accessLabels.addAll(data.accessLabels);
			this.cpuLabels.addAll(data.cpuLabels);
			this.hddLabels.addAll(data.hddLabels);
			this.logLabels.addAll(data.logLabels);
			this.networkLabels.addAll(data.networkLabels);
			this.systemLabels.addAll(data.systemLabels);
			this.topLabels.addAll(data.topLabels);
		}
    }
    
    /**
     * Returns how far value lies above threshold as a percent of threshold, rounded to two
     * decimals: threshold 2, value 3 gives 100/2 * 1 = 50.0, and value 1.5 gives -25.0. With a
     * zero threshold the division is infinite or NaN before rounding.
     */
    public double calculateDistanceFromThresholdInPercent(double threshold, double value)
    {
    	return (Math.round((100.0 / threshold * ((threshold - value) * (-1))) * 100)) / 100.0;
    }
    
    /**
     * True only if the row is processed and the averaged percent distance across the six
     * subsystems is above zero; corection is passed through to each subsystem's threshold.
     */
    public boolean isAvgAnomaly(double corection)
    {
    	if(getTotalAverageDistanceFromThresholdInPercent(corection) > 0 && this.processed)
    		return true;
    	return false;    				        	
    }
    
    /**
     * Sums each subsystem's percent distance against threshold = mean + corection * deviation and
     * divides by the fixed count 6. Example: cpu at 50.0 and the other five at 0.0 give 50 / 6 ≈
     * 8.33. Each term is rounded to two decimals, the average is not.
     */
    public double getTotalAverageDistanceFromThresholdInPercent(double corection)
    {
		double result = calculateDistanceFromThresholdInPercent(cpu.anomalyResult.calculateThrehold(corection), cpu.anomalyResult.distance) + 
				 calculateDistanceFromThresholdInPercent(network.anomalyResult.calculateThrehold(corection), network.anomalyResult.distance) + 
				 calculateDistanceFromThresholdInPercent(harddrive.anomalyResult.calculateThrehold(corection), harddrive.anomalyResult.distance) +
				 calculateDistanceFromThresholdInPercent(system.anomalyResult.calculateThrehold(corection), system.anomalyResult.distance) + 
				 calculateDistanceFromThresholdInPercent(access.anomalyResult.calculateThrehold(corection), access.anomalyResult.distance) +
				 calculateDistanceFromThresholdInPercent(log.anomalyResult.calculateThrehold(corection), log.anomalyResult.distance);
		result = result / 6.0;
		return result;
    }
    
	/**
	 * Maps x linearly from [min, max] onto [0.1, 0.9] with Encog's NormalizedField: x = 30 over
	 * 0..100 gives 0.1 + 0.3 * 0.8 = 0.34. A new field object is built on every call.
	 */
	private Double normalizeNumber(Double x, Integer max, Integer min)
	{
		NormalizedField norm = new NormalizedField(NormalizationAction.Normalize, null, max, min, 0.9, 0.1);
		return norm.normalize(x);
	}
	
	
	
	/**
	 * Builds one feature row per subsystem from this sample into a fresh anomalyInputData, each
	 * list holding exactly one row. Rows from different samples are later stacked, so every row
	 * must keep the same length and order: cpu 5, hdd 5, network 10, system 10, access 15, log 11
	 * values.
	 */
	public anomalyInputData convertToAnomlyInput()
	{
		anomalyInputData tmpResult = new anomalyInputData();
		List<Double> tmpData;
		
		tmpData  = new ArrayList<Double>();
		// Placeholder that keeps the row length fixed; it stays 0 rather than being mapped to 0.1.
		tmpData.add(0d);//dummy data
		// Busy share is 100 minus idle, rounded to the nearest ten before scaling: idle 73 gives
		// 27, 2.7 rounds to 3, so 30.0, which normalizes to 0.34.
		tmpData.add(normalizeNumber(Math.round(((100 - this.cpu.percentIdleTime) / 10)) * 10d, 100, 0));
		tmpData.add(normalizeNumber(Math.round((this.cpu.percentInterruptTime / 10)) * 10d, 100, 0));
		tmpData.add(normalizeNumber(Math.round((this.cpu.percentPrivilegedTime / 10)) * 10d, 100, 0));
		tmpData.add(normalizeNumber(Math.round((this.cpu.percentUserTime / 10)) * 10d, 100, 0));
		tmpResult.cpu.add(tmpData);
		
		tmpData  = new ArrayList<Double>();
		// Rates are rounded to the nearest ten, so 234 reads/s becomes 230, then scaled over
		// 0..1000.
		tmpData.add(normalizeNumber(Math.round((this.harddrive.diskReadsPerSec / 10)) * 10d, 1000, 0));
		tmpData.add(normalizeNumber(Math.round((this.harddrive.diskWritesPerSec / 10)) * 10d, 1000, 0));
		// Percentages keep one decimal: 12.34 * 10 = 123.4, rounds to 123, divided back to 12.3.
		tmpData.add(normalizeNumber((Math.round((this.harddrive.percentDiskReadTime * 10))) / 10d, 100, 0));
		tmpData.add(normalizeNumber((Math.round((this.harddrive.percentDiskWriteTime * 10))) / 10d, 100, 0));
		tmpData.add(normalizeNumber((Math.round((this.harddrive.percentIdleTime * 10))) / 10d, 100, 0));
		tmpResult.hdd.add(tmpData);
		
		tmpData  = new ArrayList<Double>();
		// Datagram and segment rates are rounded to whole numbers; each network feature has its
		// own scaling range of 2000, 5000, 1000 or 100.
		tmpData.add(normalizeNumber((double)Math.round(this.network.ipDatagramsPerSec), 2000, 0));
		tmpData.add(normalizeNumber((double)Math.round(this.network.ipDatagramsReceivedPerSec), 2000, 0));
		tmpData.add(normalizeNumber((double)Math.round(this.network.ipDatagramsSentPerSec), 5000, 0));
		// Connection counts and failures are rounded to tens like the disk rates; passive and
		// reset further down keep one decimal instead.
		tmpData.add(normalizeNumber(Math.round((this.network.tcpConnectionsEstablished / 10)) * 10d, 2000, 0));
		tmpData.add(normalizeNumber(Math.round((this.network.tcpConnectionFailures	/ 10)) * 10d, 100, 0));
		tmpData.add(normalizeNumber(Math.round((this.network.tcpConnectionsActive	/ 10)) * 10d, 1000, 0));
		tmpData.add(normalizeNumber((double)Math.round(this.network.udpDatagramsPerSec), 5000, 0)); 
		tmpData.add(normalizeNumber(( Math.round((this.network.tcpConnectionsPassive * 10))) / 10d, 100, 0));
		tmpData.add(normalizeNumber(( Math.round((this.network.tcpConnectionsReset * 10))) / 10d, 100, 0));
		tmpData.add(normalizeNumber((double)Math.round(this.network.tcpSegmentsPerSec), 5000, 0));
		tmpResult.network.add(tmpData);
		
		tmpData  = new ArrayList<Double>();
		// Leading placeholder; a second one closes the row, giving ten system values.
		tmpData.add(0d);//dummy data
		tmpData.add(normalizeNumber(Math.round((this.system.FileControlOperationsPerSec / 10)) * 10d, 5000, 0));
		tmpData.add(normalizeNumber(Math.round((this.system.FileDataOperationsPerSec / 10)) * 10d, 5000, 0));
		tmpData.add(normalizeNumber(Math.round((this.system.FileReadOperationsPerSec / 10)) * 10d, 5000, 0));
		tmpData.add(normalizeNumber(Math.round((this.system.FileWriteOperationsPerSec / 10)) * 10d, 5000, 0));
		// Process figures are rounded to whole numbers; the count is scaled over 0..500 and the
		// averages over 0..100.
		tmpData.add(normalizeNumber((double)Math.round(this.system.Processes), 500, 0));
		tmpData.add(normalizeNumber((double)Math.round(this.system.ProcessesAvgCPU), 100, 0));
		tmpData.add(normalizeNumber((double)Math.round(this.system.ProcessesAvgMemory), 100, 0));
		tmpData.add(normalizeNumber((double)Math.round(this.system.ProcessesAvgPagefile), 100, 0));
		tmpData.add(0d);//dummy data		
		tmpResult.system.add(tmpData);
		
		tmpData  = new ArrayList<Double>();
		// The four change counters are rounded to tens; the operation counters below go in
		// unrounded. All share the range 0..1000.
		tmpData.add(normalizeNumber(Math.round((this.access.changesMachine / 10)) * 10d, 1000, 0));
		tmpData.add(normalizeNumber(Math.round((this.access.changesRoot / 10)) * 10d, 1000, 0));
		tmpData.add(normalizeNumber(Math.round((this.access.changesUser	/ 10)) * 10d, 1000, 0));
		tmpData.add(normalizeNumber(Math.round((this.access.changesUsers / 10)) * 10d, 1000, 0));
		tmpData.add(normalizeNumber(this.access.dirsOperations, 1000, 0));
		tmpData.add(normalizeNumber(this.access.driveOperations, 1000, 0));
		tmpData.add(normalizeNumber(this.access.itemsOperations, 1000, 0));
		tmpData.add(normalizeNumber(this.access.mediaOperations, 1000, 0));
		tmpData.add(normalizeNumber(this.access.programDirsOperations, 1000, 0));
		tmpData.add(normalizeNumber(this.access.programItemsOperations, 1000, 0));
		tmpData.add(normalizeNumber(this.access.settingsDirsOperations, 1000, 0));
		tmpData.add(normalizeNumber(this.access.settingsItemsOperations, 1000, 0));
		tmpData.add(normalizeNumber(this.access.shareOperations, 1000, 0));
		tmpData.add(normalizeNumber(this.access.windowsDirsOperations, 1000, 0));
		tmpData.add(normalizeNumber(this.access.windowsItemsOperations, 1000, 0));
		tmpResult.access.add(tmpData);
		
		tmpData  = new ArrayList<Double>();
		// The order here, not field order, fixes each log value's position in the row.
		tmpData.add(normalizeNumber(this.log.applicationLogChanges, 100, 0));
		tmpData.add(normalizeNumber(this.log.systemLogChanges, 100, 0));
		tmpData.add(normalizeNumber(this.log.securityLogChanges, 100, 0));
		tmpData.add(normalizeNumber(this.log.setupLogChanges, 100, 0));
		tmpData.add(normalizeNumber(this.log.auditFailEvents, 100, 0));
		tmpData.add(normalizeNumber(this.log.auditSuccessEvents, 100, 0));
		tmpData.add(normalizeNumber(this.log.errorEvents, 100, 0));
		tmpData.add(normalizeNumber(this.log.informationEvents, 100, 0));
		tmpData.add(normalizeNumber(this.log.otherEvents, 100, 0));
		tmpData.add(normalizeNumber(this.log.successEvents, 100, 0));
		tmpData.add(normalizeNumber(this.log.warningEvents, 100, 0));
		tmpResult.log.add(tmpData);
		
		return tmpResult;
	}
	
	/**
	 * Maps a manual label to a training class: true (anomaly) gives -1, while false and null
	 * (unlabeled) both give 1.
	 */
	private Integer booleanToInt(Boolean in)
	{
		if(in == null)
			return 1;
		if(in)
			return -1;
		return 1;
	}
	
	/**
	 * Wraps the single-row output of convertToAnomlyInput and adds one label per subsystem plus
	 * the row label, so every list ends with exactly one entry at index 0. The add call resolves
	 * to the inherited overload because its argument's static type is anomalyInputData, so only
	 * features are copied before the labels are added.
	 */
	public anomalyInputDataWithLables convertToAnomlyInputWithLables()
	{
		anomalyInputDataWithLables tmpResult = new anomalyInputDataWithLables();
		tmpResult.add(convertToAnomlyInput());
		tmpResult.accessLabels.add(booleanToInt(this.access.markedAsAnomaly));
		tmpResult.cpuLabels.add(booleanToInt(this.cpu.markedAsAnomaly));
		tmpResult.hddLabels.add(booleanToInt(this.harddrive.markedAsAnomaly));
		tmpResult.logLabels.add(booleanToInt(this.log.markedAsAnomaly));
		tmpResult.networkLabels.add(booleanToInt(this.network.markedAsAnomaly));
		tmpResult.systemLabels.add(booleanToInt(this.system.markedAsAnomaly));		
		tmpResult.topLabels.add(booleanToInt(this.markedAsAnomaly));
		
		return tmpResult;
	}
}
