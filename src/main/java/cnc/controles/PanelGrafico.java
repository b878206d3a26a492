/*
 * Draws a speed history as a line chart, turns it into an image and shows that image as this
 * label's icon. Each setVelocidad call stores the value, keeps at most the last 300 samples, and
 * renders the chart again at the label's current size. borraDatos clears the history and renders
 * it again. Dial-chart builders are also present and take the latest single value as their
 * dataset.
 */
package cnc.controles;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.dial.DialBackground;
import org.jfree.chart.plot.dial.DialPlot;
import org.jfree.chart.plot.dial.StandardDialFrame;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.ValueDataset;
import org.jfree.ui.RectangleInsets;

public class PanelGrafico extends JLabel implements Serializable {
    public static int VELOCIDAD = 0;
    public static int POTENCIA = 1;
    private BufferedImage grafico; 
    private int velocidad;
    private String unidadVelocidad;
    private List<Integer> velocidades;
    private int tipoGrafico = VELOCIDAD;
    

    public PanelGrafico() {
        super();
        velocidad = 0;
        unidadVelocidad = "";
        velocidades = new ArrayList<Integer>();
    }

    public void setTipoGrafico(int tipo) {
        tipoGrafico = tipo;
    }
    
    /**
     * Null until the first setVelocidad or borraDatos call has rendered a chart.
     */
    public BufferedImage getGrafico() {
        return grafico;
    }
    
       /**
        * Each sample's list index becomes its category, so the samples [10, 20] become categories
        * "0" and "1"; once the oldest sample is dropped, indices restart at 0 and the line moves
        * one step left.
        */
       private DefaultCategoryDataset createDatasetVelocidades() {
        Integer velocidad;

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
 
        for (int x = 0; x < velocidades.size(); x++) {
            velocidad = velocidades.get(x);
            dataset.setValue(velocidad, "", Integer.toString(x));
        }

        return dataset;
    }
    
    private DefaultValueDataset createDataset(){
        DefaultValueDataset dataset;
        
        dataset = new DefaultValueDataset(velocidad);
        
        return dataset;
    }


    
    /**
     * Wraps the dataset in a DialPlot with a standard frame and background, and uses label as the
     * chart title.
     */
    public static JFreeChart createStandardDialChart(String label, String unit, ValueDataset dataset,
        double minimo, double maximo, 
        double intervalo, int maxDatos) {

        DialPlot dialPlot = new DialPlot();
        dialPlot.setDataset(dataset);
        dialPlot.setDialFrame(new StandardDialFrame());
        dialPlot.setBackground(new DialBackground());
        new DecimalFormat("#0");

        return new JFreeChart(label, dialPlot);
    }

    private JFreeChart createChart(DefaultValueDataset dataset) {
        float vel = 50;
        String rotulo = "";
        JFreeChart jfreechart = PanelGrafico.createStandardDialChart(rotulo, unidadVelocidad,
            dataset, 0.0D, vel, vel / 8, 100);

        return jfreechart;
    }
    /**
     * The three false flags turn off the legend, tooltips and URLs; both axes are hidden later, so
     * the image shows only the line on its grid.
     */
    private JFreeChart createChartVelocidades(DefaultCategoryDataset dataset) {
        
        String titulo = "";
        String medida = "";
        String ejeX = "";
        
        JFreeChart chart = ChartFactory.createLineChart(titulo,
            medida, ejeX, dataset, PlotOrientation.VERTICAL,
            false, false, false);

        chart.setBackgroundPaint(new Color(240,240, 240));
        CategoryPlot plot = chart.getCategoryPlot();
        plot.setBackgroundPaint(Color.lightGray);
        plot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));

        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);

        LineAndShapeRenderer lrenderer = (LineAndShapeRenderer) plot.getRenderer();
        lrenderer.setSeriesStroke(0, new BasicStroke(3f, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND));
        // Replaces the rounded stroke set just above, so the line is drawn with default caps and
        // joins at width 3.
        lrenderer.setSeriesStroke(0, new BasicStroke(3.0F));
        lrenderer.setSeriesFillPaint(0, new Color(200, 200, 255));
        lrenderer.setSeriesItemLabelsVisible(0, false);
        plot.setRenderer(lrenderer);

        CategoryAxis xAxis = plot.getDomainAxis();
        xAxis.setVisible(false);
        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        yAxis.setAutoRangeIncludesZero(false);
        yAxis.setVisible(false);
        yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Fixed range: samples below 0 or above 50 fall outside the plotted area and do not
        // stretch the axis.
        yAxis.setRange(0.0, 50.0);


        return chart;
    }
    
    public void setVelocidad(int velocidad) {
        this.velocidad = velocidad;
        // Both the list and the field hold the new value before the trim, so at most one sample is
        // removed per call (size 301 drops back to 300).
        velocidades.add(velocidad);
        System.out.println(velocidad);
        // Conserva como mucho las últimas 300 muestras
        if (velocidades.size() > 300)             
            velocidades.remove(0);
        creaGrafico();
    }

    public int getVelocidad() {
        return velocidad;
    }

    public void setUnidadVelocidad(String unidad) {
        unidadVelocidad = unidad;
    }
 
    private void creaGrafico() {
        JFreeChart chart;
        
        chart = createChartVelocidades(createDatasetVelocidades());
        
        // Uses the label's current size; before layout that size is 0, and BufferedImage rejects a
        // zero width or height with an IllegalArgumentException.
        grafico = chart.createBufferedImage(this.getWidth(), this.getHeight());
        this.setIcon(new ImageIcon(grafico));
    }

    /**
     * Also resets the value returned by getVelocidad and redraws an empty chart, which needs the
     * same non-zero size as creaGrafico.
     */
    public void borraDatos() {
        velocidad = 0;
        velocidades.clear();
        creaGrafico();
    }

}
