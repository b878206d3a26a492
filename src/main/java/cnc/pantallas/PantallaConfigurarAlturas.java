/*
 * Runs a four-corner height survey of the work area. For each corner the operator moves X/Y there,
 * lowers Z with the buttons, keypad, gamepad or contact probe, and confirms; the dialog then keeps
 * that Z as altura00, alturaX, alturaY or alturaX0. Progress is held in the titles of the two step
 * panels, which go from PASO_1/PASO_2 through PASO_7/PASO_8, and moverActionPerformed and
 * continuarZActionPerformed branch on those titles. Moves change the Posicion object and then call
 * Maquina.goPosicion. The firmware's recibeOk callback re-enables the controls, using moverEjes,
 * subeAltura and moverEjeZ to tell which move has finished.
 */
package cnc.pantallas;

import cnc.Configuracion;
import cnc.Coordenada;
import cnc.ElementoGcode;
import cnc.Excepciones.SuperaLimiteException;
import cnc.Joystick;
import cnc.Maquina;
import cnc.Posicion;
import cnc.controles.PanelCoordenadas;
import cnc.eventos.JoystickListener;
import cnc.eventos.RespuestaFirmwareListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Listens to firmware replies, which end each move, and to the gamepad, whose Z axis jogs the
 * tool. The firmware listener is registered in the constructor; the gamepad listener is added and
 * removed by activaBotones.
 */
public class PantallaConfigurarAlturas extends JDialog implements RespuestaFirmwareListener, JoystickListener
{

    /**
     * Receives every move and probe command. The dialog registers itself as its listener in the
     * constructor and unregisters in formWindowClosed.
     */
    private Maquina maquina;
    /**
     * Taken from maquina.getPosicion() at construction. Each jog and corner move changes it and
     * then calls goPosicion with no arguments, so the target is whatever this object holds at that
     * moment.
     */
    private Posicion posicion;
    /**
     * Display panel. It is given each target position, and its movement icon is switched on before
     * a move and off in recibeOk.
     */
    private PanelCoordenadas panelCoordenadas;
    /**
     * Log area that gets a line for each command sent, plus the "ok" that ends a corner move.
     */
    private JTextArea respuesta;

    /**
     * Recorded Z heights of the four corners, in visiting order: (limiteInfX, limiteInfY),
     * (limiteSupX, limiteInfY), (limiteSupX, limiteSupY), (limiteInfX, limiteSupY). Each stays 0
     * until its step is confirmed in continuarZActionPerformed.
     */
    private float altura00;
    private float alturaX;
    private float alturaY;
    private float alturaX0;

    /**
     * moverEjes is true from the Mover click until the corner's X/Y move is acknowledged.
     * moverEjeZ is true while a Z button or probe move waits for its ok. recibeOk uses both to
     * choose which controls to re-enable.
     */
    private boolean moverEjes = false, moverEjeZ = false;

    /**
     * Set only by Cancelar, which the window close button also triggers, and never reset. It is
     * read through isCancelar.
     */
    private boolean cancel = false;
    /**
     * Value of the activarAlturas setting when the dialog opened; Aceptar and Cancelar write it
     * back.
     */
    private boolean activarAlturas;

    /**
     * Work-area bounds given by the caller. Their four combinations are the corners visited and
     * shown in the step label.
     */
    private float limiteInfX;
    private float limiteInfY;
    private float limiteSupX;
    private float limiteSupY;

    private Joystick joy; //Para leer gamepad
    private int interval = 10; //intervalo de lectura del gamepad
    private boolean hayListenerJoy = false, escucharJoy = false; //Para buscar si existe uno o no y para que no lea el gamepad hasta que termina de moverse

    /**
     * Set after the Z raise that starts each corner move, so that recibeOk swallows that first ok
     * and waits for the one from the X/Y move.
     */
    private boolean subeAltura;
    /**
     * True once the probe has run in the current step. continuarZActionPerformed then subtracts
     * grosorPlaca from the probed Z, and continuarXYActionPerformed clears it for the next corner.
     */
    private boolean buscaAutoZ = false;
    private boolean mueveGamepad = false;
    /**
     * Z before the probe started. It is put back into posicion after the probed height is stored,
     * except in the last step.
     */
    private float zAnterior;

    public PantallaConfigurarAlturas(Frame parent, boolean modal, Maquina maquina, float lInfX, float lInfY, float lSupX, float lSupY, PanelCoordenadas panel, JTextArea res)
    {
        super(parent, modal);
        initComponents();
        // The close operation is DO_NOTHING_ON_CLOSE, so the close button does nothing by itself.
        // Routing it through Cancelar restores the setting, sets cancel and stops listening to the
        // gamepad.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent we)
            {
                cancelar.doClick();
            }

        });

        this.maquina = maquina;
        // Registered before any move is sent, so that recibeOk sees the replies to this dialog's
        // commands.
        this.maquina.addListener(this);
        this.posicion = maquina.getPosicion();
        panelCoordenadas = panel;
        respuesta = res;

        // Only Mover is usable at first. The Continuar buttons and Aceptar unlock as each step's
        // move or height is done.
        continuarXY.setEnabled(false);
        continuarZ.setEnabled(false);
        aceptar.setEnabled(false);
        setLocationRelativeTo(parent);

        // Shown from the Mover click and hidden when the corner move's final ok arrives in
        // recibeOk.
        moviendo.setVisible(false);

        moverAuto.setEnabled(false); //Por defecto desactivado      

        // The stored setting is saved and forced to false while the dialog is open. Aceptar and
        // Cancelar (also closing the window) write the saved value back.
        activarAlturas = Configuracion.getInstance().getPropertyBoolean("activarAlturas");
        Configuracion.getInstance().setProperty("activarAlturas", "false");

        limiteInfX = lInfX;
        limiteInfY = lInfY;
        limiteSupX = lSupX;
        limiteSupY = lSupY;

        ResourceBundle bundle = ResourceBundle.getBundle("lang/Lang");
        // The label names the first corner, (limiteInfX, limiteInfY). continuarZActionPerformed
        // rewrites it for each later corner.
        jLabel1.setText(MessageFormat.format(bundle.getString("PASO_ALTURAS"), limiteInfX, limiteInfY));

        //Gamepad
        try
        {
            // If creation fails, joy stays null and activaBotones skips all gamepad listener
            // handling.
            joy = Joystick.createInstance();
            joy.setPollInterval(interval);
        } catch (IOException ex)
        { //Si no hay gamepad o da problemas no se activa y ya está
        }

        //Botones de movimiento por defecto desactivados        
        activaBotones(false);
    }

    /**
     * Builds a fixed layout: the Z jog panel on the right (step list, Z up/down, probe), the two
     * step panels on the left, and Aceptar/Cancelar below. Each listener only forwards to a
     * handler method, except Mover's, which forwards on a new thread.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jPanel4 = new JPanel();
        botonZMas = new JButton();
        botonZMenos = new JButton();
        jLabel7 = new JLabel();
        avance = new JComboBox<>();
        moverAuto = new JButton();
        pasoXY = new JPanel();
        jLabel1 = new JLabel();
        continuarXY = new JButton();
        mover = new JButton();
        moviendo = new JLabel();
        pasoZ = new JPanel();
        jLabel2 = new JLabel();
        continuarZ = new JButton();
        aceptar = new JButton();
        cancelar = new JButton();

        // Closing is handled by the window listener added in the constructor instead.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        ResourceBundle bundle = ResourceBundle.getBundle("lang/Lang");
        setTitle(bundle.getString("CONFIGURACION_ALTURAS")); // NOI18N
        setFocusable(false);
        setMinimumSize(new Dimension(568, 258));
        setResizable(false);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent evt)
            {
                formWindowClosed(evt);
            }
        });
        // Null layout: each component is placed by setBounds, so the sizes and positions below are
        // in pixels.
        getContentPane().setLayout(null);

        jPanel4.setBorder(BorderFactory.createTitledBorder(""));
        // Keys reach this panel because activaBotones calls grabFocus on it. Most buttons below
        // are made non-focusable so that clicking them does not take the focus away.
        jPanel4.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent evt)
            {
                jPanel4KeyReleased(evt);
            }
        });
        jPanel4.setLayout(null);

        botonZMas.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/flechaArriba2P.png"))); // NOI18N
        botonZMas.setToolTipText(bundle.getString("AUMENTAR_EJE_Z")); // NOI18N
        botonZMas.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/flechaArribaOffP.png"))); // NOI18N
        botonZMas.setMaximumSize(new Dimension(40, 40));
        botonZMas.setMinimumSize(new Dimension(30, 30));
        botonZMas.setPreferredSize(new Dimension(40, 40));
        botonZMas.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                botonZMasActionPerformed(evt);
            }
        });
        jPanel4.add(botonZMas);
        botonZMas.setBounds(110, 20, 50, 50);

        botonZMenos.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2P.png"))); // NOI18N
        botonZMenos.setToolTipText(bundle.getString("DISMINUIR_EJE_Z")); // NOI18N
        botonZMenos.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/flechaAbajo2OffP.png"))); // NOI18N
        botonZMenos.setMaximumSize(new Dimension(84, 84));
        botonZMenos.setMinimumSize(new Dimension(30, 30));
        botonZMenos.setPreferredSize(new Dimension(40, 40));
        botonZMenos.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                botonZMenosActionPerformed(evt);
            }
        });
        jPanel4.add(botonZMenos);
        botonZMenos.setBounds(110, 80, 50, 50);

        jLabel7.setFont(new Font("Verdana", 0, 14)); // NOI18N
        jLabel7.setText(bundle.getString("TAMAÑO_PASO")); // NOI18N
        jPanel4.add(jLabel7);
        jLabel7.setBounds(10, 20, 100, 18);

        // Editable, so any step can be typed. The text is parsed with Float.parseFloat when a Z
        // button is pressed.
        avance.setEditable(true);
        avance.setFont(new Font("Tahoma", 0, 14)); // NOI18N
        avance.setModel(new DefaultComboBoxModel<>(new String[]
        {
            "0.1", "0.5", "1", "2", "5", "10", "50", "100", "150"
        }));
        // Index 2 selects the entry "1", a step of 1.
        avance.setSelectedIndex(2);
        avance.setToolTipText(bundle.getString("VALOR_INCREMENTO_EJES"));
        jPanel4.add(avance);
        avance.setBounds(10, 50, 80, 20);

        moverAuto.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/buscarZP.png"))); // NOI18N
        moverAuto.setToolTipText(bundle.getString("MOVER_EJE_SONDA")); // NOI18N
        moverAuto.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/buscarZOffP.png"))); // NOI18N
        moverAuto.setFocusable(false);
        moverAuto.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                moverAutoActionPerformed(evt);
            }
        });
        jPanel4.add(moverAuto);
        moverAuto.setBounds(10, 80, 50, 50);

        getContentPane().add(jPanel4);
        jPanel4.setBounds(380, 20, 170, 140);

        // This panel's title is the step marker that moverActionPerformed compares with PASO_1,
        // PASO_3, PASO_5 and PASO_7.
        pasoXY.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("PASO_1"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 14))); // NOI18N
        pasoXY.setFocusable(false);
        pasoXY.setLayout(null);

        jLabel1.setFont(new Font("Verdana", 0, 14)); // NOI18N
        // The constructor replaces this with the formatted text naming the first corner.
        jLabel1.setText(bundle.getString("PASO_ALTURAS")); // NOI18N
        pasoXY.add(jLabel1);
        jLabel1.setBounds(20, 30, 320, 18);

        continuarXY.setFont(new Font("Verdana", 0, 14)); // NOI18N
        continuarXY.setText(bundle.getString("CONTINUAR")); // NOI18N
        continuarXY.setFocusable(false);
        continuarXY.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                continuarXYActionPerformed(evt);
            }
        });
        pasoXY.add(continuarXY);
        continuarXY.setBounds(240, 60, 110, 27);

        mover.setFont(new Font("Verdana", 0, 14)); // NOI18N
        mover.setText(bundle.getString("MOVER")); // NOI18N
        mover.setFocusable(false);
        mover.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The corner move waits for the Z raise to end, so it goes on its own thread and
                // the dialog keeps answering.
                new Thread(() -> moverActionPerformed(evt)).start();
            }
        });
        pasoXY.add(mover);
        mover.setBounds(20, 60, 80, 27);

        moviendo.setFont(new Font("Verdana", 0, 14)); // NOI18N
        moviendo.setForeground(new Color(204, 0, 0));
        moviendo.setText(bundle.getString("MOVIENDO")); // NOI18N
        pasoXY.add(moviendo);
        moviendo.setBounds(110, 60, 120, 30);

        getContentPane().add(pasoXY);
        pasoXY.setBounds(10, 10, 360, 100);

        // This panel's title, PASO_2 to PASO_8, chooses the branch that continuarZActionPerformed
        // takes.
        pasoZ.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("PASO_2"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 14))); // NOI18N
        pasoZ.setFocusable(false);
        pasoZ.setLayout(null);

        jLabel2.setFont(new Font("Verdana", 0, 14)); // NOI18N
        jLabel2.setText(bundle.getString("AJUSTAR_ALTURA1")); // NOI18N
        pasoZ.add(jLabel2);
        jLabel2.setBounds(10, 20, 330, 50);

        continuarZ.setFont(new Font("Verdana", 0, 14)); // NOI18N
        continuarZ.setText(bundle.getString("CONTINUAR")); // NOI18N
        continuarZ.setFocusable(false);
        continuarZ.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                continuarZActionPerformed(evt);
            }
        });
        pasoZ.add(continuarZ);
        continuarZ.setBounds(240, 60, 110, 27);

        getContentPane().add(pasoZ);
        pasoZ.setBounds(10, 120, 360, 100);

        aceptar.setFont(new Font("Verdana", 0, 14)); // NOI18N
        aceptar.setText(bundle.getString("ACEPTAR")); // NOI18N
        aceptar.setFocusable(false);
        aceptar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                aceptarActionPerformed(evt);
            }
        });
        getContentPane().add(aceptar);
        aceptar.setBounds(460, 170, 100, 27);

        cancelar.setFont(new Font("Verdana", 0, 14)); // NOI18N
        cancelar.setText(bundle.getString("CANCELAR")); // NOI18N
        cancelar.setFocusable(false);
        cancelar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                cancelarActionPerformed(evt);
            }
        });
        getContentPane().add(cancelar);
        cancelar.setBounds(461, 200, 100, 27);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Raises the target Z by the chosen step and sends it, for example "0.5" in the list adds 0.5.
     * Controls stay disabled until recibeOk gives them back. If the new Z breaks a limit the step
     * is undone: Z 48 plus step 5 gives 53, and if 53 is over the limit posicion returns to 48 and
     * the error dialog appears.
     */
    @SuppressWarnings("empty-statement")
    private void botonZMasActionPerformed(ActionEvent evt)//GEN-FIRST:event_botonZMasActionPerformed
    {//GEN-HEADEREND:event_botonZMasActionPerformed
        float incremento = Float.parseFloat((String) avance.getSelectedItem());
        posicion.setzMaquina(posicion.getzMaquina() + incremento);
        continuarZ.setEnabled(false);
        activaBotones(false);

        // Built from the changed position for the limit check and the log text only; the move
        // itself is sent by goPosicion from posicion.
        ElementoGcode elemento = new ElementoGcode(posicion.getPosicion());
        //Comprueba limites
        try
        {
            maquina.getBase().compruebaLimite(elemento);
            // Offline, the changed Z is still kept in posicion; only the sending is skipped.
            if (maquina.isConectado())
            {
                moverEjeZ = true; //Activamos a la espera de respuesta de la placa
                panelCoordenadas.setPosicion(posicion);
                panelCoordenadas.movimiento(true);
                maquina.goPosicion();
                respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
            } else
            {//Sin conexión no llega ningún ok que vuelva a activar los controles
                activaBotones(true);
                continuarZ.setEnabled(true);
            }
        } catch (SuperaLimiteException ex)
        {//Si se supera restamos lo que se habia sumado/restado
            posicion.setzMaquina(posicion.getzMaquina() - incremento);
            trataErrorLimites(ex);
            activaBotones(true);
            continuarZ.setEnabled(true);
        }
    }//GEN-LAST:event_botonZMasActionPerformed

    /**
     * Pinta distintos mensajes en un diálogo de error dependiendo de los límites
     * que se hayan sobrepasado
     *
     * @param ex Excepción con información sobre el limite superado
     */
    public void trataErrorLimites(SuperaLimiteException ex)
    {
        // Each axis flag is checked on its own, so an exception with several flags set shows one
        // dialog per exceeded limit, one after another.
        if (ex.isLimiteInferiorEjeX())
            javax.swing.JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_INFERIOR_X"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), javax.swing.JOptionPane.ERROR_MESSAGE);
        if (ex.isLimiteSuperiorEjeX())
            javax.swing.JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_SUPERIOR_X"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), javax.swing.JOptionPane.ERROR_MESSAGE);
        if (ex.isLimiteInferiorEjeY())
            javax.swing.JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_INFERIOR_Y"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), javax.swing.JOptionPane.ERROR_MESSAGE);
        if (ex.isLimiteSuperiorEjeY())
            javax.swing.JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_SUPERIOR_Y"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), javax.swing.JOptionPane.ERROR_MESSAGE);
        if (ex.isLimiteInferiorEjeZ())
            javax.swing.JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_INFERIOR_Z"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), javax.swing.JOptionPane.ERROR_MESSAGE);
        if (ex.isLimiteSuperiorEjeZ())
            javax.swing.JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_SUPERIOR_Z"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), javax.swing.JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Mirror of botonZMasActionPerformed. It lowers Z by the step and, on a limit error, adds the
     * step back so posicion returns to the Z it had before.
     */
    private void botonZMenosActionPerformed(ActionEvent evt)//GEN-FIRST:event_botonZMenosActionPerformed
    {//GEN-HEADEREND:event_botonZMenosActionPerformed
        float incremento = Float.parseFloat((String) avance.getSelectedItem());
        posicion.setzMaquina(posicion.getzMaquina() - incremento);
        continuarZ.setEnabled(false);
        activaBotones(false);

        ElementoGcode elemento = new ElementoGcode(posicion.getPosicion());

        //Comprueba limites
        try
        {
            maquina.getBase().compruebaLimite(elemento);
            if (maquina.isConectado())
            {
                moverEjeZ = true; //Activamos a la espera de respuesta de la placa
                panelCoordenadas.setPosicion(posicion);
                panelCoordenadas.movimiento(true);
                maquina.goPosicion();
                respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
            } else
            {//Sin conexión no llega ningún ok que vuelva a activar los controles
                activaBotones(true);
                continuarZ.setEnabled(true);
            }
        } catch (SuperaLimiteException ex)
        {//Si se supera restamos lo que se habia sumado/restado
            posicion.setzMaquina(posicion.getzMaquina() + incremento);
            trataErrorLimites(ex);
            activaBotones(true);
            continuarZ.setEnabled(true);
        }
    }//GEN-LAST:event_botonZMenosActionPerformed

    /**
     * Runs on the thread started by the Mover listener, not on the Swing event thread. The pasoXY
     * title chooses the corner: PASO_1 calls mover00, PASO_3 moverX, PASO_5 moverY and PASO_7
     * moverX0. moverEjes is set first so that the coming oks go to the corner branch of recibeOk.
     */
    private void moverActionPerformed(ActionEvent evt)//GEN-FIRST:event_moverActionPerformed
    {//GEN-HEADEREND:event_moverActionPerformed
        ResourceBundle bundle = ResourceBundle.getBundle("lang/Lang");
        moverEjes = true;
        moviendo.setVisible(true);
        // Stays disabled until continuarZActionPerformed moves on to the next corner.
        mover.setEnabled(false);

        if (((TitledBorder) pasoXY.getBorder()).getTitle().equals(bundle.getString("PASO_1")))
            mover00();
        if (((TitledBorder) pasoXY.getBorder()).getTitle().equals(bundle.getString("PASO_3")))
            moverX();
        if (((TitledBorder) pasoXY.getBorder()).getTitle().equals(bundle.getString("PASO_5")))
            moverY();
        if (((TitledBorder) pasoXY.getBorder()).getTitle().equals(bundle.getString("PASO_7")))
            moverX0();
    }//GEN-LAST:event_moverActionPerformed

    /**
     * Enables or disables the manual Z controls together. The probe button is enabled only when
     * the sondaContacto setting is on. The gamepad listener is added on enable and removed on
     * disable; enabling also sets escucharJoy, which joystickAxisChanged clears while one of its
     * moves runs.
     */
    private void activaBotones(boolean accion)
    {
        botonZMas.setEnabled(accion);
        botonZMenos.setEnabled(accion);
        avance.setEnabled(accion);
        if (Configuracion.getInstance().getPropertyBoolean("sondaContacto"))
            moverAuto.setEnabled(accion);
        else
            moverAuto.setEnabled(false);

        if (joy != null)
        {
            if (accion)
            { //Si están habilitados los botones escuchamos el gamepad
                // The flag prevents a second registration when activaBotones(true) runs twice in a
                // row, for example from continuarXYActionPerformed and then from a recibeOk.
                if (!hayListenerJoy)
                { //No hay ningún join escuchando, lo ponemos a escuchar
                    joy.addJoystickListener(this);
                    hayListenerJoy = true;
                    escucharJoy = true;
                }
            } else
            { //Si no, dejamos de escucharlo para que no moleste
                if (hayListenerJoy)
                {
                    // escucharJoy is not cleared here; joystickAxisChanged clears it itself before
                    // sending a gamepad move.
                    hayListenerJoy = false;
                    joy.removeJoystickListener(this);
                }
            }
        }

        // Gives the panel keyboard focus so that jPanel4KeyReleased receives the +, -, Page Up and
        // Page Down keys.
        jPanel4.grabFocus();
    }

    /**
     * Confirms the tool reached the corner and starts Z adjustment. The jog controls and Continuar
     * Z are enabled and Mover is locked. buscaAutoZ is cleared so that a probe run in an earlier
     * step does not change how this step's height is computed.
     */
    private void continuarXYActionPerformed(ActionEvent evt)//GEN-FIRST:event_continuarXYActionPerformed
    {//GEN-HEADEREND:event_continuarXYActionPerformed
        mover.setEnabled(false);
        buscaAutoZ = false;
        activaBotones(true);
        continuarZ.setEnabled(true);
        continuarXY.setEnabled(false);
    }//GEN-LAST:event_continuarXYActionPerformed

    /**
     * Stores the current Z as the height of the corner named by the pasoZ title, then retitles
     * both panels and rewrites the label for the next corner. With a probed height the plate
     * thickness is removed: probed Z 12.5 with grosorPlaca 2.0 stores 10.5, and posicion goes back
     * to zAnterior. The PASO_8 branch stores alturaX0 and enables Aceptar instead of advancing.
     */
    private void continuarZActionPerformed(ActionEvent evt)//GEN-FIRST:event_continuarZActionPerformed
    {//GEN-HEADEREND:event_continuarZActionPerformed
        ResourceBundle bundle = ResourceBundle.getBundle("lang/Lang");
        activaBotones(false);
        // Enabled for the next corner's move. The PASO_8 branch turns it off again because no
        // corner is left.
        mover.setEnabled(true);
        continuarZ.setEnabled(false);
        // The branches are an else-if chain, so one click handles exactly one step even though
        // each branch changes the title it was tested on.
        if (((TitledBorder) pasoZ.getBorder()).getTitle().equals(bundle.getString("PASO_2")))
        {
            if (buscaAutoZ)
            {
                altura00 = posicion.getzMaquina() - Configuracion.getInstance().getPropertyFloat("grosorPlaca");
                // No goPosicion follows. The restored Z becomes the base for the next move built
                // from posicion, for example a Z button press adds its step to zAnterior.
                posicion.setzMaquina(zAnterior);
                panelCoordenadas.setPosicion(posicion);
            } else
                altura00 = posicion.getzMaquina();

            ((TitledBorder) pasoXY.getBorder()).setTitle(bundle.getString("PASO_3"));
            ((TitledBorder) pasoZ.getBorder()).setTitle(bundle.getString("PASO_4"));
            // Next corner is (limiteSupX, limiteInfY), the one moverX goes to.
            jLabel1.setText(MessageFormat.format(bundle.getString("PASO_ALTURAS"), limiteSupX, limiteInfY));
            this.repaint();
        } else if (((TitledBorder) pasoZ.getBorder()).getTitle().equals(bundle.getString("PASO_4")))
        {
            if (buscaAutoZ)
            {
                alturaX = posicion.getzMaquina() - Configuracion.getInstance().getPropertyFloat("grosorPlaca");
                posicion.setzMaquina(zAnterior);
                panelCoordenadas.setPosicion(posicion);
            } else
                alturaX = posicion.getzMaquina();
            ((TitledBorder) pasoXY.getBorder()).setTitle(bundle.getString("PASO_5"));
            ((TitledBorder) pasoZ.getBorder()).setTitle(bundle.getString("PASO_6"));
            // Next corner is (limiteSupX, limiteSupY), the one moverY goes to.
            jLabel1.setText(MessageFormat.format(bundle.getString("PASO_ALTURAS"), limiteSupX, limiteSupY));
            this.repaint();
        } else if (((TitledBorder) pasoZ.getBorder()).getTitle().equals(bundle.getString("PASO_6")))
        {
            if (buscaAutoZ)
            {
                alturaY = posicion.getzMaquina() - Configuracion.getInstance().getPropertyFloat("grosorPlaca");
                posicion.setzMaquina(zAnterior);
                panelCoordenadas.setPosicion(posicion);
            } else
                alturaY = posicion.getzMaquina();
            ((TitledBorder) pasoXY.getBorder()).setTitle(bundle.getString("PASO_7"));
            ((TitledBorder) pasoZ.getBorder()).setTitle(bundle.getString("PASO_8"));
            // Next corner is (limiteInfX, limiteSupY), the one moverX0 goes to.
            jLabel1.setText(MessageFormat.format(bundle.getString("PASO_ALTURAS"), limiteInfX, limiteSupY));
            this.repaint();
        } else if (((TitledBorder) pasoZ.getBorder()).getTitle().equals(bundle.getString("PASO_8")))
        {
            if (buscaAutoZ)
            {
                // In the last step the probed Z is kept in posicion rather than restored to
                // zAnterior.
                alturaX0 = posicion.getzMaquina() - Configuracion.getInstance().getPropertyFloat("grosorPlaca");
                panelCoordenadas.setPosicion(posicion);
            } else
                alturaX0 = posicion.getzMaquina();

            // All four heights are now set, so the result can be accepted.
            aceptar.setEnabled(true);
            mover.setEnabled(false);
            this.repaint();
        }
    }//GEN-LAST:event_continuarZActionPerformed

    /**
     * Marks the run as cancelled and restores activarAlturas. Heights stored in earlier steps stay
     * readable through the getters.
     */
    private void cancelarActionPerformed(ActionEvent evt)//GEN-FIRST:event_cancelarActionPerformed
    {//GEN-HEADEREND:event_cancelarActionPerformed
        cancel = true;
        Configuracion.getInstance().setProperty("activarAlturas", Boolean.toString(activarAlturas));
        // Stops listening to the gamepad, so it moves nothing once the dialog is hidden.
        activaBotones(false);
        this.setVisible(false);
    }//GEN-LAST:event_cancelarActionPerformed

    /**
     * Restores activarAlturas and hides the dialog without touching cancel. The four heights are
     * the result the getters return.
     */
    private void aceptarActionPerformed(ActionEvent evt)//GEN-FIRST:event_aceptarActionPerformed
    {//GEN-HEADEREND:event_aceptarActionPerformed
        Configuracion.getInstance().setProperty("activarAlturas", Boolean.toString(activarAlturas));
        activaBotones(false);
        this.setVisible(false);
    }//GEN-LAST:event_aceptarActionPerformed

    /**
     * Starts a probe search, only when connected. After the operator dismisses the probe placement
     * message, zAnterior saves the current Z and the controls are locked. moverEjeZ and buscaAutoZ
     * are set so that the probe's ok re-enables Continuar Z and the confirmed height has
     * grosorPlaca subtracted.
     */
    private void moverAutoActionPerformed(ActionEvent evt)//GEN-FIRST:event_moverAutoActionPerformed
    {//GEN-HEADEREND:event_moverAutoActionPerformed
        if (maquina.isConectado())
        {
            JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("COLOCACION_SONDA"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.INFORMATION_MESSAGE, new ImageIcon(getClass().getResource("/cnc/recursos/sonda.png")));
            activaBotones(false);
            zAnterior = posicion.getzMaquina();
            moverAuto.setEnabled(false);
            continuarZ.setEnabled(false);
            moverEjeZ = true;
            buscaAutoZ = true;

            // Used only in the log line; buscaPosicionSonda is called without it.
            String velocidad = " F" + Configuracion.getInstance().getProperty("velocidadCarga");

            panelCoordenadas.setPosicion(posicion);
            panelCoordenadas.movimiento(true);
            maquina.buscaPosicionSonda(false);

            respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M90"), maquina.getPosicion().getStringzActual(), velocidad));
        }
    }//GEN-LAST:event_moverAutoActionPerformed

    /**
     * windowClosed fires only once the dialog is disposed. Aceptar and Cancelar only hide it, so
     * the firmware listener stays registered until the dialog is disposed.
     */
    private void formWindowClosed(WindowEvent evt)//GEN-FIRST:event_formWindowClosed
    {//GEN-HEADEREND:event_formWindowClosed
        maquina.removeListener(this);
    }//GEN-LAST:event_formWindowClosed

    /**
     * Keyboard shortcuts, ignored while offline or during a corner move. Numeric keypad + and -
     * click the Z buttons, reusing their limit check, and a disabled button ignores the click.
     * Page Up and Page Down move the step choice one entry, clamped at the list ends: from "1"
     * (index 2) Page Up selects "2" (index 3).
     */
    private void jPanel4KeyReleased(KeyEvent evt)//GEN-FIRST:event_jPanel4KeyReleased
    {//GEN-HEADEREND:event_jPanel4KeyReleased
        if (maquina.isConectado())
        {
            //Comprueba si se está moviendo para no mover hasta que no acabe
            if (!moverEjes)
                switch (evt.getKeyCode())
                {
                    case KeyEvent.VK_ADD:
                        botonZMas.doClick();
                        break;
                    case KeyEvent.VK_SUBTRACT:
                        botonZMenos.doClick();
                        break;
                    case KeyEvent.VK_PAGE_UP:
                        if (avance.getSelectedIndex() < avance.getItemCount() - 1)
                            avance.setSelectedIndex(avance.getSelectedIndex() + 1);
                        break;
                    case KeyEvent.VK_PAGE_DOWN:
                        if (avance.getSelectedIndex() > 0)
                            avance.setSelectedIndex(avance.getSelectedIndex() - 1);
                        break;
                }
        }
    }//GEN-LAST:event_jPanel4KeyReleased

    /**
     * First corner move. Z is raised to alturaSeguridad, the thread waits for the machine to be
     * free, then X/Y go to (limiteInfX, limiteInfY) at the safe Z. Two commands are sent, so two
     * oks come back, and subeAltura makes recibeOk ignore the first. Nothing is sent when offline.
     */
    private void mover00()
    {
        activaBotones(false);
        if (maquina.isConectado())
        {
            //Subimos eje Z
            posicion.setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
            ElementoGcode elemento = new ElementoGcode(posicion.getPosicion());
            panelCoordenadas.setPosicion(posicion);
            panelCoordenadas.movimiento(true);
            maquina.goPosicion();
            subeAltura = true;
            respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
            // Waits in 1 s steps until the machine reports it is free, so the X/Y move below is
            // only sent after the Z raise has finished. This runs on the thread that the Mover
            // click starts, not on the event thread.
            do
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException ex)
                {
                    Logger.getGlobal().log(Level.SEVERE, "Error al esperar en mover00 de pantallaConfigurarAlturas", ex);
                }
            } while (!maquina.isDisponible());

            // X and Y change only after the wait, so the second goPosicion carries the corner X/Y
            // with Z still at the safe height.
            posicion.setxMaquina(limiteInfX);
            posicion.setyMaquina(limiteInfY);

            elemento = new ElementoGcode(posicion.getPosicion());
            panelCoordenadas.setPosicion(posicion);
            panelCoordenadas.movimiento(true);
            maquina.goPosicion();
            respuesta.append(elemento.toString());
        }
    }

    //Método genérico para movimiento de los ejes a través del gamepad
    //Parámetros de entrada:
    //comandosVisualizar: que sean comandos válidos de gcode, no deja poner letras o números solos. 
    //Ejemplo: "G Z". Lo pongo en string porque se usan para mostrar en textArea
    //velocidad de avance (F)
    //avance: es positivo o negativo para marcar sentido dependiendo del eje que sea
    private void mueveEjesGamepad(String comandosVisualizar, int velocidad, float avance)
    {
        // The axis reading is the distance, with its sign inverted: a reading of 0.5 lowers Z by
        // 0.5, and -0.5 raises it by 0.5.
        posicion.setzMaquina(posicion.getzMaquina() - avance);
        mueveGamepad = true;
        // Controls and the gamepad listener stay off until recibeOk. moverEjeZ is not set and
        // Continuar Z is not disabled here, so Continuar Z keeps its state through the move.
        activaBotones(false);

        // The feed is the rate passed in; maxFeedRate 1500, for example, gives " F1500".
        ElementoGcode elemento = new ElementoGcode(posicion.getPosicion(), " F" + Integer.toString(velocidad));
        elemento.setMantisa(comandosVisualizar);

        //Comprueba limites
        try
        {
            maquina.getBase().compruebaLimite(elemento);
            if (maquina.isConectado())
            {
                panelCoordenadas.setPosicion(posicion);
                panelCoordenadas.movimiento(true);
                maquina.goPosicion();
            } else
            {//Sin conexión no llega ningún ok que vuelva a escuchar el gamepad
                activaBotones(true);
            }
        } catch (SuperaLimiteException ex)
        {//Si se supera restamos lo que se habia sumado/restado
            // Adds the axis value back so posicion returns to the Z it had before the attempt.
            posicion.setzMaquina(posicion.getzMaquina() + avance);
            trataErrorLimites(ex);
            activaBotones(true);
        }
    }

    /**
     * Same two-command sequence as mover00, for the second corner (limiteSupX, limiteInfY).
     */
    private void moverX()
    {
        activaBotones(false);
        if (maquina.isConectado())
        {
            //Subimos eje Z
            posicion.setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
            ElementoGcode elemento = new ElementoGcode(posicion.getPosicion());
            panelCoordenadas.setPosicion(posicion);
            panelCoordenadas.movimiento(true);
            maquina.goPosicion();
            subeAltura = true;
            respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
            // Polls once a second until the Z raise is finished, as in mover00.
            do
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException ex)
                {
                    Logger.getGlobal().log(Level.SEVERE, "Error al esperar en moverX de pantallaConfigurarAlturas", ex);
                }
            } while (!maquina.isDisponible());

            posicion.setxMaquina(limiteSupX);
            posicion.setyMaquina(limiteInfY);

            elemento = new ElementoGcode(posicion.getPosicion());
            panelCoordenadas.setPosicion(posicion);
            panelCoordenadas.movimiento(true);
            maquina.goPosicion();
            respuesta.append(elemento.toString());
        }
    }

    /**
     * Same sequence as mover00, for the third corner (limiteSupX, limiteSupY).
     */
    private void moverY()
    {
        activaBotones(false);
        if (maquina.isConectado())
        {
            //Subimos eje Z
            posicion.setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
            ElementoGcode elemento = new ElementoGcode(posicion.getPosicion());
            panelCoordenadas.setPosicion(posicion);
            panelCoordenadas.movimiento(true);
            maquina.goPosicion();
            subeAltura = true;
            respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
            do
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException ex)
                {
                    Logger.getGlobal().log(Level.SEVERE, "Error al esperar en moverY de pantallaConfigurarAltruas", ex);
                }
            } while (!maquina.isDisponible());

            posicion.setxMaquina(limiteSupX);
            posicion.setyMaquina(limiteSupY);

            elemento = new ElementoGcode(posicion.getPosicion());
            panelCoordenadas.setPosicion(posicion);
            panelCoordenadas.movimiento(true);
            maquina.goPosicion();
            respuesta.append(elemento.toString());
        }
    }

    /**
     * Same sequence as mover00, for the fourth corner (limiteInfX, limiteSupY). Its Continuar Z
     * then reaches the PASO_8 branch.
     */
    private void moverX0()
    {
        activaBotones(false);
        if (maquina.isConectado())
        {
            //Subimos eje Z
            posicion.setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
            ElementoGcode elemento = new ElementoGcode(posicion.getPosicion());
            panelCoordenadas.setPosicion(posicion);
            panelCoordenadas.movimiento(true);
            maquina.goPosicion();
            subeAltura = true;
            respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
            do
            {
                try
                {
                    Thread.sleep(1000);
                } catch (InterruptedException ex)
                {
                    Logger.getGlobal().log(Level.SEVERE, "Error al esperar en moverX0 de pantallaConfigurarAlturas", ex);
                }
            } while (!maquina.isDisponible());

            posicion.setxMaquina(limiteInfX);
            posicion.setyMaquina(limiteSupY);

            elemento = new ElementoGcode(posicion.getPosicion());
            panelCoordenadas.setPosicion(posicion);
            panelCoordenadas.movimiento(true);
            maquina.goPosicion();
            respuesta.append(elemento.toString());
        }
    }

    /**
     * True after Cancelar or the window close button, false otherwise.
     */
    public boolean isCancelar()
    {
        return cancel;
    }

    /**
     * Height at the first corner, already reduced by grosorPlaca if it was probed; 0 if that step
     * was never confirmed.
     */
    public float getAltura00()
    {
        return altura00;
    }

    /**
     * Height at (limiteSupX, limiteInfY), set in the PASO_4 branch.
     */
    public float getAlturaX()
    {
        return alturaX;
    }

    /**
     * Height at (limiteSupX, limiteSupY), set in the PASO_6 branch.
     */
    public float getAlturaY()
    {
        return alturaY;
    }

    /**
     * Height at (limiteInfX, limiteSupY), set in the PASO_8 branch.
     */
    public float getAlturaX0()
    {
        return alturaX0;
    }

    /**
     * Uses only the gamepad's Z axis, with a dead zone of ±0.2, so readings from -0.2 to 0.2 send
     * nothing. For a reading outside it the thread sleeps 100 ms, then one move is sent at
     * maxFeedRate. The distance is read from the axis again after the pause, so it is the reading
     * at that moment.
     */
    @Override
    public void joystickAxisChanged(Joystick jstck)
    {
        boolean hay = false;
        // Read on every callback, including those whose reading is ignored.
        int maxVelocidad = Configuracion.getInstance().getPropertyInteger("maxFeedRate");

        if (escucharJoy)
        {
            if (jstck.getZ() > 0.2f)
            {
                try
                {
                    Thread.sleep(100);
                } catch (InterruptedException ex)
                {
                    Logger.getGlobal().log(Level.SEVERE, "Error al leer gamepad en pantallaConfigurarAlturas", ex);
                }
                hay = true;
            }
            if (jstck.getZ() < -0.2)
            {
                try
                {
                    Thread.sleep(100);
                } catch (InterruptedException ex)
                {
                    Logger.getGlobal().log(Level.SEVERE, "Error al leer gamepad en pantallaConfigurarAlturas", ex);
                }
                hay = true;
            }
            if (hay)
            {
                // Only one gamepad move is handled at a time. Listening resumes when recibeOk
                // calls activaBotones(true), or at once when the move is not sent, which registers
                // the listener again and sets escucharJoy.
                escucharJoy = false;
                mueveEjesGamepad("G Z", maxVelocidad, jstck.getZ());
            }

        }

    }

    @Override
    public void joystickButtonChanged(Joystick jstck)
    {
        
    }
    
    

    /**
     * Acknowledgement of the last command. During a corner move, the first ok (the Z raise) only
     * clears subeAltura; the next ends the move and enables Continuar XY. Otherwise it ends a jog
     * or probe: the controls come back, and Continuar Z is enabled and the movement icon cleared
     * only when moverEjeZ shows the move came from a Z button or the probe.
     */
    @Override
    public void recibeOk()
    {
        if (moverEjes)
        {
            if (subeAltura) //Si está subiendo el eje sólo hay que ajustar a false
                subeAltura = false;
            else
            {//Si está moviendo los ejes termina y hay que activar botón
                continuarXY.setEnabled(true);
                moviendo.setVisible(false);
                moverEjes = false;
                //Limpiamos icono movimiento en placa
                panelCoordenadas.movimiento(false);
                respuesta.append("ok");
            }
        } else
        {
            // After a gamepad move this also re-registers the gamepad listener and sets
            // escucharJoy again.
            activaBotones(true);

            if (moverEjeZ)
            {
                continuarZ.setEnabled(true);
                moverEjeZ = false;
                // Limpiamos icono movimiento en placa
                panelCoordenadas.movimiento(false);
            }
        }
        // Runs for every ok, whichever branch was taken.
        maquina.libera();
    }

    @Override
    public void recibeInformacionFirmware(String res)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeMotorON()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeMotorOFF()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeTemperatura(String res)
    {
    }

    @Override
    public void recibeParada(String res)
    {
    }

    /**
     * Parses a probe reply of space-separated tokens such as "X:10.0 Y:5.0 Z:12.5". A token
     * containing a label has its text after the first two characters parsed, so "Z:12.5" sets Z to
     * 12.5; tokens with no label are skipped. continuarZActionPerformed later reduces this Z by
     * grosorPlaca.
     */
    @Override
    public void recibePosicionSonda(String res)
    {
        StringTokenizer tokens = new StringTokenizer(res);
        String cadena;        
        while (tokens.hasMoreTokens())
        {
            cadena = tokens.nextToken();
            if (cadena.indexOf("X:") != -1)
                posicion.setxMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
            if (cadena.indexOf("Y:") != -1)
                posicion.setyMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
            if (cadena.indexOf("Z:") != -1)
                posicion.setzMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
        }
        
        panelCoordenadas.setPosicion(posicion); //ajusta visualmente la posicion según el objeto posicion
        // Keeps the movement icon on; recibeOk clears it when the probe's ok arrives, because the
        // probe set moverEjeZ.
        panelCoordenadas.movimiento(true);
    }
    
    /**
     * Only Z is copied into posicion. X and Y of the probe result reach only the display, through
     * a new Posicion built from the coordinate.
     */
    @Override
    public void recibePosicionSonda(Coordenada pos)
    {
        posicion.setzMaquina(pos.getZ());
        
        Posicion posicionVisualizar = new Posicion(pos);
        
        panelCoordenadas.setPosicion(posicionVisualizar); //ajusta visualmente la posicion según el objeto posicion
        panelCoordenadas.movimiento(true);
    }

    @Override
    public void recibeEmergencia(String res)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeError(String res)
    {
    }

    @Override
    public void recibeOtros(String res)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeEstado(String res, Coordenada posicion, int numLineas)
    {
    }

    @Override
    public void recibeParametroConfig(int parametro, String configuracion)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton aceptar;
    /**
     * Raw type; its items are Strings, which the Z button handlers cast before parsing.
     */
    private JComboBox avance;
    private JButton botonZMas;
    private JButton botonZMenos;
    private JButton cancelar;
    private JButton continuarXY;
    private JButton continuarZ;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel7;
    private JPanel jPanel4;
    private JButton mover;
    private JButton moverAuto;
    private JLabel moviendo;
    private JPanel pasoXY;
    private JPanel pasoZ;
    // End of variables declaration//GEN-END:variables
}
