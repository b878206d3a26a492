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
import cnc.servidorWeb.ServidorWeb;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import javax.swing.DefaultListModel;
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
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Principal extends javax.swing.JFrame implements ActionListener,RespuestaFirmwareListener {

    private LineasGcode lineasGcode;
    private Timer timer;
    private DefaultListModel listModel = new DefaultListModel();
    private Estado estado;
    private Archivo archivoDisco;
    private Timer timerTemperatura;
    private Timer timerActualizarPosiciones;
    private boolean irCasa = false;
    private boolean motorEncendido = false;
    private boolean preguntarSetCero = true;
    private boolean mueveGamepad = false;
    private boolean mueveEjes = false;
    private Material material = null;
    private Maquina maquina;
    private int maxFeedRate = 0;
    private int maxGiro = 0;
    private int feedRateAnterior = 0;
    private int giroAnterior = 0;
    private ServidorWeb servidorWeb;
    private int xAnteriorRaton = 0;
    private int yAnteriorRaton = 0;
    private boolean cambiaEstadoMotor;
    private long tiempoInicio = 0;
    private int lineaEnviada = 0;
    private int numLineas = 0;
    private int idFresa=0;
    private Coordenada posicionCambioFresaVieja;
    private Coordenada posicionCambioFresaNueva;
    private byte cambioFresa=0;
    private JButton abrir;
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
	lineasGcode = new LineasGcode();
	estado = new Estado();
	
	// The machine type comes from the "tipoMaquina" setting. Any value other than "Laser" or
	// "Fresadora" falls through to a plain Maquina.
	if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Laser")) {
	    maquina = new MaquinaLaser();
	    MaquinaLaser laser = (MaquinaLaser)maquina;
	    laser.setDiametroLaser(Configuracion.getInstance().getPropertyFloat("diametroLaser"));
	}
	if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Fresadora")) {
	    maquina = new MaquinaFresadora();
	    // An idFresa of 0 means no cutter is loaded. Otherwise the database is opened just for
	    // this lookup and closed right after.
	    if (Configuracion.getInstance().getPropertyInteger("idFresa")!=0) {
		MaquinaFresadora fresadora = (MaquinaFresadora)maquina;
		BaseDatos baseDatos = new BaseDatos();
		fresadora.setFresa(baseDatos.getFresa(Configuracion.getInstance().getPropertyInteger("idFresa")));
		baseDatos.desconectar();
	    }
	}
	if (maquina==null) maquina = new Maquina();

	// The web server and the listeners below use panels and controls, so they must be set up after
	// initComponents.
	initComponents(); 

	if (Configuracion.getInstance().getPropertyBoolean(Configuracion.ACCESO_WEB)) {
            //Sin archivo cargado el servidor arranca sin información del programa
            if (this.archivoDisco == null) {
                servidorWeb = new ServidorWeb(maquina, panelRepresentacion3D1, estado, null);
            } else {
                servidorWeb = new ServidorWeb(maquina, panelRepresentacion3D1, estado, archivoDisco.getInformacion());
            }
            servidorWeb.start();
	}

        //Intervalo para actualizar posiciones
        timerActualizarPosiciones = new Timer(200, new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (maquina.isConectado())
                    if (maquina.isActualizarPosiciones())
                        maquina.actualizaPosicion();
	    }
	});

	//Inicializamos el timer de temperaturas
	int tiempoRefrescoTemperatura = Configuracion.getInstance().getPropertyInteger("actualizarTemperatura")*60*1000;
	timerTemperatura = new Timer(tiempoRefrescoTemperatura, new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (maquina.isConectado())
		    if (maquina.isM105())
			maquina.getTemperatura();
	    }
	});
	//Arrancamos el proceso de temperatura
	if (tiempoRefrescoTemperatura>0)
	    timerTemperatura.start();

	java.awt.Dimension d = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
	// Screens under 768 pixels tall get a reduced layout; otherwise the window is fixed at
	// 1000x720.
	if (d.height<768) {
	    cambiaTamañoPantalla();
	} else setSize(1000,720);

	//Evento al escribir
	archivo.getDocument().addDocumentListener(new DocumentListener() {

	    // Attribute changes do not alter the G-code text, so they do not count as edits.
	    public void changedUpdate(DocumentEvent arg0) {
	    }

	    public void insertUpdate(DocumentEvent e) {
		// Any insert or removal marks the file as changed; nothing is recorded before a file is
		// open.
		if (archivoDisco!=null) archivoDisco.setCambios(true);
	    }

	    public void removeUpdate(DocumentEvent e) {
		if (archivoDisco!=null) archivoDisco.setCambios(true);
	    }

	});

	//Eventos del panel editor
	archivo.addPanelEditor(new cnc.eventos.PanelEditor() {

	    public void cambiaInicioPrograma(int numLinea) {
		panelRepresentacion3D1.setLineaInicioPrograma(numLinea);
		// Moving the start or end line changes how many lines will be sent, so the count and the
		// 3D view are refreshed.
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
  
	    public void activaInicio(boolean activar) {
		if (activar) {
		    if (maquina.isConectado())
			iniciar.setEnabled(true);
		    // Resets the sent-line counters so a new run starts from the beginning.
		    estado.setLineaEnviada(0);
		    estado.setLineasEnviadas(0);
		} else
		    iniciar.setEnabled(false);
	    }

	    public void nuevo() {	
		setTitle(ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL") + " " + ResourceBundle.getBundle("lang/Lang").getString("VERSION") + " - " + ResourceBundle.getBundle("lang/Lang").getString("NUEVO_ARCHIVO"));
		System.gc();
	    }
	});

	//Desactivamos el botón del gamepad si el panel de control manual lo activa
	if (panelControlManual.activarGamepad()) gamepad.setEnabled(false);

	//Configuramos listener del panel control manual
	panelControlManual.addControlManualListener(new ControlManualListener() {
	    public void botonXMas(float avance) {
		mueveEjeX(avance);
	    }

	    public void botonXMenos(float avance) {
		// The minus buttons reuse the same move with the distance negated.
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
		    trataErrorLimites(ex);
		    // After a limit error the buttons are enabled again, since no move was made.
		    activaBotones(true);
		}

		velocidadActual.setVelocidad(velocidad,0);
		estado.setVelocidadActual(velocidad);

	    }

	    //Cuando se cambia la velocidad mediante el display velocidad
	    public void nuevaVelocidad(int velocidad, int velocidadAnterior) {
		//Aplicamos el mismo porcentaje al slider de fedRate
		if (feedRateAnterior!=0) {
		    // Turns the change against the previous feed rate into a slider percentage. From 1000
		    // to 1500: ratio 0.5, 50, plus 100 = 150. An equal value gives 0, which is set to 100.
		    // A lower value yields the size of the drop as a positive number: 800 against 1000
		    // gives 20.
		    float ratio = (float)(velocidad-feedRateAnterior)/(float)feedRateAnterior;
		    int porcentaje = (int)(ratio*100f);
		    if (velocidad<feedRateAnterior) porcentaje = porcentaje*-1;
		    if (velocidad>feedRateAnterior) porcentaje = porcentaje+100;
		    if (porcentaje==0) porcentaje=100;
		    archivo.setPorcentajeFeedRate(porcentaje);
		}
		// The new feed rate is always sent, even when there is no previous value to scale the
		// slider from.
		ElementoGcode elemento = new ElementoGcode("F"+velocidad);
		maquina.enviaSinBloqueo(elemento);
	    }
	    
	    //Cuando se cambia la velocidad del giro del motor mediante el panel velocidad
	    public void nuevaVelocidadGiro(int velocidad, int velocidadAnterior) {
		//Aplicamos el mismo porcentaje al slider de RPM
		if (giroAnterior!=0) {
		    // Same percentage rule as the feed rate, applied to the spindle slider. From 1000 to
		    // 1500 RPM gives 150.
		    float ratio = (float)(velocidad-giroAnterior)/(float)giroAnterior;
		    int porcentaje = (int)(ratio*100f);
		    if (velocidad<giroAnterior) porcentaje = porcentaje*-1;
		    if (velocidad>giroAnterior) porcentaje = porcentaje+100;
		    if (porcentaje==0) porcentaje=100;
		    archivo.setPorcentajeGiro(porcentaje);
		    estado.setPotenciaActual(velocidad);
		}
		//Envía el nuevo valor PWM si el motor está encendido
		int valorPWM = velocidad/(Configuracion.getInstance().getPropertyInteger(Configuracion.MAS_VELOCIDAD_GIRO)/255);
		// The PWM value is only sent while the motor is on; otherwise it is computed and dropped.
		if (motorEncendido) {
		    ElementoGcode elemento = new ElementoGcode("S"+valorPWM);
		    maquina.enviaSinBloqueo(elemento);
		}

	    }

	});

	//Mostramos la barra de progreso y ocultamos jButton1
	progreso.setVisible(true);
	jButton1.setVisible(false);
    }

    /**
     * Shows one dialog per exceeded limit, so a move past several limits opens several dialogs in
     * turn.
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
     * Moves X by a signed distance: negative values move towards the minus side. The buttons are
     * disabled while the move is in progress; on a limit error they are enabled again and
     * mueveEjes is cleared.
     */
    public void mueveEjeX(float avance) {
	mueveGamepad = false;
	mueveEjes = true;
	activaBotones(false);
	try {
	    ElementoGcode elemento = maquina.mueveEjeX("G X F",panelControlManual.getFeedRate(),velocidadActual.getVelocidad(),avance);
	    //Si no se actualizan posiciones desde la máquina, las ponemos desde aquí
	    if (!Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES) || !maquina.isActualizarPosiciones()) {
		panelCoordenadas.setPosicion(maquina.getPosicion());
		panelCoordenadas.movimiento(true);
	    }
	    dibujaMaquina(maquina.getPosicion().getPosicion());
	    respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
	    // The speed display shows the manual-control feed rate that was just used for the move.
	    velocidadActual.setVelocidad(panelControlManual.getFeedRate(),0);
	    velocidadActual.dibuja();
	    estado.setVelocidadActual(panelControlManual.getFeedRate());
	} catch (SuperaLimiteException ex) {
	    trataErrorLimites(ex);
	    activaBotones(true);
	    mueveEjes = false;
	}
    }

    public void dibujaMaquina(final Coordenada posicion) {
	// The position is stored at once, but painting is queued on the event thread so callers never
	// draw from their own thread.
	panelRepresentacion3D1.setPosicionMaquina(posicion);
	//Redibujamos en el hilo de eventos
	EventQueue.invokeLater(new Runnable() {
	    public void run() {
		// Redraws only when the tab at index 2 is selected, so reordering the tabs changes which
		// one shows the machine moving.
		if (jTabbedPane1.getSelectedIndex()==2) {
		    panelRepresentacion3D1.dibuja();
		    panelRepresentacion3D1.updateUI();
		}
	    }
	});
    }

    /**
     * Same steps as mueveEjeX, for the Y axis.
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
     * Same steps as mueveEjeX, for the Z axis.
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

}
