package ListView;

import javax.swing.ImageIcon;

/**
 * Cell value with an optional icon. If anomaly is set, the renderer paints the cell orange.
 */
public class IconItem {
    public String text;
    public ImageIcon icon;
    public boolean anomaly;
    
    public IconItem(String text) {
        this.text = text;
        this.icon = null;
        this.anomaly=false;
        
    }
    public IconItem(String text, ImageIcon icon) {
        this.text = text;
        this.icon = icon;
        this.anomaly=false;
    }
    
public String toString() {
        return text;
    }
}
