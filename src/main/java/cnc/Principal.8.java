package cnc;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.pantallas.PantallaConfiguracion;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.iharder.dnd.FileDrop;

public class Principal extends javax.swing.JFrame implements ActionListener, RespuestaFirmwareListener {

    private javax.swing.Timer timer;
    private Estado estado;
    private Archivo archivoDisco;
    private javax.swing.Timer timerActualizarPosiciones;
    private boolean irCasa = false, motorEncendido = false, mueveGamepad = false, mueveEjes = false;
    private Maquina maquina;
    private boolean cambiaEstadoMotor;
    /**
     * Sent lines are compared with the total to detect the end of a job.
     */
    private int lineaEnviada = 0, numLineas = 0;
    private Coordenada posicionCambioFresaVieja, posicionCambioFresaNueva;
    /**
     * Tool change phase: 0 none, 1 probing the old tool, 2 probing the new one.
     */
    private byte cambioFresa = 0;

    private void apagaMotor() {
        if (maquina instanceof MaquinaLaser) {
            // Screens shorter than 768 pixels get the small "P" icon variants.
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laser.png")));
            }
        }
        if (maquina instanceof MaquinaFresadora) {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motor.png")));
            }
        }
        motorEncendido = false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        tiempoProceso.setText(formateaTiempo(estado.getTiempoProceso()));
        // No remaining time is shown until progress is above zero.
        if (progreso.getValue() > 0) {
            tiempoRestante.setText(formateaTiempo(estado.getTiempoRestante()));
        }
    }

    public static String formateaTiempo(long tiempo) {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, new Locale("ES"));
        // The value is a duration in milliseconds shown as a time of day in GMT, so no local
        // offset is added. 3723000 ms shows as 1 h 02 min 03 s, and 24 h or more wraps back to 0
        // h.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(tiempo);
    }

    @Override
    public Image getIconImage() {
        Image retValue = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/cnc/recursos/Principal.png"));
        return retValue;
    }

    private static void activarLog() {
        try {
            // The handler appends to one file, cnc.log, capped at 10485760 bytes (10 MiB).
            FileHandler fh = new FileHandler("cnc.log", 10485760, 1, true);
            fh.setLevel(Level.ALL);
            fh.setFormatter(new SimpleFormatter());
            Logger.getGlobal().addHandler(fh);
            Logger.getGlobal().getHandlers()[0].setLevel(Level.SEVERE);
            // Both the first handler and the logger are set to SEVERE, so less severe records are
            // dropped before any handler sees them.
            Logger.getGlobal().setLevel(Level.SEVERE);
        } catch (IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al crear el Log", ex);
        } catch (SecurityException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al crear el Log", ex);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Si Nimbus está instalado se usa el aspecto del sistema */
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                // When Nimbus is installed, the system look and feel is applied, not Nimbus.
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // These errors come before activarLog, so they reach only the default console output,
            // not cnc.log.
            Logger.getGlobal().log(Level.SEVERE, "Error en main", ex);
        } catch (InstantiationException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error en main", ex);
        } catch (IllegalAccessException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error en main", ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error en main", ex);
        }
        activarLog();

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // temp only owns the first-run dialogs. It is disposed on every path except when
                // the configuration file can't be created.
                JFrame temp = new JFrame();
                if (Configuracion.hayFicheroConfig()) {
                    temp.dispose();
                    System.out.println(Locale.getDefault().getDisplayLanguage());
                    System.out.println(Configuracion.getInstance().getProperty("idioma"));
                    // The configured language replaces the default locale before any window is
                    // built, so resource bundles load in that language. An empty setting keeps the
                    // default.
                    if (!Configuracion.getInstance().getProperty("idioma").isEmpty() && !Locale.getDefault().getDisplayLanguage().equals(Configuracion.getInstance().getProperty("idioma"))) {
                        Locale.setDefault(new Locale(Configuracion.getInstance().getProperty("idioma")));
                    }
                    Principal principal = new Principal();
                    principal.cargaListenerArchivo(principal);
                    principal.setVisible(true);
                } else {
                    if (!Configuracion.creaFicheroConfig()) {
                        JOptionPane.showConfirmDialog(temp, ResourceBundle.getBundle("lang/Lang").getString("ERROR_CREAR_ARCHIVO_CONFIGURACION"), ResourceBundle.getBundle("lang/Lang").getString("ERROR"), JOptionPane.PLAIN_MESSAGE);
                    } else {
                        System.out.println(Locale.getDefault().getDisplayLanguage());
                        System.out.println(Configuracion.getInstance().getProperty("idioma"));
                        if (!Configuracion.getInstance().getProperty("idioma").isEmpty() && !Locale.getDefault().getDisplayLanguage().equals(Configuracion.getInstance().getProperty("idioma"))) {
                            Locale.setDefault(new Locale(Configuracion.getInstance().getProperty("idioma")));
                        }
                        PantallaConfiguracion configuracion = new PantallaConfiguracion(temp, true, null);
                        configuracion.setVisible(true);
                        temp.dispose();
                        // If the first configuration is cancelled, no main window is opened.
                        if (!configuracion.isCancelar()) {
                            Principal principal = new Principal();
                            principal.cargaListenerArchivo(principal);
                            principal.setVisible(true);
                        }
                    }
                }
            }
        });
    }

    private void cargaListenerArchivo(final Principal principal) {
        new FileDrop(principal, new FileDrop.Listener() {
            @Override
            public void filesDropped(java.io.File[] files) {
                // This runs before any check on the dropped file.
                compruebaCambiosArchivo();
                /* Sólo se carga un archivo*/
                File archivo = files[0];
                if ((archivo != null) && (archivo.isFile())) {
                    try {
                        Archivo archivoDisco = new Archivo(archivo);
                        try {
                            // Files that aren't G-code are ignored without a message.
                            if (!archivoDisco.getInformacion().isGcode()) {
                                return;
                            }
                            float largoMaterial = archivoDisco.getInformacion().getTamanoX();
                            float anchoMaterial = archivoDisco.getInformacion().getTamanoY();
                            float altoMaterial = archivoDisco.getInformacion().getTamanoZ();
                            // The file's piece reference must equal the configured origin position
                            // or it is refused with an error.
                            if (archivoDisco.getInformacion().getReferenciaPieza() == Configuracion.getInstance().getPropertyInteger("posicionOrigen")) {
                                principal.abrirFichero(archivo, largoMaterial, anchoMaterial, altoMaterial);
                            } else {
                                JOptionPane.showMessageDialog(principal, java.util.ResourceBundle.getBundle("lang/Lang").getString("REFERENCIA_PIEZA_DISTINTA"), java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        } catch (Exception ex) {
                            Logger.getGlobal().log(Level.SEVERE, "Error al previsualizar archivo.", ex);
                        }
                    } catch (IOException ex) {
                        Logger.getGlobal().log(Level.SEVERE, "Error al previsualizar archivo.", ex);
                    }
                }
            }
        });
    }

    private void ocultaIconosLaser() {
        fresas.setEnabled(false);
        fresas.setVisible(false);
        buscaZ.setVisible(false);
        buscaZ.setEnabled(false);
        goCambioFresa.setEnabled(false);
        goCambioFresa.setVisible(false);
    }

    @Override
    public void recibeOk() {
        // Buttons come back only when no job is running and no homing is pending.
        if (!iniciar.isSelected() && !irCasa) {
            activaBotones(true);
            if (mueveEjes) {
                // If axes were jogged with the motor on, it is stopped when the configuration asks
                // for the laser to be off during moves.
                if ((motorEncendido) && (Configuracion.getInstance().getPropertyBoolean(Configuracion.APAGAR_LASER_MOVIMIENTO))) {
                    maquina.paraFresadora();
                }
            }
            mueveEjes = false;
        }
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (!Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES) || !maquina.isActualizarPosiciones()) {
                    panelCoordenadas.movimiento(false);
                }
                String res = "ok" + "\n";
                // The plain "ok" echo is suppressed for gamepad jogs and motor toggles.
                if (!mueveGamepad && !cambiaEstadoMotor) {
                    respuesta.append(res);
                }
                // Motor icons change on "ok" only for GRBL and Marlin. Other firmwares report
                // through recibeMotorON and recibeMotorOFF.
                if (((maquina.getFirmware() instanceof FirmwareGRBL) || (maquina.getFirmware() instanceof FirmwareMarlin)) && cambiaEstadoMotor) {
                    if (motorEncendido) {
                        muestraMotorEncendido();
                    } else {
                        muestraMotorApagado();
                    }
                }
            }
        });
        respuesta.select(respuesta.getText().length(), respuesta.getText().length());
    }

    private void muestraMotorApagado() {
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("MOTOR_APAGADO"));
        if (maquina instanceof MaquinaLaser) {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laser.png")));
            }
        }
        if (maquina instanceof MaquinaFresadora) {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motor.png")));
            }
        }
        // Clearing the flag keeps the next "ok" from being treated as another motor toggle.
        cambiaEstadoMotor = false;
    }

    private void muestraMotorEncendido() {
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("MOTOR_ENCENDIDO"));
        if (maquina instanceof MaquinaLaser) {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOnP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOn.png")));
            }
        }
        if (maquina instanceof MaquinaFresadora) {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOnP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOn.png")));
            }
        }
        // Clearing the flag keeps the next "ok" from being treated as another motor toggle.
        cambiaEstadoMotor = false;
    }

    @Override
    public void recibeInformacionFirmware(String res) {
        informacionFirmware.setText(res);
        StringTokenizer tokens = new StringTokenizer(res);
        while (tokens.hasMoreTokens()) {
            String cadena = tokens.nextToken();
            // The token after "VERSION:" is the version text, so a reply ending in "VERSION:"
            // would leave nothing to read.
            if (cadena.equals("VERSION:")) {
                version.setText(tokens.nextToken());
            }
        }
    }

    @Override
    public void recibeMotorON() {
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("MOTOR_ENCENDIDO"));
        if (maquina instanceof MaquinaLaser) {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOnP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOn.png")));
            }
        }
        if (maquina instanceof MaquinaFresadora) {
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOnP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOn.png")));
            }
        }
        motorEncendido = true;
    }

    @Override
    public void recibeMotorOFF() {
        apagaMotor();
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("MOTOR_APAGADO"));
        respuesta.select(respuesta.getText().length(), respuesta.getText().length());
    }

    @Override
    public void recibeTemperatura(String res) {
        StringTokenizer tokens = new StringTokenizer(res);
        float temp = 0;
        while (tokens.hasMoreTokens()) {
            String cadena = tokens.nextToken();
            // Only the first token is parsed, offset by where "T:" falls in the whole reply.
            // "T:21.5 /0.0" yields 21.5.
            temp = Float.parseFloat(cadena.substring(res.indexOf("T:") + 2));
            break;
        }
        // A reading of zero or less is shown as no sensor instead of being plotted.
        if (temp > 0) {
            temperatura.setText("");
            temperatura.addTemperatura(res);
        } else {
            temperatura.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("SIN_SENSOR"));
        }
    }

    @Override
    public void recibeParada(String res) {
        StringTokenizer tokens = new StringTokenizer(res);
        while (tokens.hasMoreTokens()) {
            String cadena = tokens.nextToken();
            // Tokens look like "X:12.5". The two-character prefix is stripped, leaving 12.5 as the
            // machine coordinate.
            if (cadena.indexOf("X:") != -1) {
                maquina.getPosicion().setxMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
            }
            if (cadena.indexOf("Y:") != -1) {
                maquina.getPosicion().setyMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
            }
            if (cadena.indexOf("Z:") != -1) {
                maquina.getPosicion().setzMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
            }
        }
        panelCoordenadas.setPosicion(maquina.getPosicion());
        dibujaMaquina(maquina.getPosicion().getPosicion());
        apagaMotor();
        // The dialog is modal, so the firmware reset runs only after the user closes it.
        if (res.indexOf("Hard limit") != -1) {
            JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.INFORMATION_MESSAGE);
            maquina.getFirmware().reset();
        }
    }

    @Override
    public void recibePosicionSonda(String res) {
        float nuevaZ = 0;
        StringTokenizer tokens = new StringTokenizer(res);
        while (tokens.hasMoreTokens()) {
            String cadena = tokens.nextToken();
            if (cadena.indexOf("Z:") != -1) {
                // If several Z tokens are present the last one wins. If none is present Z stays 0.
                nuevaZ = Float.parseFloat(cadena.substring(2, cadena.length()));
            }
        }
        maquina.configuraLimiteZ(nuevaZ);
        panelCoordenadas.setPosicion(maquina.getPosicion());
        panelCoordenadas.movimiento(true);
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }

    @Override
    public void recibePosicionSonda(Coordenada posicion) {
        float grosorSonda = Configuracion.getInstance().getPropertyFloat("grosorPlaca");
        // cambioFresa is 0, 1 or 2. Any other value only refreshes the display and re-enables the
        // buttons.
        switch (cambioFresa) {
            case 0:
                //Posición original
                maquina.getPosicion().setzMaquina(grosorSonda);
                maquina.configuraLimiteZ(grosorSonda);
                break;
            case 1:
                //Posición cambio fresa vieja
                posicionCambioFresaVieja = new Coordenada(posicion.getX(), posicion.getY(), posicion.getZ() - grosorSonda);
                System.out.println(posicionCambioFresaVieja);
                break;
            case 2:
                //Posición cambio fresa nueva
                posicionCambioFresaNueva = new Coordenada(posicion.getX(), posicion.getY(), posicion.getZ() - grosorSonda);
                System.out.println(posicionCambioFresaNueva);
                break;
        }
        panelCoordenadas.setPosicion(maquina.getPosicion());
        panelCoordenadas.movimiento(true);
        dibujaMaquina(maquina.getPosicion().getPosicion());
        activaBotones(true);
    }

    @Override
    public void recibeEmergencia(String res) {
        StringTokenizer tokens = new StringTokenizer(res);
        while (tokens.hasMoreTokens()) {
            String cadena = tokens.nextToken();
            if (cadena.indexOf("X:") != -1) {
                maquina.getPosicion().setxMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
            }
            if (cadena.indexOf("Y:") != -1) {
                maquina.getPosicion().setyMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
            }
            if (cadena.indexOf("Z:") != -1) {
                maquina.getPosicion().setzMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
            }
        }
        panelCoordenadas.setPosicion(maquina.getPosicion());
        dibujaMaquina(maquina.getPosicion().getPosicion());
        apagaMotor();
        //Si estamos grabando post-procesado que se pare el proceso
        if (iniciar.getText().compareTo(ResourceBundle.getBundle("lang/Lang").getString("PAUSAR")) == 0) {
            timer.stop();
            iniciar.setSelected(false);
            iniciar.setText(ResourceBundle.getBundle("lang/Lang").getString("CONTINUAR"));
            estado.repiteLinea();
        }
        JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("PARADA_EMERGENCIA"), ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.WARNING_MESSAGE);
    }

    @Override
    public void recibeError(String res) {
        panelCoordenadas.movimiento(false);
        // While a job runs, the buttons stay disabled after an error.
        if (!iniciar.isSelected()) {
            activaBotones(true);
        }
        respuesta.append(res);
        respuesta.select(respuesta.getText().length(), respuesta.getText().length());
    }

    @Override
    public void recibeOtros(String res) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void recibeEstado(final String res, final Coordenada posicion, final int numLineasCola) {
        // The queue count goes into estado on the calling thread. The Swing updates below are
        // queued to the event thread.
        estado.setLineasCola(numLineasCola);
        actualizaEstado(estado);
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (res.equals("Libre")) {
                    if (!iniciar.isSelected()) {
                        panelCoordenadas.movimiento(false);
                        activaBotones(true);
                        // While a tool change is in progress the position timer keeps running even
                        // when the machine is idle.
                        if (cambioFresa == 0) {
                            timerActualizarPosiciones.stop();
                        }
                    }
                    //Se ha acabado la ejecución del archivo Gcode
                    if (iniciar.isSelected() && lineaEnviada >= numLineas) {
                        parar.doClick();
                        if (cambioFresa == 0) {
                            timerActualizarPosiciones.stop();
                        }
                    }
                }
                if (res.equals("Ocupado")) {
                    panelCoordenadas.movimiento(true);
                    activaBotones(false);
                }
                // This copies the current position and overwrites only the machine coordinates
                // before recomputing the height.
                Posicion pos = new Posicion(maquina.getPosicion());
                pos.setxMaquina(posicion.getX());
                pos.setyMaquina(posicion.getY());
                pos.setzMaquina(posicion.getZ());
                pos.calculaAltura();
                // The Z shown for tool change phases 1 and 2 is therefore what the firmware
                // reports, not the stored position minus the plate.
                panelCoordenadas.setPosicion(pos);
                // The machine drawing is redrawn only while the tab at index 2 is selected.
                if (jTabbedPane1.getSelectedIndex() == 2) {
                    dibujaMaquina(posicion);
                }
            }
        });
    }

    @Override
    public void recibeParametroConfig(int parametro, String configuracion) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private cnc.controles.PanelEditor archivo;
    private javax.swing.JButton buscaZ;
    private javax.swing.JButton configuracion;
    private javax.swing.JButton fresas;
    private javax.swing.JButton goCambioFresa;
    private javax.swing.JTextArea informacionFirmware;
    private javax.swing.JButton iniciar;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JButton motor1;
    private cnc.controles.PanelCoordenadas panelCoordenadas;
    private javax.swing.JButton parar;
    private javax.swing.JProgressBar progreso;
    private javax.swing.JTextArea respuesta;
    private cnc.controles.PanelTemperatura temperatura;
    private javax.swing.JLabel tiempoProceso;
    private javax.swing.JLabel tiempoRestante;
    private javax.swing.JLabel version;
}
