/*
 * Displays time series in a Swing panel as a JFreeChart line chart with a date x axis and a
 * numeric y axis. The constructor builds the chart around an initially empty public
 * TimeSeriesCollection. Callers add series to data, then style each one by its index through the
 * setSeriesAs methods, all of which write to the one shared renderer. Axis labels and the title
 * can be changed at any time through the text setters.
 */
package GUI;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.DateTickMarkPosition;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

public class LineChart extends JPanel {
    
    /**
     * Series added here show up in the chart as the collection changes; a series' position in this
     * collection is the index the setSeriesAs methods expect.
     */
    public TimeSeriesCollection data;
    public JFreeChart chart;
    public XYPlot plot;
    public XYLineAndShapeRenderer seriesRenderer;
    public DateAxis xAxis;
    public NumberAxis yAxis;
    
    public LineChart() {
        initComponents();
        data = new TimeSeriesCollection();
        chart = CreateChart(data);
        ChartPanel cp = new ChartPanel(chart);
        
        // Replaces the GroupLayout set by initComponents, so the ChartPanel fills the whole panel
        // from the center region.
        setLayout(new BorderLayout());
        add(cp);
    }
    
    
     private JFreeChart CreateChart(XYDataset data) {
        

    
        xAxis = new DateAxis("");
        yAxis = new NumberAxis("");

        // xAxis is the plot's domain axis, so the format set further down through
        // plot.getDomainAxis() replaces this one for the labels.
        xAxis.setDateFormatOverride(new SimpleDateFormat("MMM"));
        // Places each tick mark in the middle of its date period rather than at its start.
        xAxis.setTickMarkPosition(DateTickMarkPosition.MIDDLE);
         // renderer
        seriesRenderer = new XYLineAndShapeRenderer();
        // plot
        plot = new XYPlot(data, xAxis, yAxis, seriesRenderer);
        
        // A dataset placed at index 1 of the plot is scaled against this invisible second domain
        // axis, not against xAxis, so it gets its own time range without a second visible axis.
        DateAxis hiddenAxis = new DateAxis();
        hiddenAxis.setVisible(false);
        plot.setDomainAxis(1, hiddenAxis);
        plot.mapDatasetToDomainAxis(1, 1);
    
        
        // JFreeChart's title-and-plot constructor also creates a legend, which is why the styling
        // methods choose per-series legend visibility.
        JFreeChart chartR = new JFreeChart("", plot);
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);

        DateAxis axis = (DateAxis) plot.getDomainAxis();
        axis.setDateFormatOverride(new SimpleDateFormat("HH:mm (dd.MM)"));
       
        return chartR;
    }
     
     /**
      * Draws the series as a plain 1-pixel line with no markers. Like the other styling methods,
      * it only stores renderer settings for that index, so it can run before the series is added.
      */
     public void setSeriesAsNormal(int serie,Color color){
          seriesRenderer.setSeriesLinesVisible(serie, true);
          seriesRenderer.setSeriesShapesVisible(serie, false);
          seriesRenderer.setSeriesStroke(serie, new BasicStroke(1.0F));
          seriesRenderer.setSeriesPaint(serie,color); 
          seriesRenderer.setSeriesVisibleInLegend(serie, true);
     }
     /**
      * Shows the series as separate points only, each a 2x2 square centered on its data point, in
      * red. The SVM and ADA variants below differ only in color.
      */
     public void setSeriesAsAbnormal(int serie){
          seriesRenderer.setSeriesLinesVisible(serie, false);
          seriesRenderer.setSeriesShapesVisible(serie, true);
          seriesRenderer.setSeriesShape(serie, new Rectangle2D.Double(-1,-1, 2, 2));
          seriesRenderer.setSeriesPaint(serie, Color.red);
          seriesRenderer.setSeriesVisibleInLegend(serie, true);
     }
     public void setSeriesAsAbnormalSVM(int serie){
          seriesRenderer.setSeriesLinesVisible(serie, false);
          seriesRenderer.setSeriesShapesVisible(serie, true);
          seriesRenderer.setSeriesShape(serie, new Rectangle2D.Double(-1,-1, 2, 2));
          seriesRenderer.setSeriesPaint(serie, Color.MAGENTA);
          seriesRenderer.setSeriesVisibleInLegend(serie, true);
     }
     public void setSeriesAsAbnormalADA(int serie){
          seriesRenderer.setSeriesLinesVisible(serie, false);
          seriesRenderer.setSeriesShapesVisible(serie, true);
          seriesRenderer.setSeriesShape(serie, new Rectangle2D.Double(-1,-1, 2, 2));
          seriesRenderer.setSeriesPaint(serie, Color.ORANGE);
          seriesRenderer.setSeriesVisibleInLegend(serie, true);
     }
     
     /**
      * Highlights a series with a 4-pixel line plus 4x4 markers whose rectangle spans -3 to 1
      * around each point, and leaves it out of the legend.
      */
     public void setSeriesAsSelected(int serie){
          seriesRenderer.setSeriesLinesVisible(serie, true);
          seriesRenderer.setSeriesShapesVisible(serie, true);
          seriesRenderer.setSeriesStroke(serie, new BasicStroke(4.0F));
          seriesRenderer.setSeriesShape(serie, new Rectangle2D.Double(-3,-3, 4, 4));
          seriesRenderer.setSeriesPaint(serie, new Color(255,153,51));
          seriesRenderer.setSeriesVisibleInLegend(serie, false);
     }

    public void setXAxisText(String text)
    {
        xAxis.setLabel(text);
    }
	public void setYAxisText(String text)
	  {
	      yAxis.setLabel(text);
	  }
    public void setChartText(String text)
    {
     	chart.setTitle(text);
    }

    /**
     * Sets a GroupLayout with a preferred size of 118x71 that can stretch without limit; the
     * constructor swaps it for a BorderLayout right afterward.
     */
    private void initComponents() {
        
        setName("Form");
        
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 118, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 71, Short.MAX_VALUE)
        );
    }


}
