/*
 * Runs a Swing dialog where the operator sets the machine's X, Y and Z travel limits, chooses
 * which of five points is the XY origin, records four height values, derives the size of the base
 * from the limits plus measured margins, and stores a tool-change position reached by jogging.
 * Values are loaded from the Configuracion singleton when the window opens, edited across four
 * tabs, and written back when Accept succeeds. Choosing an origin converts the limits and the live
 * machine coordinates at once. While open, the dialog is a firmware listener so that recibeOk can
 * release the jog controls after each move. Cancel, also reached by closing the window, restores
 * the original origin and moves the machine back to where it stood.
 */
package cnc.pantallas;

import cnc.Configuracion;
import cnc.Coordenada;
import cnc.ElementoGcode;
import cnc.Excepciones.SuperaLimiteException;
import cnc.Maquina;
import cnc.MaquinaFresadora;
import cnc.MaquinaLaser;
import cnc.Posicion;
import cnc.controles.PanelCoordenadas;
import cnc.eventos.ControlManualListener;
import cnc.eventos.RespuestaFirmwareListener;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Jogs come from the keyboard handlers, the on-screen manual control panel and the gamepad. Each
 * one leaves moverEjes set until recibeOk or a SuperaLimiteException clears it.
 */
public class PantallaConfiguracionLimitesAlturas extends javax.swing.JDialog implements RespuestaFirmwareListener {

    /**
     * Starts true and turns false only when aceptarActionPerformed saves everything;
     * cancelarActionPerformed sets it back to true.
     */
    private boolean cancel;
    /**
     * The machine whose position, connection state and tool are read here, and whose listener list
     * this dialog joins from opening until the window is disposed.
     */
    private Maquina maquina;
    /**
     * The caller's coordinate panel. It is kept in step with panelCoordenadasLocal during every
     * jog and after every origin change.
     */
    private PanelCoordenadas panelCoordenadas;
    /**
     * Shared log area. Each sent command, each "ok" that ends a jog and the origin-change notice
     * are appended to it.
     */
    private JTextArea respuesta;
    /**
     * The Posicion obtained from the machine in the constructor. The origin handlers, cancelar,
     * asignar and both coordinate panels all work on this same instance.
     */
    private Posicion posicion;
    /**
     * Number, 1 to 5, of the origin that posicion's current X and Y are measured from. It starts
     * as the stored posicionOrigen, and each origin handler sets it to its own number after
     * converting, so the next handler knows which frame to convert from.
     */
    private int origenAnterior;
    /**
     * Machine X, Y and Z captured in the constructor, before any jog or origin change.
     * cancelarActionPerformed writes them back and calls goPosicion.
     */
    private float xAnterior;
    private float yAnterior;
    private float zAnterior;
    /**
     * Set by any origin handler. aceptarActionPerformed then appends the origin-change notice to
     * respuesta.
     */
    private boolean cambioOrigen = false;
    /**
     * True from the moment a jog is sent until recibeOk arrives or the move is refused. While it
     * is set, the keyboard handlers ignore movement, step and feed keys, and asignar stays
     * disabled.
     */
    private boolean moverEjes = false;
    private boolean detectarCambiosLimites = false;
    /**
     * Snapshot of the X and Y limits used by aceptarActionPerformed. Accept saves only when the
     * four fields still equal these values; otherwise it refreshes the snapshot and sends the
     * operator to check the base margins.
     */
    private float limiteSupXAnt;
    private float limiteInfXAnt;
    private float limiteSupYAnt;
    private float limiteInfYAnt;
    /**
     * The Z snapshots are filled in formWindowOpened alongside the others but take no part in the
     * Accept comparison.
     */
    private float limiteSupZAnt;
    private float limiteInfZAnt;
    /**
     * Parent frame handed to the tool selection dialog and the G-code parameter dialog. The limit
     * and height configuration dialogs are given getParent() instead.
     */
    Frame padre;
    
    /**
     * Builds the form, routes window closing to Cancel, snapshots the machine position and hooks
     * up the manual control panel and gamepad.
     */
    public PantallaConfiguracionLimitesAlturas(java.awt.Frame parent, boolean modal, Maquina maquina, PanelCoordenadas panel, JTextArea res) {
        super(parent, modal);
        // Set before anything else, so a dialog left by any route other than a successful Accept
        // reports cancellation.
        this.cancel = true;
        padre=parent;
        initComponents();
        
        // The frame uses DO_NOTHING_ON_CLOSE, so the close box does nothing by itself. This
        // listener sends it through cancelar, so the origin and machine position are restored
        // exactly as with the Cancel button.
        this.addWindowListener(new WindowAdapter()
    {
        public void windowClosing(WindowEvent e)
        {
            cancelar.doClick();
        }
    });
        
        setLocationRelativeTo(parent);
        this.maquina=maquina;
        posicion=maquina.getPosicion();
        
         // In piece coordinates the origin radio buttons are disabled, so the operator cannot
         // start an origin conversion. formWindowOpened also disables the tool-change tab in this
         // case.
         if(maquina.getPosicion().isPosicionPieza())
        {
            Enumeration<AbstractButton> e=this.buttonGroup1.getElements();
            while(e.hasMoreElements())
            {
                AbstractButton boton=e.nextElement();
                boton.setEnabled(false);
            }
        }
        
        // The snapshot is taken in the coordinate frame of the current origin. cancelar restores
        // the stored origin before comparing against it, so both sides of the comparison are in
        // the same frame.
        xAnterior=posicion.getxMaquina();
        yAnterior=posicion.getyMaquina();
        zAnterior=posicion.getzMaquina();
        
        
        
        this.panelCoordenadas=panel;
        // The local panel is given the same posicion, so it shows the live machine coordinates as
        // jogs update them.
        this.panelCoordenadasLocal.setPosicion(posicion);
        this.respuesta=res;
        // Without a connection, the buttons that open the limit and height configuration dialogs
        // are disabled. The rest of the form stays editable.
        if(!this.maquina.isConectado())
        {
            this.configLimites.setEnabled(false);
            this.configAlturas.setEnabled(false);
        }
        // The frame the current coordinates are expressed in. The first origin click converts from
        // this frame.
        origenAnterior = Configuracion.getInstance().getPropertyInteger("posicionOrigen");
        // The upper panel shows the tool-change position: first the one held by posicion, then
        // whatever asignar copies in. aceptar saves whatever it shows.
        panelCoordenadasActual.setPosicion(posicion.getPosicionCambioFresa());
        
        // The gamepad is activated here. Its moves arrive through the gamepad callback below
        // rather than through mueveEjeX, mueveEjeY or mueveEjeZ.
        panelControlManual.activarGamepad();
        // Each "Más" button jogs by the given avance and each "Menos" button by its negation; for
        // example, botonXMenos(2.5) becomes mueveEjeX(-2.5). The two speed-change callbacks are
        // accepted but change nothing in this dialog.
        panelControlManual.addControlManualListener(new ControlManualListener() {

            @Override
            public void botonXMas(float avance) {
                mueveEjeX(avance);
            }

            @Override
            public void botonXMenos(float avance) {
                mueveEjeX(avance * -1);
            }

            

            @Override
            public void botonZMenos(float avance) {
                mueveEjeZ(avance * -1);
            }

            @Override
            public void botonZMas(float avance) {
                mueveEjeZ(avance);
            }

            @Override
            public void botonYMas(float avance) {
                mueveEjeY(avance);
            }

            @Override
            public void botonYMenos(float avance) {
                mueveEjeY(avance * -1);
            }

            @Override
            public void nuevaVelocidad(int velocidad, int velocidadAnterior) {
            
            }

            @Override
            public void nuevaVelocidadGiro(int velocidad, int velocidadAnterior) {
            
            }

            // The raw x, y and z are passed to mueveEjesGamePad, which adds the move to posicion.
            @Override
            public void gamepad(float x,float y, float z, int velocidad) {
                // The moving state is set and both panels are switched before the command is sent,
                // so recibeOk finds moverEjes already set. The feed comes from the gamepad's
                // velocidad, not from panelControlManual.getFeedRate(). This callback does not
                // itself check moverEjes.
                moverEjes = true;
                panelControlManual.activaBotones(false);
                asignar.setEnabled(false);
                panelCoordenadas.setPosicion(posicion);
                panelCoordenadas.movimiento(true);
                panelCoordenadasLocal.setPosicion(posicion);
                panelCoordenadasLocal.movimiento(true);
                try
                {
                    maquina.mueveEjesGamePad("G X Y Z F", velocidad,x,y,z);
                } catch (SuperaLimiteException ex) {
                    // nothing was sent, so no ok will end the move
                    trataErrorLimites(ex);
                    panelControlManual.activaBotones(true);
                    panelCoordenadas.movimiento(false);
                    panelCoordenadasLocal.movimiento(false);
                    moverEjes = false;
                    asignar.setEnabled(true);
                }
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel5 = new javax.swing.JPanel();
        limiteSuperiorEjeY = new javax.swing.JFormattedTextField();
        limiteInferiorEjeY = new javax.swing.JFormattedTextField();
        limiteSuperiorEjeX = new javax.swing.JFormattedTextField();
        limiteInferiorEjeX = new javax.swing.JFormattedTextField();
        limiteSuperiorEjeZ = new javax.swing.JFormattedTextField();
        limiteInferiorEjeZ = new javax.swing.JFormattedTextField();
        configLimites = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        p1 = new javax.swing.JRadioButton();
        p2 = new javax.swing.JRadioButton();
        p3 = new javax.swing.JRadioButton();
        p4 = new javax.swing.JRadioButton();
        p5 = new javax.swing.JRadioButton();
        jLabel13 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jButton5 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        altura00 = new javax.swing.JFormattedTextField();
        alturaX0 = new javax.swing.JFormattedTextField();
        alturaY = new javax.swing.JFormattedTextField();
        alturaX = new javax.swing.JFormattedTextField();
        configAlturas = new javax.swing.JButton();
        jLabel7 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        largoBase = new javax.swing.JFormattedTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        altoBase = new javax.swing.JFormattedTextField();
        anchoBase = new javax.swing.JFormattedTextField();
        jLabel4 = new javax.swing.JLabel();
        jPanel7 = new javax.swing.JPanel();
        jLabel10 = new javax.swing.JLabel();
        diferenciaDerecha = new javax.swing.JFormattedTextField();
        diferenciaIzquierda = new javax.swing.JFormattedTextField();
        diferenciaArriba = new javax.swing.JFormattedTextField();
        diferenciaAbajo = new javax.swing.JFormattedTextField();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        panelCoordenadasLocal = new cnc.controles.PanelCoordenadas();
        asignar = new javax.swing.JButton();
        panelCoordenadasActual = new cnc.controles.PanelCoordenadas();
        panelControlManual = new cnc.controles.PanelControlManual();
        aceptar = new javax.swing.JButton();
        cancelar = new javax.swing.JButton();

        // The close box is disabled here and handled by the windowClosing listener added in the
        // constructor, which clicks Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Every visible text and tooltip on the form comes from the lang/Lang resource bundle.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("LIMITES_ALTURAS")); // NOI18N
        setMaximumSize(new java.awt.Dimension(610, 450));
        setMinimumSize(new java.awt.Dimension(610, 450));
        setPreferredSize(new java.awt.Dimension(610, 450));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        // Null layouts are used throughout: every component is placed with setBounds inside the
        // fixed 610 by 450 window.
        getContentPane().setLayout(null);

        jTabbedPane1.setFocusable(false);
        jTabbedPane1.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        // Switching tabs enables the manual jog controls and keyboard focus only while the
        // tool-change tab is selected.
        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        jPanel5.setLayout(null);

        limiteSuperiorEjeY.setBackground(new java.awt.Color(0, 255, 0));
        limiteSuperiorEjeY.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00"))));
        limiteSuperiorEjeY.setToolTipText(bundle.getString("LIMITE_SUPERIOR_Y")); // NOI18N
        limiteSuperiorEjeY.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        limiteSuperiorEjeY.setMaximumSize(new java.awt.Dimension(70, 23));
        limiteSuperiorEjeY.setMinimumSize(new java.awt.Dimension(70, 23));
        limiteSuperiorEjeY.setPreferredSize(new java.awt.Dimension(70, 23));
        // This factory replaces the one set a few calls earlier, giving a two-decimal pattern with
        // decimal symbols built for Locale("us", "EN"). The text shown here is later read with
        // Float.parseFloat by the origin handlers and by configAlturasActionPerformed, so this
        // display format and that parsing have to agree.
        limiteSuperiorEjeY.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        // Each key release in an X or Y limit field recomputes largoBase and anchoBase through
        // calculaDimensionBase.
        limiteSuperiorEjeY.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                limiteSuperiorEjeYKeyReleased(evt);
            }
        });
        jPanel5.add(limiteSuperiorEjeY);
        limiteSuperiorEjeY.setBounds(140, 10, 80, 23);

        limiteInferiorEjeY.setBackground(new java.awt.Color(255, 255, 0));
        limiteInferiorEjeY.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00"))));
        limiteInferiorEjeY.setToolTipText(bundle.getString("LIMITE_INFERIOR_Y")); // NOI18N
        limiteInferiorEjeY.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        limiteInferiorEjeY.setMaximumSize(new java.awt.Dimension(70, 23));
        limiteInferiorEjeY.setMinimumSize(new java.awt.Dimension(70, 23));
        limiteInferiorEjeY.setPreferredSize(new java.awt.Dimension(70, 23));
        limiteInferiorEjeY.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        limiteInferiorEjeY.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                limiteInferiorEjeYKeyReleased(evt);
            }
        });
        jPanel5.add(limiteInferiorEjeY);
        limiteInferiorEjeY.setBounds(140, 270, 80, 23);

        limiteSuperiorEjeX.setBackground(new java.awt.Color(255, 0, 0));
        limiteSuperiorEjeX.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00"))));
        limiteSuperiorEjeX.setToolTipText(bundle.getString("LIMITE_SUPERIOR_X")); // NOI18N
        limiteSuperiorEjeX.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        limiteSuperiorEjeX.setMaximumSize(new java.awt.Dimension(70, 23));
        limiteSuperiorEjeX.setMinimumSize(new java.awt.Dimension(70, 23));
        limiteSuperiorEjeX.setPreferredSize(new java.awt.Dimension(70, 23));
        limiteSuperiorEjeX.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        limiteSuperiorEjeX.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                limiteSuperiorEjeXKeyReleased(evt);
            }
        });
        jPanel5.add(limiteSuperiorEjeX);
        limiteSuperiorEjeX.setBounds(270, 140, 80, 23);

        limiteInferiorEjeX.setBackground(new java.awt.Color(62, 125, 255));
        limiteInferiorEjeX.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00"))));
        limiteInferiorEjeX.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        limiteInferiorEjeX.setToolTipText(bundle.getString("LIMITE_INFERIOR_X")); // NOI18N
        limiteInferiorEjeX.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        limiteInferiorEjeX.setMaximumSize(new java.awt.Dimension(70, 23));
        limiteInferiorEjeX.setMinimumSize(new java.awt.Dimension(70, 23));
        limiteInferiorEjeX.setPreferredSize(new java.awt.Dimension(70, 23));
        limiteInferiorEjeX.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        limiteInferiorEjeX.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                limiteInferiorEjeXKeyReleased(evt);
            }
        });
        jPanel5.add(limiteInferiorEjeX);
        limiteInferiorEjeX.setBounds(20, 140, 80, 23);

        limiteSuperiorEjeZ.setBackground(new java.awt.Color(255, 124, 0));
        limiteSuperiorEjeZ.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00"))));
        limiteSuperiorEjeZ.setToolTipText(bundle.getString("LIMITE_SUPERIOR_Z")); // NOI18N
        limiteSuperiorEjeZ.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        limiteSuperiorEjeZ.setMaximumSize(new java.awt.Dimension(70, 23));
        limiteSuperiorEjeZ.setMinimumSize(new java.awt.Dimension(70, 23));
        limiteSuperiorEjeZ.setPreferredSize(new java.awt.Dimension(70, 23));
        limiteSuperiorEjeZ.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        // The Z limit fields have no key listener, because Z takes no part in the base size.
        jPanel5.add(limiteSuperiorEjeZ);
        limiteSuperiorEjeZ.setBounds(380, 20, 60, 23);

        limiteInferiorEjeZ.setBackground(new java.awt.Color(151, 22, 255));
        limiteInferiorEjeZ.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat(""))));
        limiteInferiorEjeZ.setToolTipText(bundle.getString("LIMITE_INFERIOR_Z")); // NOI18N
        limiteInferiorEjeZ.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        limiteInferiorEjeZ.setMaximumSize(new java.awt.Dimension(70, 23));
        limiteInferiorEjeZ.setMinimumSize(new java.awt.Dimension(70, 23));
        limiteInferiorEjeZ.setPreferredSize(new java.awt.Dimension(70, 23));
        limiteInferiorEjeZ.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        jPanel5.add(limiteInferiorEjeZ);
        limiteInferiorEjeZ.setBounds(380, 140, 60, 23);

        configLimites.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        configLimites.setText(bundle.getString("CONFIGURACION")); // NOI18N
        configLimites.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configLimitesActionPerformed(evt);
            }
        });
        jPanel5.add(configLimites);
        configLimites.setBounds(420, 290, 130, 27);

        // Five radio buttons laid over the limits picture hold the origin choices: p1 and p2 in
        // the top corners, p3 in the centre, p4 and p5 in the bottom corners of the group. Each
        // handler produces matching limits; for example, p1 zeroes lower X and upper Y, and p4
        // zeroes lower X and lower Y.
        jPanel6.setToolTipText(bundle.getString("REPOSICIONA_ORIGEN")); // NOI18N
        jPanel6.setOpaque(false);
        jPanel6.setLayout(null);

        // The group makes the five origins mutually exclusive. The constructor disables all its
        // members in piece coordinates.
        buttonGroup1.add(p1);
        p1.setOpaque(false);
        p1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                p1ActionPerformed(evt);
            }
        });
        jPanel6.add(p1);
        p1.setBounds(0, 0, 21, 21);

        buttonGroup1.add(p2);
        p2.setOpaque(false);
        p2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                p2ActionPerformed(evt);
            }
        });
        jPanel6.add(p2);
        p2.setBounds(124, 0, 21, 23);

        buttonGroup1.add(p3);
        p3.setOpaque(false);
        p3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                p3ActionPerformed(evt);
            }
        });
        jPanel6.add(p3);
        p3.setBounds(62, 41, 21, 21);

        buttonGroup1.add(p4);
        p4.setOpaque(false);
        p4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                p4ActionPerformed(evt);
            }
        });
        jPanel6.add(p4);
        p4.setBounds(0, 82, 21, 21);

        buttonGroup1.add(p5);
        p5.setOpaque(false);
        p5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                p5ActionPerformed(evt);
            }
        });
        jPanel6.add(p5);
        p5.setBounds(124, 82, 21, 23);

        jPanel5.add(jPanel6);
        jPanel6.setBounds(110, 110, 140, 100);

        jLabel13.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/limites.png"))); // NOI18N
        jPanel5.add(jLabel13);
        jLabel13.setBounds(90, 40, 190, 220);

        jLabel6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/limitez.png"))); // NOI18N
        jLabel6.setText("jLabel6");
        jPanel5.add(jLabel6);
        jLabel6.setBounds(450, 0, 100, 160);

        // Writes a G-code file that traces the current X/Y limits; see jButton5ActionPerformed.
        jButton5.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jButton5.setText(bundle.getString("GENERAR_GCODE")); // NOI18N
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });
        jPanel5.add(jButton5);
        jButton5.setBounds(253, 290, 160, 27);

        // Tab index 0: limits and origin.
        jTabbedPane1.addTab(bundle.getString("LIMITES"), jPanel5); // NOI18N

        jPanel2.setLayout(null);

        altura00.setBackground(new java.awt.Color(0, 0, 255));
        altura00.setForeground(new java.awt.Color(255, 255, 255));
        altura00.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.000"))));
        altura00.setToolTipText(bundle.getString("ALTURA_00")); // NOI18N
        altura00.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        altura00.setMaximumSize(new java.awt.Dimension(70, 23));
        altura00.setMinimumSize(new java.awt.Dimension(70, 23));
        altura00.setPreferredSize(new java.awt.Dimension(70, 23));
        // The height fields show four decimals, because this factory replaces the three-decimal
        // one set above.
        altura00.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.0000", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        jPanel2.add(altura00);
        altura00.setBounds(10, 170, 50, 23);

        alturaX0.setBackground(new java.awt.Color(0, 255, 0));
        alturaX0.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.000"))));
        alturaX0.setToolTipText(bundle.getString("ALTURA_X0")); // NOI18N
        alturaX0.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        alturaX0.setMaximumSize(new java.awt.Dimension(70, 23));
        alturaX0.setMinimumSize(new java.awt.Dimension(70, 23));
        alturaX0.setPreferredSize(new java.awt.Dimension(70, 23));
        alturaX0.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.0000", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        jPanel2.add(alturaX0);
        alturaX0.setBounds(140, 130, 50, 23);

        alturaY.setBackground(new java.awt.Color(255, 0, 0));
        alturaY.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat(""))));
        alturaY.setToolTipText(bundle.getString("ALTURA_Y")); // NOI18N
        alturaY.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        alturaY.setMaximumSize(new java.awt.Dimension(70, 23));
        alturaY.setMinimumSize(new java.awt.Dimension(70, 23));
        alturaY.setPreferredSize(new java.awt.Dimension(70, 23));
        alturaY.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.0000", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        jPanel2.add(alturaY);
        alturaY.setBounds(420, 130, 50, 23);

        alturaX.setBackground(new java.awt.Color(255, 255, 0));
        alturaX.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.000"))));
        alturaX.setToolTipText(bundle.getString("ALTURA_X")); // NOI18N
        alturaX.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        alturaX.setMaximumSize(new java.awt.Dimension(70, 23));
        alturaX.setMinimumSize(new java.awt.Dimension(70, 23));
        alturaX.setPreferredSize(new java.awt.Dimension(70, 23));
        alturaX.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.0000", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        jPanel2.add(alturaX);
        alturaX.setBounds(287, 160, 50, 23);

        configAlturas.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        configAlturas.setText(bundle.getString("CONFIGURACION")); // NOI18N
        configAlturas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configAlturasActionPerformed(evt);
            }
        });
        jPanel2.add(configAlturas);
        configAlturas.setBounds(420, 290, 130, 27);

        jLabel7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/alturas.png"))); // NOI18N
        jLabel7.setText("jLabel7");
        jPanel2.add(jLabel7);
        jLabel7.setBounds(30, 10, 480, 250);

        // Tab index 1: heights.
        jTabbedPane1.addTab(bundle.getString("ALTURAS"), jPanel2); // NOI18N

        jPanel3.setLayout(null);

        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("DIMENSIONES"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 14))); // NOI18N
        jPanel4.setLayout(null);

        jLabel1.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel1.setText(bundle.getString("LARGO")); // NOI18N
        jPanel4.add(jLabel1);
        jLabel1.setBounds(30, 30, 60, 18);

        jLabel5.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel5.setText("(a)");
        jPanel4.add(jLabel5);
        jLabel5.setBounds(100, 30, 30, 18);

        // Length and width of the base are not editable, because calculaDimensionBase derives them
        // from the limits and margins. The height of the base, below, is typed in directly.
        largoBase.setEditable(false);
        largoBase.setText("jFormattedTextField1");
        largoBase.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        largoBase.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        jPanel4.add(largoBase);
        largoBase.setBounds(130, 30, 100, 24);

        jLabel2.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel2.setText(bundle.getString("ANCHO")); // NOI18N
        jPanel4.add(jLabel2);
        jLabel2.setBounds(30, 60, 60, 18);

        jLabel8.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel8.setText("(b)");
        jPanel4.add(jLabel8);
        jLabel8.setBounds(100, 60, 34, 18);

        jLabel3.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel3.setText(bundle.getString("ALTO")); // NOI18N
        jPanel4.add(jLabel3);
        jLabel3.setBounds(30, 90, 60, 18);

        jLabel9.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel9.setText("(c)");
        jPanel4.add(jLabel9);
        jLabel9.setBounds(100, 90, 30, 18);

        altoBase.setText("jFormattedTextField3");
        altoBase.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        altoBase.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        jPanel4.add(altoBase);
        altoBase.setBounds(130, 90, 100, 24);

        anchoBase.setEditable(false);
        anchoBase.setText("jFormattedTextField2");
        anchoBase.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        anchoBase.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        jPanel4.add(anchoBase);
        anchoBase.setBounds(130, 60, 100, 24);

        jLabel4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/base.png"))); // NOI18N
        jLabel4.setText("jLabel4");
        jPanel4.add(jLabel4);
        jLabel4.setBounds(250, 10, 230, 130);

        jPanel3.add(jPanel4);
        jPanel4.setBounds(10, 10, 540, 150);

        jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("DIFERENCIAS_LIMITE"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 14))); // NOI18N
        jPanel7.setLayout(null);

        jLabel10.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/baseLimite.png"))); // NOI18N
        jPanel7.add(jLabel10);
        jLabel10.setBounds(300, 10, 230, 150);

        // Each margin field recomputes the base size on key release, like the X and Y limit
        // fields.
        diferenciaDerecha.setBackground(new java.awt.Color(34, 177, 76));
        diferenciaDerecha.setText("jFormattedTextField4");
        diferenciaDerecha.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        diferenciaDerecha.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        diferenciaDerecha.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                diferenciaDerechaKeyReleased(evt);
            }
        });
        jPanel7.add(diferenciaDerecha);
        diferenciaDerecha.setBounds(90, 30, 90, 24);

        diferenciaIzquierda.setBackground(new java.awt.Color(0, 162, 232));
        diferenciaIzquierda.setText("jFormattedTextField5");
        diferenciaIzquierda.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        diferenciaIzquierda.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        diferenciaIzquierda.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                diferenciaIzquierdaKeyReleased(evt);
            }
        });
        jPanel7.add(diferenciaIzquierda);
        diferenciaIzquierda.setBounds(90, 60, 90, 24);

        diferenciaArriba.setBackground(new java.awt.Color(255, 201, 14));
        diferenciaArriba.setText("jFormattedTextField6");
        diferenciaArriba.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        diferenciaArriba.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        diferenciaArriba.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                diferenciaArribaKeyReleased(evt);
            }
        });
        jPanel7.add(diferenciaArriba);
        diferenciaArriba.setBounds(90, 90, 90, 24);

        diferenciaAbajo.setBackground(new java.awt.Color(163, 76, 164));
        diferenciaAbajo.setText("jFormattedTextField7");
        diferenciaAbajo.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        diferenciaAbajo.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN")))))
        );
        diferenciaAbajo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                diferenciaAbajoKeyReleased(evt);
            }
        });
        jPanel7.add(diferenciaAbajo);
        diferenciaAbajo.setBounds(90, 120, 90, 24);

        jLabel11.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel11.setText(bundle.getString("IZQUIERDA")); // NOI18N
        jPanel7.add(jLabel11);
        jLabel11.setBounds(20, 60, 70, 18);

        jLabel12.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel12.setText(bundle.getString("DERECHA")); // NOI18N
        jPanel7.add(jLabel12);
        jLabel12.setBounds(20, 30, 80, 18);

        jLabel14.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel14.setText(bundle.getString("ARRIBA")); // NOI18N
        jPanel7.add(jLabel14);
        jLabel14.setBounds(20, 90, 60, 18);

        jLabel15.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel15.setText(bundle.getString("ABAJO")); // NOI18N
        jPanel7.add(jLabel15);
        jLabel15.setBounds(20, 120, 60, 18);

        // The four Medir buttons, jButton1 to jButton4, serve the right, left, top and bottom
        // margins in that order. Each asks for a measured distance and corrects it by the tool
        // radius.
        jButton1.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jButton1.setText(bundle.getString("MEDIR")); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jPanel7.add(jButton1);
        jButton1.setBounds(190, 30, 100, 27);

        jButton2.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jButton2.setText(bundle.getString("MEDIR")); // NOI18N
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jPanel7.add(jButton2);
        jButton2.setBounds(190, 60, 100, 27);

        jButton3.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jButton3.setText(bundle.getString("MEDIR")); // NOI18N
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jPanel7.add(jButton3);
        jButton3.setBounds(190, 90, 100, 27);

        jButton4.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jButton4.setText(bundle.getString("MEDIR")); // NOI18N
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });
        jPanel7.add(jButton4);
        jButton4.setBounds(190, 120, 100, 27);

        jPanel3.add(jPanel7);
        jPanel7.setBounds(10, 160, 540, 170);

        // Tab index 2: base dimensions and margins. configLimites and a first Accept with changed
        // limits both switch to this tab.
        jTabbedPane1.addTab(bundle.getString("BASE"), jPanel3); // NOI18N

        // Jog keys are read from this panel. It is made focusable, and given focus, only while its
        // tab is selected.
        jPanel1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jPanel1KeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jPanel1KeyReleased(evt);
            }
        });
        jPanel1.setLayout(null);

        panelCoordenadasLocal.setMuestraAltura(false);
        jPanel1.add(panelCoordenadasLocal);
        panelCoordenadasLocal.setBounds(10, 170, 270, 150);

        // Not focusable, so clicking it leaves keyboard focus on jPanel1 and the jog keys keep
        // working.
        asignar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/casaFresa.png"))); // NOI18N
        asignar.setToolTipText(bundle.getString("FIJAR_POSICIOM_CAMBIO_FRESA")); // NOI18N
        asignar.setFocusable(false);
        asignar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                asignarActionPerformed(evt);
            }
        });
        jPanel1.add(asignar);
        asignar.setBounds(490, 260, 60, 60);

        panelCoordenadasActual.setToolTipText(bundle.getString("POSICION_CAMBIO_FRESA")); // NOI18N
        panelCoordenadasActual.setForegroundActual(new java.awt.Color(51, 204, 0));
        jPanel1.add(panelCoordenadasActual);
        panelCoordenadasActual.setBounds(10, 10, 270, 150);
        jPanel1.add(panelControlManual);
        panelControlManual.setBounds(290, 10, 260, 230);

        // Tab index 3: tool-change position, jogging and manual control. formWindowOpened disables
        // it when the position is in piece coordinates.
        jTabbedPane1.addTab(bundle.getString("CAMBIO_FRESA"), jPanel1); // NOI18N

        getContentPane().add(jTabbedPane1);
        jTabbedPane1.setBounds(20, 10, 570, 360);

        // Accept and Cancel sit outside the tabs and act on all four tabs at once.
        aceptar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        aceptar.setText(bundle.getString("ACEPTAR")); // NOI18N
        aceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aceptarActionPerformed(evt);
            }
        });
        getContentPane().add(aceptar);
        aceptar.setBounds(190, 380, 100, 27);

        cancelar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        cancelar.setText(bundle.getString("CANCELAR")); // NOI18N
        cancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelarActionPerformed(evt);
            }
        });
        getContentPane().add(cancelar);
        cancelar.setBounds(320, 380, 100, 27);

        pack();
    }// </editor-fold>//GEN-END:initComponents
/**
 * Jogs X by avance at the panel's feed rate; a negative avance moves the other way. moverEjes and
 * the disabled controls stay in place until recibeOk. If the move is refused with
 * SuperaLimiteException, the controls and asignar are re-enabled at once.
 */
public void mueveEjeX(float avance) {
        // The panel buttons are disabled before the send, so a second press on the panel cannot
        // start another move while this one is pending.
        panelControlManual.activaBotones(false);
        try {
            moverEjes = true;
            asignar.setEnabled(false);
            // If the move breaks a limit, the exception skips the panel updates and the log line,
            // so only the catch block's re-enabling runs.
            ElementoGcode elemento = maquina.mueveEjeX("G X F", panelControlManual.getFeedRate(), 0, avance);
            panelCoordenadas.setPosicion(maquina.getPosicion());
            panelCoordenadas.movimiento(true);
            panelCoordenadasLocal.setPosicion(maquina.getPosicion());
            panelCoordenadasLocal.movimiento(true);
            // The text of the returned G-code element is put into the localized ENVIADO message
            // and logged.
            respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));

        } catch (SuperaLimiteException ex) {
            trataErrorLimites(ex);

            panelControlManual.activaBotones(true);
            moverEjes = false;
            asignar.setEnabled(true);

        }
    }

    /**
     * Same sequence as mueveEjeX, for the Y axis. Controls are locked and moverEjes is set before
     * the send, and they are released by recibeOk, or at once on SuperaLimiteException.
     */
    public void mueveEjeY(float avance) {
        panelControlManual.activaBotones(false);

        try {
            moverEjes = true;
            asignar.setEnabled(false);
            ElementoGcode elemento = maquina.mueveEjeY("G Y F", panelControlManual.getFeedRate(), 0, avance);
            panelCoordenadas.setPosicion(maquina.getPosicion());
            panelCoordenadas.movimiento(true);
            panelCoordenadasLocal.setPosicion(maquina.getPosicion());
            panelCoordenadasLocal.movimiento(true);
            respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));

        } catch (SuperaLimiteException ex) {
            trataErrorLimites(ex);

            panelControlManual.activaBotones(true);
            moverEjes = false;
            asignar.setEnabled(true);

        }
    }

    /**
     * Z counterpart of mueveEjeX, called from the numpad plus and minus keys and the Z buttons. A
     * refused move shows the limit dialog and unlocks the controls immediately.
     */
    public void mueveEjeZ(float avance) {
        panelControlManual.activaBotones(false);
        try {
            moverEjes = true;
            asignar.setEnabled(false);
            ElementoGcode elemento = maquina.mueveEjeZ("G Z F", panelControlManual.getFeedRate(), 0, avance);
            panelCoordenadas.setPosicion(maquina.getPosicion());
            panelCoordenadas.movimiento(true);
            panelCoordenadasLocal.setPosicion(maquina.getPosicion());
            panelCoordenadasLocal.movimiento(true);
            respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));

        } catch (SuperaLimiteException ex) {
            trataErrorLimites(ex);
            panelControlManual.activaBotones(true);
            moverEjes = false;
            asignar.setEnabled(true);
        }
    }

    /**
     * Shows one error dialog per limit flag set in the exception, in the order lower X, upper X,
     * lower Y, upper Y, lower Z, upper Z. A move that breaks two limits gives two dialogs in turn;
     * one with no flag set shows nothing.
     */
    public void trataErrorLimites(SuperaLimiteException ex) {
        if (ex.isLimiteInferiorEjeX()) {
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_INFERIOR_X"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
        }
        if (ex.isLimiteSuperiorEjeX()) {
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_SUPERIOR_X"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
        }
        if (ex.isLimiteInferiorEjeY()) {
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_INFERIOR_Y"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
        }
        if (ex.isLimiteSuperiorEjeY()) {
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_SUPERIOR_Y"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
        }
        if (ex.isLimiteInferiorEjeZ()) {
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_INFERIOR_Z"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
        }
        if (ex.isLimiteSuperiorEjeZ()) {
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_SUPERIOR_Z"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
        }
    }
    /**
     * Opens the tool selection dialog, then puts the chosen tool on the machine and stores its id
     * as idFresa. The cast needs a milling machine, and each caller checks instanceof
     * MaquinaFresadora before calling.
     */
    private void pideFresa() {

        PantallaSeleccionFresa pantallaFresa = new PantallaSeleccionFresa(padre, true, false);
        pantallaFresa.setVisible(true);
        MaquinaFresadora fresadora = (MaquinaFresadora) this.maquina;
        fresadora.setFresa(pantallaFresa.getFresa());
        Configuracion.getInstance().setPropertyInteger("idFresa", fresadora.getFresa().getId());
        pantallaFresa.dispose();

    }
    /**
     * Opens the limit configuration dialog. Unless it was cancelled, copies back its six limits,
     * origin and four margins, recomputes the base and sends the operator to the Base tab. A
     * milling machine without a tool is asked for one first.
     */
    private void configLimitesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_configLimitesActionPerformed
        if (this.maquina instanceof MaquinaFresadora) {
            MaquinaFresadora fresadora = (MaquinaFresadora) this.maquina;
            if (!fresadora.isFresa()) {
                pideFresa();
            }
        }
        // This dialog leaves the machine's listener list while the child is open and rejoins
        // afterwards, whether or not the child was cancelled. Firmware replies during the child's
        // session therefore do not reach recibeOk here.
        this.maquina.removeListener(this);
        PantallaConfigurarLimites configurarLimites = new PantallaConfigurarLimites((Frame) this.getParent(), true, this.maquina, panelCoordenadas, respuesta);
        configurarLimites.setVisible(true);
        configurarLimites.dispose();
        if (!configurarLimites.isCancelar()) {
            this.limiteSuperiorEjeY.setText(configurarLimites.getLimiteSuperiorEjeY());
            this.limiteInferiorEjeY.setText(configurarLimites.getLimiteInferiorEjeY());
            this.limiteSuperiorEjeX.setText(configurarLimites.getLimiteSuperiorEjeX());
            this.limiteInferiorEjeX.setText(configurarLimites.getLimiteInferiorEjeX());
            this.limiteSuperiorEjeZ.setText(configurarLimites.getLimiteSuperiorEjeZ());
            this.limiteInferiorEjeZ.setText(configurarLimites.getLimiteInferiorEjeZ());

            // setSelected fires no ActionListener, so origenAnterior and the machine position are
            // left as they are. Only the button state follows the origin returned by the child
            // dialog.
            switch (configurarLimites.getPosicionOrigen()) {
                case 1:
                    this.p1.setSelected(true);
                    break;
                case 2:
                    this.p2.setSelected(true);
                    break;
                case 3:
                    this.p3.setSelected(true);
                    break;
                case 4:
                    this.p4.setSelected(true);
                    break;
                case 5:
                    this.p5.setSelected(true);
                    break;
                default:
                    break;
            }
            
            // The margins are set before calculaDimensionBase, which commits and reads them
            // together with the new limits.
            this.diferenciaIzquierda.setText(configurarLimites.getDiferenciaIzquierda());
            this.diferenciaAbajo.setText(configurarLimites.getDiferenciaAbajo());
            this.diferenciaDerecha.setText(configurarLimites.getDiferenciaDerecha());
            this.diferenciaArriba.setText(configurarLimites.getDiferenciaArriba());
            calculaDimensionBase();
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("COMPROBAR_DIFERENCIAS"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.INFORMATION_MESSAGE);
            // Same outcome as a first Accept with changed limits: a notice and the Base tab, so
            // the margins are reviewed before saving.
            this.jTabbedPane1.setSelectedIndex(2);
            this.detectarCambiosLimites = false;

        }
        this.maquina.addListener(this);
    }//GEN-LAST:event_configLimitesActionPerformed

    /**
     * Opens the height configuration dialog with the current lower and upper X and Y limits, and
     * copies back the four heights unless it was cancelled.
     */
    private void configAlturasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_configAlturasActionPerformed
        if (this.maquina instanceof MaquinaFresadora) {
            MaquinaFresadora fresadora = (MaquinaFresadora) this.maquina;
            if (!fresadora.isFresa()) {
                pideFresa();
            }
        }
        this.maquina.removeListener(this);
        // Float.parseFloat reads the field text directly. Text that does not parse throws
        // NumberFormatException here, before the child dialog is created.
        PantallaConfigurarAlturas configurarAlturas = new PantallaConfigurarAlturas((Frame) this.getParent(), true, this.maquina, Float.parseFloat(limiteInferiorEjeX.getText()), Float.parseFloat(limiteInferiorEjeY.getText()), Float.parseFloat(limiteSuperiorEjeX.getText()), Float.parseFloat(limiteSuperiorEjeY.getText()), panelCoordenadas, respuesta);
        configurarAlturas.setVisible(true);
        if (!configurarAlturas.isCancelar()) {
            // setValue stores the numbers. The fields then show them with four decimals, and
            // aceptar saves that text.
            altura00.setValue(configurarAlturas.getAltura00());
            alturaX.setValue(configurarAlturas.getAlturaX());
            alturaY.setValue(configurarAlturas.getAlturaY());
            alturaX0.setValue(configurarAlturas.getAlturaX0());
        }
        configurarAlturas.dispose();
        this.maquina.addListener(this);
    }//GEN-LAST:event_configAlturasActionPerformed

    /**
     * Saves only when the four X and Y limit fields still equal the snapshot taken at opening or
     * at the previous Accept. For example, if upper X opened as 200 and the operator typed 210,
     * the first Accept finds 210 differs from 200, stores 210 in the snapshot, shows the margin
     * notice and opens the Base tab. A second Accept then finds them equal and saves.
     */
    private void aceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aceptarActionPerformed
     if (this.limiteSupYAnt == ((Number)limiteSuperiorEjeY.getValue()).floatValue() &&
                this.limiteSupXAnt == ((Number)limiteSuperiorEjeX.getValue()).floatValue() &&
                this.limiteInfXAnt == ((Number)limiteInferiorEjeX.getValue()).floatValue() &&
                this.limiteInfYAnt == ((Number)limiteInferiorEjeY.getValue()).floatValue()) {
         // On save, the six limits, the origin number, the four heights, the tool-change position,
         // the base size and the four margins are all written from the fields' text, so the
         // formatted text is what ends up in Configuracion.
         Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_X, limiteSuperiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_X, limiteInferiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Y, limiteSuperiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Y, limiteInferiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Z, limiteSuperiorEjeZ.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Z, limiteInferiorEjeZ.getText());
        // At most one radio in the group is selected. If none is, posicionOrigen keeps its
        // previous value.
        if (this.p1.isSelected()) {
            Configuracion.getInstance().setProperty("posicionOrigen", "1");
        }
        if (this.p2.isSelected()) {
            Configuracion.getInstance().setProperty("posicionOrigen", "2");
        }
        if (this.p3.isSelected()) {
            Configuracion.getInstance().setProperty("posicionOrigen", "3");
        }
        if (this.p4.isSelected()) {
            Configuracion.getInstance().setProperty("posicionOrigen", "4");
        }
        if (this.p5.isSelected()) {
            Configuracion.getInstance().setProperty("posicionOrigen", "5");
        }
        Configuracion.getInstance().setProperty("altura00", altura00.getText());
        Configuracion.getInstance().setProperty("alturaX", alturaX.getText());
        Configuracion.getInstance().setProperty("alturaY", alturaY.getText());
        Configuracion.getInstance().setProperty("alturaX0", alturaX0.getText());
        this.cancel=false;
        if (this.cambioOrigen) {
            this.respuesta.append(ResourceBundle.getBundle("lang/Lang").getString("CAMBIO_ORIGEN"));
        }
        // The tool-change position saved is whatever panelCoordenadasActual shows: the original
        // one, unless asignar replaced it.
        Coordenada posCambioFresa = this.panelCoordenadasActual.getCoordenasActual();
        Configuracion.getInstance().setProperty("cambioFresaX", posCambioFresa.toStringX());
        Configuracion.getInstance().setProperty("cambioFresaY", posCambioFresa.toStringY());
        Configuracion.getInstance().setProperty("cambioFresaZ", posCambioFresa.toStringZ());
        Configuracion.getInstance().setProperty("largoBase", largoBase.getText());
        Configuracion.getInstance().setProperty("anchoBase", anchoBase.getText());
        Configuracion.getInstance().setProperty("altoBase", altoBase.getText());
        // The margins are stored under the zonaMuerta keys: right and left as upper and lower X,
        // top and bottom as upper and lower Y.
        Configuracion.getInstance().setProperty("zonaMuertaXSuperior", diferenciaDerecha.getText());
        Configuracion.getInstance().setProperty("zonaMuertaXInferior", diferenciaIzquierda.getText());
        Configuracion.getInstance().setProperty("zonaMuertaYSuperior", diferenciaArriba.getText());
        Configuracion.getInstance().setProperty("zonaMuertaYInferior", diferenciaAbajo.getText());
     // The dialog is hidden rather than disposed. formWindowClosed, which leaves the listener
     // list, runs only once the window is disposed.
     this.setVisible(false);
         }
         else
         {
             // The snapshot becomes the edited values, so the next Accept succeeds if nothing else
             // changes.
             this.limiteSupXAnt = ((Number)limiteSuperiorEjeX.getValue()).floatValue();
        this.limiteInfXAnt = ((Number)limiteInferiorEjeX.getValue()).floatValue();
        this.limiteSupYAnt = ((Number)limiteSuperiorEjeY.getValue()).floatValue();
        this.limiteInfYAnt = ((Number)limiteInferiorEjeY.getValue()).floatValue();
        JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("COMPROBAR_DIFERENCIAS"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.INFORMATION_MESSAGE);
        this.jTabbedPane1.setSelectedIndex(2);
        this.detectarCambiosLimites = false;
         }
    }//GEN-LAST:event_aceptarActionPerformed

    /**
     * Restores the origin stored when the dialog opened, then returns the machine to the position
     * it had then, and hides the dialog.
     */
    private void cancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelarActionPerformed
     this.detectarCambiosLimites = false;
     this.cancel = true;
        // referencia stays 0 if no origin radio is selected.
        int referencia = 0;
        if (this.p1.isSelected()) {
            referencia = 1;
        }
        if (this.p2.isSelected()) {
            referencia = 2;
        }
        if (this.p3.isSelected()) {
            referencia = 3;
        }
        if (this.p4.isSelected()) {
            referencia = 4;
        }
        if (this.p5.isSelected()) {
            referencia = 5;
        }
        // In this class posicionOrigen is written only by aceptarActionPerformed, so while the
        // dialog is open this is still the origin it opened with.
        int referenciaInicial = Configuracion.getInstance().getPropertyInteger("posicionOrigen");

        // doClick fires the button's ActionListener, unlike setSelected. The matching handler
        // converts the limits and coordinates back into the stored frame and persists those
        // limits. For example, if the dialog opened at origin 1 and the operator picked 4, then
        // referencia 4 differs from 1 and p1.doClick runs p1ActionPerformed with origenAnterior 4.
        if (referencia != referenciaInicial) {
            switch (referenciaInicial) {
                case 1:
                    this.p1.doClick();
                    break;
                case 2:
                    this.p2.doClick();
                    break;
                case 3:
                    this.p3.doClick();
                    break;
                case 4:
                    this.p4.doClick();
                    break;
                case 5:
                    this.p5.doClick();
                    break;
                default:
                    break;
            }
        }
        // Runs after the origin is restored, so posicion and the snapshot are in the same frame.
        // When X or Y differ, the snapshot values go back into posicion, goPosicion is called and
        // the caller's panel is refreshed.
        if (this.posicion.getxMaquina() != this.xAnterior || this.posicion.getyMaquina() != this.yAnterior) {
            if (this.posicion.getxMaquina() != this.xAnterior) {
                this.posicion.setxMaquina(this.xAnterior);
            }
            if (this.posicion.getyMaquina() != this.yAnterior) {
                this.posicion.setyMaquina(this.yAnterior);
            }
            if (this.posicion.getzMaquina() != this.zAnterior) {
                this.posicion.setzMaquina(this.zAnterior);
            }
            maquina.goPosicion();
            this.panelCoordenadas.setPosicion(posicion);
        }
      // Hidden, not disposed, as in aceptar.
      this.setVisible(false);
    }//GEN-LAST:event_cancelarActionPerformed

    /**
     * Fills every field from Configuracion when the window opens, then joins the machine's
     * listener list. The limits go in through setValue, so they appear in the fields' two-decimal
     * format.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
       this.limiteSuperiorEjeY.setValue(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_Y));
        this.limiteInferiorEjeY.setValue(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_Y));
        this.limiteSuperiorEjeX.setValue(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_X));
        this.limiteInferiorEjeX.setValue(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_X));
        this.limiteSuperiorEjeZ.setValue(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_Z));
        this.limiteInferiorEjeZ.setValue(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_Z));

        // Snapshot used by aceptarActionPerformed to detect edited limits.
        this.limiteSupXAnt = Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_X);
        this.limiteInfXAnt = Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_X);
        this.limiteSupYAnt = Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_Y);
        this.limiteInfYAnt = Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_Y);
        this.limiteSupZAnt = Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_Z);
        this.limiteInfZAnt = Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_Z);
        
        // Only the button state is restored here; no handler runs. origenAnterior was already read
        // from the same property in the constructor.
        switch (Configuracion.getInstance().getPropertyInteger("posicionOrigen")) {
            case 1:
                this.p1.setSelected(true);
                break;
            case 2:
                this.p2.setSelected(true);
                break;
            case 3:
                this.p3.setSelected(true);
                break;
            case 4:
                this.p4.setSelected(true);
                break;
            case 5:
                this.p5.setSelected(true);
                break;
            default:
                break;
        }

        this.altura00.setValue(Configuracion.getInstance().getPropertyFloat("altura00"));
        this.alturaX.setValue(Configuracion.getInstance().getPropertyFloat("alturaX"));
        this.alturaY.setValue(Configuracion.getInstance().getPropertyFloat("alturaY"));
        this.alturaX0.setValue(Configuracion.getInstance().getPropertyFloat("alturaX0"));
        // A stored largoBase of 0 counts as unset, and the X range is used instead; for example,
        // limits -100 and 200 give 300. anchoBase falls back to the Y range in the same way.
        if(Configuracion.getInstance().getPropertyFloat("largoBase")==0)
        {
            this.largoBase.setValue(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_X)-Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_X));
        }
        else
        this.largoBase.setValue(Configuracion.getInstance().getPropertyFloat("largoBase"));
        if(Configuracion.getInstance().getPropertyFloat("anchoBase")==0)
        {
            this.anchoBase.setValue(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_Y)-Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_Y));
        }
        else
        this.anchoBase.setValue(Configuracion.getInstance().getPropertyFloat("anchoBase"));
        this.altoBase.setValue(Configuracion.getInstance().getPropertyFloat("altoBase"));
        this.diferenciaDerecha.setValue(Configuracion.getInstance().getPropertyFloat("zonaMuertaXSuperior"));
        this.diferenciaIzquierda.setValue(Configuracion.getInstance().getPropertyFloat("zonaMuertaXInferior"));
        this.diferenciaArriba.setValue(Configuracion.getInstance().getPropertyFloat("zonaMuertaYSuperior"));
        this.diferenciaAbajo.setValue(Configuracion.getInstance().getPropertyFloat("zonaMuertaYInferior"));
        // Registered only after all fields are filled, so recibeOk never sees a half-loaded form.
        maquina.addListener(this);
        this.detectarCambiosLimites=true;
        
        // Tab 3, tool change, cannot be selected in piece coordinates.
        if(this.maquina.getPosicion().isPosicionPieza())
        this.jTabbedPane1.setEnabledAt(3, false);
    }//GEN-LAST:event_formWindowOpened

    /**
     * Makes origin 1, where the lower X and upper Y limits meet. Lower X and upper Y become 0,
     * upper X becomes the whole X range, and lower Y becomes minus the whole Y range. The current
     * X and Y are then re-expressed from that point.
     */
    private void p1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_p1ActionPerformed
    // The limits are parsed from the field text. Text that is not a number throws
    // NumberFormatException before anything changes.
    float limiteInferiorX = Float.parseFloat(this.limiteInferiorEjeX.getText());
        float limiteSuperiorX = Float.parseFloat(this.limiteSuperiorEjeX.getText());
        float limiteInferiorY = Float.parseFloat(this.limiteInferiorEjeY.getText());
        float limiteSuperiorY = Float.parseFloat(this.limiteSuperiorEjeY.getText());

        // Example: limits X -100..200 and Y -50..150 become X 0..300 and Y -200..0.
        this.limiteSuperiorEjeX.setValue(Math.abs(limiteInferiorX) + Math.abs(limiteSuperiorX));
        this.limiteInferiorEjeY.setValue((Math.abs(limiteSuperiorY) + Math.abs(limiteInferiorY)) * -1);
        this.limiteSuperiorEjeY.setValue(0);
        this.limiteInferiorEjeX.setValue(0);

        // The current coordinates are still measured from origenAnterior, whose limits are the
        // ones just parsed.
        float xActual = this.posicion.getxMaquina();
        float yActual = this.posicion.getyMaquina();

        // Used when origenAnterior is 1 or outside 2..5. With the limits in the example above,
        // nuevoX = 100 and nuevoY = -150.
        float nuevoX = limiteInferiorX * -1;
        float nuevoY = limiteSuperiorY * -1;

        // origenAnterior names the origin the current coordinates are measured from. Each case
        // re-expresses xActual and yActual from that origin to this one.
        switch (origenAnterior) {
            // From origin 2, where the X field reads -300..0, an xActual of -50 gives 300 - 50 =
            // 250. Y carries over unchanged because both origins share the upper Y edge.
            case 2:
                nuevoX = Math.abs(limiteInferiorX) - Math.abs(xActual);
                nuevoY = yActual;
                break;
            // From the centre, with X -150..150 and Y -100..100, xActual 20 and yActual 30 give
            // 150 + 20 = 170 and -100 + 30 = -70.
            case 3:
                nuevoX = Math.abs(limiteInferiorX) + xActual;
                nuevoY = limiteInferiorY + yActual;
                break;
            // From origin 4, with Y 0..200, yActual 150 gives -(200 - 150) = -50. X carries over
            // because both origins share the lower X edge.
            case 4:
                nuevoY = Math.abs(limiteSuperiorY - yActual) * -1;
                nuevoX = xActual;
                break;
            // From origin 5, with X -300..0 and Y 0..200, xActual -50 gives 300 - 50 = 250, and Y
            // is measured down from the upper edge as in case 4.
            case 5:
                nuevoX = Math.abs(limiteInferiorX) + xActual;
                nuevoY = (Math.abs(limiteSuperiorY) - yActual) * -1;
                break;
            default:
                break;
        }

        // A result of -0.0 compares equal to 0, and Math.abs turns it into +0.0, so the coordinate
        // is not formatted with a minus sign.
        if (nuevoX == 0) {
            nuevoX = Math.abs(nuevoX);
        }

        if (nuevoY == 0) {
            nuevoY = Math.abs(nuevoY);
        }

        // The converted limits are persisted at once, before Accept. cancelar undoes them by
        // re-running the stored origin's handler.
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_X, this.limiteSuperiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_X, this.limiteInferiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Y, this.limiteSuperiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Y, this.limiteInferiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Z, this.limiteSuperiorEjeZ.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Z, this.limiteInferiorEjeZ.getText());
        // posicion is updated before maquina.setPosicion() is called, and the caller's panel is
        // refreshed afterwards.
        posicion.setxMaquina(nuevoX);
        posicion.setyMaquina(nuevoY);
        maquina.setPosicion();
        this.panelCoordenadas.setPosicion(posicion);
        this.cambioOrigen = true;

        // Updated last, so the switch above still reads the origin being converted from.
        this.origenAnterior = 1;
    }//GEN-LAST:event_p1ActionPerformed

    /**
     * Makes origin 2, where the upper X and upper Y limits meet. Both upper limits become 0 and
     * the lower ones become minus the full ranges; for example, X -100..200 and Y -50..150 become
     * X -300..0 and Y -200..0.
     */
    private void p2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_p2ActionPerformed
        float limiteInferiorX = Float.parseFloat(this.limiteInferiorEjeX.getText());
        float limiteSuperiorX = Float.parseFloat(this.limiteSuperiorEjeX.getText());
        float limiteInferiorY = Float.parseFloat(this.limiteInferiorEjeY.getText());
        float limiteSuperiorY = Float.parseFloat(this.limiteSuperiorEjeY.getText());

        this.limiteInferiorEjeX.setValue((Math.abs(limiteInferiorX) + Math.abs(limiteSuperiorX)) * -1);
        this.limiteInferiorEjeY.setValue((Math.abs(limiteSuperiorY) + Math.abs(limiteInferiorY)) * -1);
        this.limiteSuperiorEjeY.setValue(0);
        this.limiteSuperiorEjeX.setValue(0);

        float xActual = this.posicion.getxMaquina();
        float yActual = this.posicion.getyMaquina();

        // Default used when origenAnterior is 2 or outside 1..5. With the example limits it gives
        // -200 and -150.
        float nuevoX = limiteSuperiorX * -1;
        float nuevoY = limiteSuperiorY * -1;

        switch (origenAnterior) {
            // From origin 1, with X 0..300 and Y -200..0, xActual 50 gives -(300 - 50) = -250, and
            // yActual -20 stays -20 because the upper Y edge is shared.
            case 1:
                nuevoX = (limiteSuperiorX - xActual) * -1;
                nuevoY = (limiteSuperiorY - yActual) * -1;
                break;
            // Multiplication binds first, so this is limiteInferiorX + xActual. From the centre,
            // with X -150..150, xActual 20 gives -130.
            case 3:
                nuevoX = limiteInferiorX - xActual * -1;
                nuevoY = limiteInferiorY - yActual * -1;
                break;
            // From origin 4, with X 0..300 and Y 0..200, xActual 50 gives -250 and yActual 150
            // gives -(200 - 150) = -50.
            case 4:
                nuevoX = (limiteSuperiorX - xActual) * -1;
                nuevoY = (limiteSuperiorY - yActual) * -1;
                break;
            // From origin 5 the upper X edge is shared, so X carries over. Y, with range 0..200,
            // is re-measured from its upper edge.
            case 5:
                nuevoX = xActual;
                nuevoY = (limiteSuperiorY - yActual) * -1;
                break;
            default:
                break;
        }

        if (nuevoX == 0) {
            nuevoX = Math.abs(nuevoX);
        }

        if (nuevoY == 0) {
            nuevoY = Math.abs(nuevoY);
        }

        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_X, this.limiteSuperiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_X, this.limiteInferiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Y, this.limiteSuperiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Y, this.limiteInferiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Z, this.limiteSuperiorEjeZ.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Z, this.limiteInferiorEjeZ.getText());
        posicion.setxMaquina(nuevoX);
        posicion.setyMaquina(nuevoY);
        maquina.setPosicion();
        this.panelCoordenadas.setPosicion(posicion);
        this.cambioOrigen = true;

        this.origenAnterior = 2;
    }//GEN-LAST:event_p2ActionPerformed

    /**
     * Makes the centre the origin. Each axis becomes plus and minus half its range; for example, X
     * -100..200 and Y -50..150 become X -150..150 and Y -100..100.
     */
    private void p3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_p3ActionPerformed
        float limiteInferiorX = Float.parseFloat(this.limiteInferiorEjeX.getText());
        float limiteSuperiorX = Float.parseFloat(this.limiteSuperiorEjeX.getText());
        float limiteInferiorY = Float.parseFloat(this.limiteInferiorEjeY.getText());
        float limiteSuperiorY = Float.parseFloat(this.limiteSuperiorEjeY.getText());
        this.limiteInferiorEjeX.setValue(((Math.abs(limiteInferiorX) + Math.abs(limiteSuperiorX)) / 2) * -1);
        this.limiteInferiorEjeY.setValue(((Math.abs(limiteSuperiorY) + Math.abs(limiteInferiorY)) / 2) * -1);
        this.limiteSuperiorEjeY.setValue((Math.abs(limiteSuperiorY) + Math.abs(limiteInferiorY)) / 2);
        this.limiteSuperiorEjeX.setValue((Math.abs(limiteInferiorX) + Math.abs(limiteSuperiorX)) / 2);

        float xActual = this.posicion.getxMaquina();
        float yActual = this.posicion.getyMaquina();

        // Default used when origenAnterior is 3 or outside 1..5. With the example limits it gives
        // 100 - 150 = -50 for X and 50 - 100 = -50 for Y.
        float nuevoX = Math.abs(limiteInferiorX) - ((Math.abs(limiteInferiorX) + limiteSuperiorX) / 2);
        float nuevoY = Math.abs(limiteInferiorY) - ((Math.abs(limiteInferiorY) + limiteSuperiorY) / 2);

        switch (origenAnterior) {
            case 1:
                // From origin 1, with X 0..300 and Y -200..0, xActual 50 gives -150 + 50 = -100,
                // and yActual -20 gives 100 - 20 = 80.
                nuevoX = ((limiteSuperiorX / 2) * -1) + xActual;
                nuevoY = ((limiteInferiorY / 2) * -1) + yActual;
                break;

            // From origin 2, with X -300..0, xActual -50 gives 150 - 50 = 100. Y uses its lower
            // limit of -200 in the same way.
            case 2:
                nuevoX = (limiteInferiorX / 2) * -1 + xActual;
                nuevoY = (limiteInferiorY / 2) * -1 + yActual;
                break;

            // From origin 4, with X 0..300 and Y 0..200, xActual 50 gives -100 and yActual 150
            // gives -100 + 150 = 50.
            case 4:
                nuevoX = (limiteSuperiorX / 2) * -1 + xActual;
                nuevoY = (limiteSuperiorY / 2) * -1 + yActual;
                break;

            // From origin 5, with X -300..0 and Y 0..200, xActual -50 gives 150 - 50 = 100, and Y
            // is shifted down by half its range.
            case 5:
                nuevoX = (limiteInferiorX / 2) * -1 + xActual;
                nuevoY = (limiteSuperiorY / 2) * -1 + yActual;
                break;
            default:
                break;
        }

        if (nuevoX == 0) {
            nuevoX = Math.abs(nuevoX);
        }

        if (nuevoY == 0) {
            nuevoY = Math.abs(nuevoY);
        }
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_X, this.limiteSuperiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_X, this.limiteInferiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Y, this.limiteSuperiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Y, this.limiteInferiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Z, this.limiteSuperiorEjeZ.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Z, this.limiteInferiorEjeZ.getText());
        posicion.setxMaquina(nuevoX);
        posicion.setyMaquina(nuevoY);
        maquina.setPosicion();
        this.panelCoordenadas.setPosicion(posicion);
        this.cambioOrigen = true;
        this.origenAnterior = 3;
    }//GEN-LAST:event_p3ActionPerformed

    /**
     * Makes origin 4, where the lower X and lower Y limits meet. Both lower limits become 0 and
     * the upper ones become the full ranges; for example, X -100..200 and Y -50..150 become X
     * 0..300 and Y 0..200.
     */
    private void p4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_p4ActionPerformed
    float limiteInferiorX = Float.parseFloat(this.limiteInferiorEjeX.getText());
        float limiteSuperiorX = Float.parseFloat(this.limiteSuperiorEjeX.getText());
        float limiteInferiorY = Float.parseFloat(this.limiteInferiorEjeY.getText());
        float limiteSuperiorY = Float.parseFloat(this.limiteSuperiorEjeY.getText());

        this.limiteInferiorEjeX.setValue(0);
        this.limiteInferiorEjeY.setValue(0);
        this.limiteSuperiorEjeY.setValue(Math.abs(limiteSuperiorY) + Math.abs(limiteInferiorY));
        this.limiteSuperiorEjeX.setValue((Math.abs(limiteInferiorX) + Math.abs(limiteSuperiorX)));

        float xActual = this.posicion.getxMaquina();
        float yActual = this.posicion.getyMaquina();

        // Default used when origenAnterior is 4 or outside 1..5. With the example limits it gives
        // 100 and 50.
        float nuevoX = limiteInferiorX * -1;
        float nuevoY = limiteInferiorY * -1;

        switch (origenAnterior) {
            // From origin 1, with Y -200..0, yActual -20 gives -(-200 + 20) = 180. X carries over
            // because the lower X edge is shared.
            case 1:
                nuevoY = (limiteInferiorY - yActual) * -1;
                nuevoX = xActual;
                break;
            // From origin 2, with X -300..0 and Y -200..0, xActual -50 gives 250 and yActual -20
            // gives 180.
            case 2:
                nuevoX = (limiteInferiorX - xActual) * -1;
                nuevoY = (limiteInferiorY - yActual) * -1;
                break;
            // From the centre, with X -150..150, xActual 20 gives -(-150 - 20) = 170.
            case 3:
                nuevoX = (limiteInferiorX - xActual) * -1;
                nuevoY = (limiteInferiorY - yActual) * -1;
                break;
            // From origin 5, with X -300..0, xActual -50 gives 300 - 50 = 250. Y carries over
            // because the lower Y edge is shared.
            case 5:
                nuevoX = Math.abs(limiteInferiorX) + xActual;
                nuevoY = yActual;
                break;
            default:
                break;
        }

        if (nuevoX == 0) {
            nuevoX = Math.abs(nuevoX);
        }

        if (nuevoY == 0) {
            nuevoY = Math.abs(nuevoY);
        }

        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_X, this.limiteSuperiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_X, this.limiteInferiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Y, this.limiteSuperiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Y, this.limiteInferiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Z, this.limiteSuperiorEjeZ.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Z, this.limiteInferiorEjeZ.getText());
        posicion.setxMaquina(nuevoX);
        posicion.setyMaquina(nuevoY);
        maquina.setPosicion();
        this.panelCoordenadas.setPosicion(posicion);
        this.cambioOrigen = true;

        this.origenAnterior = 4;
    }//GEN-LAST:event_p4ActionPerformed

    /**
     * Makes origin 5, where the upper X and lower Y limits meet. Upper X and lower Y become 0; for
     * example, X -100..200 and Y -50..150 become X -300..0 and Y 0..200.
     */
    private void p5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_p5ActionPerformed
        float limiteInferiorX = Float.parseFloat(this.limiteInferiorEjeX.getText());
        float limiteSuperiorX = Float.parseFloat(this.limiteSuperiorEjeX.getText());
        float limiteInferiorY = Float.parseFloat(this.limiteInferiorEjeY.getText());
        float limiteSuperiorY = Float.parseFloat(this.limiteSuperiorEjeY.getText());

        this.limiteInferiorEjeX.setValue((Math.abs(limiteInferiorX) + Math.abs(limiteSuperiorX)) * -1);
        this.limiteInferiorEjeY.setValue(0);
        this.limiteSuperiorEjeY.setValue(Math.abs(limiteSuperiorY) + Math.abs(limiteInferiorY));
        this.limiteSuperiorEjeX.setValue(0);

        float xActual = this.posicion.getxMaquina();
        float yActual = this.posicion.getyMaquina();

        // Default used when origenAnterior is 5 or outside 1..4. With the example limits it gives
        // -200 and 50.
        float nuevoX = limiteSuperiorX * -1;
        float nuevoY = limiteInferiorY * -1;

        switch (origenAnterior) {
            // From origin 1, with X 0..300 and Y -200..0, xActual 50 gives -250 and yActual -20
            // gives 180.
            case 1:
                nuevoX = (limiteSuperiorX - xActual) * -1;
                nuevoY = (limiteInferiorY - yActual) * -1;
                break;
            // From origin 2, upper X is 0, so xActual -50 stays -50. With Y -200..0, yActual -20
            // gives 180.
            case 2:
                nuevoX = (limiteSuperiorX - xActual) * -1;
                nuevoY = (limiteInferiorY - yActual) * -1;
                break;
            // From the centre, with X -150..150 and Y -100..100, xActual 20 gives -130 and yActual
            // 30 gives 100 + 30 = 130.
            case 3:
                nuevoX = limiteInferiorX + xActual;
                nuevoY = limiteSuperiorY + yActual;
                break;
            // From origin 4, with X 0..300, xActual 50 gives -250. Y carries over because the
            // lower Y edge is shared.
            case 4:
                nuevoX = (limiteSuperiorX - xActual) * -1;
                nuevoY = yActual;
                break;
            default:
                break;

        }

        if (nuevoX == 0) {
            nuevoX = Math.abs(nuevoX);
        }

        if (nuevoY == 0) {
            nuevoY = Math.abs(nuevoY);
        }
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_X, this.limiteSuperiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_X, this.limiteInferiorEjeX.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Y, this.limiteSuperiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Y, this.limiteInferiorEjeY.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Z, this.limiteSuperiorEjeZ.getText());
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Z, this.limiteInferiorEjeZ.getText());
        posicion.setxMaquina(nuevoX);
        posicion.setyMaquina(nuevoY);
        maquina.setPosicion();
        this.panelCoordenadas.setPosicion(posicion);
        this.cambioOrigen = true;
        
        this.origenAnterior = 5;
    }//GEN-LAST:event_p5ActionPerformed

    /**
     * Runs only when the window is disposed, not when Accept or Cancel hide it. From then on the
     * dialog no longer receives firmware replies.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
     this.detectarCambiosLimites = false;
     this.maquina.removeListener(this);
    }//GEN-LAST:event_formWindowClosed

    /**
     * Copies the live position into the upper panel. It is stored only when Accept saves; Ctrl+F
     * on the tool-change tab clicks this button.
     */
    private void asignarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_asignarActionPerformed
        this.panelCoordenadasActual.setPosicion(this.posicion);
    }//GEN-LAST:event_asignarActionPerformed

    /**
     * Index 3 is the tool-change tab. Focus goes to jPanel1 there so its key listeners receive the
     * jog keys. On every other tab the jog controls are switched off.
     */
    private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_jTabbedPane1StateChanged
        if (this.jTabbedPane1.getSelectedIndex() == 3) {
            panelControlManual.activaBotones(true);
            this.jPanel1.setFocusable(true);
            this.jPanel1.grabFocus();

        } else {
            panelControlManual.activaBotones(false);
            this.jPanel1.setFocusable(false);
        }
    }//GEN-LAST:event_jTabbedPane1StateChanged

    /**
     * Each margin edit refreshes the derived base length and width immediately.
     */
    private void diferenciaDerechaKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_diferenciaDerechaKeyReleased
        calculaDimensionBase();
    }//GEN-LAST:event_diferenciaDerechaKeyReleased

    private void diferenciaIzquierdaKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_diferenciaIzquierdaKeyReleased
        calculaDimensionBase();
    }//GEN-LAST:event_diferenciaIzquierdaKeyReleased

    private void diferenciaArribaKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_diferenciaArribaKeyReleased
        calculaDimensionBase();
    }//GEN-LAST:event_diferenciaArribaKeyReleased

    private void diferenciaAbajoKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_diferenciaAbajoKeyReleased
        calculaDimensionBase();
    }//GEN-LAST:event_diferenciaAbajoKeyReleased

    /**
     * Jog keys act on release and only while connected and idle. Left and right move X, up and
     * down move Y, numpad plus and minus move Z, and Page Up and Page Down change the step. For
     * example, with a step of 1, a left-arrow release sends mueveEjeX(-1).
     */
    private void jPanel1KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jPanel1KeyReleased
        if (this.maquina.isConectado()) {
            if (!this.moverEjes) {
                switch (evt.getKeyCode()) {
                    case KeyEvent.VK_PAGE_UP:
                        panelControlManual.aumentaAvance();
                        break;
                    case KeyEvent.VK_PAGE_DOWN:
                        panelControlManual.retrocedeAvance();
                        break;
                    case KeyEvent.VK_LEFT:
                        mueveEjeX(panelControlManual.getAvance() * -1);

                        break;
                    case KeyEvent.VK_UP:
                        mueveEjeY(panelControlManual.getAvance());

                        break;
                    case KeyEvent.VK_RIGHT:
                        mueveEjeX(panelControlManual.getAvance());

                        break;
                    case KeyEvent.VK_DOWN:
                        mueveEjeY(panelControlManual.getAvance() * -1);

                        break;
                    case KeyEvent.VK_ADD:
                        mueveEjeZ(panelControlManual.getAvance());

                        break;
                    case KeyEvent.VK_SUBTRACT:
                        mueveEjeZ(panelControlManual.getAvance()*-1);

                        break;
                    default:
                        break;
                }
            }
            // Ctrl+F is checked even while a jog is pending, but asignar is disabled during a
            // move.
            if (evt.isControlDown()) {

                switch (evt.getKeyCode()) {
                    case KeyEvent.VK_F:
                        this.asignar.doClick();
                        break;
                    default:
                        break;

                }

            }
        }
    }//GEN-LAST:event_jPanel1KeyReleased

    /**
     * Feed-rate keys act on press rather than release: End raises the feed and Home lowers it,
     * under the same connection and idle conditions.
     */
    private void jPanel1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jPanel1KeyPressed
      if (this.maquina.isConectado()) {
            if (!this.moverEjes) {
                switch (evt.getKeyCode()) {
                    case KeyEvent.VK_END:
                        panelControlManual.aumentaFeedRate();
                        break;
                    case KeyEvent.VK_HOME:
                        panelControlManual.disminuyeFeedRate();
                        break;

                    default:
                        break;
                }
            }
      }
    }//GEN-LAST:event_jPanel1KeyPressed

    /**
     * Limit edits recompute the base size just as margin edits do.
     */
    private void limiteSuperiorEjeYKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_limiteSuperiorEjeYKeyReleased
       calculaDimensionBase();
    }//GEN-LAST:event_limiteSuperiorEjeYKeyReleased

    private void limiteSuperiorEjeXKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_limiteSuperiorEjeXKeyReleased
      calculaDimensionBase();
    }//GEN-LAST:event_limiteSuperiorEjeXKeyReleased

    private void limiteInferiorEjeXKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_limiteInferiorEjeXKeyReleased
     calculaDimensionBase();
    }//GEN-LAST:event_limiteInferiorEjeXKeyReleased

    private void limiteInferiorEjeYKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_limiteInferiorEjeYKeyReleased
        calculaDimensionBase();
    }//GEN-LAST:event_limiteInferiorEjeYKeyReleased

    /**
     * Reports whether Float.parseFloat accepts the text. Any exception counts as not a number,
     * including the one raised for null, so a cancelled input dialog also returns false.
     */
    private boolean isFloat(String numero)  
    {  
         boolean isNum = true;  
      try
      {
        Float.parseFloat(numero); 
      }  
      catch (Exception e) 
      {  
         isNum = false;
      }  
      return isNum;  
    }  

    /**
     * Left margin: asks until the input parses, then adds the tool radius. Because a cancelled
     * prompt returns null and fails isFloat, the prompt reopens until a number is given.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        String numero;
        do
        {
        numero=JOptionPane.showInputDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("INTRODUCIR_DIFERENCIA_IZQUIERDA_MECANIZADO"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.QUESTION_MESSAGE);
        } while(!isFloat(numero));
        
        float radio = 0;
                
        // For a milling machine the radius is half the tool diameter, and a tool is requested
        // first if none is set. For a laser, getDiametroLaser is used as it stands. Any other
        // machine gets 0.
        if(this.maquina instanceof MaquinaFresadora)
        {
            MaquinaFresadora fresadora = (MaquinaFresadora) this.maquina;
            // como los botones de configuración, pide la fresa si no hay ninguna
            if (!fresadora.isFresa()) {
                pideFresa();
            }
            radio=fresadora.getFresa().getDiametro()/2.0F;
        }
        
         if(this.maquina instanceof MaquinaLaser)
        {
            MaquinaLaser laser = (MaquinaLaser) this.maquina;
            radio=laser.getDiametroLaser();
        }
        
        // Example: entering 10 with a 6 mm tool stores 13. setValue fires no key event, so
        // largoBase is refreshed on the next calculaDimensionBase call.
        this.diferenciaIzquierda.setValue(Float.parseFloat(numero)+radio);      
    }//GEN-LAST:event_jButton2ActionPerformed

    /**
     * Bottom margin: the same prompt as the left margin, and the radius is likewise added.
     */
    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
         String numero;
        do
        {
        numero=JOptionPane.showInputDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("INTRODUCIR_DIFERENCIA_ABAJO_MECANIZADO"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.QUESTION_MESSAGE);
        } while(!isFloat(numero));
        
         float radio = 0;
                
        if(this.maquina instanceof MaquinaFresadora)
        {
            MaquinaFresadora fresadora = (MaquinaFresadora) this.maquina;
            // como los botones de configuración, pide la fresa si no hay ninguna
            if (!fresadora.isFresa()) {
                pideFresa();
            }
            radio=fresadora.getFresa().getDiametro()/2.0F;
        }
        
         if(this.maquina instanceof MaquinaLaser)
        {
            MaquinaLaser laser = (MaquinaLaser) this.maquina;
            radio=laser.getDiametroLaser();
        }
        
        // Example: entering 10 with a 6 mm tool stores 13.
        this.diferenciaAbajo.setValue(Float.parseFloat(numero)+radio); 
    }//GEN-LAST:event_jButton4ActionPerformed

    /**
     * Right margin: the same prompt, but the radius is subtracted; entering 10 with a 6 mm tool
     * stores 7.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
     String numero;
        do
        {
        numero=JOptionPane.showInputDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("INTRODUCIR_DIFERENCIA_DERECHA_MECANIZADO"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.QUESTION_MESSAGE);
        } while(!isFloat(numero));
        
         float radio = 0;
                
        if(this.maquina instanceof MaquinaFresadora)
        {
            MaquinaFresadora fresadora = (MaquinaFresadora) this.maquina;
            // como los botones de configuración, pide la fresa si no hay ninguna
            if (!fresadora.isFresa()) {
                pideFresa();
            }
            radio=fresadora.getFresa().getDiametro()/2.0F;
        }
        
         if(this.maquina instanceof MaquinaLaser)
        {
            MaquinaLaser laser = (MaquinaLaser) this.maquina;
            radio=laser.getDiametroLaser();
        }
        
        this.diferenciaDerecha.setValue(Float.parseFloat(numero)-radio);
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * Top margin: the same prompt, with the radius subtracted like the right margin.
     */
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
     String numero;
        do
        {
        numero=JOptionPane.showInputDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("INTRODUCIR_DIFERENCIA_ARRIBA_MECANIZADO"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.QUESTION_MESSAGE);
        } while(!isFloat(numero));
        float radio = 0;
                
        if(this.maquina instanceof MaquinaFresadora)
        {
            MaquinaFresadora fresadora = (MaquinaFresadora) this.maquina;
            // como los botones de configuración, pide la fresa si no hay ninguna
            if (!fresadora.isFresa()) {
                pideFresa();
            }
            radio=fresadora.getFresa().getDiametro()/2.0F;
        }
        
         if(this.maquina instanceof MaquinaLaser)
        {
            MaquinaLaser laser = (MaquinaLaser) this.maquina;
            radio=laser.getDiametroLaser();
        }
        
        this.diferenciaArriba.setValue(Float.parseFloat(numero)-radio);
    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Asks for speed, material height and plunge speed, then for a file, and writes a program that
     * traces the rectangle given by the four X/Y limit fields. Nothing is written if either dialog
     * is cancelled.
     */
    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        PantallaGenerarGcode datos = new PantallaGenerarGcode(padre,true);
        datos.setVisible(true);

        if (!datos.isCancelar()) {           
            String velocidad=datos.getVelocidad();
            String alturaMaterial=datos.getAlturaMaterial();
            String velocidadCarga=datos.getVelocidadCarga();

            JFileChooser file = new JFileChooser();
            // The file chooser starts in the folder held by the path property.
            File carpeta = new File(Configuracion.getInstance().getProperty("path"));
            file.setCurrentDirectory(carpeta);

            int valor = file.showSaveDialog(this);
            if (valor == JFileChooser.APPROVE_OPTION) {
                FileWriter fichero = null;
                PrintWriter pw = null;

                try {
                    fichero = new FileWriter(file.getSelectedFile().getPath());
                    pw = new PrintWriter(fichero);
                    // G90 selects absolute coordinates, so the limit values below are positions
                    // and not offsets.
                    pw.println("G90");
                    pw.println("G71");
                    pw.println("G40");
                    // Rapid move to the corner at lower X and lower Y, where the trace starts and
                    // ends.
                    pw.println("G0 X" + this.limiteInferiorEjeX.getText() + " Y" + this.limiteInferiorEjeY.getText() + " F" + velocidad);

              
                    // Lines starting with a space carry only the axis word, so the motion mode
                    // from the previous line still applies. Here Z goes to the alturaSeguridad
                    // property.
                    pw.println(" Z" + Configuracion.getInstance().getProperty("alturaSeguridad"));
                    pw.println("M3");
                    // Plunges to alturaMaterial at the plunge speed before any cutting move.
                    pw.println("G1    Z" + alturaMaterial + "F" + velocidadCarga);
                    // Corners in order: (upper X, lower Y), (upper X, upper Y), (lower X, upper
                    // Y), then back to (lower X, lower Y).
                    pw.println("G1 X" + this.limiteSuperiorEjeX.getText() + "F" + velocidad);
                    pw.println(" Y" + this.limiteSuperiorEjeY.getText());
                    pw.println("X" + this.limiteInferiorEjeX.getText());
                    pw.println(" Y" + this.limiteInferiorEjeY.getText());
                    pw.println("M5");
                    // Lifts to the safety height and returns to X0 Y0 before the program-end
                    // codes.
                    pw.println("G0 Z" + Configuracion.getInstance().getProperty("alturaSeguridad"));
                    pw.println("G0 X0.000 Y0.000");
                    pw.println("M30");
                    pw.println("M2");
                } catch (IOException ex) {
                    Logger.getGlobal().log(Level.SEVERE, "Error al crear archivo de Gcodes de limite", ex);
                } finally {

                    // Closing the FileWriter ends the file. It runs even after a write failure.
                    try {
                        if (fichero != null) {
                            fichero.close();
                        }
                    } catch (IOException ex) {
                        Logger.getGlobal().log(Level.SEVERE, "Error al cerrar archivo de Gcodes de limite", ex);
                    }
                }
            }
        }
    }//GEN-LAST:event_jButton5ActionPerformed

    /**
     * Derives the base length and width from the X/Y limits and the four margins. For example, X
     * 0..300 with right and left margins of 5 and 7 gives a length of 312.
     */
    private void calculaDimensionBase()
    {
        try {
             
            // commitEdit pushes the typed text into each field's value. Without it, getValue would
            // return the last committed value and lag one keystroke behind the edit that triggered
            // this call.
            this.limiteInferiorEjeY.commitEdit();
            this.limiteInferiorEjeX.commitEdit();
            this.limiteSuperiorEjeX.commitEdit();
            this.limiteSuperiorEjeY.commitEdit();
            this.diferenciaDerecha.commitEdit();
            this.diferenciaIzquierda.commitEdit();
            this.diferenciaArriba.commitEdit();
            this.diferenciaAbajo.commitEdit();
            // Magnitudes are summed because the origin handlers always leave lower limits at or
            // below 0 and upper limits at or above 0, so the absolute values add up to the range
            // whatever the origin.
            float limiteInfX = Math.abs(((Number)limiteInferiorEjeX.getValue()).floatValue());
            float limiteSupX = Math.abs(((Number)limiteSuperiorEjeX.getValue()).floatValue());
            float limiteInfY = Math.abs(((Number)limiteInferiorEjeY.getValue()).floatValue());
            float limiteSupY = Math.abs(((Number)limiteSuperiorEjeY.getValue()).floatValue());
            float difDerecha = Math.abs(((Number)diferenciaDerecha.getValue()).floatValue());
            float difIzquierda = Math.abs(((Number)diferenciaIzquierda.getValue()).floatValue());
            float difArriba = Math.abs(((Number)diferenciaArriba.getValue()).floatValue());
            float difAbajo = Math.abs(((Number)diferenciaAbajo.getValue()).floatValue());
            
             
            largoBase.setValue(limiteInfX+limiteSupX+difDerecha+difIzquierda);
            anchoBase.setValue(limiteInfY+limiteSupY+difArriba+difAbajo);
        } catch (ParseException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al calcular dimensiones de la base en pantallaConfiguracionLimitesAlturas", ex);
        }
    }
    /**
     * Each ok releases the machine through libera, whether or not a jog from here was pending. The
     * controls and asignar are unlocked only when moverEjes was set.
     */
    @Override
    public void recibeOk() {
         if (this.moverEjes) {
            panelControlManual.activaBotones(true);
            this.panelCoordenadas.movimiento(false);
            this.panelCoordenadasLocal.movimiento(false);
            this.moverEjes = false;
            this.asignar.setEnabled(true);
            this.respuesta.append("ok");
        }
         
         maquina.libera();
    }

    @Override
    public void recibeMotorON() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeMotorOFF() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeError(String res) {
    }

    @Override
    public void recibeInformacionFirmware(String res) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeTemperatura(String res) {
    }

    @Override
    public void recibeParada(String res) {
    }

    @Override
    public void recibePosicionSonda(String res) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeEmergencia(String res) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeOtros(String res) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeEstado(String res, Coordenada posicion, int numLineas) {
    }

    @Override
    public void recibePosicionSonda(Coordenada posicion) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeParametroConfig(int parametro, String configuracion) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JFormattedTextField alturaX;
    private javax.swing.JFormattedTextField alturaX0;
    private javax.swing.JFormattedTextField alturaY;
    private javax.swing.JFormattedTextField altoBase;
    private javax.swing.JFormattedTextField altura00;
    private javax.swing.JFormattedTextField anchoBase;
    private javax.swing.JButton aceptar;
    private javax.swing.JButton asignar;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton cancelar;
    private javax.swing.JButton configAlturas;
    private javax.swing.JButton configLimites;
    private javax.swing.JFormattedTextField diferenciaAbajo;
    private javax.swing.JFormattedTextField diferenciaArriba;
    private javax.swing.JFormattedTextField diferenciaDerecha;
    private javax.swing.JFormattedTextField diferenciaIzquierda;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JFormattedTextField largoBase;
    private javax.swing.JFormattedTextField limiteInferiorEjeX;
    private javax.swing.JFormattedTextField limiteInferiorEjeY;
    private javax.swing.JFormattedTextField limiteInferiorEjeZ;
    private javax.swing.JFormattedTextField limiteSuperiorEjeX;
    private javax.swing.JFormattedTextField limiteSuperiorEjeY;
    private javax.swing.JFormattedTextField limiteSuperiorEjeZ;
    private javax.swing.JRadioButton p1;
    private javax.swing.JRadioButton p2;
    private javax.swing.JRadioButton p3;
    private javax.swing.JRadioButton p4;
    private javax.swing.JRadioButton p5;
    private cnc.controles.PanelControlManual panelControlManual;
    private cnc.controles.PanelCoordenadas panelCoordenadasActual;
    private cnc.controles.PanelCoordenadas panelCoordenadasLocal;
    // End of variables declaration//GEN-END:variables
}
