package torlaLio;

import hids.HIDSApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Třída představuje struktury dat pro reprezentaci vzorků, výsledku a konfigurace ucící i detekční fáze
 */
public class DataStructure implements Serializable {    
    public String ID;                  //unikatni identifikator monitorovaneho prvku
    public List<DataStructureRow> inputData;  //pracovni soubor vstupnich dat
    public SystemInfo systemInfo;

	/**
	 * Konstruktor
	 * @param ID identikátor monitorovaného zařízení
	 */
	public DataStructure(String ID){
        this.ID = ID;
        inputData = new ArrayList<>();
        systemInfo = new SystemInfo();
    }   //DataStructure
    
	/**
	 * Metoda uloží běhový stav aplikace do souboru.
	 * @param cesta cesta k souboru
	 * @throws IOException v případe chyby vstupu/výstupu
	 */
	public void saveToFile(String cesta) throws IOException {
        try(FileOutputStream fout = new FileOutputStream(cesta); ObjectOutputStream oos = new ObjectOutputStream(fout)){
            System.out.println("ukladam shromazdena modely");
            oos.writeObject(this.ID);
            oos.writeObject(this.inputData);
            oos.writeObject(this.systemInfo);
        }//try
        catch(Exception e)//co kdyz neni opravneni?
        {
            JOptionPane.showMessageDialog(HIDSApp.getApplication().getMainFrame(), "Data nebudou uložena: není oprávnění k zápisu", "Nelze uložit data", JOptionPane.ERROR_MESSAGE);
        }
    }   //saveToFile


	 /** 
	  * Metoda ovìøí existenci souboru
	  * @param file cesta k souboru
	  * @return true/false
	  */
	 public  boolean FileExists(String file) {
      return new File(file).exists();
   }   //FileExist
   
	/**
	 * Metoda nahraje uložený stav aplikace ze specifikovaného soboru
	 * @param cesta cesta k souboru.
	 */
	public void loadFromFile(String cesta)
    {
        try{
            if(FileExists(cesta)){
                try(FileInputStream fin = new FileInputStream(cesta); ObjectInputStream ois = new ObjectInputStream(fin)){
                    this.ID = (String)ois.readObject();
                    this.inputData = (List<DataStructureRow>)ois.readObject();
                    this.systemInfo = (SystemInfo)ois.readObject();
                }
            }
        }//try
         catch(Exception e) {
             JOptionPane.showMessageDialog(null, "Neplatný datový soubor.", "Chyba", JOptionPane.ERROR_MESSAGE);   
        }     
    }//loadFromFile    
    
}
