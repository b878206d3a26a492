package cnc;

import cnc.Excepciones.SuperaLimiteException;
import cnc.controles.PanelControlManual;
import cnc.controles.PanelCoordenadas;
import cnc.controles.PanelEditor;
import cnc.controles.PanelRepresentacion3D;
import cnc.controles.PanelTemperatura;
import cnc.controles.PanelVelocidad;
import cnc.controles.PanelWebcam;
import cnc.eventos.ControlManualListener;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.pantallas.AcercaDe;
import cnc.pantallas.PantallaAbrirArchivo;
import cnc.pantallas.PantallaConexion;
import cnc.pantallas.PantallaConfiguracion;
import cnc.pantallas.PantallaConfiguracionLimitesAlturas;
import cnc.pantallas.PantallaHistorico;
import cnc.pantallas.PantallaMaterial;
import cnc.pantallas.PantallaPideCoordenadas;
import cnc.pantallas.PantallaSeleccionFresa;
import cnc.servidorWeb.ServidorWeb;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;
import net.iharder.dnd.FileDrop;

/**
 * Ventana principal del cliente CNC.
 */
public class Principal extends javax.swing.JFrame implements ActionListener, RespuestaFirmwareListener {


    /**
     * Program lines as ElementoGcode objects. The loading thread in abrirFichero replaces the
     * whole list, cargaModificaciones rebuilds it from the editor text, and the enviaLinea thread
     * and its refresh timer read it by index while a job runs, so it must not be rebuilt during a
     * run.
     */
    private LineasGcode lineasGcode;
    /**
     * One-second Swing timer created anew on each start with this frame as its listener, so
     * actionPerformed refreshes the elapsed and remaining times. It is stopped on pause, on stop
     * and on an emergency, and started again on continue.
     */
    private Timer timer;
    /**
     * Backs the command history list; enviarActionPerformed adds each command text it sends, once,
     * and selecting an entry copies it back into the command field.
     */
    private DefaultListModel listModel = new DefaultListModel();
    /**
     * Job status shared with the counters panel through actualizaEstado and handed to the web
     * server as the same object. The sending thread reads its pause and stop flags to decide
     * whether to keep sending, and the button handlers and callbacks write them.
     */
    private Estado estado;
    /**
     * File behind the editor, or null when nothing was opened or after the editor's new-file
     * action. Its change flag decides whether the editor text is parsed again before a run or on
     * the 3D tab, and whether opening another file or closing offers to save.
     */
    private Archivo archivoDisco;
    /**
     * Polls the temperature every configured number of minutes; a setting of zero leaves it
     * stopped, both here and after the settings screen.
     */
    private Timer timerTemperatura;
    /**
     * Asks the machine for its position every 200 ms. activaBotones(false) and the tool-change
     * thread start it, and a Libre status outside a tool change stops it again.
     */
    private Timer timerActualizarPosiciones;
    /**
     * True while a thread runs a chain of moves (home, part, XY, XYZ, tool change). recibeOk
     * leaves the buttons disabled as long as it is set, so the ok for an intermediate step does
     * not hand control back to the operator before the chain ends.
     */
    private boolean movimientoEncadenado = false;
    private boolean motorEncendido = false;
    /**
     * Whether setCero and the material screen ask before replacing a reference.
     * iniciarActionPerformed clears it so its own zeroing click goes through without a second
     * dialog, and sets it back once the run has started.
     */
    private boolean preguntarSetCero = true;
    /**
     * Set only for gamepad moves; while it is set, recibeOk does not echo ok into the log for
     * every small gamepad step.
     */
    private boolean mueveGamepad = false;
    /**
     * True from the moment a manual move is sent until its ok arrives in recibeOk. Keyboard moves
     * and feed-rate keys are ignored meanwhile, so held keys do not queue moves behind one that
     * has not been acknowledged.
     */
    private boolean mueveEjes = false;
    /**
     * Material picked in the material screen. Null means none, which iniciar warns about unless
     * OMITIR_MATERIAL is set, and which the run history records with the no-material text.
     */
    private Material material = null;
    private Maquina maquina;
    /**
     * Highest feed rate sent after the percentage scaling in enviaLinea; grabaDatosProceso stores
     * it with the record of the cutter used in the run.
     */
    private int maxFeedRate = 0;
    /**
     * Highest spindle value sent after the percentage scaling in enviaLinea.
     */
    private int maxGiro = 0;
    /**
     * Last F value read from the program before scaling. It is zero until the current job sends an
     * F word, and while zero the speed panel's changes do not touch the editor's feed-rate
     * percentage.
     */
    private int feedRateAnterior = 0;
    /**
     * Last S value read from the program before scaling, used like feedRateAnterior for the
     * spindle percentage in nuevaVelocidadGiro.
     */
    private int giroAnterior = 0;
    /**
     * Built only when ACCESO_WEB is set at start-up; otherwise it stays null, which
     * formWindowClosed and abrirFichero check before using it.
     */
    private ServidorWeb servidorWeb;
    private int xAnteriorRaton = 0;
    private int yAnteriorRaton = 0;
    /**
     * Set when the motor button is pressed, so the next ok shows the new motor state in place of a
     * plain ok line; muestraMotorEncendido and muestraMotorApagado clear it.
     */
    private boolean cambiaEstadoMotor;
    private long tiempoInicio = 0;
    /**
     * Index of the next program line to send. The sending thread advances it, the refresh timer
     * and queued display tasks read it, and recibeEstado compares it with numLineas to notice that
     * a job has reached its end.
     */
    private int lineaEnviada = 0;
    /**
     * Set when the sending thread stops itself at a pause line; the next Continue clears it and
     * starts a new sending thread that steps over that same line once.
     */
    private boolean pausaMarca = false;
    /**
     * Exclusive end of the lines to send: the program size, or the editor's end mark when one is
     * set, fixed when a run starts.
     */
    private int numLineas = 0;
    /**
     * Number of the last T word sent. A G6 line looks it up among the stored cutters; zero means
     * no known cutter, and the operator is then asked to pick one.
     */
    private int idFresa=0;
    /**
     * Probe contact of the cutter being removed, with the plate thickness subtracted;
     * recibePosicionSonda fills it while cambioFresa is 1, and the tool-change thread waits for it
     * to be non-null.
     */
    private Coordenada posicionCambioFresaVieja;
    /**
     * Probe contact of the new cutter, filled while cambioFresa is 2; the difference between the
     * old and new Z values shifts the machine Z after the change.
     */
    private Coordenada posicionCambioFresaNueva;
    /**
     * Tool-change phase read by recibePosicionSonda: 0 outside a change, where a probe contact
     * sets the Z origin; 1 while probing the old cutter; 2 while probing the new one. enviaLinea
     * waits at a G6 line until it returns to 0.
     */
    private byte cambioFresa=0;
    private JButton abrir;
    /**
     * Editor tab holding the program text together with the start, end, pause and alarm marks and
     * the feed and spindle percentage sliders that enviaLinea applies.
     */
    private PanelEditor archivo;
    private JButton botonConectar;
    private JButton botonHistorico;
    private JButton botonMaterial;
    private JButton buscaZ;
    private JButton configuracion;
    private JButton deletePieza;
    private JPanel dibujo;
    private JButton enviar;
    private JLabel estadoConexion;
    private JButton fresas;
    private JButton gamepad;
    private JButton goCambioFresa;
    private JButton goCasa;
    private JButton goPieza;
    private JButton goXY;
    private JButton goXYZ;
    private JList historico;
    private JButton homming;
    private JButton informacion;
    private JTextArea informacionFirmware;
    private JButton iniciar;
    private JTextField instruccion;
    /**
     * Debug button that prints every program line to standard output; it shares its bounds with
     * the progress bar and the constructor hides it.
     */
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel20;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JTabbedPane jTabbedPane1;
    private JToolBar jToolBar1;
    /**
     * Panel that receives the keyboard shortcuts; most actions end with grabFocus on it so the
     * arrow, function and Ctrl keys keep working after a dialog or a button click.
     */
    private JPanel key;
    private JButton limitesAlturas;
    private JLabel lineasEnviadas;
    private JLabel lineasProcesadas;
    private JLabel lineasProcesar;
    private JLabel lineasRestantes;
    private JLabel lineasSegundo;
    private JButton motor1;
    private JPanel panel2;
    private JPanel panel3;
    private PanelControlManual panelControlManual;
    private PanelCoordenadas panelCoordenadas;
    private PanelRepresentacion3D panelRepresentacion3D1;
    private PanelWebcam panelWebcam1;
    private JButton parar;
    private PanelVelocidad potenciaActual;
    private JProgressBar progreso;
    private JTextArea respuesta;
    private JButton setCero;
    private JButton setCeroPieza;
    private JButton setEjeX;
    private JButton setEjeY;
    private JButton setEjeZ;
    private PanelTemperatura temperatura;
    private JLabel tiempoProceso;
    private JLabel tiempoRestante;
    private JLabel tiempoTeorico;
    private JLabel totalLineas;
    private PanelVelocidad velocidadActual;
    private JLabel version;

    /** Creates new form Principal */
    public Principal() {
	// Both objects must exist before initComponents and the listeners below, which read them.
	lineasGcode = new LineasGcode();
	estado = new Estado();
	
	// The machine type comes from the tipoMaquina setting: Laser and Fresadora get their subclass,
	// and any other value falls through to a plain Maquina below. For a laser the beam diameter is
	// copied in here, so formWindowOpened can hand it to the 3D panel.
	if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Laser")) {
	    maquina = new MaquinaLaser();
	    MaquinaLaser laser = (MaquinaLaser)maquina;
	    laser.setDiametroLaser(Configuracion.getInstance().getPropertyFloat("diametroLaser"));
	}
	if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Fresadora")) {
	    maquina = new MaquinaFresadora();
	    // An idFresa of zero means no stored cutter; otherwise the cutter is fetched from the
	    // database and the connection is closed straight after the lookup.
	    if (Configuracion.getInstance().getPropertyInteger("idFresa")!=0) {
		MaquinaFresadora fresadora = (MaquinaFresadora)maquina;
		BaseDatos baseDatos = new BaseDatos();
		fresadora.setFresa(baseDatos.getFresa(Configuracion.getInstance().getPropertyInteger("idFresa")));
		baseDatos.desconectar();
	    }
	}
	if (maquina==null) maquina = new Maquina();

	// Must run after maquina is set, because initComponents builds panelCoordenadas from
	// maquina.getPosicion() and would get no position without it.
	initComponents(); 

	if (Configuracion.getInstance().getPropertyBoolean(Configuracion.ACCESO_WEB)) {
            //Sin archivo cargado el servidor arranca sin información del programa
            if (this.archivoDisco == null) {
                // Nothing has assigned archivoDisco yet at this point in the constructor, so this
                // first branch is the one taken; abrirFichero hands the file information to the
                // server later through setInformacionArchivo.
                servidorWeb = new ServidorWeb(maquina, panelRepresentacion3D1, estado, null);
            } else {
                servidorWeb = new ServidorWeb(maquina, panelRepresentacion3D1, estado, archivoDisco.getInformacion());
            }
            // The server is started once here and stopped only in formWindowClosed; it is given
            // the same maquina, 3D panel and estado objects that this window updates.
            servidorWeb.start();
	}

        //Intervalo para actualizar posiciones
        timerActualizarPosiciones = new Timer(200, new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// Polls only when connected and when the machine reports positions; this timer is not
		// started here, but by activaBotones and the tool-change thread.
		if (maquina.isConectado())
                    if (maquina.isActualizarPosiciones())
                        maquina.actualizaPosicion();
	    }
	});

	//Inicializamos el timer de temperaturas
	int tiempoRefrescoTemperatura = Configuracion.getInstance().getPropertyInteger("actualizarTemperatura")*60*1000;
	// The setting is in minutes: 5 gives 5*60*1000 = 300000 ms. The timer is built for any value
	// but only started below for a positive one, so a zero setting means no temperature polling.
	timerTemperatura = new Timer(tiempoRefrescoTemperatura, new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// Temperature is only requested while connected and when the firmware supports M105.
		if (maquina.isConectado())
		    if (maquina.isM105())
			maquina.getTemperatura();
	    }
	});
	//Arrancamos el proceso de temperatura
	if (tiempoRefrescoTemperatura>0)
	    timerTemperatura.start();

	// Screens under 768 pixels high get the compact 1000x600 layout from cambiaTamañoPantalla; all
	// others keep the 1000x720 window.
	java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
	if (d.height<768) {
	    cambiaTamañoPantalla();
	} else setSize(1000,720);

	//Evento al escribir
	archivo.getDocument().addDocumentListener(new DocumentListener() {

	    // Attribute-only changes, such as the keyword colouring, leave the change flag alone.
	    public void changedUpdate(DocumentEvent arg0) {
	    }

	    public void insertUpdate(DocumentEvent e) {
		// Inserts and removals in the editor mark the file as modified, so a run or a visit to the
		// 3D tab parses the text again through cargaModificaciones. Without an open file there is
		// no flag to set.
		if (archivoDisco!=null) archivoDisco.setCambios(true);
	    }

	    public void removeUpdate(DocumentEvent e) {
		if (archivoDisco!=null) archivoDisco.setCambios(true);
	    }

	});

	//Eventos del panel editor
	archivo.addPanelEditorListener(new cnc.eventos.PanelEditorListener() {

	    // Moving the start or end mark changes the number of lines to process (end minus start),
	    // so the counters and the 3D drawing of the selected range are refreshed at once.
	    public void cambiaInicioPrograma(int numLinea) {
		panelRepresentacion3D1.setLineaInicioPrograma(numLinea);
		estado.setLineasProcesar(calculaLineasProcesar());
		actualizaEstado(estado);
		panelRepresentacion3D1.dibuja(lineasGcode);
	    }

	    public void cambiaFinPrograma(int numLinea) {
		panelRepresentacion3D1.setLineaFinPrograma(numLinea);
		estado.setLineasProcesar(calculaLineasProcesar());
		actualizaEstado(estado);
		panelRepresentacion3D1.dibuja(lineasGcode);
	    }
  
	    // Start is enabled only when connected; the sent counters are reset so a new run begins
	    // from the marks.
	    public void activaInicio(boolean activar) {
		if (activar) {
		    if (maquina.isConectado())
			iniciar.setEnabled(true);
		    estado.setLineaEnviada(0);
		    estado.setLineasEnviadas(0);
		} else
		    iniciar.setEnabled(false);
	    }

	    // The editor's new-file action drops the file reference, so later runs always parse the
	    // editor text and closing offers no save.
	    public void nuevo() {	
		setTitle(ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL") + " " + ResourceBundle.getBundle("lang/Lang").getString("VERSION") + " - " + ResourceBundle.getBundle("lang/Lang").getString("NUEVO_ARCHIVO"));
		System.gc();
		archivoDisco = null;
	    }
	});

	//Desactivamos el botón del gamepad si el panel de control manual lo activa
	if (panelControlManual.activarGamepad()) gamepad.setEnabled(false);

	//Configuramos listener del panel control manual
	panelControlManual.addControlManualListener(new ControlManualListener() {
	    // Each manual button passes its step; the minus buttons negate it, so a step of 10 on X
	    // minus moves X by -10.
	    public void botonXMas(float avance) {
		mueveEjeX(avance);
	    }

	    public void botonXMenos(float avance) {
		mueveEjeX(-1*avance);
	    }

	    public void botonYMas(float avance) {
		mueveEjeY(avance);
	    }

	    public void botonYMenos(float avance) {
		mueveEjeY(-1*avance);
	    }

	    public void botonZMas(float avance) {
		mueveEjeZ(avance);
	    }

	    public void botonZMenos(float avance) {
		mueveEjeZ(-1*avance);
	    }

	    // Gamepad moves set mueveGamepad so recibeOk does not echo ok for each of them, and the
	    // coordinates panel is seeded with the machine position before the move so it can show the
	    // travel.
	    public void gamepad(float x, float y, float z, int velocidad) {
		mueveGamepad = true;
		mueveEjes = true;

		activaBotones(false);

		//Ponemos la posicion de la máquina para poder calcular el movimiento
		panelCoordenadas.setPosicion(maquina.getPosicion());
		panelCoordenadas.movimiento(true);

		try {
		    maquina.mueveEjesGamePad("G X Y Z F",velocidad,x,y,z);
		    dibujaMaquina(maquina.getPosicion().getPosicion());
		} catch (SuperaLimiteException ex) {
		    // On a limit error the dialogs are shown and the buttons enabled again here, since the
		    // callback that usually restores them is not waited for.
		    trataErrorLimites(ex);
		    activaBotones(true);
		}

		// These run after the try, so the speed display and estado change even when the move was
		// refused for its limits.
		velocidadActual.setVelocidad(velocidad,0);
		estado.setVelocidadActual(velocidad);

	    }

	    //Cuando se cambia la velocidad mediante el display velocidad
	    public void nuevaVelocidad(int velocidad, int velocidadAnterior) {
		//Aplicamos el mismo porcentaje al slider de fedRate
		if (feedRateAnterior!=0) {
		    // Turns the change against the previous feed rate into a slider percentage. From 1000
		    // to 1500: ratio 0.5, 50, plus 100 = 150. An equal value gives 0, which is set to 100.
		    // A lower value gives what is left: 800 against 1000 gives -20, plus 100 = 80.
		    float ratio = (float)(velocidad-feedRateAnterior)/(float)feedRateAnterior;
		    int porcentaje = (int)(ratio*100f);
		    if (velocidad!=feedRateAnterior) porcentaje = porcentaje+100;
		    if (porcentaje==0) porcentaje=100;
		    archivo.setPorcentajeFeedRate(porcentaje);
		}
		// The new feed rate is sent as a bare F word every time, even before a job has set
		// feedRateAnterior.
		ElementoGcode elemento = new ElementoGcode("F"+velocidad);
		maquina.enviaGcode(elemento);
	    }
	    
	    //Cuando se cambia la velocidad del giro del motor mediante el panel velocidad
	    public void nuevaVelocidadGiro(int velocidad, int velocidadAnterior) {
		//Aplicamos el mismo porcentaje al slider de RPM
		if (giroAnterior!=0) {
		    // Same percentage rule as the feed rate, applied to the spindle slider. From 1000 to
		    // 1500 RPM gives 150, and to 800 RPM gives 80.
		    float ratio = (float)(velocidad-giroAnterior)/(float)giroAnterior;
		    int porcentaje = (int)(ratio*100f);
		    if (velocidad!=giroAnterior) porcentaje = porcentaje+100;
		    if (porcentaje==0) porcentaje=100;
		    archivo.setPorcentajeGiro(porcentaje);
		    // The spindle value in estado is only updated here once the running job has sent an S
		    // word.
		    estado.setPotenciaActual(velocidad);
		}
		//Envía el nuevo valor PWM si el motor está encendido
		int valorPWM = velocidad*255/Configuracion.getInstance().getPropertyInteger(Configuracion.MAS_VELOCIDAD_GIRO);
		// The speed is scaled to the range 0 to 255 against MAS_VELOCIDAD_GIRO with integer
		// division: 5000 against a maximum of 10000 gives 5000*255/10000 = 127. The S word is sent
		// only while motorEncendido is set.
		if (motorEncendido) {
		    ElementoGcode elemento = new ElementoGcode("S"+valorPWM);
		    maquina.enviaGcode(elemento);
		}

	    }

	});

	//Mostramos la barra de progreso y ocultamos jButton1
	progreso.setVisible(true);
	// The progress bar and the debug button share one rectangle, so only the bar is left visible;
	// formWindowOpened then hides the bar until a run starts.
	jButton1.setVisible(false);
    }

    /**
     * Shows one error dialog for each axis limit the exception reports, in the order X, Y, Z with
     * lower before upper, so a move past two limits shows two dialogs one after the other.
     */
    public void trataErrorLimites(SuperaLimiteException ex) {
	if (ex.isLimiteInferiorEjeX()) JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_INFERIOR_X"), ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
	if (ex.isLimiteSuperiorEjeX()) JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_SUPERIOR_X"), ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
	if (ex.isLimiteInferiorEjeY()) JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_INFERIOR_Y"), ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
	if (ex.isLimiteSuperiorEjeY()) JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_SUPERIOR_Y"), ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
	if (ex.isLimiteInferiorEjeZ()) JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_INFERIOR_Z"), ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
	if (ex.isLimiteSuperiorEjeZ()) JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("EJE_SUPERA_LIMITE_SUPERIOR_Z"), ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Sends a jog of avance on X built from the manual feed rate and the current speed value. On
     * success the buttons stay disabled until recibeOk or a Libre status gives them back; on a
     * limit error they come back at once and mueveEjes is cleared so the keys work again.
     */
    public void mueveEjeX(float avance) {
	mueveGamepad = false;
	mueveEjes = true;
	activaBotones(false);
	try {
	    ElementoGcode elemento = maquina.mueveEjeX("G X F",panelControlManual.getFeedRate(),velocidadActual.getVelocidad(),avance);
	    //Si no se actualizan posiciones desde la máquina, las ponemos desde aquí
	    if (!Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES) || !maquina.isActualizarPosiciones()) {
		// When positions are not read back from the machine, the panel takes the position maquina
		// computed for the move and shows it as moving.
		panelCoordenadas.setPosicion(maquina.getPosicion());
		panelCoordenadas.movimiento(true);
	    }
	    dibujaMaquina(maquina.getPosicion().getPosicion());
	    // The log line shows the G-code text of the element that was sent.
	    respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
	    velocidadActual.setVelocidad(panelControlManual.getFeedRate(),0);
	    velocidadActual.dibuja();
	    estado.setVelocidadActual(panelControlManual.getFeedRate());
	} catch (SuperaLimiteException ex) {
	    trataErrorLimites(ex);
	    activaBotones(true);
	    mueveEjes = false;
	}
    }

    /**
     * Stores the position in the 3D panel at once but redraws only while the 3D tab (index 2) is
     * shown. The redraw is queued on the event thread because several callers, such as the move
     * threads and enviaLinea, run on background threads.
     */
    public void dibujaMaquina(final Coordenada posicion) {
	panelRepresentacion3D1.setPosicionMaquina(posicion);
	//Redibujamos en el hilo de eventos
	EventQueue.invokeLater(new Runnable() {
	    public void run() {
		if (jTabbedPane1.getSelectedIndex()==2) {
		    panelRepresentacion3D1.dibuja();
		    panelRepresentacion3D1.updateUI();
		}
	    }
	});
    }

    /**
     * Same sequence as mueveEjeX for the Y axis; the up and down arrows and the Y panel buttons
     * reach it.
     */
    public void mueveEjeY(float avance) {
	mueveGamepad = false;
	mueveEjes = true;
	activaBotones(false);
	try {
	    ElementoGcode elemento = maquina.mueveEjeY("G Y F",panelControlManual.getFeedRate(),velocidadActual.getVelocidad(),avance);
	    //Si no se actualizan posiciones desde la máquina, las ponemos desde aquí
	    if (!Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES) || !maquina.isActualizarPosiciones()) {
		panelCoordenadas.setPosicion(maquina.getPosicion());
		panelCoordenadas.movimiento(true);
	    }
	    dibujaMaquina(maquina.getPosicion().getPosicion());
	    respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
	    velocidadActual.setVelocidad(panelControlManual.getFeedRate(),0);
	    velocidadActual.dibuja();
	    estado.setVelocidadActual(panelControlManual.getFeedRate());
	} catch (SuperaLimiteException ex) {
	    trataErrorLimites(ex);
	    activaBotones(true);
	    mueveEjes = false;
	}
    }

    /**
     * Same sequence as mueveEjeX for the Z axis; the numeric keypad plus and minus keys and the Z
     * panel buttons reach it.
     */
    public void mueveEjeZ(float avance) {
	mueveGamepad = false;
	mueveEjes = true;
	activaBotones(false);
	try {
	    ElementoGcode elemento = maquina.mueveEjeZ("G Z F",panelControlManual.getFeedRate(),velocidadActual.getVelocidad(),avance);
	    //Si no se actualizan posiciones desde la máquina, las ponemos desde aquí
	    if (!Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES) || !maquina.isActualizarPosiciones()) {
		panelCoordenadas.setPosicion(maquina.getPosicion());
		panelCoordenadas.movimiento(true);
	    }
	    dibujaMaquina(maquina.getPosicion().getPosicion());
	    respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
	    velocidadActual.setVelocidad(panelControlManual.getFeedRate(),0);
	    velocidadActual.dibuja();
	    estado.setVelocidadActual(panelControlManual.getFeedRate());
	} catch (SuperaLimiteException ex) {
	    trataErrorLimites(ex);
	    activaBotones(true);
	    mueveEjes = false;
	}
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * Absolute positions: cambiaTamañoPantalla moves the components relative to
     * where they are placed here.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        // All labels and tooltips come from the lang/Lang bundle of the current default locale,
        // which main may have changed from the idioma setting before this frame is built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        jToolBar1 = new javax.swing.JToolBar();
        botonConectar = new javax.swing.JButton();
        abrir = new javax.swing.JButton();
        configuracion = new javax.swing.JButton();
        limitesAlturas = new javax.swing.JButton();
        botonMaterial = new javax.swing.JButton();
        iniciar = new javax.swing.JButton();
        parar = new javax.swing.JButton();
        fresas = new javax.swing.JButton();
        botonHistorico = new javax.swing.JButton();
        gamepad = new javax.swing.JButton();
        informacion = new javax.swing.JButton();
        estadoConexion = new javax.swing.JLabel();
        version = new javax.swing.JLabel();
        key = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel20 = new javax.swing.JLabel();
        instruccion = new javax.swing.JTextField();
        enviar = new javax.swing.JButton();
        jScrollPane3 = new javax.swing.JScrollPane();
        historico = new javax.swing.JList();
        jPanel4 = new javax.swing.JPanel();
        jScrollPane4 = new javax.swing.JScrollPane();
        informacionFirmware = new javax.swing.JTextArea();
        archivo = new cnc.controles.PanelEditor();
        dibujo = new javax.swing.JPanel();
        panelRepresentacion3D1 = new cnc.controles.PanelRepresentacion3D();
        jPanel2 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        temperatura = new cnc.controles.PanelTemperatura();
        jPanel8 = new javax.swing.JPanel();
        panelWebcam1 = new cnc.controles.PanelWebcam();
        jPanel3 = new javax.swing.JPanel();
        jLabel17 = new javax.swing.JLabel();
        jLabel18 = new javax.swing.JLabel();
        velocidadActual = new cnc.controles.PanelVelocidad();
        potenciaActual = new cnc.controles.PanelVelocidad();
        panel3 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        respuesta = new javax.swing.JTextArea();
        progreso = new javax.swing.JProgressBar();
        jButton1 = new javax.swing.JButton();
        panelCoordenadas = new cnc.controles.PanelCoordenadas(maquina.getPosicion());
        panel2 = new javax.swing.JPanel();
        panelControlManual = new cnc.controles.PanelControlManual();

        // Closing disposes the frame, and the windowClosed event then runs formWindowClosed, which
        // saves, shuts the machine down and ends the process.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("CNC_CONTROL") + " " + bundle.getString("VERSION")); // NOI18N
        setIconImage(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/Principal.png")).getImage());
        // formWindowOpened applies the configured ranges, colours and initial states once the
        // window opens, and may connect straight away.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });
        // Null layout: every component below needs explicit bounds, and cambiaTamañoPantalla later
        // shifts them by fixed offsets for small screens.
        getContentPane().setLayout(null);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        // The connect button shows the disconnected icon normally and the connected icon when
        // selected; botonConectarActionPerformed sets the selection along with the text.
        botonConectar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/desconectado.png"))); // NOI18N
        botonConectar.setText(bundle.getString("CONECTAR")); // NOI18N
        botonConectar.setToolTipText(bundle.getString("CONECTAR_AYUDA")); // NOI18N
        botonConectar.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/conectado.png"))); // NOI18N
        botonConectar.setFocusable(false);
        botonConectar.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        botonConectar.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        botonConectar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonConectarActionPerformed(evt);
            }
        });
        jToolBar1.add(botonConectar);

        abrir.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/abrir.png"))); // NOI18N
        abrir.setToolTipText(bundle.getString("ABRIR_AYUDA")); // NOI18N
        abrir.setFocusable(false);
        abrir.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        abrir.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        abrir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                abrirActionPerformed(evt);
            }
        });
        jToolBar1.add(abrir);

        configuracion.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/setup.png"))); // NOI18N
        configuracion.setToolTipText(bundle.getString("CONFIGURACION_AYUDA")); // NOI18N
        configuracion.setFocusable(false);
        configuracion.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        configuracion.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        configuracion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configuracionActionPerformed(evt);
            }
        });
        jToolBar1.add(configuracion);

        limitesAlturas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/configLimites.png"))); // NOI18N
        limitesAlturas.setToolTipText(bundle.getString("LIMITES_ALTURAS_AYUDA")); // NOI18N
        limitesAlturas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/configLimitesOff.png"))); // NOI18N
        limitesAlturas.setFocusable(false);
        limitesAlturas.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        limitesAlturas.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        limitesAlturas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                limitesAlturasActionPerformed(evt);
            }
        });
        jToolBar1.add(limitesAlturas);

        botonMaterial.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/material.png"))); // NOI18N
        botonMaterial.setToolTipText(bundle.getString("MATERIAL_AYUDA")); // NOI18N
        botonMaterial.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/materialOff.png"))); // NOI18N
        botonMaterial.setFocusable(false);
        botonMaterial.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        botonMaterial.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        botonMaterial.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonMaterialActionPerformed(evt);
            }
        });
        jToolBar1.add(botonMaterial);

        // Start doubles as pause: its selected icon is the pause image, and its text (the bundle's
        // INICIAR, PAUSAR or CONTINUAR) is what iniciarActionPerformed compares to choose what a
        // click does.
        iniciar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/iniciar.png"))); // NOI18N
        iniciar.setText(bundle.getString("INICIAR")); // NOI18N
        iniciar.setToolTipText(bundle.getString("INICIAR_AYUDA")); // NOI18N
        iniciar.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/pausa.png"))); // NOI18N
        iniciar.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/iniciarOff.png"))); // NOI18N
        iniciar.setFocusable(false);
        iniciar.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        iniciar.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        iniciar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                iniciarActionPerformed(evt);
            }
        });
        jToolBar1.add(iniciar);

        parar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/parar.png"))); // NOI18N
        parar.setToolTipText(bundle.getString("PARAR_AYUDA")); // NOI18N
        parar.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/pararOff.png"))); // NOI18N
        parar.setFocusable(false);
        parar.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        parar.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        parar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                pararActionPerformed(evt);
            }
        });
        jToolBar1.add(parar);

        fresas.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/fresas.png"))); // NOI18N
        fresas.setToolTipText(bundle.getString("FRESAS_AYUDA")); // NOI18N
        fresas.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/fresasOff.png"))); // NOI18N
        fresas.setFocusable(false);
        fresas.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        fresas.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        fresas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fresasActionPerformed(evt);
            }
        });
        jToolBar1.add(fresas);

        botonHistorico.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/historico.png"))); // NOI18N
        botonHistorico.setToolTipText(bundle.getString("HISTORICO_AYUDA")); // NOI18N
        botonHistorico.setFocusable(false);
        botonHistorico.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        botonHistorico.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        botonHistorico.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonHistoricoActionPerformed(evt);
            }
        });
        jToolBar1.add(botonHistorico);

        gamepad.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/joy.png"))); // NOI18N
        gamepad.setToolTipText(bundle.getString("GAMEPAD_AYUDA")); // NOI18N
        gamepad.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/joyOff.png"))); // NOI18N
        gamepad.setFocusable(false);
        gamepad.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        gamepad.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        gamepad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gamepadActionPerformed(evt);
            }
        });
        jToolBar1.add(gamepad);

        informacion.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/info.png"))); // NOI18N
        informacion.setToolTipText(bundle.getString("INFORMACION_AYUDA")); // NOI18N
        informacion.setFocusable(false);
        informacion.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        informacion.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        informacion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                informacionActionPerformed(evt);
            }
        });
        jToolBar1.add(informacion);

        jToolBar1.addSeparator();

        estadoConexion.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        estadoConexion.setText(bundle.getString("DESCONECTADO")); // NOI18N
        estadoConexion.setFocusable(false);
        jToolBar1.add(estadoConexion);
        jToolBar1.addSeparator();

        version.setFocusable(false);
        jToolBar1.add(version);
        jToolBar1.addSeparator();

        // Panel que recibe el teclado para mover los ejes
        key.setFocusable(true);
        // A fixed maximum size gives the focus panel a bounded slot in the toolbar; the key
        // listeners below only hear keys while this panel has the focus.
        key.setMaximumSize(new java.awt.Dimension(220, 80));
        key.setToolTipText(bundle.getString("TECLADO_AYUDA")); // NOI18N
        key.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                keyKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                keyKeyReleased(evt);
            }
        });
        jToolBar1.add(key);

        getContentPane().add(jToolBar1);
        jToolBar1.setBounds(0, 0, 990, 80);

        // Tab changes move the keyboard focus and may parse edited text again before the 3D tab
        // draws it.
        jTabbedPane1.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                jTabbedPane1StateChanged(evt);
            }
        });

        jPanel1.setLayout(null);

        jLabel1.setText(bundle.getString("INSTRUCCION")); // NOI18N
        jPanel1.add(jLabel1);
        jLabel1.setBounds(10, 10, 90, 25);

        // Enter in the command field clicks the send button.
        instruccion.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                instruccionKeyPressed(evt);
            }
        });
        jPanel1.add(instruccion);
        instruccion.setBounds(100, 10, 300, 25);

        enviar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/insert.png"))); // NOI18N
        enviar.setText(bundle.getString("ENVIAR")); // NOI18N
        enviar.setToolTipText(bundle.getString("ENVIAR_AYUDA")); // NOI18N
        enviar.setFocusable(false);
        enviar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                enviarActionPerformed(evt);
            }
        });
        jPanel1.add(enviar);
        enviar.setBounds(410, 10, 110, 25);

        // Single selection, and each selection copies the chosen command into the field above for
        // sending again.
        historico.setModel(listModel);
        historico.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        historico.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                historicoValueChanged(evt);
            }
        });
        jScrollPane3.setViewportView(historico);

        jPanel1.add(jScrollPane3);
        jScrollPane3.setBounds(10, 62, 510, 133);

        jLabel20.setText(bundle.getString("HISTORICO_INSTRUCCIONES")); // NOI18N
        jPanel1.add(jLabel20);
        jLabel20.setBounds(10, 42, 300, 18);

        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("FIRMWARE"))); // NOI18N
        jPanel4.setLayout(new java.awt.BorderLayout());

        informacionFirmware.setEditable(false);
        informacionFirmware.setColumns(20);
        informacionFirmware.setRows(5);
        jScrollPane4.setViewportView(informacionFirmware);

        jPanel4.add(jScrollPane4, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel4);
        jPanel4.setBounds(10, 200, 510, 180);

        // The order of addTab fixes the indexes used elsewhere in this class: 0 control, 1 editor,
        // 2 3D drawing, 3 machine, 4 speeds.
        jTabbedPane1.addTab(bundle.getString("PESTANA_CONTROL"), jPanel1); // NOI18N
        jTabbedPane1.addTab(bundle.getString("PESTANA_EDITOR"), archivo); // NOI18N

        dibujo.setLayout(null);
        dibujo.add(panelRepresentacion3D1);
        panelRepresentacion3D1.setBounds(0, 0, 525, 390);

        jTabbedPane1.addTab(bundle.getString("PESTANA_DIBUJO"), dibujo); // NOI18N

        jPanel2.setLayout(null);

        jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("TEMPERATURA"))); // NOI18N
        jPanel7.setLayout(new java.awt.BorderLayout());
        jPanel7.add(temperatura, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel7);
        jPanel7.setBounds(10, 10, 505, 200);

        jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("CAMARA"))); // NOI18N
        jPanel8.setLayout(new java.awt.BorderLayout());
        jPanel8.add(panelWebcam1, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel8);
        jPanel8.setBounds(10, 215, 505, 170);

        jTabbedPane1.addTab(bundle.getString("PESTANA_MAQUINA"), jPanel2); // NOI18N

        jPanel3.setLayout(null);

        jLabel17.setText(bundle.getString("VELOCIDAD_AVANCE")); // NOI18N
        jPanel3.add(jLabel17);
        jLabel17.setBounds(10, 5, 250, 18);
        jPanel3.add(velocidadActual);
        velocidadActual.setBounds(10, 25, 250, 350);

        jLabel18.setText(bundle.getString("VELOCIDAD_GIRO")); // NOI18N
        jPanel3.add(jLabel18);
        jLabel18.setBounds(265, 5, 250, 18);

        // The second speed panel is switched to the power type so it plots spindle values instead
        // of feed rates.
        potenciaActual.setTipoGrafico(cnc.controles.PanelVelocidad.POTENCIA);
        jPanel3.add(potenciaActual);
        potenciaActual.setBounds(265, 25, 250, 350);

        jTabbedPane1.addTab(bundle.getString("PESTANA_VELOCIDADES"), jPanel3); // NOI18N

        getContentPane().add(jTabbedPane1);
        jTabbedPane1.setBounds(0, 80, 530, 420);

        panel3.setLayout(null);

        // Counters grid with three label pairs per row, filled by actualizaEstado, by abrirFichero
        // and by the one-second timer.
        jLabel8 = new javax.swing.JLabel();
        jLabel8.setText(bundle.getString("TOTAL_LINEAS")); // NOI18N
        panel3.add(jLabel8);
        jLabel8.setBounds(0, 0, 120, 18);
        totalLineas = new javax.swing.JLabel();
        totalLineas.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        totalLineas.setText("0");
        panel3.add(totalLineas);
        totalLineas.setBounds(120, 0, 55, 18);

        jLabel9 = new javax.swing.JLabel();
        jLabel9.setText(bundle.getString("LINEAS_ENVIADAS")); // NOI18N
        panel3.add(jLabel9);
        jLabel9.setBounds(175, 0, 120, 18);
        lineasEnviadas = new javax.swing.JLabel();
        lineasEnviadas.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        lineasEnviadas.setText("0");
        panel3.add(lineasEnviadas);
        lineasEnviadas.setBounds(295, 0, 55, 18);

        jLabel10 = new javax.swing.JLabel();
        jLabel10.setText(bundle.getString("LINEAS_PROCESAR")); // NOI18N
        panel3.add(jLabel10);
        jLabel10.setBounds(350, 0, 120, 18);
        lineasProcesar = new javax.swing.JLabel();
        lineasProcesar.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        lineasProcesar.setText("0");
        panel3.add(lineasProcesar);
        lineasProcesar.setBounds(470, 0, 55, 18);

        jLabel11 = new javax.swing.JLabel();
        jLabel11.setText(bundle.getString("LINEAS_RESTANTES")); // NOI18N
        panel3.add(jLabel11);
        jLabel11.setBounds(0, 20, 120, 18);
        lineasRestantes = new javax.swing.JLabel();
        lineasRestantes.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        lineasRestantes.setText("0");
        panel3.add(lineasRestantes);
        lineasRestantes.setBounds(120, 20, 55, 18);

        jLabel12 = new javax.swing.JLabel();
        jLabel12.setText(bundle.getString("LINEAS_PROCESADAS")); // NOI18N
        panel3.add(jLabel12);
        jLabel12.setBounds(175, 20, 120, 18);
        lineasProcesadas = new javax.swing.JLabel();
        lineasProcesadas.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        lineasProcesadas.setText("0");
        panel3.add(lineasProcesadas);
        lineasProcesadas.setBounds(295, 20, 55, 18);

        jLabel13 = new javax.swing.JLabel();
        jLabel13.setText(bundle.getString("LINEAS_SEGUNDO")); // NOI18N
        panel3.add(jLabel13);
        jLabel13.setBounds(350, 20, 120, 18);
        lineasSegundo = new javax.swing.JLabel();
        lineasSegundo.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        lineasSegundo.setText("0");
        panel3.add(lineasSegundo);
        lineasSegundo.setBounds(470, 20, 55, 18);

        jLabel14 = new javax.swing.JLabel();
        jLabel14.setText(bundle.getString("TIEMPO_TEORICO")); // NOI18N
        panel3.add(jLabel14);
        jLabel14.setBounds(0, 40, 120, 18);
        tiempoTeorico = new javax.swing.JLabel();
        tiempoTeorico.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        tiempoTeorico.setText("0");
        panel3.add(tiempoTeorico);
        tiempoTeorico.setBounds(120, 40, 55, 18);

        jLabel15 = new javax.swing.JLabel();
        jLabel15.setText(bundle.getString("TIEMPO_PROCESO")); // NOI18N
        panel3.add(jLabel15);
        jLabel15.setBounds(175, 40, 120, 18);
        tiempoProceso = new javax.swing.JLabel();
        tiempoProceso.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        tiempoProceso.setText("0");
        panel3.add(tiempoProceso);
        tiempoProceso.setBounds(295, 40, 55, 18);

        jLabel16 = new javax.swing.JLabel();
        jLabel16.setText(bundle.getString("TIEMPO_RESTANTE")); // NOI18N
        panel3.add(jLabel16);
        jLabel16.setBounds(350, 40, 120, 18);
        tiempoRestante = new javax.swing.JLabel();
        tiempoRestante.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        tiempoRestante.setText("0");
        panel3.add(tiempoRestante);
        tiempoRestante.setBounds(470, 40, 55, 18);

        getContentPane().add(panel3);
        panel3.setBounds(5, 505, 525, 60);

        respuesta.setEditable(false);
        respuesta.setColumns(20);
        respuesta.setRows(5);
        jScrollPane1.setViewportView(respuesta);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(0, 570, 530, 80);

        // The bar paints its percentage; its maximum is set to the lines to process when a run
        // starts, and its value follows lineaEnviada.
        progreso.setStringPainted(true);
        getContentPane().add(progreso);
        progreso.setBounds(0, 655, 530, 20);

        // Occupies the same rectangle at (0,655) as the progress bar; the constructor hides it.
        jButton1.setText("Debug"); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton1);
        jButton1.setBounds(0, 655, 530, 20);

        getContentPane().add(panelCoordenadas);
        panelCoordenadas.setBounds(535, 80, 270, 340);

        // Rejilla de botones de posición, 60x60 cada uno
        panel2.setLayout(null);

        // The position buttons form a three-column grid of 60x60 cells: setCero, setEjeX and
        // setCeroPieza in row 0, then goCasa, setEjeY and goPieza, then goXY, setEjeZ and
        // deletePieza, then goCambioFresa, buscaZ and motor1, and finally goXYZ and homming.
        setCero = new javax.swing.JButton();
        setCero.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/casa.png"))); // NOI18N
        setCero.setToolTipText(bundle.getString("SETCERO_AYUDA")); // NOI18N
        setCero.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/casaOff.png"))); // NOI18N
        setCero.setFocusable(false);
        setCero.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setCeroActionPerformed(evt);
            }
        });
        panel2.add(setCero);
        setCero.setBounds(0, 0, 60, 60);

        setEjeX = new javax.swing.JButton();
        setEjeX.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/casa.png"))); // NOI18N
        setEjeX.setToolTipText(bundle.getString("SETEJEX_AYUDA")); // NOI18N
        setEjeX.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/casaXOff.png"))); // NOI18N
        setEjeX.setFocusable(false);
        setEjeX.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setEjeXActionPerformed(evt);
            }
        });
        panel2.add(setEjeX);
        setEjeX.setBounds(60, 0, 60, 60);

        setCeroPieza = new javax.swing.JButton();
        setCeroPieza.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/pieza.png"))); // NOI18N
        setCeroPieza.setToolTipText(bundle.getString("SETCEROPIEZA_AYUDA")); // NOI18N
        setCeroPieza.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/piezaOff.png"))); // NOI18N
        setCeroPieza.setFocusable(false);
        setCeroPieza.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setCeroPiezaActionPerformed(evt);
            }
        });
        panel2.add(setCeroPieza);
        setCeroPieza.setBounds(120, 0, 60, 60);

        goCasa = new javax.swing.JButton();
        goCasa.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/goCasa.png"))); // NOI18N
        goCasa.setToolTipText(bundle.getString("GOCASA_AYUDA")); // NOI18N
        goCasa.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/goCasaOff.png"))); // NOI18N
        goCasa.setFocusable(false);
        goCasa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goCasaActionPerformed(evt);
            }
        });
        panel2.add(goCasa);
        goCasa.setBounds(0, 60, 60, 60);

        setEjeY = new javax.swing.JButton();
        setEjeY.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/casaY.png"))); // NOI18N
        setEjeY.setToolTipText(bundle.getString("SETEJEY_AYUDA")); // NOI18N
        setEjeY.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/casaYOff.png"))); // NOI18N
        setEjeY.setFocusable(false);
        setEjeY.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setEjeYActionPerformed(evt);
            }
        });
        panel2.add(setEjeY);
        setEjeY.setBounds(60, 60, 60, 60);

        goPieza = new javax.swing.JButton();
        goPieza.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/goPieza.png"))); // NOI18N
        goPieza.setToolTipText(bundle.getString("GOPIEZA_AYUDA")); // NOI18N
        goPieza.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/goPiezaOff.png"))); // NOI18N
        goPieza.setFocusable(false);
        goPieza.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goPiezaActionPerformed(evt);
            }
        });
        panel2.add(goPieza);
        goPieza.setBounds(120, 60, 60, 60);

        goXY = new javax.swing.JButton();
        goXY.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/goXY.png"))); // NOI18N
        goXY.setToolTipText(bundle.getString("GOXY_AYUDA")); // NOI18N
        goXY.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/goXYOff.png"))); // NOI18N
        goXY.setFocusable(false);
        goXY.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goXYActionPerformed(evt);
            }
        });
        panel2.add(goXY);
        goXY.setBounds(0, 120, 60, 60);

        setEjeZ = new javax.swing.JButton();
        setEjeZ.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/casaZ.png"))); // NOI18N
        setEjeZ.setToolTipText(bundle.getString("SETEJEZ_AYUDA")); // NOI18N
        setEjeZ.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/casaZOff.png"))); // NOI18N
        setEjeZ.setFocusable(false);
        setEjeZ.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setEjeZActionPerformed(evt);
            }
        });
        panel2.add(setEjeZ);
        setEjeZ.setBounds(60, 120, 60, 60);

        deletePieza = new javax.swing.JButton();
        deletePieza.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/borrarPieza.png"))); // NOI18N
        deletePieza.setToolTipText(bundle.getString("DELETEPIEZA_AYUDA")); // NOI18N
        deletePieza.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/borrarPiezaOff.png"))); // NOI18N
        deletePieza.setFocusable(false);
        deletePieza.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deletePiezaActionPerformed(evt);
            }
        });
        panel2.add(deletePieza);
        deletePieza.setBounds(120, 120, 60, 60);

        goCambioFresa = new javax.swing.JButton();
        goCambioFresa.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/goCambioFresa.png"))); // NOI18N
        goCambioFresa.setToolTipText(bundle.getString("GOCAMBIOFRESA_AYUDA")); // NOI18N
        goCambioFresa.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/goCambioFresaOff.png"))); // NOI18N
        goCambioFresa.setFocusable(false);
        goCambioFresa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goCambioFresaActionPerformed(evt);
            }
        });
        panel2.add(goCambioFresa);
        goCambioFresa.setBounds(0, 180, 60, 60);

        buscaZ = new javax.swing.JButton();
        buscaZ.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscarZ.png"))); // NOI18N
        buscaZ.setToolTipText(bundle.getString("BUSCAZ_AYUDA")); // NOI18N
        buscaZ.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscarZOff.png"))); // NOI18N
        buscaZ.setFocusable(false);
        buscaZ.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buscaZActionPerformed(evt);
            }
        });
        panel2.add(buscaZ);
        buscaZ.setBounds(60, 180, 60, 60);

        motor1 = new javax.swing.JButton();
        motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motor.png"))); // NOI18N
        motor1.setToolTipText(bundle.getString("MOTOR1_AYUDA")); // NOI18N
        motor1.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOff.png"))); // NOI18N
        motor1.setFocusable(false);
        motor1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                motor1ActionPerformed(evt);
            }
        });
        // Selected and disabled-selected icons are set after the listener; the motor callbacks
        // later replace the plain icon to show the motor on or off.
        motor1.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOn.png"))); // NOI18N
        motor1.setDisabledSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOff.png"))); // NOI18N
        panel2.add(motor1);
        motor1.setBounds(120, 180, 60, 60);

        goXYZ = new javax.swing.JButton();
        goXYZ.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/goXYZ.png"))); // NOI18N
        goXYZ.setToolTipText(bundle.getString("GOXYZ_AYUDA")); // NOI18N
        goXYZ.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/goXYZOff.png"))); // NOI18N
        goXYZ.setFocusable(false);
        goXYZ.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                goXYZActionPerformed(evt);
            }
        });
        panel2.add(goXYZ);
        goXYZ.setBounds(0, 240, 60, 60);

        homming = new javax.swing.JButton();
        homming.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscarCasa.png"))); // NOI18N
        homming.setToolTipText(bundle.getString("HOMMING_AYUDA")); // NOI18N
        homming.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscarCasaOff.png"))); // NOI18N
        homming.setFocusable(false);
        homming.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hommingActionPerformed(evt);
            }
        });
        panel2.add(homming);
        homming.setBounds(60, 240, 60, 60);

        getContentPane().add(panel2);
        panel2.setBounds(810, 80, 180, 300);

        panelControlManual.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                panelControlManualKeyReleased(evt);
            }
        });
        getContentPane().add(panelControlManual);
        panelControlManual.setBounds(535, 420, 250, 260);

        // Default size; the constructor sets it again or shrinks the window for small screens.
        setSize(1000, 720);
        setLocationRelativeTo(null);
    }//GEN-END:initComponents


    /**
     * Adapta la ventana a una pantalla pequeña: reduce su tamaño, usa iconos
     * pequeños y recoloca los controles.
     */
    private void cambiaTamañoPantalla() {
        // The coordinates panel switches to its small drawing before the window shrinks to
        // 1000x600.
        panelCoordenadas.setDibujarGrande(false);
        java.awt.Dimension d = new java.awt.Dimension();
        d.width = 1000;
        d.height = 600;
        this.setPreferredSize(d);
        this.setSize(d);

        // The toolbar loses 10 pixels of height, from 80 to 70, which is why the side panels move
        // up to y=70 further down.
        d = jToolBar1.getSize();
        d.height -= 10;
        jToolBar1.setSize(d);
        java.awt.Dimension dConectar = botonConectar.getSize();
        dConectar.width = 100;
        dConectar.height = 70;
        // Each toolbar button swaps to the small icon variant, named with a P suffix, for every
        // state it has.
        botonConectar.setSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/conectadoP.png")));
        botonConectar.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/desconectadoP.png")));
        d = abrir.getSize();
        d.width = 50;
        d.height = 70;
        abrir.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/abrirP.png")));
        java.awt.Dimension dConfiguracion = configuracion.getSize();
        dConfiguracion.width = 120;
        dConfiguracion.height = 70;
        configuracion.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/setupP.png")));
        limitesAlturas.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/configLimitesP.png")));
        limitesAlturas.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/configLimitesOffP.png")));
        botonMaterial.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/materialP.png")));
        botonMaterial.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/materialPOff.png")));
        iniciar.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/iniciarP.png")));
        iniciar.setSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/pausaP.png")));
        iniciar.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/iniciarOffP.png")));
        parar.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/pararP.png")));
        parar.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/pararOffP.png")));
        fresas.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/fresasP.png")));
        fresas.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/fresasOffP.png")));
        // The history button takes the 50x70 size held in d from the lines above.
        botonHistorico.setSize(d);
        botonHistorico.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/historicoP.png")));
        botonHistorico.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/historicoP.png")));
        gamepad.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/joyP.png")));
        gamepad.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/joyOffP.png")));
        informacion.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/infoP.png")));

        // The key panel keeps its width of 220 but drops to 70 in height to fit the thinner
        // toolbar.
        java.awt.Dimension dKey = key.getSize();
        dKey.height = 70;
        dKey.width = 220;
        key.setMaximumSize(dKey);
        key.setSize(dKey);

        // The coordinates panel and the position-button grid move up to y=70, right under the
        // shorter toolbar, keeping their x.
        Point pos = panelCoordenadas.getLocation();
        panelCoordenadas.setLocation(pos.x, 70);
        pos = panel2.getLocation();
        panel2.setLocation(pos.x, 70);

        // The tab area loses 90 pixels, from 420 to 330 high, while staying at y=80.
        d = jTabbedPane1.getSize();
        d.height -= 90;
        jTabbedPane1.setSize(d);
        // From here d is the 50x50 size of the packed position buttons.
        d = new java.awt.Dimension();
        d.height = 50;
        d.width = 50;

        // The manual control panel uses small icons and moves 150 pixels right, from x=535 to
        // x=685.
        panelControlManual.setIconosGrandes(false);
        pos = panelControlManual.getLocation();
        panelControlManual.setLocation(pos.x + 150, pos.y);
        setCero.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaP.png")));
        setCero.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaOffP.png")));
        setCero.setSize(d);
        setEjeX.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaP.png")));
        setEjeX.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaXOffP.png")));
        setEjeX.setSize(d);
        // Shrinking the cells from 60 to 50 packs the grid by shifting each column left by 10 per
        // column and each row up by 10 per row: setEjeY at (60,60) goes to (50,50), deletePieza at
        // (120,120) to (100,100), motor1 at (120,180) to (100,150) and goXYZ at (0,240) to
        // (0,200).
        pos = setEjeX.getLocation();
        setEjeX.setLocation(pos.x - 10, pos.y);
        setCeroPieza.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/piezaP.png")));
        setCeroPieza.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/piezaOffP.png")));
        setCeroPieza.setSize(d);
        pos = setCeroPieza.getLocation();
        setCeroPieza.setLocation(pos.x - 20, pos.y);
        goCasa.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goCasaP.png")));
        goCasa.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goCasaOffP.png")));
        goCasa.setSize(d);
        pos = goCasa.getLocation();
        goCasa.setLocation(pos.x, pos.y - 10);
        setEjeY.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaYP.png")));
        setEjeY.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaYOffP.png")));
        setEjeY.setSize(d);
        pos = setEjeY.getLocation();
        setEjeY.setLocation(pos.x - 10, pos.y - 10);
        goPieza.setSize(d);
        pos = goPieza.getLocation();
        goPieza.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goPiezaP.png")));
        goPieza.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goPiezaOffP.png")));
        goPieza.setLocation(pos.x - 20, pos.y - 10);
        goXY.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goXYP.png")));
        goXY.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goXYOffP.png")));
        goXY.setSize(d);
        pos = goXY.getLocation();
        goXY.setLocation(pos.x, pos.y - 20);
        setEjeZ.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaZP.png")));
        setEjeZ.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaZOffP.png")));
        setEjeZ.setSize(d);
        pos = setEjeZ.getLocation();
        setEjeZ.setLocation(pos.x - 10, pos.y - 20);
        deletePieza.setSize(d);
        pos = deletePieza.getLocation();
        deletePieza.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/borrarPiezaP.png")));
        deletePieza.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/borrarPiezaOffP.png")));
        deletePieza.setLocation(pos.x - 20, pos.y - 20);
        goCambioFresa.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goCambioFresaP.png")));
        goCambioFresa.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goCambioFresaOffP.png")));
        goCambioFresa.setSize(d);
        pos = goCambioFresa.getLocation();
        goCambioFresa.setLocation(pos.x, pos.y - 30);
        buscaZ.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/buscarZP.png")));
        buscaZ.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/buscarZOffP.png")));
        buscaZ.setSize(d);
        pos = buscaZ.getLocation();
        buscaZ.setLocation(pos.x - 10, pos.y - 30);
        motor1.setSize(d);
        pos = motor1.getLocation();
        // The motor button's small icons depend on the machine type, a spindle for the milling
        // machine and a beam for the laser; a plain Maquina keeps the large icons.
        if (maquina instanceof MaquinaFresadora) {
            motor1.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/motorP.png")));
            motor1.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/motorOffP.png")));
            motor1.setDisabledSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/motorOffP.png")));
            motor1.setSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/motorOnP.png")));
        }
        if (maquina instanceof MaquinaLaser) {
            motor1.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/laserP.png")));
            motor1.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/laserOffP.png")));
            motor1.setDisabledSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/laserOffP.png")));
            motor1.setSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/laserOnP.png")));
        }
        motor1.setLocation(pos.x - 20, pos.y - 30);

        goXYZ.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goXYZP.png")));
        goXYZ.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goXYZOffP.png")));
        goXYZ.setSize(d);
        pos = goXYZ.getLocation();
        goXYZ.setLocation(pos.x, pos.y - 40);

        // The lower area moves up 90 pixels: panel3 from y=505 to 415 and the log from 570 to 480,
        // and the log also becomes 40 pixels shorter, from 80 to 40.
        pos = panel3.getLocation();
        panel3.setLocation(pos.x, pos.y - 90);
        pos = jScrollPane1.getLocation();
        jScrollPane1.setLocation(pos.x, pos.y - 90);
        d = jScrollPane1.getSize();
        d.height -= 40;
        jScrollPane1.setSize(d);


        // The progress bar moves up 110, from y=655 to 545, below the shortened log that now ends
        // at 480+40 = 520.
        pos = progreso.getLocation();
        progreso.setLocation(pos.x, pos.y - 110);
        // The 3D panel is given 670x430 inside its tab.
        panelRepresentacion3D1.setBounds(0, 0, 670, 430);
    }
	
    /**
     * The button's text, compared with the bundle's CONECTAR string, decides whether this click
     * connects or disconnects; each branch rewrites that text so the next click does the other.
     */
    private void botonConectarActionPerformed(java.awt.event.ActionEvent evt) {
        if (botonConectar.getText().compareTo(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONECTAR")) == 0) {
            // The modal connection dialog blocks until closed. Its firmware choice is handed to
            // maquina, and this window registers for the firmware callbacks before the connection
            // result is checked, so replies sent right after connecting reach it.
            PantallaConexion pantallaConexion = new PantallaConexion(this, true);
            pantallaConexion.setVisible(true);
            maquina.setFirmware(pantallaConexion.getFirmware());
            pantallaConexion.dispose();
            maquina.addListener(this);
            if (!maquina.isConectado()) {
                JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_CONECTAR"),
                        java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_CONECTAR"), JOptionPane.ERROR_MESSAGE);
                estadoConexion.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("DESCONECTADO"));
                estado.setEstadoConexion(java.util.ResourceBundle.getBundle("lang/Lang").getString("DESCONECTADO"));
                estadoConexion.setForeground(Color.RED);
            } else {
                informacionFirmware.setText(maquina.getInformacionFirmware());
                version.setText(maquina.getVersionFirmware());
                // With G92 support the stored position is sent to the machine; without it the
                // current point becomes the home zero through setCeroAction.
                if (maquina.isG92()) {
                    maquina.setPosicion();
                } else {
                    setCeroAction();
                }
                // An information request is made only for firmware that answers M105.
                if (maquina.isM105()) {
                    maquina.pideInformacion();
                }
                // Units are sent after connecting; if both the millimetres and inches settings are
                // on, inches is sent last.
                if (Configuracion.getInstance().getPropertyBoolean(Configuracion.MILIMETRTOS)) {
                    maquina.setMilimetros();
                }
                if (Configuracion.getInstance().getPropertyBoolean(Configuracion.INCHES)) {
                    maquina.setInches();
                }

                activaBotones(true);
                panelControlManual.activaBotones(true);
                // Start is enabled only when the editor holds a program.
                if (archivo.isHayArchivo()) {
                    iniciar.setEnabled(true);
                }
                limitesAlturas.setEnabled(true);

                estadoConexion.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONECTADO"));
                estado.setEstadoConexion(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONECTADO"));
                estadoConexion.setForeground(Color.GREEN);
                botonConectar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("DESCONECTAR"));
                botonConectar.setSelected(true);
                // The motor is taken to be off on each new connection.
                motorEncendido = false;
            }
        } else {
            // Disconnecting resets the indicators and disables machine actions; gamepad, start and
            // limits stay off until the next connection.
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
        // Focus goes back to the key panel so the keyboard shortcuts keep working after the
        // dialog.
        key.grabFocus();
    }

    /**
     * Runs when the frame is disposed, from the close button or from apagarOrdenador. The order
     * is: stop the web server, offer to save changes, switch off and disconnect the machine, then
     * end the process. A failed save is reported and logged but does not stop the exit.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        int res = 0;


        // El servidor web solo existe si ACCESO_WEB estaba activo al arrancar.
        if (servidorWeb != null) {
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

        // apagar runs before desconecta, so the machine still receives it over the open
        // connection.
        if (maquina != null) {
            if (maquina.isConectado()) {
                maquina.apagar();
                maquina.desconecta();
            }
        }
        // Ends the JVM, which also ends any sending or move thread still running.
        System.exit(0);
    }

    /**
     * Applies the configuration once the window is shown: speed ranges, initial disabled states,
     * 3D colours, limit and base sizes, cutter or beam diameter and the laser-specific buttons,
     * and then the optional auto-connect and webcam.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {

        // The manual feed range runs from 0 to maxFeedRate and the spindle range from 0 to
        // MAS_VELOCIDAD_GIRO; the spindle starts at 0.
        panelControlManual.setRangoFeedRate(0, Configuracion.getInstance().getPropertyInteger("maxFeedRate"));
        panelControlManual.setFeedRate(Configuracion.getInstance().getPropertyInteger("feedRate"));
        panelControlManual.setRangoVelocidadGiro(0, Configuracion.getInstance().getPropertyInteger(Configuracion.MAS_VELOCIDAD_GIRO));
        panelControlManual.setVelocidadGiro(0);
        estadoConexion.setForeground(Color.RED);
        estado.setEstadoConexion(java.util.ResourceBundle.getBundle("lang/Lang").getString("DESCONECTADO"));
        estado.setEstadoMaquina("Libre");
        iniciar.setEnabled(false);
        parar.setEnabled(false);
        // The progress bar stays hidden until iniciarActionPerformed shows it.
        progreso.setVisible(false);
        // The material button is only usable when the base defines limits.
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

        // Each colour setting is read as a packed RGB integer.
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
        // The limit is first set from the base, then the check below decides: a zero length or
        // width turns limit drawing off whatever these calls set, and otherwise the dibujarLimite
        // setting decides.
        panelRepresentacion3D1.setLimite(maquina.getBase().getDimensionLimite());
        panelRepresentacion3D1.setDibujaLimite(maquina.getBase().isLimites());
        Dimension dimension = maquina.getBase().getDimensionLimite();
        if (dimension.getLargo() == 0 || dimension.getAncho() == 0) {
            panelRepresentacion3D1.setDibujaLimite(false);
        } else {
            panelRepresentacion3D1.setLimite(dimension);
            panelRepresentacion3D1.setDibujaLimite(Configuracion.getInstance().getPropertyBoolean("dibujarLimite"));
        }

        // The base is drawn only with a non-zero length and width; the height and the four dead
        // zones are passed as stored.
        if (Configuracion.getInstance().getPropertyFloat("largoBase") == 0 || Configuracion.getInstance().getPropertyFloat("anchoBase") == 0) {
            panelRepresentacion3D1.setDibujaBase(false);
        } else {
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

        // Reloads the stored cutter so the 3D panel draws the machine with its diameter.
        if (maquina instanceof MaquinaFresadora) {
            MaquinaFresadora fresadora = (MaquinaFresadora) maquina;
            BaseDatos basedatos = new BaseDatos();

            if (Configuracion.getInstance().getPropertyInteger("idFresa") != 0) {
                fresadora.setFresa(basedatos.getFresa(Configuracion.getInstance().getPropertyInteger("idFresa")));
                // A stored id whose cutter is no longer in data.db gives no cutter.
                if (fresadora.getFresa() != null)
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

        // Keyboard focus starts on the key panel.
        key.requestFocus();
        key.grabFocus();


        // A laser hides the cutter, probe and tool-change buttons; on screens taller than 768
        // pixels the motor button gets the large laser icons, while small screens got the small
        // ones in cambiaTamañoPantalla.
        if (maquina instanceof MaquinaLaser) {
            ocultaIconosLaser();

            java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

            if (d.height > 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laser.png")));
                motor1.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOff.png")));
                motor1.setDisabledSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOff.png")));
                motor1.setSelectedIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOn.png")));

            }
        }

        // The editor stays read-only until a file has loaded.
        archivo.setEditable(false);

        // Auto-connect goes through the same click handler as the button, so it behaves like a
        // manual connection, dialog included.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.CONECTAR_ARRANCAR)) {
            botonConectar.doClick();
        }

        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.CAMARA_WEB)) {
            panelWebcam1.cargaCamara();
        }

    }

    /**
     * The listener is removed while the modal settings screen is open, but only when the machine
     * is idle, so a running job keeps receiving firmware replies; it is added back under the same
     * condition after the screen closes.
     */
    private void configuracionActionPerformed(java.awt.event.ActionEvent evt) {
        if (maquina.getEstado() == Maquina.ESPERANDO_ORDENES) {
            maquina.removeListener(this);
        }

        PantallaConfiguracion configuracion = new PantallaConfiguracion(this, true, maquina);
        configuracion.setVisible(true);

        if (maquina.getEstado() == Maquina.ESPERANDO_ORDENES) {
            maquina.addListener(this);
        }
        // A cancelled screen leaves the manual feed maximum as it was; the other settings below
        // are reapplied either way.
        if (!configuracion.isCancelar()) {
            panelControlManual.setFeedRateMaximum(Configuracion.getInstance().getPropertyInteger("maxFeedRate"));
        }
        configuracion.dispose();

        // A zero interval stops temperature polling; any other value in minutes is converted to
        // milliseconds and the timer started again.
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
        // The later setDibujaLimite call, combining dibujarLimite with both sizes being non-zero,
        // gives the final value.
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
        panelRepresentacion3D1.setDibujaLimite(Configuracion.getInstance().getPropertyBoolean("dibujarLimite")
                && dimension.getLargo() != 0 && dimension.getAncho() != 0);
        panelRepresentacion3D1.setCompensarAltura(Configuracion.getInstance().getPropertyBoolean("activarAlturas"));
        // Redraws with the current program lines so new colours and options show at once.
        panelRepresentacion3D1.dibuja(lineasGcode);
        panelRepresentacion3D1.updateUI();

        // Units are sent again only while connected.
        if (maquina.isConectado()) {
            if (Configuracion.getInstance().getPropertyBoolean(Configuracion.MILIMETRTOS)) {
                maquina.setMilimetros();
            }
            if (Configuracion.getInstance().getPropertyBoolean(Configuracion.INCHES)) {
                maquina.setInches();
            }
        }

        // The homing button is shown only with ACTIVAR_HOMING set and FirmwareGRBL firmware.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTIVAR_HOMING) && maquina.getFirmware() instanceof FirmwareGRBL) {
            homming.setVisible(true);
        } else {
            homming.setVisible(false);
        }

        key.grabFocus();

    }

    /**
     * Offers to save the editor into the open file before something replaces it; No discards the
     * changes without asking again. Save errors are shown and logged, and the caller goes on
     * anyway.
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

    /**
     * Asks about unsaved changes first, then shows the modal open dialog, where a null file means
     * it was cancelled. The material length, width and height typed in the dialog go to
     * abrirFichero with the file.
     */
    private void abrirActionPerformed(java.awt.event.ActionEvent evt) {

        compruebaCambiosArchivo();

        PantallaAbrirArchivo abrirArchivo = new PantallaAbrirArchivo(this, true);
        abrirArchivo.setVisible(true);
        File archivoGcode = abrirArchivo.getFichero();
        abrirArchivo.dispose();

        if (archivoGcode != null) {

            abrirFichero(archivoGcode, abrirArchivo.getLargo(), abrirArchivo.getAncho(), abrirArchivo.getAlto());



        }
        key.grabFocus();

    }

    /**
     * Opens a G-code file. The Archivo is built on the calling thread, and the lines are read and
     * put into the editor on a new thread behind a progress monitor. A file that is not G-code
     * shows an error and leaves the current file in place; open and read errors are reported and
     * logged.
     */
    private void abrirFichero(File archivoGcode,float largo, float ancho, float alto){
        try {
                Archivo archivoAbierto = new Archivo(archivoGcode);
                if (archivoAbierto.getInformacion().isGcode()) {
                    // archivoDisco is replaced before reading, so from here on it names the new
                    // file even if the load is then cancelled.
                    archivoDisco = archivoAbierto;
                    if (servidorWeb != null) {
                        servidorWeb.setInformacionArchivo(archivoDisco.getInformacion());
                    }
                    // The monitor starts with a maximum of 5 and pops up after 100 ms;
                    // ponerLineasPantalla resets the maximum to the line count.
                    final ProgressMonitor pm = new ProgressMonitor(this,
                            java.util.ResourceBundle.getBundle("lang/Lang").getString("ABRIENDO_ARCHIVO"), "", 0, 5); //NOI18N
                    pm.setMillisToPopup(100);
                    new Thread() {

                        public void run() {
                            // The editor is read-only while loading.
                            archivo.setEditable(false);
                            // A read error ends the load like a cancel, not with the old lines.
                            boolean errorLectura = false;
                            try {
                                lineasGcode = archivoDisco.leeFichero(pm);
                            } catch (FileNotFoundException ex) {
                                errorLectura = true;
                                JOptionPane.showMessageDialog(Principal.this,
                                        java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_FICHERO_NO_EXISTE"),
                                        java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),
                                        JOptionPane.ERROR_MESSAGE);
                                Logger.getGlobal().log(Level.SEVERE, "Error al leer archivo en boton abrir", ex);
                            } catch (IOException ex) {
                                errorLectura = true;
                                JOptionPane.showMessageDialog(Principal.this,
                                        java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LEER_FICHERO"),
                                        java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),
                                        JOptionPane.ERROR_MESSAGE);
                                Logger.getGlobal().log(Level.SEVERE, "Error al leer archivo en boton abrir", ex);
                            }

                            // Cleanup clears the editor text, leaves it read-only, detaches the
                            // file from the editor and resets the change flag last, since the
                            // clear itself fires the document listener, which sets that flag.
                            if (pm.isCanceled() || errorLectura) {
                                pm.close();
                                archivo.setText("");
                                System.gc();
                                archivo.setEditable(false);
                                archivo.setArchivoDisco(null);
                                dibujo.updateUI();
                                archivoDisco.setCambios(false);
                                return;
                            }
                            // The change flag set by this clear and by the inserts that follow is
                            // reset near the end, once the file is in place.
                            archivo.setText("");
                            ponerLineasPantalla(pm);
                            // A cancel during insertion gets the same cleanup.
                            if (pm.isCanceled()) {
                                archivo.setText("");
                                System.gc();
                                dibujo.updateUI();
                                archivo.setEditable(false);
                                archivo.setArchivoDisco(null);
                                archivoDisco.setCambios(false);
                                return;
                            }

                            // A failure while building the 3D view is only logged, and the load
                            // still completes.
                            try {
                                panelRepresentacion3D1.setMaterial(largo,ancho,alto);
                                panelRepresentacion3D1.setReferenciaPieza(archivoDisco
                                        .getInformacion().getReferenciaPieza());
                                panelRepresentacion3D1.setPieza(archivoDisco.getInformacion()
                                        .getDimension());
                                panelRepresentacion3D1.dibuja(lineasGcode);
                                panelRepresentacion3D1.updateUI();
                            } catch (Exception ex) {
                                Logger.getGlobal().log(Level.SEVERE, "Error al generar representacion 3D", ex);
                            }
                            // The monitor is closed and then checked once more for a cancel made
                            // just before.
                            pm.close();
                            if (pm.isCanceled()) {
                                archivo.setText("");
                                System.gc();
                                archivo.setEditable(false);
                                archivo.setArchivoDisco(null);
                                dibujo.updateUI();
                                archivoDisco.setCambios(false);
                                return;
                            }

                            // Start is enabled only when connected; the counters are reset for the
                            // new program, and the lines to process follow the editor's marks.
                            if (maquina.isConectado()) {
                                iniciar.setEnabled(true);
                            }
                            estado.setLineasEnviadas(0);
                            estado.setLineaEnviada(0);
                            estado.setTotalLineas(archivoDisco.getInformacion().getNumLineas());
                            estado.setLineasProcesar(calculaLineasProcesar());
                            // The estimated run time from the file information is shown with
                            // formateaTiempo, and the elapsed and remaining times restart at
                            // 0:00:00.
                            tiempoTeorico.setText(formateaTiempo(archivoDisco.getInformacion().getTiempoEjecucion()));
                            tiempoProceso.setText("0:00:00");
                            tiempoRestante.setText("0:00:00");
                            archivo.setEditable(true);
                            archivo.setArchivoDisco(archivoDisco);
                            archivoDisco.setCambios(false);
                            setTitle(java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL")
                                    + " " // NOI18N
                                    + java.util.ResourceBundle.getBundle("lang/Lang").getString("VERSION") // NOI18N
                                    + " - " + archivoDisco.getNombre()); //NOI18N
                            archivoDisco.getInformacion().setNombreArchivo(archivoDisco.getNombre());
                            actualizaEstado(estado);
                            panelRepresentacion3D1.dibuja(lineasGcode);
                            // Finally the editor tab, index 1, is brought to the front.
                            jTabbedPane1.setSelectedIndex(1);
                        }
                    }.start();
                } else {
                    // Not G-code: an error is shown and nothing is read.
                    JOptionPane.showMessageDialog(Principal.this,
                            java.util.ResourceBundle.getBundle("lang/Lang").getString("FICHERO_NO_GCODE"),
                            java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(Principal.this,
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_FICHERO_NO_EXISTE"),
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            Logger.getGlobal().log(Level.SEVERE, "Error al abrir archivo en boton abrir", ex);
            return;
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(Principal.this,
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LEER_FICHERO"),
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            Logger.getGlobal().log(Level.SEVERE, "Error al abrir archivo en boton abrir", ex);
            return;
        }
        

    }

    /**
     * Copies lineasGcode into the editor one line at a time, colouring and correcting keywords per
     * line when CORRECTOR is set. A null monitor skips progress reporting. The editor is hidden
     * and its live correction is off during the copy, and both are restored at the end.
     */
    private void ponerLineasPantalla(ProgressMonitor monitor) {
        if (monitor!=null)
            monitor.setNote(java.util.ResourceBundle.getBundle("lang/Lang").getString("PROCESANDO_ARCHIVO"));// NOI18N
        
        if (monitor!=null)
            monitor.setMaximum(lineasGcode.size());
        
        archivo.setNumLineas(lineasGcode.size());
        archivo.setVisibleText(false);

        archivo.setCorregir(false);
        StyledDocument doc = archivo.getStyledDocument();
        // Se trabaja sobre el documento desenganchado del editor para acelerar la carga
        StyledDocument blank = new DefaultStyledDocument();
        // While the editor shows an empty document, inserts into the real one are not displayed
        // line by line; the real document is set back once it is full.
        archivo.setDocument(blank);
        System.gc();
        for (int x=0;x<lineasGcode.size();x++){
            try {
                // Each stored line is appended at the current end of the document as it is, with
                // no separator added here.
                doc.insertString(doc.getLength(), lineasGcode.getLinea(x), null);
                if (Configuracion.getInstance().getPropertyBoolean(Configuracion.CORRECTOR)) {
                    archivo.coloreaCorrigePalabrasClaveLinea(doc,x);
                }
            } catch (BadLocationException ex) {
                Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
            }

            // Progress is the index of the line just copied.
            if (monitor!=null)
               monitor.setProgress(x);
        }

        archivo.setDocument(doc);

        archivo.setVisibleText(true);
        archivo.setCorregir(true);
        
    }

    /**
     * Recarga las modificaciones hechas en el editor en lineasGcode
     */
    private void cargaModificaciones() {
        Document doc = archivo.getDocument();
        String text = "";
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al cargar modificaciones en principal", ex);
        }
        int start = 0, end = 0;
        // The list is emptied before parsing, so it mirrors the editor text alone.
        lineasGcode.clear();
        System.gc();

        // Splits on '\n' and keeps the newline in each stored line. For example, "G0 X1\nG1 Y2"
        // gives two lines, "G0 X1\n" and "G1 Y2": a last line with no line break is kept too. If
        // reading the document fails, text stays empty and lineasGcode ends up empty.
        while ((end = text.indexOf('\n', start)) >= 0) {
            lineasGcode.insertaLinea(text.substring(start, end + 1));
            start = end + 1;
        }
        if (start < text.length()) lineasGcode.insertaLinea(text.substring(start));
        // Marks the editor text as consumed, so the next run or 3D tab visit skips this parse
        // until the text changes again.
        if (archivoDisco != null) archivoDisco.setCambios(false);
    }
    /**
     * Accion del botón iniciar, el texto del botón indica si se ha de iniciar,
     * pausar o continuar el proceso.
     */
    private void iniciarActionPerformed(ActionEvent evt) {
        // Continue branch: the machine resumes, the one-second clock restarts and the button goes
        // back to its pause state. Firmware other than FirmwareGRBL also gets the spindle started
        // again at the manual panel's speed.
        if (iniciar.getText().compareTo(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONTINUAR") // NOI18N
                ) == 0) {
            maquina.continuar();
            estado.setPausa(false);
            timer.start();
            iniciar.setSelected(true);
            if (!(maquina.getFirmware() instanceof FirmwareGRBL)) {
                maquina.enciendeFresadora(panelControlManual.getVelocidadGiro());
            }
            iniciar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("PAUSAR")); // NOI18N
            activaBotones(false);
            // The sending thread ended at a pause mark: it starts again past that mark.
            if (pausaMarca) {
                pausaMarca = false;
                enviaLinea(true);
            }
            return;
        }
        // Start branch. It warns about a missing material, asks for a cutter when none is stored,
        // offers to zero the axes, parses the editor when needed, checks the whole program against
        // the base limits and only then starts the clock and the sending thread. A limit error
        // shows the dialogs and starts nothing.
        if (iniciar.getText().compareTo(java.util.ResourceBundle.getBundle("lang/Lang").getString("INICIAR") // NOI18N
                ) == 0) {

            // Cancel returns with nothing started; OK, or closing the dialog, goes on without a
            // material.
            if (material == null && !Configuracion.getInstance().getPropertyBoolean(Configuracion.OMITIR_MATERIAL)) {
                int res = 0;
                res = JOptionPane.showConfirmDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("NO_MATERIAL"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.OK_CANCEL_OPTION);
                if (res == JOptionPane.CANCEL_OPTION) {
                    return;
                }
            }
            // A milling machine with no cutter and no stored id asks for one before running.
            if (maquina instanceof MaquinaFresadora) {
                MaquinaFresadora fresadora = (MaquinaFresadora) maquina;
                if (fresadora.getFresa() == null && Configuracion.getInstance().getPropertyInteger("idFresa") == 0) {
                    pideFresa();
                }
            }
            // Cleared so the zeroing click below does not ask again; it is set back to true once
            // the run starts.
            preguntarSetCero = false;
            // res starts at 0, the value of YES_OPTION, so when all three axes already read zero
            // the zeroing branch below runs without any dialog.
            int res = 0;
            if (maquina.getPosicion().getxActual() != 0 || maquina.getPosicion().getyActual() != 0 || maquina.getPosicion().getzActual() != 0) {
                res = JOptionPane.showConfirmDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJES_NO_0_0_0"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.YES_NO_CANCEL_OPTION);
            }
            // Cancel stops here; No keeps the current origin and goes on.
            if (res == JOptionPane.CANCEL_OPTION) {
                return;
            }
            if (res == JOptionPane.YES_OPTION) {

                // With a stored part position the part-zero button is clicked, otherwise the
                // home-zero button.
                if (maquina.getPosicion().isPosicionPieza()) {
                    setCeroPieza.doClick();
                } else {
                    setCero.doClick();
                }
                // Waits in 1 ms steps until the machine reports itself available after the
                // zeroing.
                while (maquina.isDisponible() != true) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                        Logger.getGlobal().log(Level.SEVERE, "Error de espera en boton iniciar", ex);
                    }
                }
            }


            // The editor text is parsed again when no file is behind it or the file has unsaved
            // edits.
            if (archivoDisco == null || archivoDisco.hayCambios()) {
                cargaModificaciones();
            }
            try {
                // Throws SuperaLimiteException when a program point falls outside the base limits;
                // nothing below runs then.
                maquina.getBase().compruebaLimite(lineasGcode);

                iniciar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("PAUSAR")); // NOI18N
                activaBotones(false);
                archivo.setEditable(false);
                // A fresh one-second timer per run, first firing after one second, drives
                // actionPerformed.
                timer = new Timer(1000, this);
                timer.setInitialDelay(1000);
                timer.start();
                panelRepresentacion3D1.setNumLinea(0L);
                panelRepresentacion3D1.dibuja();
                iniciar.setSelected(true);
                progreso.setVisible(true);
                parar.setEnabled(true);
                limitesAlturas.setEnabled(false);
                fresas.setEnabled(false);
                botonMaterial.setEnabled(false);
                preguntarSetCero = true;

                tiempoInicio = System.currentTimeMillis();
                estado.setHoraComienzo(new Date());

                if (archivo.getInicio() != -1) {
                    estado.setLineaEnviada(archivo.getInicio());
                } else {
                    estado.setLineaEnviada(0);
                }
                estado.setLineasProcesar(calculaLineasProcesar());
                estado.setLineasEnviadas(0);
                estado.setParar(false);
                estado.setPausa(false);
                // Cleared so the speed panel leaves the sliders alone until the new run sends F
                // and S words.
                feedRateAnterior = 0;
                giroAnterior = 0;
                maquina.setEstado(Maquina.EJECUTANDO_TRABAJO);
                velocidadActual.borraDatos();
                potenciaActual.borraDatos();
                // numLineas is the program size, or the end mark when one is set; the bar's
                // maximum is end minus start from calculaLineasProcesar.
                numLineas = lineasGcode.size();
                progreso.setMaximum(estado.getLineasProcesar());
                if (archivo.getFin() != -1) {
                    numLineas = archivo.getFin();
                }
                respuesta.setText("");
                lineaEnviada = estado.getLineaEnviada();
                pausaMarca = false;
                // Starts the sending thread; false means no pause line is stepped over at the
                // start.
                this.enviaLinea(false);
            } catch (SuperaLimiteException ex) {
                trataErrorLimites(ex);
            }

        } else {
            // Pause branch: the flag stops the sending thread's inner loop, the clock stops and
            // the button shows Continue.
            estado.setPausa(true);
            timer.stop();
            iniciar.setSelected(false);
            iniciar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONTINUAR")); // NOI18N
            maquina.pausar();
        }
    }

    /**
     * Number of lines between the start and end marks, where -1 means no mark: 500 lines with a
     * start mark at 100 and no end mark give 500 - 100 = 400.
     */
    private int calculaLineasProcesar() {
        int inicio = 0, fin = lineasGcode.size();
        if (archivo.getInicio() != -1) {
            inicio = archivo.getInicio();
        }
        if (archivo.getFin() != -1) {
            fin = archivo.getFin();
        }
        return fin - inicio;
    }

    /**
     * Records the run in the database history: date, file name or the new-file text, material or
     * the no-material text, lines sent, elapsed time and whether it reached the end. A milling
     * machine also records the cutter used, under the same date, with the highest scaled feed
     * rate.
     */
    private void grabaDatosProceso() {
        boolean termina;
        // The run counts as finished when the sent line index reached the last line to send.
        if (estado.getLineaEnviada() < getUltimaLinea()) {
            termina = false;
        } else {
            termina = true;
        }
        Proceso proceso = new Proceso();
        Date fechaProceso = new Date();
        proceso.setFecha(fechaProceso);
        if (archivoDisco == null) {
            proceso.setFichero(java.util.ResourceBundle.getBundle("lang/Lang").getString("NUEVO_ARCHIVO"));
        } else {
            proceso.setFichero(archivoDisco.getNombre());
        }
        if (material == null) {
            proceso.setMaterial(java.util.ResourceBundle.getBundle("lang/Lang").getString("SIN_MATERIAL"));
        } else {
            proceso.setMaterial(material.getTipoMaterial());
        }
        proceso.setNumLineas(estado.getLineasEnviadas());
        proceso.setTiempo(estado.getTiempoProceso());
        proceso.setTerminado(termina);

        BaseDatos baseDatos = new BaseDatos();
        baseDatos.grabaProceso(proceso);

        if (maquina instanceof MaquinaFresadora) {
            MaquinaFresadora fresadora = (MaquinaFresadora) maquina;

            FresaProceso fresaProceso = new FresaProceso();
            fresaProceso.setFecha(fechaProceso);
            // The cutter id comes from the machine when it holds one, else from the stored idFresa
            // setting.
            if (fresadora.getFresa() != null) {
                fresaProceso.setIdFresa(fresadora.getFresa().getId());
            } else {
                fresaProceso.setIdFresa(Configuracion.getInstance().getPropertyInteger("idFresa"));
            }
            if (material == null) {
                fresaProceso.setMaterial(java.util.ResourceBundle.getBundle("lang/Lang").getString("SIN_MATERIAL"));
            } else {
                fresaProceso.setMaterial(material.getTipoMaterial());
            }
            fresaProceso.setMaxFeedRate(maxFeedRate);
            baseDatos.grabaFresaProceso(fresaProceso);
        }
        baseDatos.desconectar();

    }

    /**
     * Reproduce un sonido: 0 para el final del proceso, 1 para los avisos
     */
    private void reproduceSonido(int tipoSonido) {
        AudioInputStream ais = null;
        try {
            String recurso = null;
            // A non-empty SONIDO_FINAL or SONIDO_AVISOS setting names a sound file on disk. When
            // the setting for the requested type is empty, or the type is neither 0 nor 1, the
            // bundled horn sound is played.
            if (tipoSonido == 0 && !"".equals(Configuracion.getInstance().getProperty(Configuracion.SONIDO_FINAL))) {
                recurso = Configuracion.getInstance().getProperty(Configuracion.SONIDO_FINAL);
            }
            if (tipoSonido == 1 && !"".equals(Configuracion.getInstance().getProperty(Configuracion.SONIDO_AVISOS))) {
                recurso = Configuracion.getInstance().getProperty(Configuracion.SONIDO_AVISOS);
            }
            BufferedInputStream bis = new BufferedInputStream(getClass().getResourceAsStream("recursos/bocina.wav"));
            if (recurso == null) {
                ais = AudioSystem.getAudioInputStream(bis);
            } else {
                ais = AudioSystem.getAudioInputStream(new File(recurso));
            }
            // The clip plays in the background, so this method returns at once; closing the stream
            // in finally does not cut it short, because opening a Clip loads its whole sound.
            Clip sonido = AudioSystem.getClip();
            sonido.open(ais);
            sonido.start();

        } catch (UnsupportedAudioFileException ex) {
            // Audio errors are only logged; the caller never learns of them.
            Logger.getGlobal().log(Level.SEVERE, "Error al reproducir sonido", ex);
        } catch (IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al reproducir sonido", ex);
        } catch (LineUnavailableException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al reproducir sonido", ex);
        } finally {
            try {
                if (ais != null) {
                    ais.close();
                }
            } catch (IOException ex) {
                Logger.getGlobal().log(Level.SEVERE, "Error al reproducir sonido", ex);
            }

        }
    }

    /**
     * Stops a run, whether from the button, from the sending thread at M2 or at the end of the
     * program, or from a Libre status after the last line. The stop flag is set first so the
     * sending thread leaves its loops; then the run is recorded, the motor stopped, the displays
     * reset to the manual speeds and the job buttons restored.
     */
    private void pararActionPerformed(ActionEvent evt) {
        estado.setParar(true);
        grabaDatosProceso();
        if (Configuracion.getInstance().getPropertyBoolean("sonido")) {
            reproduceSonido(0);
        }
        timer.stop();
        maquina.paraFresadora();
        maquina.setEstado(Maquina.ESPERANDO_ORDENES);
        tiempoProceso.setText("0:00:00");
        tiempoRestante.setText("0:00:00");
        velocidadActual.setVelocidad(panelControlManual.getFeedRate(), 0);
        velocidadActual.dibuja();
        potenciaActual.setVelocidad(panelControlManual.getVelocidadGiro(), 0);
        potenciaActual.dibuja();
        estado.setVelocidadActual(panelControlManual.getFeedRate());
        estado.setPotenciaActual(panelControlManual.getVelocidadGiro());

        // With positions read from the machine, the buttons come back later through the status
        // callbacks instead of here.
        if (maquina.isDisponible() && !Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES)) {
            activaBotones(true);
        }
        archivo.setEditable(true);
        estado.setHoraComienzo(null);
        progreso.setVisible(false);
        iniciar.setSelected(false);
        iniciar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("INICIAR")); // NOI18N
        parar.setEnabled(false);
        limitesAlturas.setEnabled(true);
        fresas.setEnabled(true);
        botonMaterial.setEnabled(true);

        // The computer is shut down only for a run that reached its last line.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.APAGAR_ORDENADOR)
                && (estado.getLineaEnviada() >= getUltimaLinea())) {
            apagarOrdenador();
        }
        // Units are sent again after the run.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.MILIMETRTOS)) {
            maquina.setMilimetros();
        }
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.INCHES)) {
            maquina.setInches();
        }
    }

    /**
     * Queues a countdown on the event thread. If it is confirmed, a shutdown with a 10 second
     * delay is started for Windows or Linux and the window is disposed, which runs
     * formWindowClosed and so ends the program. On any other system the command stays empty, exec
     * throws, the trace is printed and the window is still disposed.
     */
    private void apagarOrdenador()
    {
        SwingUtilities.invokeLater( new Runnable() 
        {
           @Override
            public void run() 
            {
                CuentaAtras cuentaAtras = new CuentaAtras();

                if (cuentaAtras.getApagar())
                {
                    String comando="";

                    if (System.getProperty("os.name").contains("Windows"))
                        comando = "shutdown -s -t 10";

                    if (System.getProperty("os.name").contains("Linux"))
                        comando = "shutdown -P -t 10";

                    try
                    {
                        Runtime.getRuntime().exec(comando);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    Principal.this.dispose();
                }
            }
        });
    }

    /**
     * Makes the current point the home zero through setCeroCasa, logs the G92 text and shows the
     * new position as not moving.
     */
    private void setCeroAction()
    {            
        maquina.setCeroCasa();
        respuesta.append(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_G92"));
        panelCoordenadas.setPosicion(maquina.getPosicion());
        panelCoordenadas.movimiento(false);
    }

    /**
     * Sends the position already set in maquina's position object and blocks the calling thread,
     * checking once a second, until the machine reports available. The move threads set the target
     * first and call this between steps; an interrupted sleep is logged and the waiting goes on.
     */
    private void mueveEjesEspera()
    {
        mueveGamepad = false;
        mueveEjes = true;
        
        panelCoordenadas.setPosicion(maquina.getPosicion());
        panelCoordenadas.movimiento(true);
        
        maquina.goPosicion();
        
        respuesta.append(java.text.MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), maquina.getPosicion().getPosicion().toStringGcode()));        
        while (true)
        {
            try 
            { 
                Thread.sleep(1000);
            } 
            catch (InterruptedException ex) 
            {
                Logger.getGlobal().log(Level.SEVERE, "Error al esperar en mueveEjes en principal", ex);
            }

            if (maquina.isDisponible())
                break;
        }
    }

    /**
     * The button is disabled once the manual panel manages to enable the gamepad.
     */
    private void gamepadActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (panelControlManual.activarGamepad())
            gamepad.setEnabled(false);
    }

    private void informacionActionPerformed(java.awt.event.ActionEvent evt)
    {  
        AcercaDe acerca = new AcercaDe(this, true);
        acerca.setVisible(true);
    } 

    /**
     * Opens the limits and heights screen with the firmware callbacks and gamepad input detached
     * from this window; the screen receives the machine, the coordinates panel and the log.
     * Afterwards the base is reloaded, the limit and base redrawn, both listeners attached again
     * and the material and tool-change buttons updated.
     */
    private void limitesAlturasActionPerformed(java.awt.event.ActionEvent evt)
    {  
        maquina.removeListener(this);
        panelControlManual.escuchaGamepad(false);
        PantallaConfiguracionLimitesAlturas configuracion = new PantallaConfiguracionLimitesAlturas(this, true, maquina, panelCoordenadas, respuesta);
        configuracion.setVisible(true);
        
        maquina.actualizaBase();
        
        configuracion.dispose();

        Dimension dimension = maquina.getBase().getDimensionLimite();

        // Zero length or width means no limit to draw; here, unlike formWindowOpened, a valid
        // limit is always drawn.
        if ((dimension.getLargo() == 0) || (dimension.getAncho() == 0))
            panelRepresentacion3D1.setDibujaLimite(false);
        else
        {
            panelRepresentacion3D1.setLimite(dimension);            
            panelRepresentacion3D1.setDibujaLimite(true);
        }
    
        if ((Configuracion.getInstance().getPropertyFloat("largoBase") == 0) || 
            (Configuracion.getInstance().getPropertyFloat("anchoBase") == 0))
            panelRepresentacion3D1.setDibujaBase(false);
        else
        {
            panelRepresentacion3D1.setBase(Configuracion.getInstance().getPropertyFloat("largoBase"), Configuracion.getInstance().getPropertyFloat("anchoBase"), Configuracion.getInstance().getPropertyFloat("altoBase"),
                Configuracion.getInstance().getPropertyFloat("zonaMuertaXInferior"), Configuracion.getInstance().getPropertyFloat("zonaMuertaXSuperior"), 
                Configuracion.getInstance().getPropertyFloat("zonaMuertaYSuperior"), Configuracion.getInstance().getPropertyFloat("zonaMuertaYInferior"));
            panelRepresentacion3D1.setDibujaBase(true);
        }

        panelRepresentacion3D1.setReferenciaMaquina(Configuracion.getInstance().getPropertyInteger("posicionOrigen"));
        panelRepresentacion3D1.setPosicionMaquina(maquina.getPosicion().getPosicion());
        panelRepresentacion3D1.dibuja();
        panelRepresentacion3D1.updateUI();
        maquina.addListener(this);
        panelControlManual.escuchaGamepad(true);
        botonMaterial.setEnabled(maquina.getBase().isLimites());
        
        // Tool change is offered only on a milling machine with a stored change position.
        if ((maquina instanceof MaquinaFresadora) && (maquina.getPosicion().isCambioFresa()))
            goCambioFresa.setEnabled(true);
        else
            goCambioFresa.setEnabled(false);
        
        key.grabFocus();
    } 

    /**
     * Shows the cutter screen modally, gives the chosen cutter to the milling machine and stores
     * its id in the configuration. It casts maquina, so it is only meant for a milling machine.
     */
    private void pideFresa()
    {
        PantallaSeleccionFresa pantallaFresa = new PantallaSeleccionFresa(this, true, false);
        pantallaFresa.setVisible(true);
        MaquinaFresadora fresadora = (MaquinaFresadora)maquina;
        fresadora.setFresa(pantallaFresa.getFresa());        
        Configuracion.getInstance().setPropertyInteger("idFresa", fresadora.getFresa().getId());
        pantallaFresa.dispose();
    }
    
    /**
     * Linear search of all cutters in the database by id; null when none matches.
     */
    private Fresa buscaFresa(int idFresa)
    {
        BaseDatos baseDatos = new BaseDatos();

        List<Fresa> fresas = baseDatos.getFresas();

        for (Fresa f: fresas)
            if (f.getId() == idFresa)
                return f;

        return null;
    }

    /**
     * Chooses the material block. With a material chosen, it is set on the base and in the 3D
     * panel, its height points go to the machine, and the part zero moves to the material's
     * position in machine coordinates.
     */
    private void botonMaterialActionPerformed(java.awt.event.ActionEvent evt)
    {                                                  
        // The question is only asked when a part reference exists, since setCeroPieza below
        // replaces it.
        if (maquina.getPosicion().isPosicionPieza())
        {
            int res = 0;

            if (preguntarSetCero)
            {
                res = JOptionPane.showConfirmDialog(this, ResourceBundle.getBundle("lang/Lang").getString("QUITAR_REFERENCIA"),
                                                    ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),
                                                    JOptionPane.YES_NO_OPTION);
                // NO_OPTION is the only answer that cancels. Closing the dialog
                // returns -1, so the material screen still opens.
                if (res == JOptionPane.NO_OPTION)
                    return;
            }
        }

        // Stays null when no file is loaded, or after "Nuevo archivo", so the material screen gets
        // no size suggested by the program.
        Dimension dimensionMaterial=null;

        if (archivo.isHayArchivo() && archivoDisco != null)
            dimensionMaterial = archivoDisco.getInformacion().getDimension();

        // The listener is detached while the modal screen is open, only when idle, as in
        // configuracionActionPerformed.
        if (maquina.getEstado() == Maquina.ESPERANDO_ORDENES)
            maquina.removeListener(this);

        PantallaMaterial pantallaMaterial = new PantallaMaterial(this, true, maquina, dimensionMaterial);
        pantallaMaterial.setVisible(true);

        if (maquina.getEstado() == Maquina.ESPERANDO_ORDENES)
            maquina.addListener(this);

        if (pantallaMaterial.getMaterial() != null)
        {
            material = pantallaMaterial.getMaterial();
            maquina.getBase().setMaterial(material);
            panelRepresentacion3D1.setMaterial(material.getLargo(), material.getAncho(), material.getAlto());
            panelRepresentacion3D1.setDibujaMaterial(true);
            panelRepresentacion3D1.setPosicionMaterial(maquina.getBase().getCoordenadaMaterialMaquina());                
            panelRepresentacion3D1.setPosicionMaquina(maquina.getPosicion().getPosicion());
            panelRepresentacion3D1.setPuntosAltura(maquina.getBase().getMaterial().getPuntos());
            panelRepresentacion3D1.dibuja(lineasGcode);
            panelRepresentacion3D1.updateUI();
            maquina.setPuntosMaterial(maquina.getBase().getMaterial().getPuntos());            
            maquina.setCeroPieza(maquina.getBase().getCoordenadaMaterialMaquina());            
            // Go-to-part and delete-part are only enabled while connected.
            if (maquina.isConectado())
            {
                goPieza.setEnabled(true);
                deletePieza.setEnabled(true);
            }
            panelCoordenadas.setPosicion(maquina.getPosicion());
        }

        pantallaMaterial.dispose();
        key.grabFocus();
    }                                                 

    /**
     * Lets the operator change the cutter; a cancelled screen, giving a null cutter, keeps the
     * current one. The choice is stored in the configuration and the 3D panel redraws with its
     * diameter.
     */
    private void fresasActionPerformed(java.awt.event.ActionEvent evt)
    {
        PantallaSeleccionFresa pantallaFresa = new PantallaSeleccionFresa(this, true, true);
        pantallaFresa.setVisible(true);
        MaquinaFresadora fresadora = (MaquinaFresadora)maquina;
        
        if (pantallaFresa.getFresa() != null)
        {
            fresadora.setFresa(pantallaFresa.getFresa());        
            Configuracion.getInstance().setPropertyInteger("idFresa", fresadora.getFresa().getId());

            if (fresadora.getFresa() != null)
            {
                panelRepresentacion3D1.setDiametroMaquina(fresadora.getFresa().getDiametro());
                    panelRepresentacion3D1.dibuja();
                    panelRepresentacion3D1.updateUI();
            }
        }
        pantallaFresa.dispose();
        key.grabFocus();
    } 

    /**
     * Keyboard shortcuts on the key panel, acted on at key release. While connected and no manual
     * move awaits its ok: keypad minus and plus move Z, the arrows move X and Y by the panel's
     * step, Page Up and Page Down change the step, and F1 to F12 click the position buttons. The
     * Ctrl shortcuts for start, stop, limits and material also need a connection.
     */
    private void keyKeyReleased(java.awt.event.KeyEvent evt)
    {     
        if (maquina.isConectado())
        {
            if (!mueveEjes)
            {
                switch (evt.getKeyCode()) 
                {
                    case KeyEvent.VK_SUBTRACT:
                        mueveEjeZ(panelControlManual.getAvance() * -1);
                        break;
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
                    case KeyEvent.VK_F1:
                        setCero.doClick();
                        break;
                    case KeyEvent.VK_F2:
                        goCasa.doClick();
                        break;
                    case KeyEvent.VK_F3:
                        goXY.doClick();
                        break;
                    case KeyEvent.VK_F4:
                        goCambioFresa.doClick();
                        break;
                    case KeyEvent.VK_F5:
                        setEjeX.doClick();
                        break;
                    case KeyEvent.VK_F6:
                        setEjeY.doClick();
                        break;
                    case KeyEvent.VK_F7:
                        setEjeZ.doClick();
                        break;
                    case KeyEvent.VK_F8:
                        buscaZ.doClick();
                        break;
                    case KeyEvent.VK_F9:
                        setCeroPieza.doClick();
                        break;
                    case KeyEvent.VK_F10:
                        goPieza.doClick();
                        break;
                    case KeyEvent.VK_F11:
                        deletePieza.doClick();
                        break;
                    case KeyEvent.VK_F12:
                        motor1.doClick();
                        break;
                    }
                }

            if (evt.isControlDown())
                switch (evt.getKeyCode()) 
                {
                    case KeyEvent.VK_I:
                        iniciar.doClick();
                        break;
                    case KeyEvent.VK_P:
                        parar.doClick();
                        break;
                    case KeyEvent.VK_L:
                        limitesAlturas.doClick();
                        break;
                    case KeyEvent.VK_M:
                        botonMaterial.doClick();
                        break;
                    }
                }


            // These Ctrl shortcuts sit outside the connection check, so open, connect, cutters,
            // history, settings and the tab keys Ctrl+1 to Ctrl+4 work while disconnected, which
            // connecting itself needs.
            if (evt.isControlDown())
                switch (evt.getKeyCode()) 
                {
                    case KeyEvent.VK_A:
                        abrir.doClick();
                        break;
                    case KeyEvent.VK_C:
                        botonConectar.doClick();
                        break;
                    case KeyEvent.VK_F:
                        fresas.doClick();
                        break;
                    case KeyEvent.VK_H:
                        botonHistorico.doClick();
                        break;
                    case KeyEvent.VK_X:
                        configuracion.doClick();
                        break;
                    case KeyEvent.VK_1:
                        jTabbedPane1.setSelectedIndex(0);
                        break;
                    case KeyEvent.VK_2:
                        jTabbedPane1.setSelectedIndex(1);
                        break;
                    case KeyEvent.VK_3:
                        jTabbedPane1.setSelectedIndex(2);
                        break;
                    case KeyEvent.VK_4:
                        jTabbedPane1.setSelectedIndex(3);
                        break;
                }
            // Every released key code is printed to standard output.
            System.out.println(evt.getKeyCode());
    } 

    /**
     * End and Home raise and lower the manual feed rate on key press, so holding them repeats; a
     * connection and no pending manual move are required.
     */
    private void keyKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (maquina.isConectado() && !mueveEjes)
        {
            switch (evt.getKeyCode()) 
            {
                case KeyEvent.VK_END:
                    panelControlManual.aumentaFeedRate();
                    break;
                case KeyEvent.VK_HOME:
                    panelControlManual.disminuyeFeedRate();
                break;
            }
        }
    }

    private void botonHistoricoActionPerformed(java.awt.event.ActionEvent evt)
    {
        PantallaHistorico pantallaHistorico = new PantallaHistorico(this, true);
        pantallaHistorico.setVisible(true);
    }

    /**
     * Only the editor tab, index 1, can take the focus; any other tab sends it to the key panel.
     * With a file open, going to the 3D tab with unsaved edits, or any tab change while the editor
     * is empty, parses the editor text again and redraws.
     */
    private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt)
    {   
        if (jTabbedPane1.getSelectedIndex() == 1) 
            archivo.setFocusable(true);
        else
        {
            key.grabFocus();
            archivo.setFocusable(false);
        }

        if (archivoDisco != null)
        {
            if ((jTabbedPane1.getSelectedIndex() == 2) && (archivoDisco.hayCambios()))
            {
                cargaModificaciones();
                panelRepresentacion3D1.dibuja(lineasGcode);
            }
            else
                if ( archivo.getLength() == 0)
                {
                cargaModificaciones();
                    panelRepresentacion3D1.dibuja(lineasGcode);
            }
        }
    }

    private void panelControlManualKeyReleased(java.awt.event.KeyEvent evt)
    {
    }

     
    
    
    /**
     * Runs a tool change on a new thread: optional lift to the safety height, move to the change
     * height and then the change position, optional probe of the old cutter, the cutter swap,
     * optional probe of the new cutter that shifts Z by the difference, and the return to the
     * starting point. cambioFresa goes to 1 at once and back to 0 at the end; enviaLinea waits on
     * that.
     */
    private void cambioFresa(boolean pedirFresa){                  
            cambioFresa=1;
            if (maquina.isConectado()){
                activaBotones(false);
               movimientoEncadenado=true;
               new Thread(){
                  public void run(){
                    // restauramos para el caso de que haya un fallo en la pulsacion anterior
                    posicionCambioFresaNueva=null;
                    posicionCambioFresaVieja=null;         
                    // The point to return to is read before any move.
                    Coordenada posicionMaquina=maquina.getPosicion().getPosicion();
                    // Position polling is started for the change if it was off and the
                    // configuration enables it, and stopped at the end only in that same case.
                    boolean actualizar=timerActualizarPosiciones.isRunning();
                    if (!actualizar && Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES)){
                        timerActualizarPosiciones.start();
                    }
                    if (Configuracion.getInstance().getPropertyBoolean("activarAlturaSeguridad")){
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                    }
                    // Cambio de fresa
                    maquina.getPosicion().goCambioFresaZ();
                    // Each step sets the target in the position object, draws it and waits in
                    // mueveEjesEspera until the machine is free.
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    mueveEjesEspera();
                    maquina.getPosicion().goCambioFresa();
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    mueveEjesEspera();
                    if (Configuracion.getInstance().getPropertyBoolean("sondaContacto")){
                        if (Configuracion.getInstance().getPropertyBoolean("usarSondaCambioFresa")){

                           // With the probe used for tool changes, the old cutter is probed here;
                           // its contact reaches recibePosicionSonda while cambioFresa is 1 and
                           // fills posicionCambioFresaVieja.
                           JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("COLOCACION_SONDA") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE,new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/sonda.png"))); //NOI18N
                           panelCoordenadas.setPosicion(maquina.getPosicion());
                           panelCoordenadas.movimiento(true);
                           movimientoEncadenado=false;
                           dibujaMaquina(maquina.getPosicion().getPosicion());
                           String velocidad=" F"+Configuracion.getInstance().getProperty("velocidadCarga");
                           maquina.buscaPosicionSonda(false);
                           respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M90"), maquina.getPosicion().getStringzActual(),velocidad ));
                        }else{
                           // Without the probe for tool changes, the operator is told to set Z by
                           // hand.
                           JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("ASIGNARZ") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );
                        }
                     }else{
                         JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("ASIGNARZ") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );                          
                    }
                    // Esperamos a que la fresa vieja llegue a la sonda, si se usa
                    while(posicionCambioFresaVieja==null && Configuracion.getInstance().getPropertyBoolean("sondaContacto")
                            && Configuracion.getInstance().getPropertyBoolean("usarSondaCambioFresa")){
                        // Checked once a second; this wait only applies when the contact probe is
                        // used for tool changes.
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    // Llevamos la maquina a la posicion de cambio de fresa
                    maquina.getPosicion().goCambioFresa();
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    mueveEjesEspera();
                    // Si se activa, pedimos cambio de fresa.
                    if (pedirFresa){
                        // When pedirFresa is set, the operator picks the new cutter here and the
                        // 3D panel takes its diameter.
                        pideFresa();
                        MaquinaFresadora fresadora=((MaquinaFresadora)maquina);
                        panelRepresentacion3D1.setDiametroMaquina(fresadora.getFresa().getDiametro());
                        panelRepresentacion3D1.dibuja();
                        panelRepresentacion3D1.updateUI();
                    }
                    // Si no se usa la sonda en el cambio de fresa, termina el movimiento a casa
                    if ( Configuracion.getInstance().getPropertyBoolean("sondaContacto")){
                        if (!Configuracion.getInstance().getPropertyBoolean("usarSondaCambioFresa")){
                           movimientoEncadenado=false;
                        }
                    }else{
                        movimientoEncadenado=false;
                    }
                    
                    // Si hay sonda se reubica la fresa.
                    if ( Configuracion.getInstance().getPropertyBoolean("sondaContacto")){
                        if (Configuracion.getInstance().getPropertyBoolean("usarSondaCambioFresa")){
                            JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("COLOCACION_SONDA") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE,new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/sonda.png"))); //NOI18N
                            panelCoordenadas.setPosicion(maquina.getPosicion());
                            panelCoordenadas.movimiento(true);
                            movimientoEncadenado=false;
                            dibujaMaquina(maquina.getPosicion().getPosicion());
                            String velocidad=" F"+Configuracion.getInstance().getProperty("velocidadCarga");
                            // Phase 2, so the next probe contact fills posicionCambioFresaNueva.
                            cambioFresa=2;
                            maquina.buscaPosicionSonda(false);
                            // Esperamos a que la fresa nueva llegue a la sonda
                            while(posicionCambioFresaNueva==null){
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                    Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            // The Z shift is old minus new contact: with the old cutter touching
                            // at 12.0 and the new one at 10.5, both after subtracting the plate, Z
                            // goes up by 1.5, so a machine Z of 30.0 becomes 31.5. X and Y keep
                            // the values read here.
                            float ejeX=maquina.getPosicion().getxMaquina();
                            float ejeY=maquina.getPosicion().getyMaquina();
                            float ejeZ=maquina.getPosicion().getzMaquina();
                            ejeZ=ejeZ+(posicionCambioFresaVieja.getZ()-posicionCambioFresaNueva.getZ());
                            // Llevamos la maquina a la posicion de cambio de fresa
                            maquina.getPosicion().goCambioFresa();
                            dibujaMaquina(maquina.getPosicion().getPosicion());
                            mueveEjesEspera();
                            // Redefinimos el cero de la mquina con el offset de la nueva fresa.
                            maquina.getPosicion().setxMaquina(ejeX);
                            maquina.getPosicion().setyMaquina(ejeY);
                            maquina.getPosicion().setzMaquina(ejeZ);
                            // G92 makes the firmware take these values as its current position,
                            // matching the ones just stored.
                            maquina.enviaGcode(new ElementoGcode("G92 X"+ejeX+" Y"+ejeY+" Z"+ejeZ));
                            respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M90"), maquina.getPosicion().getStringzActual(),velocidad ));

                        }else{
                            JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("ASIGNARZ") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );                           
                        }
                     }else{ 
                        JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("ASIGNARZ") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );   
                    }    
                   // Regresamos a la posicion anterior si se ha modificado
                    Coordenada volver=new Coordenada(posicionMaquina);
                    // The return is made in two moves: first X and Y at the current Z, then to the
                    // original point itself.
                    volver.setZ(maquina.getPosicion().getzMaquina());
                    maquina.getPosicion().goPosicion(volver);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    mueveEjesEspera();
                    maquina.getPosicion().goPosicion(posicionMaquina);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    mueveEjesEspera();
                    // Phase 0 releases the wait in enviaLinea.
                    cambioFresa=0;
                    if (!actualizar && Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES)){
                        timerActualizarPosiciones.stop();
                    }
               }
               }.start();
            }    
    }
        
    private void goCambioFresaActionPerformed(java.awt.event.ActionEvent evt) {
        cambioFresa(true);
    }
    
    /**
     * Moves to home in X and Y on a thread, first lifting to the safety height when that is
     * enabled, and ends at the Z read before the move. movimientoEncadenado stays set through the
     * intermediate steps and is cleared before the last move, so only that move's ok gives the
     * buttons back.
     */
    private void goXYActionPerformed(java.awt.event.ActionEvent evt) {
        if (maquina.isConectado()){
            activaBotones(false);
            movimientoEncadenado=true;
            new Thread(){
                public void run(){
                    float altura=maquina.getPosicion().getzMaquina();
                    if (Configuracion.getInstance().getPropertyBoolean("activarAlturaSeguridad")){
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                        maquina.getPosicion().goCasaXY();
                        panelCoordenadas.setPosicion(maquina.getPosicion());
                        panelCoordenadas.movimiento(true);
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                    }
                    movimientoEncadenado=false;
                    maquina.getPosicion().goCasaXY();
                    maquina.getPosicion().setzMaquina(altura);
                    panelCoordenadas.setPosicion(maquina.getPosicion());
                    panelCoordenadas.movimiento(true);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    // The last move is sent without waiting; its ok arrives in recibeOk.
                    maquina.goPosicion();
                    respuesta.append(maquina.getPosicion().getPosicion().toStringGcode());
                } 
            }.start();
        }
    }

    /**
     * Asks before making the current Z the new zero, then redraws the machine.
     */
    private void setEjeZActionPerformed(java.awt.event.ActionEvent evt) {
        int res=0;
        res=JOptionPane.showConfirmDialog(this, ResourceBundle.getBundle("lang/Lang").getString("RESET_ORIGEN"),ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.YES_NO_OPTION);
        // Only the Yes answer resets the origin; No or closing the dialog cancels.
        if (res!=JOptionPane.YES_OPTION){
            return;
        }
        setCeroZ();
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }

    /**
     * Asks before making the current Y the new zero; only Yes goes on.
     */
    private void setEjeYActionPerformed(java.awt.event.ActionEvent evt) {
        int res=0;
        res=JOptionPane.showConfirmDialog(this,ResourceBundle.getBundle("lang/Lang").getString("RESET_ORIGEN") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.YES_NO_OPTION);
        if (res!=JOptionPane.YES_OPTION){
            return;
        }
        this.setCeroY();
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }


    /**
     * Asks before making the current X the new zero; only Yes goes on.
     */
    private void setEjeXActionPerformed(java.awt.event.ActionEvent evt) {
        int res=0;
        res=JOptionPane.showConfirmDialog(this, ResourceBundle.getBundle("lang/Lang").getString("RESET_ORIGEN"),ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.YES_NO_OPTION);
        if (res!=JOptionPane.YES_OPTION){
            return;
        }
        this.setCeroX();
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }
    
    /**
     * Probes Z with the touch plate. The current Z must be above the plate thickness: with
     * grosorPlaca 20 and Z at 15 the error message is shown and nothing moves. Otherwise the
     * operator is told to place the plate, the buttons are disabled and the probe search starts;
     * the contact comes back through recibePosicionSonda, which enables them again.
     */
    private void buscaZActionPerformed(java.awt.event.ActionEvent evt) {
        if (maquina.isConectado()){
            if ((maquina.getPosicion().getzMaquina()<=Configuracion.getInstance().getPropertyFloat("grosorPlaca"))){
                JOptionPane.showMessageDialog(this,MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ERROR_COLOCACION_SONDA"), Configuracion.getInstance().getProperty("grosorPlaca")) ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );
            }else{
                JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("COLOCACION_SONDA"),ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE,new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/sonda.png"))); //NOI18N
                activaBotones(false);
                panelCoordenadas.setPosicion(maquina.getPosicion());
                panelCoordenadas.movimiento(true);
                // The log text shows the velocidadCarga setting as an F word.
                String velocidad=" F"+Configuracion.getInstance().getProperty("velocidadCarga");
                maquina.buscaPosicionSonda(true);
                respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M90"), maquina.getPosicion().getStringzActual(),velocidad ));
            }
        }
    }

    /**
     * Toggles the spindle or laser: off when motorEncendido is set, otherwise on at the manual
     * panel's speed. The flag flips right away, and cambiaEstadoMotor makes the next ok show the
     * new state.
     */
    private void motor1ActionPerformed(java.awt.event.ActionEvent evt) {
        this.cambiaEstadoMotor=true;
        if (motorEncendido){
            maquina.paraFresadora();
        }else{
            int giro=panelControlManual.getVelocidadGiro();
            // A zero speed from the manual panel starts the motor without a speed.
            if (giro!=0){
               maquina.enciendeFresadora(giro);
               panelControlManual.setVelocidadGiro(giro);
            } else {
               maquina.enciendeFresadora(0);
            }
        }
        motorEncendido=!motorEncendido;
    }

    /**
     * Removes the stored part position, tells the base whether a part reference remains, and
     * re-runs activaBotones, which disables go-to-part and delete-part when none is left.
     */
    private void deletePiezaActionPerformed(java.awt.event.ActionEvent evt) {                                            
        maquina.getPosicion().borrarPieza();
        maquina.getBase().setPiezaReferenciada(maquina.getPosicion().isPosicionPieza());
        panelCoordenadas.setPosicion(maquina.getPosicion());
        dibujaMaquina(maquina.getPosicion().getPosicion());
        activaBotones(true);
    }                                           
                       
    /**
     * Copies the selected history entry into the command field; a cleared selection empties it.
     */
    private void historicoValueChanged(javax.swing.event.ListSelectionEvent evt) {
        instruccion.setText((String)historico.getSelectedValue());
    }                         
    
    /**
     * Sends the typed command. Commands containing $ are refused with a hint to use the settings.
     * The text is upper-cased and ends with a newline; in G1 manual mode an S and an F from the
     * manual panel are appended when they differ from the shown values, S only when the command
     * has none. Commands without X, Y or Z go straight out; with axes they are first checked
     * against the base limits.
     */
    private void enviarActionPerformed(java.awt.event.ActionEvent evt) {                                       
        if (instruccion.getText().contains("$")){
                JOptionPane.showMessageDialog(this,ResourceBundle.getBundle("lang/Lang").getString("IR_CONFIGURACION") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );
                return;
        }
        activaBotones(false);
        String comando=instruccion.getText().toUpperCase()+"\n";
        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G1")&&!comando.contains("S")){
            if (panelControlManual.getVelocidadGiro()!=potenciaActual.getVelocidad()){
                // trim drops the newline before the word is appended, so G1 X10 with a manual
                // spindle of 1200 against 1000 shown becomes G1 X10 S1200.
                comando=comando.trim().concat(" S"+Integer.toString(panelControlManual.getVelocidadGiro()));
            }
        }
        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G1")){
            if (panelControlManual.getFeedRate()!=velocidadActual.getVelocidad()){
                comando=comando.trim().concat(" F"+Integer.toString(panelControlManual.getFeedRate()));
            }
        }    
        boolean envia=false;
        if (maquina.isConectado()){
                ElementoGcode elemento=new ElementoGcode(comando);
                if ((!elemento.isX())&&(!elemento.isY())&&(!elemento.isZ())){
                    maquina.enviaGcode(elemento);
                    envia=true;
                    respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), comando ));    
                }else{
                    try{
                        // A point beyond the limits throws before the position, the panel or the
                        // machine are touched.
                        maquina.getBase().compruebaLimite(elemento);
                        maquina.getPosicion().setPosicion(elemento);
                        panelCoordenadas.setPosicion(maquina.getPosicion());
                        panelCoordenadas.movimiento(true);
                        maquina.enviaGcode(elemento);
                        envia=true;
                        respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), comando ));    

                        velocidadActual.setVelocidad(panelControlManual.getFeedRate(),0);
                        velocidadActual.dibuja();
                        potenciaActual.setVelocidad(panelControlManual.getVelocidadGiro(),0);
                        potenciaActual.dibuja();
                        estado.setVelocidadActual(panelControlManual.getFeedRate());
                        estado.setPotenciaActual(panelControlManual.getVelocidadGiro());
                        
                    }catch(SuperaLimiteException ex){
                        trataErrorLimites(ex);
                    }
                }    
                // Only commands actually sent enter the history, and each text only once.
                if (envia){
                    if (!listModel.contains(instruccion.getText())){
                        listModel.addElement(instruccion.getText());
                    }
                }    
        }
    }                                      
  
    /**
     * Same chain as goXY towards the stored part position: lift, move in X and Y at the safety
     * height, then the final move to the part position itself.
     */
    private void goPiezaActionPerformed(java.awt.event.ActionEvent evt) {
        if (maquina.isConectado()){
            activaBotones(false);
            movimientoEncadenado=true;
            new Thread(){
               public void run(){
                    if (Configuracion.getInstance().getPropertyBoolean("activarAlturaSeguridad")){
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                        maquina.getPosicion().goPosicionPiezaXY();
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                    }
                    movimientoEncadenado=false;
                    maquina.getPosicion().goPosicionPieza();
                    panelCoordenadas.setPosicion(maquina.getPosicion());
                    panelCoordenadas.movimiento(true);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    maquina.goPosicion();
                    respuesta.append(maquina.getPosicion().getPosicion().toStringGcode());
                }
            }.start();
        }
    }                                         

    /**
     * Stores the current point as the part zero without asking, and re-runs activaBotones so
     * go-to-part and delete-part become usable.
     */
    private void setCeroPiezaActionPerformed(java.awt.event.ActionEvent evt) {
        maquina.setCeroPieza();
        panelCoordenadas.setPosicion(maquina.getPosicion()); 
        dibujaMaquina(maquina.getPosicion().getPosicion());
        activaBotones(true);
    }

    /**
     * Same chain as goPieza towards home: lift, X and Y home at the safety height, then the full
     * home position.
     */
    private void goCasaActionPerformed(java.awt.event.ActionEvent evt) {
        if (maquina.isConectado()){           
            activaBotones(false);
            movimientoEncadenado=true;
            new Thread(){
                public void run(){
                    if (Configuracion.getInstance().getPropertyBoolean("activarAlturaSeguridad")){
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                        maquina.getPosicion().goCasaXY();
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                    }
                    movimientoEncadenado=false;
                    maquina.getPosicion().goCasa();
                    panelCoordenadas.setPosicion(maquina.getPosicion());
                    panelCoordenadas.movimiento(true);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    maquina.goPosicion();
                    respuesta.append(maquina.getPosicion().getPosicion().toStringGcode());
                }
            }.start();
        }
    }

    //pone a cero el origen de la maquina
    private void setCeroActionPerformed(java.awt.event.ActionEvent evt) {
        int res=0;
        //si hay que preguntar antes de poner a cero
        if (preguntarSetCero) {
            res=javax.swing.JOptionPane.showConfirmDialog(this,
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("RESET_ORIGEN"),
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),
                    javax.swing.JOptionPane.YES_NO_OPTION);
            // Only Yes resets the origin; No or closing the dialog cancels.
            if (res!=javax.swing.JOptionPane.YES_OPTION) {
                return;
            }
        }
        // Zeroes, logs G92 and redraws; iniciar reaches this with preguntarSetCero false, through
        // doClick, and so without the dialog.
        setCeroAction();
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }


    /**
     * Debug output: prints each program line as stored to standard output.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        Iterator i=lineasGcode.iterator();
        while (i.hasNext()) {
            System.out.print(i.next());
        }
    }

    private void instruccionKeyPressed(java.awt.event.KeyEvent evt) {
        //deteccion de return
        if (evt.getKeyCode()==KeyEvent.VK_ENTER) {
            enviar.doClick();
        }
    }

    /**
     * Asks for a target in a modal dialog and, when confirmed and connected, moves there on a
     * thread in the same lift, move and descend chain as goPieza.
     */
    private void goXYZActionPerformed(java.awt.event.ActionEvent evt) {
        PantallaPideCoordenadas pideCoordenadas=new PantallaPideCoordenadas(this,true);
        pideCoordenadas.setVisible(true);
        if (pideCoordenadas.isCancelar()) {
            return;
        }
        final Coordenada coordenadas=pideCoordenadas.getCoordenadas();
        pideCoordenadas.dispose();
        if (maquina.isConectado()) {
            activaBotones(false);
            movimientoEncadenado=true;
            //movimiento en un nuevo hilo
            new Thread() {

                @Override
                public void run() {
                    //si la configuracion tiene activado el ir a altura de seguridad
                    if (Configuracion.getInstance().
                            getPropertyBoolean("activarAlturaSeguridad")) {
                        //sube z hasta la altura de seguridad
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().
                                getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                        //vamos a la posicion x,y
                        maquina.getPosicion().goPosicion(coordenadas);
                        //sube a la altura de seguridad
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().
                                getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                    }
                    movimientoEncadenado=false;
                    maquina.getPosicion().goPosicion(coordenadas);
                    panelCoordenadas.setPosicion(maquina.getPosicion());
                    panelCoordenadas.movimiento(true);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    maquina.goPosicion();
                    respuesta.append(maquina.getPosicion().getPosicion().toStringGcode());
                }
            }.start();
        }
    }

    /**
     * Starts homing on X and Y, then a thread checks once a second until the machine is free,
     * zeroes X and Y, restores the Z read before homing and sends a G92 with all three values so
     * the firmware and the stored position agree.
     */
    private void hommingActionPerformed(java.awt.event.ActionEvent evt) {
        mueveGamepad=false;
        mueveEjes=true;
        //activamos el movimiento de los ejes
        panelCoordenadas.setPosicion(maquina.getPosicion());
        panelCoordenadas.movimiento(true);
        //guardamos la posicion z
        final float posZ=maquina.getPosicion().getzMaquina();
        //lanzamos homming sobre x,y
        maquina.buscaInicioEjeXY();
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("HOMMING"));
        //esperamos a que finalicen el movimiento en un nuevo hilo, sin bloquear la ventana
        new Thread() {
            @Override
            public void run() {
                do {
                    try {
                        Thread. sleep(1000);
                    } catch (InterruptedException ex) {
                        Logger.getGlobal().log(Level.SEVERE,"Error al esperar en homming en principal",ex);
                    }
                    //TODO: timeout
                } while (! maquina.isDisponible());
                setCeroX();
                setCeroY();

                //ahora le decimos en que posicion estamos
                maquina.getPosicion().setzMaquina(posZ);
                maquina.enviaGcode(new ElementoGcode("G92 X"+maquina.getPosicion().getxMaquina()+
                                                     " Y"+maquina.getPosicion().getyMaquina()+
                                                     " Z"+maquina.getPosicion().getzMaquina()) );
                dibujaMaquina(maquina.getPosicion().getPosicion());
            }
        }.start();
    }

    /**
     * Zeroes X in the machine's position, logs the G92 text and refreshes the coordinates panel;
     * setCeroY and setCeroZ do the same for their axes.
     */
    private void setCeroX() {
        maquina.setCeroX();
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_G92"));
        panelCoordenadas.setPosicion(maquina.getPosicion());
    }

    private void setCeroY() {
        maquina.setCeroY();
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_G92"));
        panelCoordenadas.setPosicion(maquina.getPosicion());
    }

    private void setCeroZ() {
        maquina.setCeroZ();
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_G92"));
        panelCoordenadas.setPosicion(maquina.getPosicion());
    }

    /**
     * Appends the text as given to the log area, with no newline added.
     */
    public void anadeRespuesta(String res) {
        respuesta.append(res);
    }

    //activa los botones de movimiento cuando no esta procesando un archivo
    private void activaBotones(boolean activar) {
        // Enables or disables the manual controls as a group; the key panel is unfocusable while
        // they change and takes the focus back at the end. Some buttons stay off whatever activar
        // says: tool change needs a milling machine with a change position, Z probe a contact
        // probe on a milling machine, go-to-part and delete-part a stored part, material a base
        // with limits.
        key.setFocusable(false);
        instruccion.setEnabled(activar);
        panelControlManual.activaBotones(activar);
        if (maquina.isConectado()) {
            // Speed changes stay available whenever connected, even while the other controls are
            // off.
            panelControlManual.activaCambioVelocidad(true);
        }
        // Disabling starts position polling when the configuration and the machine support it; a
        // Libre status later stops it.
        if ((!activar) && (Configuracion.getInstance().
                getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES))&&(maquina.isConectado())&&(maquina.isActualizarPosiciones())) {
            timerActualizarPosiciones.start();
        }

        enviar.setEnabled(activar);
        motor1.setEnabled(activar);
        setCero.setEnabled(activar);
        goCasa.setEnabled(activar);
        setCeroPieza.setEnabled(activar);

        setEjeX.setEnabled(activar);
        setEjeY.setEnabled(activar);
        setEjeZ.setEnabled(activar);
        goXY.setEnabled(activar);
        goXYZ.setEnabled(activar);
        if ((maquina instanceof MaquinaFresadora)&&(maquina.getPosicion().isCambioFresa())) {
            goCambioFresa.setEnabled(activar);
        } else {
            goCambioFresa.setEnabled(false);
        }

        //la sonda de contacto
        if ((Configuracion.getInstance().
                getPropertyBoolean("sondaContacto")) && (maquina.isSondaContacto())
                && (maquina instanceof MaquinaFresadora)) {
            buscaZ.setEnabled(activar);
        } else {
            buscaZ.setEnabled(false);
        }
        //si se tiene al menos una pieza guardada
        if (maquina.getPosicion().isPosicionPieza()) {
            goPieza.setEnabled(activar);
            deletePieza.setEnabled(activar);
        } else {
            goPieza.setEnabled(false);
            deletePieza.setEnabled(false);
        }

        limitesAlturas.setEnabled(activar);

        if (maquina.getBase().isLimites()) {
            botonMaterial.setEnabled(activar);
        } else {
            botonMaterial.setEnabled(false);
        }
        key.setFocusable(true);
        key.grabFocus();

        //para ocultar los botones que no se usan en el laser
        if (maquina instanceof MaquinaLaser) {
            ocultaIconosLaser();
        }

        // The machine state given to estado follows the buttons: enabled is Libre, disabled is
        // Ocupado.
        if (activar) {
            estado.setEstadoMaquina("Libre");
        } else {
            estado.setEstadoMaquina("Ocupado");
        }

        //el boton para iniciar el homming
        homming.setEnabled(activar);
        // Homing is visible only with ACTIVAR_HOMING set and FirmwareGRBL firmware.
        if ((Configuracion.getInstance().
                getPropertyBoolean(Configuracion.ACTIVAR_HOMING))&&
                (maquina.getFirmware() instanceof FirmwareGRBL)) {
            homming.setVisible(true);
        } else {
            homming.setVisible(false);
        }
    }
    
    //envia lineas de gcode a la maquina
    public void enviaLinea(final boolean continuar) {

        // Runs the job on its own thread from lineaEnviada up to numLineas. The outer loop runs
        // until the end or a stop; the inner loop sends lines while the firmware buffer has room
        // and no pause or stop is set, and then the outer loop sleeps 1 ms and checks again. Each
        // line is copied before being changed, so lineasGcode keeps the program text, and display
        // updates go through the event queue and a 200 ms timer.
        new Thread() {
            // Only the mark where the job stopped is passed over on resume.
            private boolean saltarPausa = continuar;

            @Override
            public void run() {
                //refrescamos estas cosas cada 200 ms
                Timer refresca=new Timer(200, new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {

                        // The refresh timer shows the line about to be sent: the editor cursor on
                        // tab 1, the computed position and 3D line number on tab 2 when positions
                        // are not read from the machine, and the speed plots on tab 4 when the
                        // line has F or S.
                        if (lineaEnviada<numLineas) {
                            ElementoGcode elementoVisualizar=lineasGcode.get(lineaEnviada);

                            //el cursor seguira a la linea que se este procesando si se esta en la pestaña del editor
                            if (jTabbedPane1.getSelectedIndex()==1) {
                                archivo.dibujaLineaSeleccionada(lineaEnviada);
                            }
                            //actualizamos la posicion si no la lee la maquina
                            if (!((Configuracion.getInstance().
                                    getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES))&&
                                    (maquina.isActualizarPosiciones()))) {
                                panelCoordenadas.setPosicion(maquina.getPosicion());
                                panelCoordenadas.movimiento(true);
                                //si esta visible la pestaña de la representacion 3D
                                if (jTabbedPane1.getSelectedIndex()==2) {
                                    panelRepresentacion3D1.setNumLinea(elementoVisualizar.getNumeroN());
                                    dibujaMaquina(maquina.getPosicion().getPosicion());
                                }

                            }
                            //solo leer este panel si tiene el foco
                            if (jTabbedPane1.getSelectedIndex()==4) {

                                if (elementoVisualizar.isF()) {
                                    velocidadActual.dibuja();
                                }
                                if (elementoVisualizar.isS()) {
                                    potenciaActual.dibuja();
                                }
                            }
                        }
                    }
                });

                // Stopped on every way out of run, so no refresh keeps going after the thread
                // ends.
                refresca.start();

                //bucle para recorrer cada linea de gcode
                while ((lineaEnviada<numLineas)&&( ! estado.isParar() )) {
                    maquina.getFirmware();
                    ElementoGcode elemento;
                    //se envian todos los elementos hasta que el firmware lo marque
                    elemento=lineasGcode.get(lineaEnviada);
                    // The copy lets isBufferLleno be asked about the line before the inner loop
                    // starts.
                    ElementoGcode elementoEnviar=new ElementoGcode(elemento);
                    //este es el bucle para el envio de cada linea
                    while (  (lineaEnviada<numLineas)&& (! maquina.getFirmware().isBufferLleno(elementoEnviar))
                            && (! estado.isPausa()) && (! estado.isParar()) ) {
                        elemento=lineasGcode.get(lineaEnviada);
                        //la mantisa si se ha recortado el comentario se ve
                        String mantisa=elemento.getMantisa();
                        elementoEnviar=new ElementoGcode(elemento);
                        // The position object advances with the line before it is sent; a stop
                        // further down gives the axes back their earlier values.
                        maquina.getPosicion().setPosicion(elementoEnviar);

                        //sonamos la alarma
                        if (archivo.isAlarma(lineaEnviada) ) {
                            // An alarm mark on the line plays the warning sound before it is sent.
                            reproduceSonido(1);
                        }

                        //comprobamos si se ha de hacer pausa entre capas
                        if ((archivo.isPausa(lineaEnviada))&&(! saltarPausa) ) {
                            // A pause mark pauses the job before its line is sent: pausaMarca is
                            // set, the click on iniciar, labelled Pausar, takes the pause branch,
                            // and this thread ends. Continue then starts a new thread with
                            // saltarPausa true, which sends this same line once.
                            pausaMarca = true;
                            iniciar.doClick();
                            refresca.stop();
                            return;
                        }
                        // Only the first line after a resume may be passed over; later marks pause
                        // again.
                        saltarPausa = false;

                        //para guardar cual es la fresa que hay que cambiar
                        if (elementoEnviar.isT()) {
                            // The T word is read before the G6 handling below, so a T on the same
                            // line as G6 is the tool changed to.
                            idFresa=elementoEnviar.getNumeroT();
                        }

                        //solo lineas que no son comentarios ni vacias
                        if ( (!elementoEnviar.isComentario())&&(!elementoEnviar.isNull()) ) {

                            //fin de programa?
                            if (elementoEnviar.isM()) {
                                // M2 ends the program: the lines sent are set to the full count
                                // and M2 itself is not sent. With positions read from the machine,
                                // lineaEnviada jumps to numLineas and the Libre status later
                                // clicks stop; otherwise stop is clicked here.
                                if (elementoEnviar.getNumeroM()==2) {
                                    respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("PROGRAMA_TERMINADO")+"\n");
                                    respuesta.select(respuesta.getText().length(),
                                            respuesta.getText().length());
                                    archivo.dibujaLineaSeleccionada(-1);
                                    estado.setLineasEnviadas(estado.getLineasProcesar());
                                    if ((Configuracion.getInstance().
                                            getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES))&&
                                            (maquina.isActualizarPosiciones()) ) {
                                        lineaEnviada=numLineas;
                                        refresca.stop();
                                        return;
                                    } else {
                                        iniciar.setSelected(false);
                                        parar.doClick();
                                        refresca.stop();
                                        return;
                                    }
                                }

                                // M3 without an S word gets VELOCIDAD_GIRO_INICIAL, unless that
                                // setting is zero.
                                if ((elementoEnviar.getNumeroM()==3)&&(!elementoEnviar.isS())) {
                                    int giro=Configuracion.getInstance().
                                                getPropertyInteger(Configuracion.VELOCIDAD_GIRO_INICIAL);
                                    if (giro!=0) {
                                        elementoEnviar.setS(Integer.toString(giro));
                                    }
                                }
                            }

                            //cambio de fresa en gcode
                            if ((elementoEnviar.isG())&&(elementoEnviar.getNumeroG()==6)) {
                                //parar motor
                                maquina.enviaGcode(new ElementoGcode("M5"));

                                // G6 changes the tool: M5 stops the motor, the last T number is
                                // looked up, a known cutter is installed and stored, and
                                // cambioFresa runs the physical change, asking for a cutter only
                                // when none was found. This thread waits for the change to finish,
                                // sends M3 and moves to where the change left the machine; the G6
                                // line itself is not sent.
                                if (idFresa!=0) {
                                    final Fresa f=buscaFresa(idFresa);
                                    if (f!=null) {
                                        MaquinaFresadora fresadora = (MaquinaFresadora)maquina;
                                        fresadora.setFresa(f);
                                        //guardamos el id de la fresa actual
                                        Configuracion.getInstance().setPropertyInteger("idFresa",
                                                fresadora.getFresa().getId());
                                        panelRepresentacion3D1.setDiametroMaquina(fresadora.getFresa().getDiametro());
                                        //redibujar la máquina para cambiar la fresa
                                        panelRepresentacion3D1.dibuja();
                                        panelRepresentacion3D1.updateUI();
                                    } else {
                                        //si no se encuentra la fresa se deja a cero el id
                                        idFresa=0;
                                    }
                                }

                                //sin fresa conocida se pide al operador
                                if (idFresa==0) {
                                    cambioFresa(true);
                                } else {
                                    cambioFresa(false);
                                }
                                //mientras se haga el cambio esperar
                                while (cambioFresa!=0) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException ex) {
                                        Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }

                                //reactivamos el motor
                                maquina.enviaGcode(new ElementoGcode("M3"));

                                //machacamos la coordenada para que actualize el panel de coordenadas
                                elementoEnviar.setCoordenada(maquina.getPosicion().getPosicion());
                                maquina.goPosicion();
                            }


                            // Motion lines, G0 to G3 or any line with an axis word, get their
                            // coordinates replaced by the position computed above, so the element
                            // carries the point the coordinates panel shows.
                            if ( ((elementoEnviar.isG())&&((elementoEnviar.getNumeroG()==0)||(elementoEnviar.getNumeroG()==1)
                                    ||(elementoEnviar.getNumeroG()==2)||(elementoEnviar.getNumeroG()==3)) )
                                    ||(elementoEnviar.isX())||(elementoEnviar.isY())||(elementoEnviar.isZ()) ) {
                                //machacamos la coordenada para que actualize el panel de coordenadas
                                elementoEnviar.setCoordenada(maquina.getPosicion().getPosicion());
                            }
                            //aplicamos el porcentaje de la F
                            if (elementoEnviar.isF()) {
                                // The unscaled F is kept for the speed panel, then scaled by the
                                // editor's percentage and truncated to an integer: F1000 at 150 is
                                // sent as F1500, and a percentage of 0 leaves it as written.
                                feedRateAnterior=(int)elementoEnviar.getNumeroF();
                                if (archivo.getPorcentajeFeedRate()!=0) {
                                    int nuevaF=(int)(elementoEnviar.getNumeroF()*
                                        archivo.getPorcentajeFeedRate()/100.0F);
                                    elementoEnviar.setF(Integer.toString(nuevaF));
                                    if (nuevaF>maxFeedRate) {
                                        maxFeedRate=nuevaF;
                                    }
                                }
                            }
                            //aplicamos el porcentaje de la S
                            if (elementoEnviar.isS()) {
                                // Same for S: S800 at 125 is sent as S1000.
                                giroAnterior=(int)elementoEnviar.getNumeroS();
                                if (archivo.getPorcentajeGiro()!=0) {
                                    int nuevaS=(int)(elementoEnviar.getNumeroS()*
                                        archivo.getPorcentajeGiro()/100.0F);
                                    elementoEnviar.setS(Integer.toString(nuevaS));
                                    if (nuevaS>maxGiro) {
                                        maxGiro=nuevaS;
                                    }
                                }
                            }
                            if ( ! ((elementoEnviar.isG())&&(elementoEnviar.getNumeroG()==6)) ) {
                                //la mantisa si se ha recortado el comentario se ve
                                //repetido por el setCoordenada anterior
                                elementoEnviar.setMantisa(mantisa);
                                // The room is awaited here, for the line as it is sent, so that a
                                // stop made meanwhile keeps the line back.
                                while (maquina.getFirmware().isBufferLleno(elementoEnviar) && !estado.isParar()) {
                                    try {
                                        Thread.sleep(1);
                                    } catch (InterruptedException ex) {
                                        Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }
                                if (estado.isParar()) {
                                    // The line kept back gives its axes back their values from
                                    // before it, and the panel shows them.
                                    final Posicion posicion = maquina.getPosicion();
                                    if (elemento.isX()) {
                                        posicion.setxMaquina(posicion.getxAnterior());
                                    }
                                    if (elemento.isY()) {
                                        posicion.setyMaquina(posicion.getyAnterior());
                                    }
                                    if (elemento.isZ()) {
                                        posicion.setzMaquina(posicion.getzAnterior());
                                    }
                                    EventQueue.invokeLater(new Runnable() {

                                        @Override
                                        public void run() {
                                            panelCoordenadas.setPosicion(posicion);
                                        }
                                    });
                                    // Leaves the inner loop with lineaEnviada still on the held
                                    // line; the outer loop then ends because the stop flag is set.
                                    break;
                                }
                                // Comments and empty lines are never sent, yet they still count
                                // and appear in the log.
                                maquina.enviaGcode(elementoEnviar);
                            }
                        }

                        // Final copy for the queued display task below.
                        final ElementoGcode elementoVisualizar=elementoEnviar;
                        //para acceder a swing desde este hilo
                        EventQueue.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                respuesta.append(elementoVisualizar.envia());
                                respuesta.select(respuesta.getText().length(),
                                        respuesta.getText().length());

                                //si es una linea con instrucciones actualizamos los paneles
                                if ( !((elementoVisualizar.isComentario())||(elementoVisualizar.isNull()))) {
                                    //si la linea tiene velocidad
                                    if (elementoVisualizar.isF()) {
                                        panelControlManual.setFeedRate((int)elementoVisualizar.getNumeroF());
                                        velocidadActual.setVelocidad((int)elementoVisualizar.getNumeroF(),lineaEnviada);
                                        estado.setVelocidadActual((int)elementoVisualizar.getNumeroF());
                                    }
                                    if (elementoVisualizar.isS()) {
                                        panelControlManual.setVelocidadGiro((int)elementoVisualizar.getNumeroS());
                                        potenciaActual.setVelocidad((int)elementoVisualizar.getNumeroS(),lineaEnviada);
                                        estado.setPotenciaActual((int)elementoVisualizar.getNumeroS());
                                    }
                                    if (!((Configuracion.getInstance().
                                            getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES))&&
                                            (maquina.isActualizarPosiciones())) ) {
                                        panelCoordenadas.setPosicion(maquina.getPosicion());
                                        panelCoordenadas.movimiento(true);
                                    }
                                }
                                // The counters and the progress bar follow lineaEnviada.
                                estado.setLineaEnviada(lineaEnviada);
                                actualizaEstado(estado);

                                progreso.setValue(lineaEnviada);
                            } //run
                        });
                        // Moves on to the next line whether or not this one was sent.
                        lineaEnviada++;
                    }

                    //pequeña espera
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(Principal.class.getName()).
                                log(Level.SEVERE, "Error en el envio de datos", ex);
                    }
                }

                // Same condition as at M2. With position updates from the machine, parar is not
                // clicked at the end of the loop, nor when parar itself ended the loop.
                if ( !estado.isParar() && !((Configuracion.getInstance().
                        getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES))&&
                        (maquina.isActualizarPosiciones())) ) {
                    parar.doClick();
                }
                refresca.stop();
            }
        }.start();

    }

    //actualiza los datos del panel del estado del fichero
    private void actualizaEstado(Estado e) {
        // Copies estado into the counters panel. Lines per second are lines sent over whole
        // seconds elapsed, cut to five characters: 1234 lines in 60000 ms give about 20.5667,
        // shown as 20.56. Under one second, or with no line sent, the previous rate stays on
        // screen.
        totalLineas.setText(Integer.toString(e.getTotalLineas()));
        lineasEnviadas.setText(Integer.toString(e.getLineasEnviadas()));
        lineasProcesar.setText(Integer.toString(e.getLineasProcesar()));
        lineasRestantes.setText(Integer.toString(e.getLineasRestantes()));
        lineasProcesadas.setText(Integer.toString(e.getLineasProcesadas()));
        if ((e.getLineasEnviadas()!=0)&&(e.getTiempoProceso()/1000!=0)) {
            String tiempo;
            tiempo=Float.toString(
                    (float)e.getLineasEnviadas()/((float)e.getTiempoProceso()/1000));
            if (tiempo.length()>5) {
                lineasSegundo.setText(tiempo.substring(0, 5));
            } else {
                lineasSegundo.setText(tiempo);
            }
            
        }
    }

    /**
     * Exclusive end of the run: the end mark when set, else the program size; numLineas takes the
     * same bound when a run starts.
     */
    private int getUltimaLinea() {
        int ultimaLinea=lineasGcode.size();
        if (archivo.getFin()!=-1) {
            ultimaLinea=archivo.getFin();
        }
        return ultimaLinea;
    }

    /**
     * Shows the motor-off icon for the machine type and screen size and clears motorEncendido; the
     * motor-off, stop and emergency callbacks use it.
     */
    private void marcaMotorApagado() {
        if (maquina instanceof MaquinaLaser) {
            java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laser.png")));
            }
        }
        if (maquina instanceof MaquinaFresadora) {
            java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motor.png")));
            }
        }
        motorEncendido = false;
    }

    /**
     * Ticks every second during a run: elapsed time always, remaining time once the progress bar
     * has moved past zero.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        tiempoProceso.setText(formateaTiempo(estado.getTiempoProceso()));
        if (progreso.getValue() > 0) {
            tiempoRestante.setText(formateaTiempo(estado.getTiempoRestante()));
        }
    }

    /**
     * Formats a duration in milliseconds as a Spanish medium time of day in GMT, so 3725000 ms
     * prints as one hour, two minutes and five seconds; 24 hours or more wrap round to the start
     * of the day.
     */
    public static String formateaTiempo(long tiempo) {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, new Locale("ES"));
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(tiempo);
    }

    /**
     * Returns the window icon, loaded from the bundled resource each time it is asked for.
     */
    @Override
    public Image getIconImage() {
        Image retValue = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/cnc/recursos/Principal.png"));
        return retValue;
    }

    /**
     * Logs to cnc.log in the working directory, appending, in one file of up to 10485760 bytes (10
     * MiB). The handler is created at level ALL; then the first handler on the global logger,
     * which is this one when none was attached before, and the logger itself are set to SEVERE, so
     * only severe records are written.
     */
    private static void activarLog() {
        try {
            FileHandler fh = new FileHandler("cnc.log", 10485760, 1, true);
            fh.setLevel(Level.ALL);
            fh.setFormatter(new SimpleFormatter());
            Logger.getGlobal().addHandler(fh);
            Logger.getGlobal().getHandlers()[0].setLevel(Level.SEVERE);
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
            // When Nimbus is installed the system look and feel is applied, not Nimbus itself;
            // failures are only logged and the default stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error en main", ex);
        } catch (InstantiationException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error en main", ex);
        } catch (IllegalAccessException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error en main", ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error en main", ex);
        }
        // Logging is set up before any window is built.
        activarLog();

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // A hidden frame parents the first-run dialogs and is disposed once they are done.
                JFrame temp = new JFrame();
                if (Configuracion.hayFicheroConfig()) {
                    temp.dispose();
                    System.out.println(Locale.getDefault().getDisplayLanguage());
                    System.out.println(Configuracion.getInstance().getProperty("idioma"));
                    // A non-empty idioma setting that differs from the default locale's display
                    // language becomes the default locale before Principal loads its bundles.
                    if (!Configuracion.getInstance().getProperty("idioma").isEmpty() && !Locale.getDefault().getDisplayLanguage().equals(Configuracion.getInstance().getProperty("idioma"))) {
                        Locale.setDefault(new Locale(Configuracion.getInstance().getProperty("idioma")));
                    }
                    Principal principal = new Principal();
                    // Enables dropping files onto the window.
                    principal.cargaListenerArchivo(principal);
                    principal.setVisible(true);
                } else {
                    // First run: a configuration file is created and the settings screen shown,
                    // and the main window opens only if that screen was not cancelled. If the file
                    // cannot be created, only an error is shown and no main window is built.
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

    /**
     * Accepts files dropped on the window: only the first is used, it must be a regular G-code
     * file, and its part reference must match the configured posicionOrigen. The material size is
     * taken from the file's X, Y and Z extents and the load goes through abrirFichero. Errors
     * while reading are logged without a dialog.
     */
    private void cargaListenerArchivo(final Principal principal) {
        new FileDrop(principal, new FileDrop.Listener() {
            @Override
            public void filesDropped(java.io.File[] files) {
                // Unsaved changes are offered for saving before the dropped file is even checked.
                compruebaCambiosArchivo();
                /* Sólo se carga un archivo*/
                File fichero = files[0];
                if ((fichero != null) && (fichero.isFile())) {
                    try {
                        Archivo archivoSoltado = new Archivo(fichero);
                        try {
                            if (!archivoSoltado.getInformacion().isGcode()) {
                                return;
                            }
                            float largoMaterial = archivoSoltado.getInformacion().getTamanoX();
                            float anchoMaterial = archivoSoltado.getInformacion().getTamanoY();
                            float altoMaterial = archivoSoltado.getInformacion().getTamanoZ();
                            if (archivoSoltado.getInformacion().getReferenciaPieza() == Configuracion.getInstance().getPropertyInteger("posicionOrigen")) {
                                principal.abrirFichero(fichero, largoMaterial, anchoMaterial, altoMaterial);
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

    /**
     * Hides and disables the cutter, Z-probe and tool-change buttons, which a laser does not use;
     * activaBotones calls it again each time, since it enables some of them.
     */
    private void ocultaIconosLaser() {
        fresas.setEnabled(false);
        fresas.setVisible(false);
        buscaZ.setVisible(false);
        buscaZ.setEnabled(false);
        goCambioFresa.setEnabled(false);
        goCambioFresa.setVisible(false);
    }

    /**
     * Called for each ok from the firmware. Outside a job and chained moves it gives the controls
     * back and, after a manual move, turns the laser or spindle off when APAGAR_LASER_MOVIMIENTO
     * is set. The log echo and the motor icon change are queued on the event thread, and the motor
     * state is shown only for FirmwareGRBL and FirmwareMarlin firmware.
     */
    @Override
    public void recibeOk() {
        // Buttons come back only when no job is running and no chained move is under way.
        if (!iniciar.isSelected() && !movimientoEncadenado) {
            activaBotones(true);
            if (mueveEjes) {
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
                if (!mueveGamepad && !cambiaEstadoMotor) {
                    respuesta.append("ok\n");
                }
                if (((maquina.getFirmware() instanceof FirmwareGRBL) || (maquina.getFirmware() instanceof FirmwareMarlin)) && cambiaEstadoMotor) {
                    if (motorEncendido) {
                        muestraMotorEncendido();
                    } else {
                        muestraMotorApagado();
                    }
                }
            }
        });
        // Places the selection at the end of the log so it scrolls there.
        respuesta.select(respuesta.getText().length(), respuesta.getText().length());
    }

    /**
     * Logs motor off and shows the off icon for the machine type and screen size, then clears
     * cambiaEstadoMotor; motorEncendido is left as motor1ActionPerformed set it.
     */
    private void muestraMotorApagado() {
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("MOTOR_APAGADO"));
        if (maquina instanceof MaquinaLaser) {
            java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laser.png")));
            }
        }
        if (maquina instanceof MaquinaFresadora) {
            java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motor.png")));
            }
        }
        cambiaEstadoMotor = false;
    }

    /**
     * Logs motor on and shows the on icon for the machine type and screen size, then clears
     * cambiaEstadoMotor.
     */
    private void muestraMotorEncendido() {
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("MOTOR_ENCENDIDO"));
        if (maquina instanceof MaquinaLaser) {
            java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOnP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOn.png")));
            }
        }
        if (maquina instanceof MaquinaFresadora) {
            java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOnP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOn.png")));
            }
        }
        cambiaEstadoMotor = false;
    }

    /**
     * Shows the firmware text, and the word that follows the VERSION: token becomes the version
     * label.
     */
    @Override
    public void recibeInformacionFirmware(String res) {
        informacionFirmware.setText(res);
        StringTokenizer tokens = new StringTokenizer(res);
        while (tokens.hasMoreTokens()) {
            String cadena = tokens.nextToken();
            if (cadena.equals("VERSION:")) {
                version.setText(tokens.nextToken());
            }
        }
    }

    /**
     * The firmware reports the motor on: the log says so, the on icon is shown and motorEncendido
     * is set.
     */
    @Override
    public void recibeMotorON() {
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("MOTOR_ENCENDIDO"));
        if (maquina instanceof MaquinaLaser) {
            java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOnP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/laserOn.png")));
            }
        }
        if (maquina instanceof MaquinaFresadora) {
            java.awt.Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            if (d.height < 768) {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOnP.png")));
            } else {
                motor1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/motorOn.png")));
            }
        }
        motorEncendido = true;
    }

    /**
     * The firmware reports the motor off: the flag and icon are cleared, the log says so and
     * scrolls to its end.
     */
    @Override
    public void recibeMotorOFF() {
        marcaMotorApagado();
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("MOTOR_APAGADO"));
        respuesta.select(respuesta.getText().length(), respuesta.getText().length());
    }

    /**
     * Only the first token is parsed. A value above zero clears the no-sensor text and hands the
     * whole reply to the temperature panel; otherwise the no-sensor text is shown.
     */
    @Override
    public void recibeTemperatura(String res) {
        StringTokenizer tokens = new StringTokenizer(res);
        float temp = 0;
        while (tokens.hasMoreTokens()) {
            String cadena = tokens.nextToken();
            temp = Float.parseFloat(cadena.substring(res.indexOf("T:") + 2));
            break;
        }
        if (temp > 0) {
            temperatura.setText("");
            temperatura.addTemperatura(res);
        } else {
            temperatura.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("SIN_SENSOR"));
        }
    }

    /**
     * Stop report: each token containing X:, Y: or Z: has its first two characters cut and the
     * rest parsed, so X:12.50 sets X to 12.5. The panels update and the motor shows off; a Hard
     * limit report also shows the limits error and resets the firmware.
     */
    @Override
    public void recibeParada(String res) {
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
        marcaMotorApagado();
        if (res.indexOf("Hard limit") != -1) {
            JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("ERROR_LIMITES"), ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.INFORMATION_MESSAGE);
            maquina.getFirmware().reset();
        }
    }

    /**
     * Probe contact as text: the last Z: token sets the machine Z and the Z limit; with no Z:
     * token, Z becomes 0.
     */
    @Override
    public void recibePosicionSonda(String res) {
        float nuevaZ = 0;
        StringTokenizer tokens = new StringTokenizer(res);
        while (tokens.hasMoreTokens()) {
            String cadena = tokens.nextToken();
            if (cadena.indexOf("Z:") != -1) {
                nuevaZ = Float.parseFloat(cadena.substring(2, cadena.length()));
            }
        }
        maquina.getPosicion().setzMaquina(nuevaZ);
        maquina.configuraLimiteZ(nuevaZ);
        panelCoordenadas.setPosicion(maquina.getPosicion());
        panelCoordenadas.movimiento(true);
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }

    /**
     * Probe contact as a point; what it sets depends on the cambioFresa phase. Outside a tool
     * change Z becomes the plate thickness. During a change the contact minus the thickness is
     * stored for the old or the new cutter, which the tool-change thread is waiting for: with a
     * plate of 20 and a contact at Z 35, 15 is stored.
     */
    @Override
    public void recibePosicionSonda(Coordenada posicion) {
        float grosorSonda = Configuracion.getInstance().getPropertyFloat("grosorPlaca");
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
        // Buttons come back after any probe contact.
        activaBotones(true);
    }

    @Override
    public void recibeEmergencia(String res) {
        //Si estamos grabando post-procesado que se pare el proceso
        // The pause comes first, so the sending thread sends no further line meanwhile.
        if (iniciar.getText().compareTo(ResourceBundle.getBundle("lang/Lang").getString("PAUSAR")) == 0) {
            estado.setPausa(true);
            timer.stop();
            iniciar.setSelected(false);
            iniciar.setText(ResourceBundle.getBundle("lang/Lang").getString("CONTINUAR"));
            maquina.pausar();
            estado.repiteLinea();
        }
        // Positions are read from the X:, Y: and Z: tokens as in recibeParada, then the motor
        // shows off and the warning is shown.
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
        marcaMotorApagado();
        JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("PARADA_EMERGENCIA"), ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Firmware error: the movement display stops, controls come back unless a job is running, and
     * the error text is appended to the log.
     */
    @Override
    public void recibeError(String res) {
        panelCoordenadas.movimiento(false);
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

    /**
     * Status report with the machine position and the firmware queue length. The queue length
     * updates the counters at once, and the rest runs on the event thread. Libre outside a job
     * gives the controls back and stops position polling unless a tool change is under way; Libre
     * during a job once lineaEnviada reached numLineas clicks stop. Ocupado disables the controls.
     */
    @Override
    public void recibeEstado(final String res, final Coordenada posicion, final int numLineasCola) {
        estado.setLineasCola(numLineasCola);
        actualizaEstado(estado);
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (res.equals("Libre")) {
                    if (!iniciar.isSelected()) {
                        panelCoordenadas.movimiento(false);
                        activaBotones(true);
                        if (cambioFresa == 0) {
                            timerActualizarPosiciones.stop();
                        }
                    }
                    //Se ha acabado la ejecución del archivo Gcode
                    if (iniciar.isSelected() && lineaEnviada >= numLineas) {
                        parar.doClick();
                        activaBotones(true);
                        if (cambioFresa == 0) {
                            timerActualizarPosiciones.stop();
                        }
                    }
                }
                if (res.equals("Ocupado")) {
                    panelCoordenadas.movimiento(true);
                    activaBotones(false);
                }
                // A new Posicion built from maquina's takes the reported axes and computes its
                // height before the panel shows it, and the 3D view follows only on tab 2.
                Posicion pos = new Posicion(maquina.getPosicion());
                pos.setxMaquina(posicion.getX());
                pos.setyMaquina(posicion.getY());
                pos.setzMaquina(posicion.getZ());
                pos.calculaAltura();
                panelCoordenadas.setPosicion(pos);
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
}
