package cnc.controles;

import cnc.Configuracion;
import cnc.Joystick;
import cnc.eventos.ControlManualListener;
import cnc.eventos.ControlManualListenerCollection;
import cnc.eventos.JoystickListener;
import cnc.eventos.SourcesControlManualEvents;

import java.awt.Component;
import java.io.IOException;
import java.io.Serializable;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;

/**
 * Panel que contiene los controles necesarios para crear un panel de control manual.
 * 
 */
public class PanelControlManual extends javax.swing.JPanel implements SourcesControlManualEvents, Serializable, JoystickListener {

    /**
     * Lista de oyentes registrados.
     */
    private ControlManualListenerCollection listeners;
    private boolean iconosGrandes = false;
    
    private Joystick joy;
    private int interval=10;
    private boolean hayListenerJoy = false;
    private boolean escucharJoy = false;
    private int feedRateAnterior = 0;
    private int velocidadGiroAnterior = 0;

    /**
     * Constructor de la clase.
     */
    public PanelControlManual() {
        initComponents();
        // Replaces the "null" placeholder from initComponents with the configured feed rate. This
        // sets the text only, not the slider value. velocidadGiroTexto keeps "null" until its
        // slider value changes or setVelocidadGiro(int) is called.
        feedRateTexto.setText(Configuracion.getInstance().getProperty("feedRate"));
        // Runs before any joystick exists, so escuchaGamepad does nothing here. The controls stay
        // disabled until activaBotones(true).
        activaBotones(false);
        
        // Only the Laser label is set here. The Fresadora label GIRO is applied only when
        // ponIconosGrandes or ponIconosPequeños runs.
        if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Laser")) {
            jLabel7.setText(ResourceBundle.getBundle("lang/Lang").getString("POTENCIA"));
        }
    }

    public boolean activarGamepad() {
        try {
            // On IOException, joy keeps its previous value and false is returned. When hayJoy() is
            // false the new instance is still kept, and escuchaGamepad checks only for null, so a
            // later activaBotones(true) registers this panel on it.
            joy = Joystick.createInstance();
            if (joy.hayJoy()){
                joy.setPollInterval(interval);
                // hayListenerJoy and escucharJoy are set together so that escuchaGamepad does not
                // register the panel a second time.
                joy.addJoystickListener(this);
                hayListenerJoy = true;
                escucharJoy = true;
            }
            return joy.hayJoy();
        }catch(IOException ex){
            
        }
        return false;
    }

    @Override
    public void setNextFocusableComponent(Component aComponent) {
        super.setNextFocusableComponent(aComponent);
        avance.setNextFocusableComponent(aComponent);
    }
    
    /**
     * Crea todos los componentes del panel.
     */
    private void initComponents() {

        botonXMenos = new javax.swing.JButton();
        botonYMas = new javax.swing.JButton();
        botonXMas = new javax.swing.JButton();
        botonYMenos = new javax.swing.JButton();
        botonZMenos = new javax.swing.JButton();
        botonZMas = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        avance = new javax.swing.JComboBox<>();
        jLabel5 = new javax.swing.JLabel();
        feedRate = new javax.swing.JSlider();
        feedRateTexto = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        velocidadGiro = new javax.swing.JSlider();
        velocidadGiroTexto = new javax.swing.JLabel();

        setFocusable(false);
        // With a null layout every child is placed by setBounds, so the maximum, minimum and
        // preferred sizes set below do not affect placement.
        setLayout(null);

        botonXMenos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaIzquierdaP.png"))); // NOI18N
        ResourceBundle bundle = ResourceBundle.getBundle("lang/Lang");
        botonXMenos.setToolTipText(bundle.getString("DISMINUIR_EJE_X"));
        botonXMenos.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaIzquierdaOffP.png"))); // NOI18N
        botonXMenos.setFocusable(false);
        botonXMenos.setMaximumSize(new java.awt.Dimension(40, 40));
        botonXMenos.setMinimumSize(new java.awt.Dimension(30, 30));
        botonXMenos.setPreferredSize(new java.awt.Dimension(40, 40));
        botonXMenos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonXMenosActionPerformed(evt);
            }
        });
        add(botonXMenos);
        botonXMenos.setBounds(10, 60, 50, 50);

        botonYMas.setFont(new java.awt.Font("Tahoma", 1, 14));
        botonYMas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArribaP.png"))); // NOI18N
        botonYMas.setToolTipText(bundle.getString("AUMENTAR_EJE_Y"));
        botonYMas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArribaOffP.png"))); // NOI18N
        botonYMas.setFocusable(false);
        botonYMas.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        botonYMas.setMaximumSize(new java.awt.Dimension(40, 40));
        botonYMas.setMinimumSize(new java.awt.Dimension(30, 30));
        botonYMas.setPreferredSize(new java.awt.Dimension(40, 40));
        botonYMas.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        botonYMas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonYMasActionPerformed(evt);
            }
        });
        add(botonYMas);
        botonYMas.setBounds(60, 10, 50, 50);

        botonXMas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaDerechaP.png"))); // NOI18N
        botonXMas.setToolTipText(bundle.getString("AUMENTAR_EJE_X"));
        botonXMas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaDerechaOffP.png"))); // NOI18N
        botonXMas.setFocusable(false);
        botonXMas.setMaximumSize(new java.awt.Dimension(40, 40));
        botonXMas.setMinimumSize(new java.awt.Dimension(30, 30));
        botonXMas.setPreferredSize(new java.awt.Dimension(40, 40));
        botonXMas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonXMasActionPerformed(evt);
            }
        });
        add(botonXMas);
        botonXMas.setBounds(110, 60, 50, 50);

        botonYMenos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajoP.png"))); // NOI18N
        botonYMenos.setToolTipText(bundle.getString("DISMINUIR_EJE_Y"));
        botonYMenos.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2OffP.png"))); // NOI18N
        botonYMenos.setFocusable(false);
        botonYMenos.setMaximumSize(new java.awt.Dimension(40, 40));
        botonYMenos.setMinimumSize(new java.awt.Dimension(30, 30));
        botonYMenos.setPreferredSize(new java.awt.Dimension(40, 40));
        botonYMenos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonYMenosActionPerformed(evt);
            }
        });
        add(botonYMenos);
        botonYMenos.setBounds(60, 110, 50, 50);

        botonZMenos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2P.png"))); // NOI18N
        botonZMenos.setToolTipText(bundle.getString("DISMINUIR_EJE_Z"));
        botonZMenos.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2OffP.png"))); // NOI18N
        botonZMenos.setFocusable(false);
        botonZMenos.setMaximumSize(new java.awt.Dimension(84, 84));
        botonZMenos.setMinimumSize(new java.awt.Dimension(30, 30));
        botonZMenos.setPreferredSize(new java.awt.Dimension(40, 40));
        botonZMenos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonZMenosActionPerformed(evt);
            }
        });
        add(botonZMenos);
        botonZMenos.setBounds(190, 100, 50, 50);

        botonZMas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArriba2P.png"))); // NOI18N
        botonZMas.setToolTipText(bundle.getString("AUMENTAR_EJE_Z"));
        botonZMas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArribaOffP.png"))); // NOI18N
        botonZMas.setFocusable(false);
        botonZMas.setMaximumSize(new java.awt.Dimension(40, 40));
        botonZMas.setMinimumSize(new java.awt.Dimension(30, 30));
        botonZMas.setPreferredSize(new java.awt.Dimension(40, 40));
        botonZMas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonZMasActionPerformed(evt);
            }
        });
        add(botonZMas);
        botonZMas.setBounds(190, 10, 50, 50);

        jLabel6.setFont(new java.awt.Font("Verdana", 0, 14));
        jLabel6.setText(bundle.getString("TAMAÑO_PASO"));
        jLabel6.setFocusable(false);
        add(jLabel6);
        jLabel6.setBounds(10, 170, 110, 18);

        avance.setEditable(true);
        avance.setFont(new java.awt.Font("Verdana", 0, 14));
        avance.setModel(new DefaultComboBoxModel<>(new String[]{"0.1", "0.5", "1", "2", "5", "10", "50", "100", "150"}));
        // Index 2 selects "1" as the initial step.
        avance.setSelectedIndex(2);
        avance.setToolTipText(bundle.getString("VALOR_INCREMENTO_EJES"));
        add(avance);
        avance.setBounds(120, 170, 60, 24);

        jLabel5.setFont(new java.awt.Font("Verdana", 0, 14));
        jLabel5.setText(bundle.getString("VELOCIDAD"));
        jLabel5.setFocusable(false);
        add(jLabel5);
        jLabel5.setBounds(10, 200, 90, 18);

        feedRate.setFont(new java.awt.Font("Verdana", 0, 11));
        feedRate.setToolTipText(bundle.getString("VELOCIDAD_MAQUINA"));
        feedRate.setFocusable(false);
        feedRate.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                feedRateMouseReleased(evt);
            }
        });
        feedRate.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                feedRateStateChanged(evt);
            }
        });
        add(feedRate);
        feedRate.setBounds(90, 200, 110, 23);

        feedRateTexto.setFont(new java.awt.Font("Verdana", 0, 12));
        feedRateTexto.setText("null");
        feedRateTexto.setFocusable(false);
        add(feedRateTexto);
        feedRateTexto.setBounds(200, 200, 40, 16);

        jLabel7.setFont(new java.awt.Font("Verdana", 0, 14));
        jLabel7.setText(bundle.getString("VELOCIDAD_GIRO"));
        jLabel7.setFocusable(false);
        add(jLabel7);
        jLabel7.setBounds(10, 230, 90, 18);

        velocidadGiro.setFont(new java.awt.Font("Verdana", 0, 11));
        velocidadGiro.setToolTipText(bundle.getString("VELOCIDAD_GIRO_MAQUINA"));
        velocidadGiro.setFocusable(false);
        velocidadGiro.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                velocidadGiroMouseReleased(evt);
            }
        });
        velocidadGiro.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                velocidadGiroStateChanged(evt);
            }
        });
        add(velocidadGiro);
        velocidadGiro.setBounds(90, 230, 110, 23);

        velocidadGiroTexto.setFont(new java.awt.Font("Verdana", 0, 12));
        velocidadGiroTexto.setText("null");
        velocidadGiroTexto.setFocusable(false);
        add(velocidadGiroTexto);
        velocidadGiroTexto.setBounds(200, 230, 40, 16);
    }
    
    /** Evento para mover el eje X disminuyendo */
    private void botonXMenosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_botonXMenosActionPerformed
        // listeners is created only by addControlManualListener, and the constructor disables
        // these buttons, so a listener must be registered before activaBotones(true).
        listeners.fireBotonXMenos(avanceEscrito());
    }//GEN-LAST:event_botonXMenosActionPerformed
    
    /** Evento para mover el eje Y aumentando */
    private void botonYMasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_botonYMasActionPerformed
        listeners.fireBotonYMas(avanceEscrito());
    }//GEN-LAST:event_botonYMasActionPerformed
    
    /** Evento para mover el eje X aumentando */
    private void botonXMasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_botonXMasActionPerformed
        listeners.fireBotonXMas(avanceEscrito());
    }//GEN-LAST:event_botonXMasActionPerformed
    
    /** Evento para mover el eje Y disminuyendo */
    private void botonYMenosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_botonYMenosActionPerformed
        listeners.fireBotonYMenos(avanceEscrito());
    }//GEN-LAST:event_botonYMenosActionPerformed
    
    /** Evento para mover el eje Z disminuyendo */
    private void botonZMenosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_botonZMenosActionPerformed
        listeners.fireBotonZMenos(avanceEscrito());
    }//GEN-LAST:event_botonZMenosActionPerformed
    
    /** Evento para mover el eje Z aumentando */
    private void botonZMasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_botonZMasActionPerformed
        listeners.fireBotonZMas(avanceEscrito());
    }//GEN-LAST:event_botonZMasActionPerformed
    
    /** Evento al cambiar el valor de la velocidad de avance */
    private void feedRateStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_feedRateStateChanged
        // Runs for every intermediate value while dragging. Only the label changes here; the
        // listeners are told on mouse release.
        feedRateTexto.setText(String.valueOf(feedRate.getValue()));
    }//GEN-LAST:event_feedRateStateChanged
    
    private void velocidadGiroStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_velocidadGiroStateChanged
        velocidadGiroTexto.setText(String.valueOf(velocidadGiro.getValue()));
    }//GEN-LAST:event_velocidadGiroStateChanged
    
    /** Evento al dejar de pulsar en el slider de velocidad */
    private void feedRateMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_feedRateMouseReleased
        // The event carries the new value and the value stored at the last release or at the last
        // setFeedRate(int) call. For example, setFeedRate(100) followed by a drag to 150 and a
        // release fires (150, 100) and stores 150. Changes made by aumentaFeedRate or
        // disminuyeFeedRate fire nothing and do not move feedRateAnterior.
        listeners.fireNuevaVelocidad(feedRate.getValue(),feedRateAnterior);
        feedRateAnterior = feedRate.getValue();
    }//GEN-LAST:event_feedRateMouseReleased
    
    /** Evento al dejar de pulsar en el slider de velocidad de giro */
    private void velocidadGiroMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_velocidadGiroMouseReleased
        // Works like the feed rate: it reports (new, previous) and then stores the new value as
        // previous. setVelocidadGiro(int) updates the previous value without firing.
        listeners.fireNuevaVelocidadGiro(velocidadGiro.getValue(),velocidadGiroAnterior);
        velocidadGiroAnterior = velocidadGiro.getValue();
    }//GEN-LAST:event_velocidadGiroMouseReleased
    
    /** 
     * Registra un objeto que implemente la interfaz ControlManualListener como un oyente de eventos de cambio de posición
     * @param controlManualListener el objeto que implementa la interfaz ControlManualListener
     */
    @Override
    public void addControlManualListener(ControlManualListener controlManualListener) {
        // Created on the first registration. Until then the event handlers have no collection to
        // fire on.
        if (listeners == null) {
            listeners = new ControlManualListenerCollection();
        }
        listeners.add(controlManualListener);
    }
    
    /** 
     * Quita un objeto que implemente la interfaz ControlManualListener de la lista de oyentes de eventos
     * @param listener el objeto que implementa la interfaz ControlManualListener
     */
   @Override
   public void removeControlManualListener(ControlManualListener listener) {
        // Removing a listener before any registration does nothing.
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
   
    /**
     * The step of the move buttons, read from the editor of avance: the buttons take no focus, so
     * text typed without Enter is never committed as the selected item. A decimal comma is read as
     * a point ("0,5" is 0.5), and anything else Float.parseFloat cannot read throws
     * NumberFormatException.
     */
    private float avanceEscrito() {
        return Float.parseFloat(((String) avance.getEditor().getItem()).replace(',', '.'));
    }

    /** 
     * Devuelve el avance en mm
     * @return float con el avance en mm que hay seleccionado
     */
    public float getAvance(){
        // Parses the step the same way as the move buttons: "0.5" and "0,5" give 0.5f, and a
        // typed non-numeric value throws NumberFormatException.
        return Float.parseFloat(((String) avance.getSelectedItem()).replace(',', '.'));
    }
    
    /**
     * Activa o desactiva los botones del panel.
     * @param accion true para activar los botones, false para desactivarlos
     */
    public void activaBotones(boolean accion ){
        // Changes the enabled state only. Visibility set by setEjeXY, setEjeZ,
        // setFeedRate(boolean) and setAvance is left untouched. The gamepad listener is added or
        // removed along with the buttons.
        botonXMas.setEnabled(accion);
        botonXMenos.setEnabled(accion);
        botonYMas.setEnabled(accion);
        botonYMenos.setEnabled(accion);
        botonZMas.setEnabled(accion);
        botonZMenos.setEnabled(accion);
        avance.setEnabled(accion);
        feedRate.setEnabled(accion);
        velocidadGiro.setEnabled(accion);
        escuchaGamepad(accion);
    }

    /**
     * Activa o desactiva los cambios de velocidad del panel.
     * @param accion true para activar los controles, false para desactivarlos
     */
    public void activaCambioVelocidad(boolean accion) {
        // Unlike activaBotones, this leaves the move buttons, the step and the gamepad as they
        // are.
        feedRate.setEnabled(accion);
        velocidadGiro.setEnabled(accion);
    }

    /**
     * Activa o desactiva los eventos del gamepad.
     * @param accion true para activar el gamepad, false para desactivarlo
     */
    public void escuchaGamepad(boolean accion){
        if (joy !=null){
            if (accion){
                // hayListenerJoy prevents a second registration. Registering again also rearms
                // escucharJoy, so the next stick movement fires again.
                if (!hayListenerJoy){
                    joy.addJoystickListener(this);
                    hayListenerJoy = true;
                    escucharJoy = true;
                }
            }else{
                // Only the listener is removed, and escucharJoy keeps its value.
                if (hayListenerJoy){
                    hayListenerJoy = false;
                    joy.removeJoystickListener(this);
                }
            }
        }
    }
    
    /**
     * Activa o desactiva la opcion de usar iconos grandes en los botones.
     * @param accion true para iconos grandes, false para iconos pequeños 
     */
    public void setIconosGrandes(boolean accion){
    	
    	// The flag is stored before the layout is rebuilt, and isIconosGrandes returns it.
    	iconosGrandes = accion;
    	
    	if (accion){
    		ponIconosGrandes();
    	}else{
    		ponIconosPequeños();
    	}
    }
    
    /**
     * Pone los iconos grandes en los botones de este panel
     */
    
    public void ponIconosGrandes(){
    	ResourceBundle bundle = ResourceBundle.getBundle("lang/Lang");
        botonXMenos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaIzquierda.png"))); // NOI18N
        botonXMenos.setToolTipText(bundle.getString("DISMINUIR_EJE_X"));
        botonXMenos.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaIzquierdaOff.png"))); // NOI18N
        botonXMenos.setMaximumSize(new java.awt.Dimension(40, 40));
        botonXMenos.setMinimumSize(new java.awt.Dimension(30, 30));
        botonXMenos.setPreferredSize(new java.awt.Dimension(40, 40));
        // The large layout uses 84x84 bounds. The size hints are the same as for small icons and
        // are overridden by setBounds.
        botonXMenos.setBounds(100, 100, 84, 84);

        botonYMas.setFont(new java.awt.Font("Tahoma", 1, 14));
        botonYMas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArriba.png"))); // NOI18N
        botonYMas.setToolTipText(bundle.getString("AUMENTAR_EJE_Y"));
        botonYMas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArribaOff.png"))); // NOI18N
        botonYMas.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        botonYMas.setMaximumSize(new java.awt.Dimension(40, 40));
        botonYMas.setMinimumSize(new java.awt.Dimension(30, 30));
        botonYMas.setPreferredSize(new java.awt.Dimension(40, 40));
        botonYMas.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        botonYMas.setBounds(190, 10, 84, 84);

        botonXMas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaDerecha.png"))); // NOI18N
        botonXMas.setToolTipText(bundle.getString("AUMENTAR_EJE_X"));
        botonXMas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaDerechaOff.png"))); // NOI18N
        botonXMas.setMaximumSize(new java.awt.Dimension(40, 40));
        botonXMas.setMinimumSize(new java.awt.Dimension(30, 30));
        botonXMas.setPreferredSize(new java.awt.Dimension(40, 40));
        botonXMas.setBounds(280, 100, 84, 84);

        botonYMenos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo.png"))); // NOI18N
        botonYMenos.setToolTipText(bundle.getString("DISMINUIR_EJE_Y"));
        botonYMenos.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2Off.png"))); // NOI18N
        botonYMenos.setMaximumSize(new java.awt.Dimension(40, 40));
        botonYMenos.setMinimumSize(new java.awt.Dimension(30, 30));
        botonYMenos.setPreferredSize(new java.awt.Dimension(40, 40));
        botonYMenos.setBounds(190, 190, 84, 84);

        botonZMenos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2.png"))); // NOI18N
        botonZMenos.setToolTipText(bundle.getString("DISMINUIR_EJE_Z"));
        botonZMenos.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2Off.png"))); // NOI18N
        botonZMenos.setMaximumSize(new java.awt.Dimension(84, 84));
        botonZMenos.setMinimumSize(new java.awt.Dimension(30, 30));
        botonZMenos.setPreferredSize(new java.awt.Dimension(40, 40));
        botonZMenos.setBounds(410, 200, 84, 84);

        botonZMas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArriba2.png"))); // NOI18N
        botonZMas.setToolTipText(bundle.getString("AUMENTAR_EJE_Z"));
        botonZMas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArribaOff.png"))); // NOI18N
        botonZMas.setMaximumSize(new java.awt.Dimension(40, 40));
        botonZMas.setMinimumSize(new java.awt.Dimension(30, 30));
        botonZMas.setPreferredSize(new java.awt.Dimension(40, 40));
        botonZMas.setBounds(410, 10, 84, 84);
        jLabel6.setText(bundle.getString("TAMAÑO_PASO"));
        // jLabel6 is already a child, so adding it again moves it to the end of the child order.
        add(jLabel6);
        jLabel6.setBounds(10, 305, 107, 22);

        avance.setEditable(true);
        // Replacing the model discards any typed step, and index 2 then selects "1".
        avance.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "0.1", "0.5", "1", "2", "5", "10", "50","100","150" }));
        avance.setSelectedIndex(2);
        avance.setToolTipText(bundle.getString("VALOR_INCREMENTO_EJES"));
        avance.setBounds(130, 305, 70, 28);

        jLabel5.setText(bundle.getString("VELOCIDAD"));
        jLabel5.setBounds(210, 305, 75, 22);

        feedRate.setToolTipText(bundle.getString("VELOCIDAD_MAQUINA"));
        feedRate.setBounds(290, 305, 210, 23);

        feedRateTexto.setBounds(380, 290, 40, 17);

        jLabel7.setText(bundle.getString("VELOCIDAD_GIRO"));
        jLabel7.setBounds(210, 340, 90, 18);

        // The label depends on tipoMaquina: Laser shows POTENCIA, Fresadora shows GIRO, and any
        // other value keeps VELOCIDAD_GIRO.
        if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Laser")) {
            jLabel7.setText(ResourceBundle.getBundle("lang/Lang").getString("POTENCIA"));
        }
        if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Fresadora")) {
            jLabel7.setText(ResourceBundle.getBundle("lang/Lang").getString("GIRO"));
        }

        velocidadGiro.setToolTipText(bundle.getString("VELOCIDAD_GIRO_MAQUINA"));
        velocidadGiro.setBounds(290, 340, 210, 23);

        velocidadGiroTexto.setBounds(380, 325, 40, 16);
    }
    
    
    /**
     * Pone los iconos pequeños en los botones de este panel
     */
    
    public void ponIconosPequeños(){
    	ResourceBundle bundle = ResourceBundle.getBundle("lang/Lang");
        botonXMenos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaIzquierdaP.png"))); // NOI18N
        botonXMenos.setToolTipText(bundle.getString("DISMINUIR_EJE_X"));
        botonXMenos.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaIzquierdaOffP.png"))); // NOI18N
        botonXMenos.setMaximumSize(new java.awt.Dimension(40, 40));
        botonXMenos.setMinimumSize(new java.awt.Dimension(30, 30));
        botonXMenos.setPreferredSize(new java.awt.Dimension(40, 40));
        botonXMenos.setBounds(10, 60, 50, 50);

        botonYMas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArribaP.png"))); // NOI18N
        botonYMas.setToolTipText(bundle.getString("AUMENTAR_EJE_Y"));
        botonYMas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArribaOffP.png"))); // NOI18N
        botonYMas.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        botonYMas.setMaximumSize(new java.awt.Dimension(40, 40));
        botonYMas.setMinimumSize(new java.awt.Dimension(30, 30));
        botonYMas.setPreferredSize(new java.awt.Dimension(40, 40));
        botonYMas.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        botonYMas.setBounds(60, 10, 50, 50);

        botonXMas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaDerechaP.png"))); // NOI18N
        botonXMas.setToolTipText(bundle.getString("AUMENTAR_EJE_X"));
        botonXMas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaDerechaOffP.png"))); // NOI18N
        botonXMas.setMaximumSize(new java.awt.Dimension(40, 40));
        botonXMas.setMinimumSize(new java.awt.Dimension(30, 30));
        botonXMas.setPreferredSize(new java.awt.Dimension(40, 40));
        botonXMas.setBounds(110, 60, 50, 50);

        botonYMenos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajoP.png"))); // NOI18N
        botonYMenos.setToolTipText(bundle.getString("DISMINUIR_EJE_Y"));
        botonYMenos.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2OffP.png"))); // NOI18N
        botonYMenos.setMaximumSize(new java.awt.Dimension(40, 40));
        botonYMenos.setMinimumSize(new java.awt.Dimension(30, 30));
        botonYMenos.setPreferredSize(new java.awt.Dimension(40, 40));
        botonYMenos.setBounds(60, 110, 50, 50);

        botonZMenos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2P.png"))); // NOI18N
        botonZMenos.setToolTipText(bundle.getString("DISMINUIR_EJE_Z"));
        botonZMenos.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2OffP.png"))); // NOI18N
        botonZMenos.setMaximumSize(new java.awt.Dimension(84, 84));
        botonZMenos.setMinimumSize(new java.awt.Dimension(30, 30));
        botonZMenos.setPreferredSize(new java.awt.Dimension(40, 40));
        botonZMenos.setBounds(190, 100, 50, 50);

        botonZMas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArriba2P.png"))); // NOI18N
        botonZMas.setToolTipText(bundle.getString("AUMENTAR_EJE_Z"));
        botonZMas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/flechaArribaOffP.png"))); // NOI18N
        botonZMas.setMaximumSize(new java.awt.Dimension(40, 40));
        botonZMas.setMinimumSize(new java.awt.Dimension(30, 30));
        botonZMas.setPreferredSize(new java.awt.Dimension(40, 40));
        botonZMas.setBounds(190, 10, 50, 50);
        jLabel6.setText(bundle.getString("TAMAÑO_PASO"));
        jLabel6.setBounds(80, 180, 83, 17);

        // The model is replaced without a setSelectedIndex call, so DefaultComboBoxModel selects
        // its first entry. Switching to small icons resets the step to "0.1", while
        // ponIconosGrandes resets it to "1". A typed step is lost in both cases.
        avance.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "0.1", "0.5", "1", "2", "5", "10",  "50","100","150" }));
        avance.setToolTipText(bundle.getString("VALOR_INCREMENTO_EJES"));
        avance.setBounds(180, 180, 60, 20);

        jLabel5.setText(bundle.getString("VELOCIDAD"));
        jLabel5.setBounds(10, 200, 57, 17);

        feedRate.setToolTipText(bundle.getString("VELOCIDAD_MAQUINA"));
        feedRate.setBounds(80, 200, 110, 23);

        feedRateTexto.setBounds(200, 200, 36, 15);

        jLabel7.setText(bundle.getString("VELOCIDAD_GIRO"));
        jLabel7.setBounds(10, 230, 90, 18);

        if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Laser")) {
            jLabel7.setText(ResourceBundle.getBundle("lang/Lang").getString("POTENCIA"));
        }
        if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Fresadora")) {
            jLabel7.setText(ResourceBundle.getBundle("lang/Lang").getString("GIRO"));
        }

        velocidadGiro.setToolTipText(bundle.getString("VELOCIDAD_GIRO_MAQUINA"));
        velocidadGiro.setBounds(90, 230, 110, 23);

        velocidadGiroTexto.setBounds(200, 230, 40, 16);
    }
    
    public boolean isIconosGrandes(){
    	return iconosGrandes;
    }

    /** 
     * Activa o desactiva los controles del eje Z.
     * @param activar true para activar el control, false para desactivarlo.
     */
    public void setEjeZ(boolean activar){
        // Visibility and enabled state change together here, but activaBotones changes only the
        // enabled state, so hidden buttons can be enabled again while staying hidden.
        botonZMas.setVisible(activar);
        botonZMas.setEnabled(activar);
        botonZMenos.setVisible(activar);
        botonZMenos.setEnabled(activar);
    }
    
    /** 
     * Comprueba si los controles del eje Z estan activados.
     * @return  true si los controles están activados, false sino.
     */
    public boolean isEjeZ(){
        // Reports the visibility flag of botonZMas alone, not whether it is on screen.
        // joystickAxisChanged uses it to decide whether the Z axis counts.
        return botonZMas.isVisible();
    }
    
    /** 
     * Activa o desactiva el control de los ejes X e Y.
     * @param activar  true para activar los controles, false para desactivarlos.
     */
    public void setEjeXY(boolean activar){
        botonXMas.setVisible(activar);
        botonXMas.setEnabled(activar);
        botonXMenos.setVisible(activar);
        botonXMenos.setEnabled(activar);
        botonYMas.setVisible(activar);
        botonYMas.setEnabled(activar);
        botonYMenos.setVisible(activar);
        botonYMenos.setEnabled(activar);
    }
    
    /** 
     * Comprueba si los controles del eje X e Y están activados.
     * @return  true si los controles están activados false sino.
     */
    public boolean isEjeXY(){
        // Only botonXMas is checked; it stands for all four X/Y buttons, which setEjeXY changes
        // together.
        return botonXMas.isVisible();
    }
    
    /** 
     * Activa o desactiva el control de la velocidad.
     * @param activar  true para activar los controles, false para desactivarlos.
     */
    public void setFeedRate(boolean activar){
        jLabel5.setVisible(activar);
        feedRate.setVisible(activar);
        feedRateTexto.setVisible(activar);
    }

    /** 
     * Valor de la velocidad.
     * @param velocidad  valor para la velocidad.
     */
    public void setFeedRate(int velocidad){
        // Stored before setValue. JSlider clamps the value into [minimum, maximum], but
        // feedRateAnterior keeps the argument as given. With a maximum of 1000, setFeedRate(1500)
        // shows 1000 and stores 1500 as the previous value.
        feedRateAnterior = velocidad;
        feedRate.setValue(velocidad);
        // Also written here so the label is correct when setValue leaves the value unchanged and
        // no change event fires. That is the only way this label replaces its initial text without
        // the value moving.
        feedRateTexto.setText(String.valueOf(feedRate.getValue()));
    }
    
    /** 
     * Activa o desactiva el control de la velocidad de giro.
     * @param activar  true para activar los controles, false para desactivarlos.
     */
    public void setVelocidadGiro(boolean activar){
        jLabel7.setVisible(activar);
        velocidadGiro.setVisible(activar);
        velocidadGiroTexto.setVisible(activar);
    }
        
    /** 
     * Valor de la velocidad de giro.
     * @param velocidad  valor para la velocidad de giro.
     */
    public void setVelocidadGiro(int velocidad){
        // Follows the same rule: the argument is stored unclamped while the slider clamps it into
        // its range.
        velocidadGiroAnterior = velocidad;
        velocidadGiro.setValue(velocidad);
        velocidadGiroTexto.setText(String.valueOf(velocidadGiro.getValue()));
    }
    
    /** 
     * Establece la velocidad máxima del slider.
     * @param max  valor en mm/min.
     */
    public void setFeedRateMaximum(int max){
        feedRate.setMaximum(max);
    }

    /** 
     * Establece la velocidad de giro máxima del slider.
     * @param max  valor máximo.
     */
    public void setVelocidadGiroMaxima(int max){
        velocidadGiro.setMaximum(max);
    }

    /** 
     * Establece la velocidad de giro máxima y mínima del slider.
     * @param min  valor mínimo.
     * @param max  valor máximo.
     */
    public void setRangoVelocidadGiro(int min,int max){
        // JSlider keeps the value inside the new range after each call, and the label follows
        // through the change listener. velocidadGiroAnterior does not change.
        velocidadGiro.setMaximum(max);
        velocidadGiro.setMinimum(min);
    }

    /** 
     * Establece la velocidad máxima y mínimo del slider.
     * @param min  valor en mm/min.
     * @param max  valor en mm/min.
     */
    public void setRangoFeedRate(int min,int max){
        // The maximum is set first. JSlider keeps minimum ≤ value ≤ maximum after each call, so
        // the current value is pulled into the new range. The label follows through the change
        // listener; feedRateAnterior does not change.
        feedRate.setMaximum(max);
        feedRate.setMinimum(min);
    }

    public int getVelocidadGiro(){
        return velocidadGiro.getValue();
    }

    public int getFeedRate(){
        return feedRate.getValue();
    }
    
    /** 
     * Comprueba si los controles de la velocidad están activados.
     * @return  true si los controles están activados false sino.
     */
    public boolean isFeedRate(){
        // jLabel5 stands for the whole feed-rate group, which setFeedRate(boolean) shows or hides
        // together.
        return jLabel5.isVisible();
    }
    
    /** 
     * Activa o desactiva el control del avance.
     * @param activar  true para activar los controles, false para desactivarlos.
     */
    public void setAvance(boolean activar){
        jLabel6.setVisible(activar);
        avance.setVisible(activar);
    }
    
    /** 
     * Comprueba si los controles del avance están activados.
     * @return  true si los controles están activados false sino.
     */
    public boolean isAvance(){
        // jLabel6 stands for the step group, which setAvance shows or hides together.
        return jLabel6.isVisible();
    }
    
	/**
	 * Gamepad buttons are ignored; only axis movement produces events.
	 */
	@Override
	public void joystickButtonChanged(Joystick jstck) {
	}

	/**
	 * Turns stick movement into a single gamepad event that carries only the axes whose buttons
	 * are visible.
	 */
	@Override
	public void joystickAxisChanged(Joystick jstck) {
        boolean hay=false;
        // Read from the configuration on every axis change, even when escucharJoy is false, and
        // passed unchanged with the event.
        int maxVelocidad = Configuracion.getInstance().getPropertyInteger("maxFeedRate");
        float x=0;
        float y=0;
        float z=0;

        if (escucharJoy){
            // Axes are read only while their buttons are visible, so hiding X/Y with
            // setEjeXY(false) also silences the X and Y of the stick.
            if (isEjeXY()){
                // Each axis has a dead zone of 0.2: a reading whose magnitude is 0.2 or less
                // leaves that axis at 0. For example, X=0.15 and Y=-0.6 give x=0, y=-0.6 and fire
                // an event, while X=0.1 and Y=0.2 fire nothing.
                if (jstck.getX()>0.2F){
                    x=jstck.getX();
                    hay = true;
                }
                if (jstck.getX()<-0.2F){
                    x=jstck.getX();
                    hay = true;
                }
                if (jstck.getY()>0.2F){
                    y=jstck.getY();
                    hay = true;
                }
                if (jstck.getY()<-0.2F){
                    y=jstck.getY();
                    hay = true;
                }
            }
            if (isEjeZ()){
                if (jstck.getZ()>0.2F){
                    z=jstck.getZ();
                    hay = true;
                }
                if (jstck.getZ()<-0.2){
                    z=jstck.getZ();
                    hay = true;
                }
            }
            if (hay){
                // Clearing escucharJoy lets only one gamepad event through. Later axis changes are
                // ignored until escucharJoy is set true again, which this class does only in
                // activarGamepad and in escuchaGamepad(true) when no listener is registered.
                // escuchaGamepad(false) removes the listener but leaves this flag as it is.
                escucharJoy = false;
                listeners.fireGamepad(x,y,z,maxVelocidad);
            }
        }
    }

    public void aumentaAvance(){
        // An index of -1 means the user typed a value that is not in the list. Because -1 is below
        // the last index, this then selects the first entry, "0.1".
        if (avance.getSelectedIndex()<(avance.getItemCount()-1)){
            avance.setSelectedIndex(avance.getSelectedIndex()+1);
        }
    }

    public void retrocedeAvance(){
        // Stops at index 0. A typed value (index -1) is left as it is.
        if (avance.getSelectedIndex()>0){
            avance.setSelectedIndex(avance.getSelectedIndex()-1);
        }
    }

    public void aumentaFeedRate(){
        // Stops at the maximum. The label follows through the change listener, but no event fires
        // and feedRateAnterior is not updated.
        if (feedRate.getValue()<feedRate.getMaximum()){
            feedRate.setValue(feedRate.getValue()+1);
        }
    }

    public void disminuyeFeedRate(){
        // The check is against 0, not against the slider minimum. When the minimum is above 0,
        // JSlider clamps the value, so nothing changes at the minimum.
        if (feedRate.getValue()>0){
            feedRate.setValue(feedRate.getValue()-1);
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox avance;
    private javax.swing.JButton botonXMas;
    private javax.swing.JButton botonXMenos;
    private javax.swing.JButton botonYMas;
    private javax.swing.JButton botonYMenos;
    private javax.swing.JButton botonZMas;
    private javax.swing.JButton botonZMenos;
    private javax.swing.JSlider feedRate;
    private javax.swing.JLabel feedRateTexto;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JSlider velocidadGiro;
    private javax.swing.JLabel velocidadGiroTexto;
    // End of variables declaration//GEN-END:variables
}
