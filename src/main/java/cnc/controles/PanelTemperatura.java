/*
 * Turns text readings of system and X, Y and Z motor temperatures into a line chart that this
 * label shows as its icon. Each call to addTemperatura parses one text line, appends time-stamped
 * readings to up to four lists, and then calls creaGrafico. creaGrafico rebuilds the dataset from
 * all four lists, styles a chart around it and renders it to an image the size of the label. The
 * lists are the only state, and they accumulate across calls, so each redraw shows every reading
 * received so far.
 */
package cnc.controles;

import cnc.Temperatura;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.RectangleInsets;

public class PanelTemperatura extends JLabel implements Serializable{
    
  private BufferedImage grafico;
  /**
   * One list per series, each in arrival order; createDataset reads them in this fixed order:
   * system, X, Y, Z.
   */
  private List<Temperatura> sistema = new ArrayList<Temperatura>();
  private List<Temperatura> motor1 = new ArrayList<Temperatura>();
  private List<Temperatura> motor2 = new ArrayList<Temperatura>();
  private List<Temperatura> motor3 = new ArrayList<Temperatura>();
  

  /**
   * Rows are the localized series names and columns are the "HH:mm:ss" time strings, so series
   * share a column when their readings carry the same second. Setting an existing row and column
   * replaces the value, so two X readings stamped 10:00:05 leave only the later one on the chart.
   */
  private DefaultCategoryDataset createDataset() {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    for(int x=0;x<sistema.size();x++)
    {
        Temperatura t = sistema.get(x);
        // The first series given a value becomes series 0, so if no system reading exists yet, the
        // X motor series takes index 0 and the stroke and fill settings meant for index 0.
        dataset.setValue(t.getGrados(), ResourceBundle.getBundle("lang/Lang").getString("SISTEMA"), t.getHora());
    }
    for(int x=0;x<motor1.size();x++)
    {
        Temperatura t = motor1.get(x);
        dataset.setValue(t.getGrados(), ResourceBundle.getBundle("lang/Lang").getString("MOTOR_X"), t.getHora());
    }
    for(int x=0;x<motor2.size();x++)
    {
        Temperatura t = motor2.get(x);
        dataset.setValue(t.getGrados(), ResourceBundle.getBundle("lang/Lang").getString("MOTOR_Y"), t.getHora());
    }
    for(int x=0;x<motor3.size();x++)
    {
        Temperatura t = motor3.get(x);
        dataset.setValue(t.getGrados(), ResourceBundle.getBundle("lang/Lang").getString("MOTOR_Z"), t.getHora());
    }
    return dataset;
  }
  
  /**
   * Builds a vertical line chart with a legend and tooltips, using localized title and axis
   * labels, and styles the plot and series.
   */
  private JFreeChart createChart(DefaultCategoryDataset dataset) {
    JFreeChart chart = ChartFactory.createLineChart(
      ResourceBundle.getBundle("lang/Lang").getString("TEMPERATURAS"),ResourceBundle.getBundle("lang/Lang").getString("TIEMPO"), ResourceBundle.getBundle("lang/Lang").getString("GRADOS"), dataset,PlotOrientation.VERTICAL,true,true,false);

    chart.setBackgroundPaint(new Color(240,240,240));

    CategoryPlot plot = chart.getCategoryPlot();
    plot.setBackgroundPaint(Color.lightGray);
    plot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));
    plot.setDomainGridlinePaint(Color.white);
    plot.setRangeGridlinePaint(Color.white);

    // The cast relies on createLineChart installing a LineAndShapeRenderer as the plot's renderer.
    LineAndShapeRenderer lrenderer = (LineAndShapeRenderer) plot.getRenderer();

    lrenderer.setSeriesStroke(0, new BasicStroke(3.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
    lrenderer.setSeriesStroke(0, new BasicStroke(3.0f));
    lrenderer.setSeriesStroke(1, new BasicStroke(3.0f));
    lrenderer.setSeriesStroke(2, new BasicStroke(3.0f));
    lrenderer.setSeriesStroke(3, new BasicStroke(3.0f));
    
    
    
    lrenderer.setSeriesFillPaint(0,new Color(200,200,255));
    lrenderer.setSeriesFillPaint(1,new Color(255,200,200));
    lrenderer.setSeriesFillPaint(2,new Color(255,200,200));
    lrenderer.setSeriesFillPaint(3,new Color(255,200,200));
    
    plot.setRenderer(lrenderer);
    NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
    
      yAxis.setAutoRangeIncludesZero(false);
      yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
      // An explicit range turns off auto-ranging, so the value axis stays fixed from 0 to 150
      // whatever the data. A reading of 180 would be drawn above the visible area.
      yAxis.setRange(0, 150);
    return chart;
  }

    public BufferedImage getGrafico() {
        return grafico;
    }

    /**
     * Splits on whitespace and checks every token against all four prefixes. For "T:25.5 X:40
     * Z:38", the system list gets 25.5, X gets 40 and Z gets 38, each stamped with the current
     * time to the second, and Y gets nothing.
     */
    public void addTemperatura(String datos)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        float grados = 0;
        StringTokenizer tokens = new StringTokenizer(datos);
        while(tokens.hasMoreTokens())
        {
            String cadena = tokens.nextToken();
            if(cadena.indexOf("T:")!=-1)
            {
                // Everything after "T:" must parse as a float. A token such as "T:25/200" throws
                // NumberFormatException out of this method, and the redraw is skipped, but
                // readings added from earlier tokens stay in the lists.
                grados = Float.parseFloat(cadena.substring(cadena.indexOf("T:")+2));
                Temperatura temp = new Temperatura(sdf.format(new Date()),grados);
                sistema.add(temp);
            }
            if(cadena.indexOf("X:")!=-1)
            {
                grados = Float.parseFloat(cadena.substring(cadena.indexOf("X:")+2));
                Temperatura temp = new Temperatura(sdf.format(new Date()),grados);
                motor1.add(temp);
            }
            if(cadena.indexOf("Y:")!=-1)
            {
                grados = Float.parseFloat(cadena.substring(cadena.indexOf("Y:")+2));
                Temperatura temp = new Temperatura(sdf.format(new Date()),grados);
                motor2.add(temp);
            }
            if(cadena.indexOf("Z:")!=-1)
            {
                grados = Float.parseFloat(cadena.substring(cadena.indexOf("Z:")+2));
                Temperatura temp = new Temperatura(sdf.format(new Date()),grados);
                motor3.add(temp);
            }
            
        }
        // The chart is redrawn once per call, after all tokens of the line are stored, not once
        // per reading.
        creaGrafico();
        
    }
    private void creaGrafico()
    {
          JFreeChart chart = createChart(createDataset());
          // The image takes the label's current width and height, so the label must be laid out
          // with positive size before readings arrive.
          grafico = chart.createBufferedImage(getWidth(), getHeight());
          setIcon(new ImageIcon(grafico));
    }    
    
}
