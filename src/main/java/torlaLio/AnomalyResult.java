package torlaLio;

import java.util.ArrayList;
import java.util.List;

//struktura vysledku detekce SOM
public class AnomalyResult {    
    public int originalIDX;                
    public List<HIDSAnomalyResult> topLevelDetectionResult;                     //vysledky globalni analyzy   
    public List<List<HIDSAnomalyResult>> firstLevelDetectionResult = new ArrayList<>();   //soubor vysledku lokalni detekce pro 1. uroven
    public List<String> firstLevelDetectionName = new ArrayList<>();
    
    public AnomalyResult(){
        topLevelDetectionResult = new ArrayList<>();              
    }

    
}
