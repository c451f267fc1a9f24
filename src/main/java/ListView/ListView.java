/*
 * Shows rows of Object arrays in a JTable whose columns can be hidden. The list returned by
 * Columns() is the same list the model reads, so adding or hiding Column entries there changes
 * which array slots the table shows. Model column indices count visible columns only and are
 * mapped back to array slots. SetData hands the row Vector to the model, and Rebind installs
 * ImageRenderer on each column so IconItem cells get icons and anomaly coloring.
 */
package ListView;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class ListView extends JTable {
    private MyModel tableModel;
    private List<Column> columns;
    class ImageRenderer extends DefaultTableCellRenderer {
       /**
        * One label is reused for every cell this renderer paints, so each call must reset its
        * text, icon, colors and opacity.
        */
       JLabel lbl = new JLabel();

       
       
       @Override
       public Component getTableCellRendererComponent(JTable table,
               Object value, boolean isSelected, boolean hasFocus, int row,
               int column) {
          if (value instanceof IconItem) {
             IconItem i = (IconItem) value;
             // Text without an icon gets three spaces of padding on each side; text with an icon
             // is shown as is.
             lbl.setText(i.icon == null ? "   " + i.text + "   " : i.text);
             lbl.setIcon(i.icon);
          } else {
             String s = value.toString();
             lbl.setText("   " + s + "   ");
             lbl.setIcon(null);
          }
          lbl.setEnabled(table.isEnabled());
          lbl.setFont(table.getFont());
          if( value instanceof IconItem)
          {
              IconItem i = (IconItem) value;
              // Anomaly cells always carry orange: an orange background when not selected, and
              // orange text on the selection background when selected.
              if(i.anomaly)
              {
                  lbl.setBackground(Color.orange);
                  if (isSelected) {
                            lbl.setBackground(table.getSelectionBackground());
                            lbl.setForeground(Color.orange);
                        } else {
                            lbl.setBackground(Color.orange);
                            lbl.setForeground(table.getForeground());
                        }
              } else if (isSelected) {
			lbl.setBackground(table.getSelectionBackground());
		lbl.setForeground(table.getSelectionForeground());
		} else {
		lbl.setBackground(table.getBackground());
		lbl.setForeground(table.getForeground());
		}
          }
          else if (isSelected) {
			lbl.setBackground(table.getSelectionBackground());
		lbl.setForeground(table.getSelectionForeground());
		} else {
		lbl.setBackground(table.getBackground());
		lbl.setForeground(table.getForeground());
		}
          // A JLabel paints no background unless it is opaque, so without this line the colors set
          // above would not show.
          lbl.setOpaque(true);
          return lbl;
       }
    }
    
    
    
    
    
    
    
    private class MyModel extends AbstractTableModel {
        private List<Column> columns;
        /**
         * Each element is one row, an Object[] holding a value for every column, hidden or not.
         */
        private Vector data=new Vector();
        
        public MyModel(List<Column> columns){
            this.columns=columns;
        }
        
        public void SetData(Vector data){
            // Keeps the caller's Vector itself, so later changes to it, including ClearAll, act on
            // that same object.
            this.data=data;
            // A structure change makes JTable rebuild its columns, which drops renderers set
            // earlier; Rebind puts them back.
            this.fireTableStructureChanged();
            this.fireTableDataChanged();
        }
        
        public Vector GetData(){
            return this.data;
        }
        
        // maps a visible column index to its index in the full column list
        private int GetNumber(int column){
            int i;
            int n=column;
            
            i=0;
            // Trace with columns A shown, B hidden, C shown and column 1: n starts at 1, A is
            // shown so the loop ends at i=1, then the while skips hidden B at index 1 and returns
            // 2, which is C. Each hidden column before the target moves n one slot further right.
            do{
                if(this.columns.get(i++).visible==false)
                    n++;
            }while(i<n);
            
            while(this.columns.get(n).visible==false)n++;

            return n;
        }

        @Override
        public int getRowCount() {
            return this.data.size();
        }

        @Override
        public int getColumnCount() {
             
            int count=0;
            Iterator<Column> i=this.columns.iterator();
            while(i.hasNext())
            {
                if(i.next().visible==true)
                    count++;
            }
            
            return count;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // columnIndex is a visible index, so it goes through GetNumber before it reads the row
            // array.
            Object[] array=(Object[])this.data.elementAt(rowIndex);
            return array[GetNumber(columnIndex)];
        }
        
        @Override
        public String getColumnName(int columnIndex){
            return this.columns.get(GetNumber(columnIndex)).name;
        }
        
    }
    
    
    public ListView() {
        this.columns=new ArrayList();
        this.tableModel=new MyModel(this.columns);
        setModel(this.tableModel);
    }
    
    /**
     * The row Vector is kept by reference; call Rebind afterward to restore ImageRenderer on the
     * rebuilt columns.
     */
    public void SetData(Vector data){
        this.tableModel.SetData(data);
        setModel(this.tableModel);
    }
    
    public List<Column> Columns(){
        return this.columns;
    }
    
    public void Rebind(){
        this.setModel(this.tableModel);
        // The view's column count equals the number of visible columns, and each column gets its
        // own renderer instance.
        for(int i=0;i<this.getColumnCount();i++){
        this.getColumnModel().getColumn(i).setCellRenderer(new ImageRenderer());
        }
    }
    
     public void ClearAll(){
        Vector rows=this.tableModel.GetData();
        // Empties the stored Vector in place, which is also the one the caller passed to SetData.
        // No model event is fired; updateUI refreshes the display instead.
        rows.clear();
        this.updateUI();
    }
     
    /**
     * Unlike getValueAt, columnIndex here is a raw slot in the row array that counts hidden
     * columns, and it is not mapped through GetNumber.
     */
    public Object GetValueAt(int rowIndex, int columnIndex){
        Object[] array = (Object[])this.tableModel.GetData().elementAt(rowIndex);
        return array[columnIndex];
    }
}
