package cnc;

import cnc.controles.PanelControlManual;
import cnc.controles.PanelCoordenadas;
import cnc.controles.PanelEditor;
import cnc.controles.PanelRepresentacion3D;
import cnc.controles.PanelTemperatura;
import cnc.controles.PanelVelocidad;
import cnc.controles.PanelWebcam;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.pantallas.PantallaAbrirArchivo;
import cnc.pantallas.PantallaConexion;
import cnc.pantallas.PantallaConfiguracion;
import cnc.servidorWeb.ServidorWeb;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.Timer;

/**
 * Main window. It handles its own button actions and receives firmware replies from the machine it
 * controls.
 */
public class Principal extends javax.swing.JFrame implements ActionListener, RespuestaFirmwareListener {

    private LineasGcode lineasGcode;
    private Estado estado;
    private Archivo archivoDisco;
    private Timer timerTemperatura;
    private boolean motorEncendido = false;
    private Maquina maquina;
    private ServidorWeb servidorWeb;
    // Controles
    private PanelEditor archivo;
    private JButton botonConectar;
    private JButton botonMaterial;
    private JLabel estadoConexion;
    private JButton gamepad;
    private JButton homming;
    private JTextArea informacionFirmware;
    private JButton iniciar;
    private JPanel key;
    private JButton limitesAlturas;
    private JButton motor1;
    private PanelControlManual panelControlManual;
    private PanelCoordenadas panelCoordenadas;
    private PanelRepresentacion3D panelRepresentacion3D1;
    private PanelWebcam panelWebcam1;
    private JButton parar;
    private PanelVelocidad potenciaActual;
    private JProgressBar progreso;
    private PanelTemperatura temperatura;
    private PanelVelocidad velocidadActual;
    private JLabel version;
	
    private void botonConectarActionPerformed(java.awt.event.ActionEvent evt) {
        // The button label doubles as the connection state: only an exact match with the localised
        // CONECTAR text takes the connect branch, and any other label disconnects, so the label
        // must be set to CONECTAR or DESCONECTAR on every path.
        if (botonConectar.getText().compareTo(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONECTAR")) == 0) {
            // The dialog is modal, so setVisible blocks until it closes. The firmware is read
            // after that and before dispose.
            PantallaConexion pantallaConexion = new PantallaConexion(this, true);
            pantallaConexion.setVisible(true);
            maquina.setFirmware(pantallaConexion.getFirmware());
            pantallaConexion.dispose();
            maquina.addListener(this);
            // Connection state is checked only after the firmware chosen in the dialog has been
            // set.
            if (!maquina.isConectado()) {
                JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_CONECTAR"),
                        java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_CONECTAR"), JOptionPane.ERROR_MESSAGE);
                estadoConexion.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("DESCONECTADO"));
                estado.setEstadoConexion(java.util.ResourceBundle.getBundle("lang/Lang").getString("DESCONECTADO"));
                estadoConexion.setForeground(Color.RED);
            } else {
                informacionFirmware.setText(maquina.getInformacionFirmware());
                version.setText(maquina.getVersionFirmware());
                // When the firmware supports G92 the position is written to the machine; otherwise
                // setCeroAction sets the zero.
                if (maquina.isG92()) {
                    maquina.setPosicion();
                } else {
                    setCeroAction();
                }
                if (maquina.isM105()) {
                    maquina.pideInformacion();
                }
                // If both unit properties are true, both calls run, inches after millimetres.
                if (Configuracion.getInstance().getPropertyBoolean(Configuracion.MILIMETRTOS)) {
                    maquina.setMilimetros();
                }
                if (Configuracion.getInstance().getPropertyBoolean(Configuracion.INCHES)) {
                    maquina.setInches();
                }

                activaBotones(true);
                panelControlManual.activaBotones(true);
                // Start becomes available only when the editor already holds a file; otherwise it
                // stays disabled until one is loaded.
                if (archivo.isHayArchivo()) {
                    iniciar.setEnabled(true);
                }
                limitesAlturas.setEnabled(true);

                estadoConexion.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONECTADO"));
                estado.setEstadoConexion(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONECTADO"));
                estadoConexion.setForeground(Color.GREEN);
                botonConectar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("DESCONECTAR"));
                botonConectar.setSelected(true);
                // Every successful connection starts with the motor flag off.
                motorEncendido = false;
            }
        } else {
            // The label can read DESCONECTAR while the machine has already dropped the link, so
            // desconecta is called only when still connected; the UI is reset either way.
            if (maquina.isConectado()) {
                maquina.desconecta();
            }

            estadoConexion.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("DESCONECTADO"));
            estado.setEstadoConexion(java.util.ResourceBundle.getBundle("lang/Lang").getString("DESCONECTADO"));
            estadoConexion.setForeground(Color.RED);
            botonConectar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONECTAR"));
            botonConectar.setSelected(false);
            informacionFirmware.setText("");
            version.setText("");
            activaBotones(false);
            gamepad.setEnabled(false);
            iniciar.setEnabled(false);
            limitesAlturas.setEnabled(false);
        }
        // Every path ends by giving keyboard focus back to the key panel.
        key.grabFocus();
    }

    /**
     * Offers to save unsaved edits, then shuts down the machine and ends the JVM. A failed save is
     * reported, but it does not stop the exit.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        int res = 0;


        // The web server is stopped only if ACCESO_WEB is true at the time the window closes.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.ACCESO_WEB)) {
            servidorWeb.parar();
        }


        if (archivoDisco != null && archivoDisco.hayCambios()) {
            res = JOptionPane.showConfirmDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("GRABAR_ARCHIVO"),
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION) {
                try {
                    archivoDisco.grabar(archivo.getDocument());
                } catch (FileNotFoundException ex) {
                    JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_FICHERO_NO_EXISTE"),
                            java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    Logger.getGlobal().log(Level.SEVERE, "Error al abrir formulario principal", ex);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_GRABAR_FICHERO"),
                            java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    Logger.getGlobal().log(Level.SEVERE, "Error al abrir formulario principal", ex);
                }
            }

        }

        // apagar runs before desconecta, while the link is still open.
        if (maquina != null) {
            if (maquina.isConectado()) {
                maquina.apagar();
                maquina.desconecta();
            }
        }
        // The exit status is 0 whatever happened with the save or the machine.
        System.exit(0);
    }

    /**
     * Sets up the initial UI from Configuracion: feed rate and spin ranges start at 0, the
     * connection shows as disconnected, and the 3D view gets its colours, limits, base and tool
     * size.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {

        panelControlManual.setRangoFeedRate(0, Configuracion.getInstance().getPropertyInteger("maxFeedRate"));
        panelControlManual.setFeedRate(Configuracion.getInstance().getPropertyInteger("feedRate"));
        panelControlManual.setRangoVelocidadGiro(0, Configuracion.getInstance().getPropertyInteger(Configuracion.MAS_VELOCIDAD_GIRO));
        panelControlManual.setVelocidadGiro(0);
        estadoConexion.setForeground(Color.RED);
        estado.setEstadoConexion(java.util.ResourceBundle.getBundle("lang/Lang").getString("DESCONECTADO"));
        estado.setEstadoMaquina("Libre");
        iniciar.setEnabled(false);
        parar.setEnabled(false);
        progreso.setVisible(false);
        botonMaterial.setEnabled(maquina.getBase().isLimites());
        limitesAlturas.setEnabled(false);

        velocidadActual.setUnidadVelocidad(Configuracion.getInstance().getProperty("unidadVelocidad"));
        velocidadActual.setVelocidad(panelControlManual.getFeedRate(), 0);
        potenciaActual.setVelocidad(panelControlManual.getVelocidadGiro(), 0);
        velocidadActual.dibuja();
        potenciaActual.dibuja();

        estado.setVelocidadActual(panelControlManual.getFeedRate());
        estado.setPotenciaActual(panelControlManual.getVelocidadGiro());

        temperatura.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("SIN_SENSOR"));

        version.setText("");

        activaBotones(false);

        actualizaEstado(estado);

        panelRepresentacion3D1.setColorG0(new Color(Configuracion.getInstance().getPropertyInteger("colorG0")));
        panelRepresentacion3D1.setColorG1(new Color(Configuracion.getInstance().getPropertyInteger("colorG1")));
        panelRepresentacion3D1.setColorG2(new Color(Configuracion.getInstance().getPropertyInteger("colorG2")));
        panelRepresentacion3D1.setColorG3(new Color(Configuracion.getInstance().getPropertyInteger("colorG3")));
        panelRepresentacion3D1.setColorDefault(new Color(Configuracion.getInstance().getPropertyInteger("colorDefecto")));
        panelRepresentacion3D1.setColorMaterial(new Color(Configuracion.getInstance().getPropertyInteger("colorMaterial")));
        panelRepresentacion3D1.setColorBase(new Color(Configuracion.getInstance().getPropertyInteger("colorBase")));
        panelRepresentacion3D1.setColorFresado(new Color(Configuracion.getInstance().getPropertyInteger("colorFresado")));
        panelRepresentacion3D1.setColorMaquina(new Color(Configuracion.getInstance().getPropertyInteger("colorMaquina")));
        panelRepresentacion3D1.setLimite(maquina.getBase().getDimensionLimite());
        panelRepresentacion3D1.setDibujaLimite(maquina.getBase().isLimites());
        // Both branches overwrite the flag set just above, so the limit outline is drawn only when
        // largo and ancho are both non-zero and dibujarLimite is true.
        Dimension dimension = maquina.getBase().getDimensionLimite();
        if (dimension.getLargo() == 0 || dimension.getAncho() == 0) {
            panelRepresentacion3D1.setDibujaLimite(false);
        } else {
            panelRepresentacion3D1.setLimite(dimension);
            panelRepresentacion3D1.setDibujaLimite(Configuracion.getInstance().getPropertyBoolean("dibujarLimite"));
        }

        // The base is drawn only when largo and ancho are both non-zero; altoBase may be 0.
        if (Configuracion.getInstance().getPropertyFloat("largoBase") == 0 || Configuracion.getInstance().getPropertyFloat("anchoBase") == 0) {
            panelRepresentacion3D1.setDibujaBase(false);
        } else {
            // The dead-zone arguments go X lower, X upper, then Y upper before Y lower; keep this
            // order when changing setBase.
            panelRepresentacion3D1.setBase(Configuracion.getInstance().getPropertyFloat("largoBase"), Configuracion.getInstance().getPropertyFloat("anchoBase"),
                    Configuracion.getInstance().getPropertyFloat("altoBase"), Configuracion.getInstance().getPropertyFloat("zonaMuertaXInferior"),
                    Configuracion.getInstance().getPropertyFloat("zonaMuertaXSuperior"), Configuracion.getInstance().getPropertyFloat("zonaMuertaYSuperior"),
                    Configuracion.getInstance().getPropertyFloat("zonaMuertaYInferior"));
            panelRepresentacion3D1.setDibujaBase(Configuracion.getInstance().getPropertyBoolean("dibujarBase"));
        }

        panelRepresentacion3D1.setReferenciaMaquina(Configuracion.getInstance().getPropertyInteger("posicionOrigen"));
        panelRepresentacion3D1.setDibujaDireccion(Configuracion.getInstance().getPropertyBoolean("dibujarDireccion"));
        panelRepresentacion3D1.setDibujaMovimientosG0(Configuracion.getInstance().getPropertyBoolean("dibujarG0"));
        panelRepresentacion3D1.setDibujaMaterial(Configuracion.getInstance().getPropertyBoolean("dibujarMaterial"));
        panelRepresentacion3D1.setDibujaMaquina(Configuracion.getInstance().getPropertyBoolean("dibujarMaquina"));
        panelRepresentacion3D1.setPosicionMaquina(maquina.getPosicion().getPosicion());

        if (maquina instanceof MaquinaFresadora) {
            MaquinaFresadora fresadora = (MaquinaFresadora) maquina;
            BaseDatos basedatos = new BaseDatos();

            // An idFresa of 0 means no tool is selected, so the drawn diameter is left unchanged.
            if (Configuracion.getInstance().getPropertyInteger("idFresa") != 0) {
                fresadora.setFresa(basedatos.getFresa(Configuracion.getInstance().getPropertyInteger("idFresa")));
                panelRepresentacion3D1.setDiametroMaquina(fresadora.getFresa().getDiametro());
            }
        }

        if (maquina instanceof MaquinaLaser) {
            MaquinaLaser laser = (MaquinaLaser) maquina;
            panelRepresentacion3D1.setDiametroMaquina(laser.getDiametroLaser());
        }

        panelRepresentacion3D1.setCompensarAltura(Configuracion.getInstance().getPropertyBoolean("activarAlturas"));
        panelRepresentacion3D1.dibuja();
        panelRepresentacion3D1.updateUI();

        key.requestFocus();
        key.grabFocus();


        if (maquina instanceof MaquinaLaser) {
            ocultaIconosLaser();

            java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

            // The laser icons replace the defaults only on screens taller than 768 pixels.
            if (d.height > 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laser.png")));
                motor1.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOff.png")));
                motor1.setDisabledSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOff.png")));
                motor1.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOn.png")));

            }
        }

        // The editor starts read-only.
        archivo.setEditable(false);

        // doClick runs the connect handler right away on this thread, after activaBotones(false)
        // above, so the buttons it enables stay enabled; calling it earlier would let that line
        // disable them again.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.CONECTAR_ARRANCAR)) {
            botonConectar.doClick();
        }

        // The webcam is loaded last, after the possible auto-connect.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.CAMARA_WEB)) {
            panelWebcam1.cargaCamara();
        }

    }

    /**
     * The frame stops listening to firmware replies while the configuration dialog is open, but
     * only when getEstado() is 0. It is added back only if the state is 0 again once the modal
     * dialog returns.
     */
    private void configuracionActionPerformed(java.awt.event.ActionEvent evt) {
        if (maquina.getEstado() == 0) {
            maquina.removeListener(this);
        }

        // The dialog gets the machine itself, and setVisible blocks until the dialog closes.
        PantallaConfiguracion configuracion = new PantallaConfiguracion(this, true, maquina);
        configuracion.setVisible(true);

        if (maquina.getEstado() == 0) {
            maquina.addListener(this);
        }
        // Only the maximum feed rate depends on whether the dialog was cancelled. Everything below
        // is re-read from Configuracion either way.
        if (!configuracion.isCancelar()) {
            panelControlManual.setFeedRateMaximum(Configuracion.getInstance().getPropertyInteger("maxFeedRate"));
        }
        configuracion.dispose();

        // A value of 0 stops the temperature timer. Any other value is minutes turned into
        // milliseconds, e.g. 5 gives 5 * 60 * 1000 = 300000 ms. The product is int arithmetic and
        // wraps for values above 35791.
        if (Configuracion.getInstance().getPropertyInteger("actualizarTemperatura") == 0) {
            timerTemperatura.stop();
        } else {
            timerTemperatura.setDelay(Configuracion.getInstance().getPropertyInteger("actualizarTemperatura") * 60 * 1000); // minutos a milisegundos
            timerTemperatura.start();
        }

        panelCoordenadas.setMuestraAltura(Configuracion.getInstance().getPropertyBoolean("activarAlturas"));
        panelRepresentacion3D1.setColorG0(new Color(Configuracion.getInstance().getPropertyInteger("colorG0")));
        panelRepresentacion3D1.setColorG1(new Color(Configuracion.getInstance().getPropertyInteger("colorG1")));
        panelRepresentacion3D1.setColorG2(new Color(Configuracion.getInstance().getPropertyInteger("colorG2")));
        panelRepresentacion3D1.setColorG3(new Color(Configuracion.getInstance().getPropertyInteger("colorG3")));
        panelRepresentacion3D1.setColorDefault(new Color(Configuracion.getInstance().getPropertyInteger("colorDefecto")));
        panelRepresentacion3D1.setColorMaterial(new Color(Configuracion.getInstance().getPropertyInteger("colorMaterial")));
        panelRepresentacion3D1.setColorBase(new Color(Configuracion.getInstance().getPropertyInteger("colorBase")));
        panelRepresentacion3D1.setColorFresado(new Color(Configuracion.getInstance().getPropertyInteger("colorFresado")));
        panelRepresentacion3D1.setColorMaquina(new Color(Configuracion.getInstance().getPropertyInteger("colorMaquina")));
        panelRepresentacion3D1.setColorLimite(new Color(Configuracion.getInstance().getPropertyInteger("colorLimite")));
        Dimension dimension = maquina.getBase().getDimensionLimite();
        if (dimension.getLargo() == 0 || dimension.getAncho() == 0) {
            panelRepresentacion3D1.setDibujaLimite(false);
        } else {
            panelRepresentacion3D1.setLimite(dimension);
            panelRepresentacion3D1.setDibujaLimite(true);
        }

        if (Configuracion.getInstance().getPropertyFloat("largoBase") == 0 || Configuracion.getInstance().getPropertyFloat("anchoBase") == 0) {
            panelRepresentacion3D1.setDibujaBase(false);
        } else {
            panelRepresentacion3D1.setBase(Configuracion.getInstance().getPropertyFloat("largoBase"), Configuracion.getInstance().getPropertyFloat("anchoBase"),
                    Configuracion.getInstance().getPropertyFloat("altoBase"), Configuracion.getInstance().getPropertyFloat("zonaMuertaXInferior"),
                    Configuracion.getInstance().getPropertyFloat("zonaMuertaXSuperior"), Configuracion.getInstance().getPropertyFloat("zonaMuertaYSuperior"),
                    Configuracion.getInstance().getPropertyFloat("zonaMuertaYInferior"));
            panelRepresentacion3D1.setDibujaBase(Configuracion.getInstance().getPropertyBoolean("dibujarBase"));
        }

        panelRepresentacion3D1.setDibujaDireccion(Configuracion.getInstance().getPropertyBoolean("dibujarDireccion"));
        panelRepresentacion3D1.setDibujaMovimientosG0(Configuracion.getInstance().getPropertyBoolean("dibujarG0"));
        panelRepresentacion3D1.setDibujaMaterial(Configuracion.getInstance().getPropertyBoolean("dibujarMaterial"));
        panelRepresentacion3D1.setDibujaMaquina(Configuracion.getInstance().getPropertyBoolean("dibujarMaquina"));
        panelRepresentacion3D1.setDibujaLimite(Configuracion.getInstance().getPropertyBoolean("dibujarLimite"));
        panelRepresentacion3D1.setCompensarAltura(Configuracion.getInstance().getPropertyBoolean("activarAlturas"));
        // Redraws with the loaded G-code lines so new colours and flags apply to the current file.
        panelRepresentacion3D1.dibuja(lineasGcode);
        panelRepresentacion3D1.updateUI();

        // Units are sent again only while connected; otherwise the next connection sends them.
        if (maquina.isConectado()) {
            if (Configuracion.getInstance().getPropertyBoolean(Configuracion.MILIMETRTOS)) {
                maquina.setMilimetros();
            }
            if (Configuracion.getInstance().getPropertyBoolean(Configuracion.INCHES)) {
                maquina.setInches();
            }
        }

        // The homing button shows only when homing is enabled and the firmware is GRBL.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTIVAR_HOMING) && maquina.getFirmware() instanceof FirmwareGRBL) {
            homming.setVisible(true);
        } else {
            homming.setVisible(false);
        }

        key.grabFocus();

    }

    /**
     * Asks to save only when a disk file is open and has changes. Choosing No keeps the edits
     * unsaved. Save errors are shown and logged, and the caller carries on anyway.
     */
    private void compruebaCambiosArchivo() {
        int res = 0;

        if (archivoDisco != null && archivoDisco.hayCambios()) {
            res = JOptionPane.showConfirmDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("GRABAR_ARCHIVO"),
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION) {
                try {
                    archivoDisco.grabar(archivo.getDocument());
                } catch (FileNotFoundException ex) {
                    JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_FICHERO_NO_EXISTE"),
                            java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    Logger.getGlobal().log(Level.SEVERE, "Error al pulsar boton abrir", ex);
                } catch (IOException ex) {
                    JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_GRABAR_FICHERO"),
                            java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                    Logger.getGlobal().log(Level.SEVERE, "Error al pulsar boton abrir", ex);
                }
            }

        }
    }

    private void abrirActionPerformed(java.awt.event.ActionEvent evt) {

        // Pending edits are dealt with before the file dialog, since opening a file replaces the
        // editor content.
        compruebaCambiosArchivo();

        PantallaAbrirArchivo abrirArchivo = new PantallaAbrirArchivo(this, true);
        abrirArchivo.setVisible(true);
        File archivoGcode = abrirArchivo.getFichero();
        abrirArchivo.dispose();

        // A null file means the dialog was closed without a choice, so nothing is loaded. The size
        // values are read from the dialog after dispose.
        if (archivoGcode != null) {

            abrirFichero(archivoGcode, abrirArchivo.getLargo(), abrirArchivo.getAncho(), abrirArchivo.getAlto());



        }
        key.grabFocus();

    }

}
