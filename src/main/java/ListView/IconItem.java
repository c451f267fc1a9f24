package ListView;

import javax.swing.ImageIcon;

/**
 * Cell value with an optional icon. If anomally is set, the renderer paints the cell orange.
 */
public class IconItem {
    public String text;
    public ImageIcon icon;
    public boolean anomally;
    
    public IconItem(String text) {
        this.text = text;
        this.icon = null;
        this.anomally=false;
        
    }
    public IconItem(String text, ImageIcon icon) {
        this.text = text;
        this.icon = icon;
        this.anomally=false;
    }
    
public String toString() {
        return text;
    }
}
