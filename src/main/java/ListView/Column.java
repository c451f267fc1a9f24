package ListView;

/**
 * Header name and visibility of a ListView column. Columns start visible unless told otherwise.
 */
public class Column {
    public String name;
    public Boolean visible;
    public Column(String name){
        this.name=name;
        this.visible=true;
    }
    public Column(String name, Boolean visible){
        this.name=name;
        this.visible=visible;
    }
    
}
