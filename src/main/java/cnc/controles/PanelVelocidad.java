/*
 * Draws speed charts into this label's icon. Each setVelocidad call stores the current value and
 * appends it, with a program line label, to a history capped at 300 entries. dibuja and borraDatos
 * redraw that history as a line chart. tipoGrafico picks between feed-speed and spindle-speed
 * labels, and the Configuracion singleton supplies the machine type and maximum feed rate. A
 * separate path builds a dial gauge for the single current value, with a scale that runs up to the
 * configured maximum feed rate.
 */
package cnc.controles;

import cnc.Configuracion;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialCap;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.DialPointer;
import org.jfree.chart.plot.dial.DialTextAnnotation;
import org.jfree.chart.plot.dial.DialValueIndicator;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.plot.dial.StandardDialRange;
import org.jfree.chart.plot.dial.StandardDialScale;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.ValueDataset;
import org.jfree.ui.GradientPaintTransformType;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.StandardGradientPaintTransformer;

public class PanelVelocidad extends JLabel implements Serializable {
    /**
     * Values for setTipoGrafico. Any value other than VELOCIDAD is treated as the spindle chart
     * type.
     */
    public static int VELOCIDAD = 0;
    public static int POTENCIA = 1;
    
    private BufferedImage grafico;
    private int velocidad;
    private String unidadVelocidad;
    /**
     * velocidades holds speed samples and lineas holds matching category labels. setVelocidad and
     * borraDatos change both together so that index i of one pairs with index i of the other.
     */
    private List<Integer> velocidades;
    private List<String> lineas;
    private int tipoGrafico = VELOCIDAD;
    public PanelVelocidad()
    {
      velocidad = 0;
      unidadVelocidad = "";
      velocidades = new ArrayList<Integer>();
      lineas = new ArrayList<String>();
    }    
    public void setTipoGrafico(int tipo)
    {
        tipoGrafico = tipo;
    }
    
    public BufferedImage getGrafico() {
        return grafico;
    }    
    private DefaultCategoryDataset createDatasetVelocidades() {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for(int x=0;x<velocidades.size();x++)
        {
            Integer velocidad = velocidades.get(x);
            // velocidades and lineas are parallel lists kept the same length by setVelocidad. The
            // line number string is the category key.
            String linea = lineas.get(x);
            if(tipoGrafico==VELOCIDAD)
              dataset.setValue(velocidad, ResourceBundle.getBundle("lang/Lang").getString("VELOCIDAD"), linea);
            else
              dataset.setValue(velocidad, ResourceBundle.getBundle("lang/Lang").getString("VELOCIDAD_GIRO"), linea);
        }
        return dataset;
      }
    /**
     * Wraps the current single value in a dataset for the dial gauge; the history lists are not
     * used.
     */
    private DefaultValueDataset createDataset() {
        DefaultValueDataset dataset =
                new DefaultValueDataset(velocidad);
        return dataset;
    }    
  /**
   * Assembles a dial plot from the frame, background, unit text, a value readout for dataset 0, a
   * scale and a pin pointer, and wraps it in a chart with the given title.
   */
  public static JFreeChart createStandardDialChart(String title,String label, ValueDataset dataset,double lowerBound, double upperBound, double majorTickIncrement, int minorTickCount)
  {
    DialPlot dialplot = new DialPlot();
    dialplot.setDataset(dataset);
    dialplot.setDialFrame(new StandardDialFrame());
    dialplot.setBackground(new DialBackground());
    DialTextAnnotation dialtextannotation = new DialTextAnnotation(label);
    dialtextannotation.setFont(new Font("Dialog", Font.BOLD, 14));
    dialtextannotation.setRadius(0.7D);
    dialplot.addLayer(dialtextannotation);
    DialValueIndicator dialvalueindicator = new DialValueIndicator(0);
    dialplot.addLayer(dialvalueindicator);
    // The scale starts at -120 degrees and sweeps -300 degrees, so the range from lowerBound to
    // upperBound covers five-sixths of a full turn.
    StandardDialScale standarddialscale = new StandardDialScale(lowerBound, upperBound, -120D, -300D, majorTickIncrement, minorTickCount);
    standarddialscale.setMajorTickIncrement(majorTickIncrement);
    standarddialscale.setMinorTickCount(minorTickCount);
    standarddialscale.setTickRadius(0.9);
    standarddialscale.setTickLabelOffset(0.25);
    standarddialscale.setTickLabelFont(new Font("Dialog", Font.PLAIN, 11));
    // Tick labels are rounded to whole numbers; with upperBound 1500 and increment 187.5, the
    // first major tick reads 188.
    DecimalFormat dF = new DecimalFormat("#0");
    standarddialscale.setTickLabelFormatter(dF);
    dialplot.addScale(0, standarddialscale);
    dialplot.addPointer(new org.jfree.chart.plot.dial.DialPointer.Pin());
    DialCap dialcap = new DialCap();
    dialplot.setCap(dialcap);
    return new JFreeChart(title, dialplot);
    }  
    /**
     * The gauge's maximum is the configured maxFeedRate, with 1500 used when that setting reads as
     * 0. The major tick step is one eighth of the maximum, which gives nine labelled ticks from 0
     * to the maximum.
     */
    private JFreeChart createChart(DefaultValueDataset dataset) {
      float vel = 1500;  
      if(Configuracion.getInstance().getPropertyFloat("maxFeedRate")!=0.0F)
          vel = Configuracion.getInstance().getPropertyFloat("maxFeedRate");
      String rotulo= "";
      if(tipoGrafico==VELOCIDAD)
          rotulo = ResourceBundle.getBundle("lang/Lang").getString("VELOCIDAD_ACTUAL");
      else
          rotulo = ResourceBundle.getBundle("lang/Lang").getString("VELOCIDAD_ACTUAL");
      // The unit string set through setUnidadVelocidad is shown as text on the dial face.
      JFreeChart jfreechart = createStandardDialChart(rotulo,unidadVelocidad, dataset,
              0, vel, (vel/8), 100);
      DialPlot dialplot = (DialPlot) jfreechart.getPlot();
      StandardDialRange standarddialrange = new StandardDialRange(2000D, 3400D,Color.red);
      GradientPaint gradientpaint = new GradientPaint(new Point(), new Color(255, 255, 255), new Point(), new Color(170, 170, 220));
      DialBackground dialbackground = new DialBackground(gradientpaint);
      dialbackground.setGradientPaintTransformer(new org.jfree.ui.StandardGradientPaintTransformer(GradientPaintTransformType.VERTICAL));
      dialplot.setBackground(dialbackground);
      //Quitamos el puntero por defecto y le ponemos otro.
      dialplot.removePointer(0);
      DialPointer.Pointer pointer = new DialPointer.Pointer();
      pointer.setFillPaint(Color.yellow);
      dialplot.addPointer(pointer);
      return jfreechart;
    }
  /**
   * The time label goes on the category axis and ejeX labels the value axis. The legend is off
   * because the dataset holds one series.
   */
  private JFreeChart createChartVelocidades(DefaultCategoryDataset dataset) {
    String titulo = "";
    String medida = "";
    String ejeX = "";
    if(tipoGrafico==VELOCIDAD)
    {
        titulo = ResourceBundle.getBundle("lang/Lang").getString("VELOCIDAD");
        medida= ResourceBundle.getBundle("lang/Lang").getString("TIEMPO");        
        ejeX = ResourceBundle.getBundle("lang/Lang").getString("MM_MIN");
    }
    else
    {
        titulo = ResourceBundle.getBundle("lang/Lang").getString("VELOCIDAD_GIRO");
        medida = ResourceBundle.getBundle("lang/Lang").getString("TIEMPO");
        // On the spindle chart, the value axis is labelled RPM only when the machine type property
        // equals "Fresadora"; otherwise it has no label.
        if(Configuracion.getInstance().getProperty("tipoMaquina").equals("Fresadora"))
            ejeX = ResourceBundle.getBundle("lang/Lang").getString("RPM");
        else
            ejeX = "";
    }
    
    // Unlike the temperature chart, no fixed range is set, so the value axis auto-scales to the
    // samples without being forced down to zero.
    JFreeChart chart = ChartFactory.createLineChart(
      titulo,medida, ejeX,dataset,PlotOrientation.VERTICAL,false,true,
      false);

    chart.setBackgroundPaint(new Color(240,240,240));

    CategoryPlot plot = chart.getCategoryPlot();
    plot.setBackgroundPaint(Color.lightGray);
    plot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));
    plot.setDomainGridlinePaint(Color.white);
    plot.setRangeGridlinePaint(Color.white);

    LineAndShapeRenderer lrenderer = (LineAndShapeRenderer) plot.getRenderer();

    lrenderer.setSeriesStroke(0, new BasicStroke(3.0f,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
    lrenderer.setSeriesStroke(0, new BasicStroke(3.0f));
    lrenderer.setSeriesStroke(1, new BasicStroke(3.0f));
    lrenderer.setSeriesStroke(2, new BasicStroke(3.0f));
    
    
    
    lrenderer.setSeriesFillPaint(0,new Color(200,200,255));
    lrenderer.setSeriesFillPaint(1,new Color(255,200,200));
    lrenderer.setSeriesFillPaint(2,new Color(255,200,200));
    
    plot.setRenderer(lrenderer);
    NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
    
      yAxis.setAutoRangeIncludesZero(false);
      yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    return chart;
  }    
  /**
   * Establece la velocidad mostrada en gráfico
   * @param velocidad 
   */
  public void setVelocidad(int velocidad, int linea)
  {
      // The value is stored but nothing is redrawn; callers must call dibuja to see it. A line
      // number of 0 is stored as an empty label.
      this.velocidad = velocidad;
      velocidades.add(velocidad);
      if(linea!=0)
        lineas.add(Integer.toString(linea));
      else
        lineas.add("");
      // Each call adds at most one entry, so removing one from the front of both lists keeps the
      // history at 300. The 301st sample drops the first one.
      if(velocidades.size()>300)
      {
          velocidades.remove(0);
          lineas.remove(0);
      }
  }
  public int getVelocidad()
  {
      return velocidad;
  }
  
  public void setUnidadVelocidad(String unidad)
  {
      unidadVelocidad = unidad;
  }
  
  
  
    private void creaGrafico()
    {
      JFreeChart chart = createChartVelocidades(createDatasetVelocidades());
      // The image takes the label's current width and height, so the label needs a positive size
      // when this runs.
      grafico = chart.createBufferedImage(getWidth(), getHeight());
      setIcon(new ImageIcon(grafico));
      
    }
  /**
   * Empties both lists together and redraws at once, leaving a chart with no points. The current
   * value used by the dial is left unchanged.
   */
  public void borraDatos()
  {
      velocidades.clear();
      lineas.clear();
      creaGrafico();
  }
  /**
   * Dibuja los datos obtenidos en el gráfico
   */
  public void dibuja()
  {
      // Redraws from the stored history; it is the only public way to show samples added through
      // setVelocidad.
      creaGrafico();
  }  
  
    
    
}
