/*
 * Shows a CNC position as read-only number fields laid out by absolute coordinates: three working
 * X/Y/Z rows, a "+" height row, and three machine X/Y/Z rows with blue labels. setPosicion copies
 * every value from a Posicion and decides which optional rows are visible. The stored Posicion is
 * read again later by movimiento and setMuestraAltura, so one must be present before those are
 * called. Component listeners on the machine fields hide or show each matching axis label along
 * with its field. setDibujarGrande swaps the whole layout between two font and size sets.
 */
package cnc.controles;

import cnc.Coordenada;
import cnc.Posicion;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class PanelCoordenadas extends JPanel implements Serializable {
    private Posicion posicion;
    /**
     * Starts true, yet the constructors never call ponIconosGrandes, so the panel keeps the
     * Verdana layout from initComponents (fields at x=40, 230 wide) until setDibujarGrande is
     * first called.
     */
    private boolean dibujarGrande = true;
    public boolean isDibujarGrande() {
        return dibujarGrande;
    }

    /**
     * Each call rebuilds fonts and bounds for all fourteen components; calling it with the current
     * value still redoes the layout.
     */
    public void setDibujarGrande(boolean dibujarGrande) {
        this.dibujarGrande = dibujarGrande;
        if (dibujarGrande) 
            ponIconosGrandes();
        else
            ponIconosPequeños();
    }

    /**
     * The field values stay empty here because setPosicion is not called, but movimiento and
     * setMuestraAltura can still read the default Posicion created below.
     */
    public PanelCoordenadas() {
        initComponents();
        posicion = new Posicion();
    }
    
    /**
     * setPosicion dereferences its argument straight away, so passing null throws a
     * NullPointerException before the panel is usable.
     */
    public PanelCoordenadas(Posicion posicion) {
        initComponents();
        setPosicion(posicion);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents

        jLabel2 = new JLabel();
        xActual = new JFormattedTextField();
        jLabel3 = new JLabel();
        yActual = new JFormattedTextField();
        jLabel4 = new JLabel();
        zActual = new JFormattedTextField();
        alturaEtiqueta = new JLabel();
        altura1 = new JFormattedTextField();
        jLabel13 = new JLabel();
        xMaquina = new JFormattedTextField();
        jLabel17 = new JLabel();
        yMaquina = new JFormattedTextField();
        jLabel18 = new JLabel();
        zMaquina = new JFormattedTextField();

        setFocusable(false);
        // With a null layout, setBounds alone places every component; rows sit at y = 0, 50, …,
        // 300, each 40 pixels high, and a hidden row leaves an empty gap instead of closing up.
        setLayout(null);

        // Style 1 is Font.BOLD; every label and field in this layout uses bold at size 36.
        jLabel2.setFont(new java.awt.Font("Verdana", 1, 36));
        jLabel2.setText("X");
        jLabel2.setFocusable(false);
        add(jLabel2);
        jLabel2.setBounds(0, 0, 30, 40);

        xActual.setEditable(false);
        xActual.setBackground(new java.awt.Color(255, 255, 255));
        xActual.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.0000"))));
        xActual.setHorizontalAlignment(SwingConstants.RIGHT);
        // All tooltips come from the "lang/Lang" bundle; ResourceBundle throws
        // MissingResourceException when the bundle or a key is absent, and that would stop
        // construction.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        xActual.setToolTipText(bundle.getString("POSICION_ACTUAL_X")); // NOI18N
        xActual.setFocusable(false);
        xActual.setFont(new java.awt.Font("Verdana", 1, 36));
        // This second factory replaces the one set a few lines above, so the pattern "0.0000" with
        // these symbols is what formats the value; 3.5 is shown as "3.5000".
        xActual.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0.0000", new DecimalFormatSymbols(new Locale("us","EN"))))));
        add(xActual);
        xActual.setBounds(40, 0, 230, 40);

        jLabel3.setFont(new java.awt.Font("Verdana", 1, 36));
        jLabel3.setText("Y");
        jLabel3.setFocusable(false);
        add(jLabel3);
        jLabel3.setBounds(0, 50, 30, 40);

        yActual.setEditable(false);
        yActual.setBackground(new java.awt.Color(255, 255, 255));
        yActual.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.0000"))));
        yActual.setHorizontalAlignment(SwingConstants.RIGHT);
        yActual.setToolTipText(bundle.getString("POSICION_ACTUAL_Y")); // NOI18N
        yActual.setFocusable(false);
        yActual.setFont(new java.awt.Font("Verdana", 1, 36));
        yActual.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0.0000", new DecimalFormatSymbols(new Locale("us","EN"))))));
        add(yActual);
        yActual.setBounds(40, 50, 230, 40);

        jLabel4.setFont(new java.awt.Font("Verdana", 1, 36));
        jLabel4.setText("Z");
        jLabel4.setFocusable(false);
        add(jLabel4);
        jLabel4.setBounds(0, 100, 30, 40);

        zActual.setEditable(false);
        zActual.setBackground(new java.awt.Color(255, 255, 255));
        zActual.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.000"))));
        zActual.setHorizontalAlignment(SwingConstants.RIGHT);
        zActual.setToolTipText(bundle.getString("POSICION_ACTUAL_Z")); // NOI18N
        zActual.setFocusable(false);
        zActual.setFont(new java.awt.Font("Verdana", 1, 36));
        // Again replaces the earlier "#0.000" factory, so Z also shows four decimals rather than
        // three.
        zActual.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0.0000", new DecimalFormatSymbols(new Locale("us","EN"))))));
        add(zActual);
        zActual.setBounds(40, 100, 230, 40);

        alturaEtiqueta.setFont(new java.awt.Font("Verdana", 1, 36));
        alturaEtiqueta.setText("+");
        alturaEtiqueta.setToolTipText("");
        alturaEtiqueta.setFocusable(false);
        add(alturaEtiqueta);
        alturaEtiqueta.setBounds(0, 150, 40, 40);

        // Unlike the coordinate fields, setEditable(false) is never called here; keyboard input is
        // blocked only because the field cannot take focus.
        altura1.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.000"))));
        altura1.setHorizontalAlignment(SwingConstants.RIGHT);
        altura1.setToolTipText(bundle.getString("ALTURA_COMPENSACION")); // NOI18N
        altura1.setFocusable(false);
        altura1.setFont(new java.awt.Font("Verdana", 1, 36));
        // Only this field ends with three decimals; 2.5 appears as "2.500".
        altura1.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0.000", new DecimalFormatSymbols(new Locale("us","EN"))))));
        add(altura1);
        altura1.setBounds(40, 150, 230, 40);

        jLabel13.setFont(new java.awt.Font("Verdana", 1, 36));
        jLabel13.setForeground(new java.awt.Color(51, 51, 255));
        jLabel13.setText("X");
        jLabel13.setFocusable(false);
        add(jLabel13);
        jLabel13.setBounds(0, 200, 30, 40);

        xMaquina.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.000"))));
        xMaquina.setHorizontalAlignment(SwingConstants.RIGHT);
        xMaquina.setToolTipText(bundle.getString("POSICION_REAL_MAQUINA_X")); // NOI18N
        xMaquina.setFocusable(false);
        xMaquina.setFont(new java.awt.Font("Verdana", 1, 36));
        xMaquina.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0.0000", new DecimalFormatSymbols(new Locale("us","EN"))))));
        // componentHidden and componentShown fire when setVisible changes the field, so the "X"
        // label follows its field; the height row has no such listener and its label is toggled by
        // hand instead.
        xMaquina.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                xMaquinaComponentHidden(evt);
            }
            public void componentShown(java.awt.event.ComponentEvent evt) {
                xMaquinaComponentShown(evt);
            }
        });
        add(xMaquina);
        xMaquina.setBounds(40, 200, 230, 40);

        jLabel17.setFont(new java.awt.Font("Verdana", 1, 36));
        jLabel17.setForeground(new java.awt.Color(0, 0, 255));
        jLabel17.setText("Y");
        jLabel17.setFocusable(false);
        add(jLabel17);
        jLabel17.setBounds(0, 250, 30, 40);

        yMaquina.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.000"))));
        yMaquina.setHorizontalAlignment(SwingConstants.RIGHT);
        yMaquina.setToolTipText(bundle.getString("POSICION_REAL_MAQUINA_Y")); // NOI18N
        yMaquina.setFocusable(false);
        yMaquina.setFont(new java.awt.Font("Verdana", 1, 36));
        yMaquina.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0.0000", new DecimalFormatSymbols(new Locale("us","EN"))))));
        yMaquina.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                yMaquinaComponentHidden(evt);
            }
            public void componentShown(java.awt.event.ComponentEvent evt) {
                yMaquinaComponentShown(evt);
            }
        });
        add(yMaquina);
        yMaquina.setBounds(40, 250, 230, 40);

        jLabel18.setFont(new java.awt.Font("Verdana", 1, 36));
        jLabel18.setForeground(new java.awt.Color(0, 0, 255));
        jLabel18.setText("Z");
        jLabel18.setFocusable(false);
        add(jLabel18);
        jLabel18.setBounds(0, 300, 30, 40);

        zMaquina.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.000"))));
        zMaquina.setHorizontalAlignment(SwingConstants.RIGHT);
        zMaquina.setToolTipText(bundle.getString("POSICION_REAL_MAQUINA_Z")); // NOI18N
        zMaquina.setFocusable(false);
        zMaquina.setFont(new java.awt.Font("Verdana", 1, 36));
        zMaquina.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("0.0000", new DecimalFormatSymbols(new Locale("us","EN"))))));
        zMaquina.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                zMaquinaComponentHidden(evt);
            }
            public void componentShown(java.awt.event.ComponentEvent evt) {
                zMaquinaComponentShown(evt);
            }
        });
        add(zMaquina);
        zMaquina.setBounds(40, 300, 230, 40);
    }//GEN-END:initComponents

    private void xMaquinaComponentHidden(ComponentEvent evt) {//GEN-FIRST:event_xMaquinaComponentHidden
        jLabel13.setVisible(false);
    }//GEN-LAST:event_xMaquinaComponentHidden

    private void xMaquinaComponentShown(ComponentEvent evt) {//GEN-FIRST:event_xMaquinaComponentShown
        jLabel13.setVisible(true);
    }//GEN-LAST:event_xMaquinaComponentShown

    private void yMaquinaComponentHidden(ComponentEvent evt) {//GEN-FIRST:event_yMaquinaComponentHidden
        jLabel17.setVisible(false);
    }//GEN-LAST:event_yMaquinaComponentHidden

    private void yMaquinaComponentShown(ComponentEvent evt) {//GEN-FIRST:event_yMaquinaComponentShown
        jLabel17.setVisible(true);
    }//GEN-LAST:event_yMaquinaComponentShown

    private void zMaquinaComponentHidden(ComponentEvent evt) {//GEN-FIRST:event_zMaquinaComponentHidden
        jLabel18.setVisible(false);
    }//GEN-LAST:event_zMaquinaComponentHidden

    private void zMaquinaComponentShown(ComponentEvent evt) {//GEN-FIRST:event_zMaquinaComponentShown
        jLabel18.setVisible(true);
    }//GEN-LAST:event_zMaquinaComponentShown


    /**
     * Keeps a reference to pos rather than a copy, so movimiento and setMuestraAltura later read
     * from the same object.
     */
    public void setPosicion(Posicion pos) {
        posicion = pos;
        
        xActual.setValue(posicion.getxActual());
        yActual.setValue(posicion.getyActual());
        zActual.setValue(posicion.getzActual());

        
        // Through the listeners, this also hides or shows the three machine axis labels.
        xMaquina.setVisible(posicion.isPosicionPieza());
        yMaquina.setVisible(posicion.isPosicionPieza());
        zMaquina.setVisible(posicion.isPosicionPieza());
        
        // The values are set even while the rows are hidden, so they are already current when the
        // rows are shown later.
        xMaquina.setValue(posicion.getxMaquina());
        yMaquina.setValue(posicion.getyMaquina());
        zMaquina.setValue(posicion.getzMaquina());
        
        altura1.setVisible(posicion.activarAlturas());
        alturaEtiqueta.setVisible(posicion.activarAlturas());
        // When heights are off, the old height value stays in the field and reappears if
        // setMuestraAltura(true) is called later.
        if (posicion.activarAlturas())
            altura1.setValue(posicion.getAltura());
    }
    
	/**
	 * true paints the values red and false paints them black; the axis labels keep their colour,
	 * and this overrides any colour given through setForegroundActual or setForegroundMaquina.
	 */
	public void movimiento(boolean accion) {
		Color color;
        if (accion){
            color = Color.RED;
        } else {
            color = Color.BLACK;
        }
        xActual.setForeground(color);
        yActual.setForeground(color);
        zActual.setForeground(color);
        // Reads the stored Posicion, so machine fields hidden by setMuestraCoordenadasMaquina are
        // still recoloured when isPosicionPieza is true.
        if (posicion.isPosicionPieza()) {
            xMaquina.setForeground(color);
            yMaquina.setForeground(color);
            zMaquina.setForeground(color);
        }
    }
	
	/**
	 * Refreshes the value from the stored Posicion even when hiding, so a null posicion throws
	 * here whatever the argument.
	 */
	public void setMuestraAltura(boolean mostrar){
            altura1.setVisible(mostrar);
            alturaEtiqueta.setVisible(mostrar);
            altura1.setValue(posicion.getAltura());
        }
	
	public boolean isMuestraAltura() {
            // Component.isVisible reports the field's own flag, so this can return true while the
            // panel itself is not on screen.
            return altura1.isVisible();
        }
	
	/**
	 * The machine axis labels follow through the component listeners set up in initComponents.
	 */
	public void setMuestraCoordenadasMaquina(boolean activar){
            xMaquina.setVisible(activar);
            yMaquina.setVisible(activar);
            zMaquina.setVisible(activar);
        }
        
        public boolean isMuestraCoordenadasMaquina(){
            // Only the X field is checked; it works because both setters always change the three
            // machine fields together.
            return xMaquina.isVisible();
        }
        
        /**
         * Labels and fields change together here, unlike movimiento, which recolours only the
         * fields.
         */
        public void setForegroundActual(Color color) {
            xActual.setForeground(color);
            yActual.setForeground(color);
            zActual.setForeground(color);
            jLabel2.setForeground(color);
            jLabel3.setForeground(color);
            jLabel4.setForeground(color);
        }
	
    public Color getForegroundActual() {
		return xActual.getForeground();
	}

	public void setForegroundMaquina(Color color) {
		xMaquina.setForeground(color);
		yMaquina.setForeground(color);
                zMaquina.setForeground(color);
		jLabel13.setForeground(color);
		jLabel17.setForeground(color);
                jLabel18.setForeground(color);
	}

    public Color getForegroundMaquina() {
		return xMaquina.getForeground();
	}
	
	public void setForegroundAltura(Color color) {
		altura1.setForeground(color);
		alturaEtiqueta.setForeground(color);
	}

    public Color getForegroundAltura() {
		return altura1.getForeground();
	}
	
        /**
         * Obtiene las coordenadas actuales
         */
	public Coordenada getCoordenasActual() {
		// Reads the formatted text, not the field value, so the Coordenada gets strings such as
		// "12.5000", or whatever was typed while setActivarEntrada(true) was in effect.
		Coordenada actual = new Coordenada();
		actual.setX(xActual.getText());
		actual.setY(yActual.getText());
                actual.setZ(zActual.getText());
		return actual;
	}

     /**
         * Obtiene las coordenadas de máquina
         */
	public Coordenada getCoordenasMaquina() {
		Coordenada maquina = new Coordenada();
		maquina.setX(xMaquina.getText());
		maquina.setY(yMaquina.getText());
                maquina.setZ(zMaquina.getText());
		return maquina;
	}
	
	/**
	 * Writes text directly from Coordenada's string forms, so the formatter does not reshape it;
	 * the machine setter below goes through setValue and gets formatted output.
	 */
	public void setCoordenadasActual(Coordenada c) {
		xActual.setText(c.toStringX());
		yActual.setText(c.toStringY());
                zActual.setText(c.toStringZ());
	}
	
	public void setCoordenadasMaquina(Coordenada c) {
		// setValue lets the "0.0000" formatter render each number, so 7 is shown as "7.0000".
		xMaquina.setValue(c.getX());
		yMaquina.setValue(c.getY());
                zMaquina.setValue(c.getZ());
	}

    @Override
    public void setToolTipText(String tt) {
        xActual.setToolTipText(tt + " X");
        yActual.setToolTipText(tt + " Y");
        zActual.setToolTipText(tt + " Z");
        updateUI();
    }

    /**
     * Compact layout: rows every 40 pixels from y=0 to y=240, each 30 high, with fields at x=30
     * and 170 wide, so the panel needs about 200 by 270 pixels.
     */
    private void ponIconosPequeños() {
        jLabel2.setFont(new Font("Tahoma", 1, 30));
        jLabel2.setBounds(0, 0, 21, 30);
        
        xActual.setFont(new Font("Tahoma", 1, 24));
        xActual.setBounds(30, 0, 170, 30);
        
        jLabel3.setFont(new Font("Tahoma", 1, 30));
        jLabel3.setBounds(0, 40, 20, 30);
        
        yActual.setFont(new Font("Tahoma", 1, 24));
        yActual.setBounds(30, 40, 170, 30);
        
        jLabel4.setFont(new Font("Tahoma", 1, 30));
        jLabel4.setBounds(0, 80, 19, 30);
        
        zActual.setFont(new Font("Tahoma", 1, 24));
        zActual.setBounds(30, 80, 170, 30);
        
        alturaEtiqueta.setFont(new Font("Tahoma", 1, 30));
        alturaEtiqueta.setBounds(0, 120, 25, 30);
        
        altura1.setFont(new Font("Tahoma", 1, 24));
        altura1.setBounds(30, 120, 170, 30);

        jLabel13.setFont(new Font("Tahoma", 1, 30));
        jLabel13.setBounds(0, 160, 21, 30);
        
        xMaquina.setFont(new Font("Tahoma", 1, 24));
        xMaquina.setBounds(30, 160, 170, 30);
        
        jLabel17.setFont(new Font("Tahoma", 1, 30));
        jLabel17.setBounds(0, 200, 20, 30);
        
        yMaquina.setFont(new Font("Tahoma", 1, 24));
        yMaquina.setBounds(30, 200, 170, 30);
        
        jLabel18.setFont(new Font("Tahoma", 1, 30));
        jLabel18.setBounds(0, 240, 19, 30);
        
        zMaquina.setFont(new Font("Tahoma", 1, 24));
        zMaquina.setBounds(30, 240, 170, 30);
    }

    /**
     * Same row positions as initComponents (every 50 pixels up to y=300), but with Tahoma and
     * fields at x=30 and 190 wide instead of Verdana at x=40 and 230 wide.
     */
    private void ponIconosGrandes() {
        jLabel2.setFont(new Font("Tahoma", 1, 36));
        jLabel2.setBounds(0, 0, 25, 40);
        
        xActual.setFont(new Font("Tahoma", 1, 36));
        xActual.setBounds(30, 0, 190, 40);
        
        jLabel3.setFont(new Font("Tahoma", 1, 36));
        jLabel3.setBounds(0, 50, 24, 40);
        
        yActual.setFont(new Font("Tahoma", 1, 36));
        yActual.setBounds(30, 50, 190, 40);
        
        jLabel4.setFont(new Font("Tahoma", 1, 36));
        jLabel4.setBounds(0, 100, 22, 40);
        
        zActual.setFont(new Font("Tahoma", 1, 36));
        zActual.setBounds(30, 100, 190, 40);
        
        alturaEtiqueta.setFont(new Font("Tahoma", 1, 36));
        alturaEtiqueta.setBounds(0, 150, 29, 40);
        
        altura1.setFont(new Font("Tahoma", 1, 36));
        altura1.setBounds(30, 150, 190, 40);

        jLabel13.setFont(new Font("Tahoma", 1, 36));
        jLabel13.setBounds(0, 200, 25, 40);
        
        xMaquina.setFont(new Font("Tahoma", 1, 36));
        xMaquina.setBounds(30, 200, 190, 40);
        
        jLabel17.setFont(new Font("Tahoma", 1, 36));
        jLabel17.setBounds(0, 250, 24, 40);
        
        yMaquina.setFont(new Font("Tahoma", 1, 36));
        yMaquina.setBounds(30, 250, 190, 40);
        
        jLabel18.setFont(new Font("Tahoma", 1, 36));
        jLabel18.setBounds(0, 300, 22, 40);
        
        zMaquina.setFont(new Font("Tahoma", 1, 36));
        zMaquina.setBounds(30, 300, 190, 40);
    }

    
        /**
         * Only the working X/Y/Z fields change; passing false brings back the non-focusable,
         * read-only state set in initComponents.
         */
        public void setActivarEntrada(boolean estado) {
            xActual.setFocusable(estado);
            xActual.setEditable(estado);
            yActual.setFocusable(estado);
            yActual.setEditable(estado);
            zActual.setFocusable(estado);
            zActual.setEditable(estado);
        }
  
//GEN-BEGIN:variables
    private JFormattedTextField altura1;
    private JLabel alturaEtiqueta;
    /**
     * Machine-axis labels; their visibility is driven only by the listeners on xMaquina, yMaquina
     * and zMaquina.
     */
    private JLabel jLabel13;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JFormattedTextField xActual;
    private JFormattedTextField xMaquina;
    private JFormattedTextField yActual;
    private JFormattedTextField yMaquina;
    private JFormattedTextField zActual;
    private JFormattedTextField zMaquina;
    // End of variables declaration//GEN-END:variables
	
}
