/*
 * Runs a step-by-step dialog that measures a machine's working area. The user sets the X/Y origin,
 * then the Z origin, then jogs or auto-searches to the far end of X, Y and Z, and, unless the base
 * is used as the limit, records a lower Z. The integer paso tracks the current step, and
 * activaBotones and activaPaso enable only that step's controls. Jog moves change the shared
 * Posicion and call maquina.goPosicion(); controls come back when the firmware's ok reaches
 * recibeOk. The constructor saves and switches off the height and axis-limit settings,
 * formWindowClosed restores them, and the caller reads the results through isCancelar and the
 * string getters.
 */
package cnc.pantallas;

import cnc.Configuracion;
import cnc.Coordenada;
import cnc.ElementoGcode;
import cnc.FirmwareCNCController;
import cnc.Maquina;
import cnc.MaquinaFresadora;
import cnc.Posicion;
import cnc.controles.PanelCoordenadas;
import cnc.eventos.ControlManualListener;
import cnc.eventos.RespuestaFirmwareListener;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class PantallaConfigurarLimites extends javax.swing.JDialog implements RespuestaFirmwareListener {

	/**
	 * Machine being measured. The dialog registers itself as its firmware listener in the
	 * constructor and removes itself in formWindowClosed.
	 */
	private Maquina maquina;
	/**
	 * Position object taken from maquina.getPosicion(). Every handler edits its machine
	 * coordinates first and then calls maquina.goPosicion() or maquina.setPosicion(), so the edit
	 * must come before the call.
	 */
	private Posicion posicion;
	private PanelCoordenadas panelCoordenadas;
	private JTextArea respuesta;
	private int posicionOrigen;
	// Límites del área de trabajo
	private float limiteInfX;
	private float limiteInfY;
	/**
	 * Set one millimetre short of the X and Y readings taken at steps 3 and 4.
	 */
	private float limiteSupX;
	private float limiteSupY;
	/**
	 * Zero when usarBaseComoLimite is on (set in step 5); otherwise the Z reading taken at step 6.
	 */
	private float limiteInfZ;
	private float limiteSupZ;
	/**
	 * True only after cancelar runs. The title-bar close button also routes to cancelar, so
	 * closing the window counts as a cancel.
	 */
	private boolean cancel = false;
	/**
	 * True while a move or search waits for the firmware's ok. While it is set, keyboard jogging
	 * is ignored; recibeOk clears it and re-enables the controls.
	 */
	private boolean moverEjes = false;
	/**
	 * Current step, from 1 to 6, or 7 once all limits are recorded. No step button or search
	 * button is tied to 7, so at that point only aceptar, reset and cancelar stay usable.
	 */
	private int paso = 1;
	// Estado guardado de alturas y límites
	private boolean activarAlturas, limitarSuperiorX, limitarInferiorX, limitarSuperiorY, limitarInferiorY, limitarSuperiorZ, limitarInferiorZ;
	/**
	 * Set by the automatic home, probe and end-of-travel searches. Steps 1 and 2 read it to decide
	 * how to reset coordinates and margins, and every step clears it afterwards.
	 */
	private boolean moverAuto = false;
	private boolean mueveGamepad = false;
	/**
	 * Margins, in the machine's units, that the user enters for a milling machine at steps 1 and
	 * 4, corrected by the tool radius and, in some cases, by one millimetre.
	 */
	private float diferenciaIzquierda, diferenciaAbajo, diferenciaDerecha, diferenciaArriba;

	/**
	 * Widens the float to double and rounds it to four decimals with Math.rint. For example,
	 * 12.34567 becomes 123456.7, rounds to 123457 and yields "12.3457". A halfway value such as
	 * 0.00005 rounds to even and gives "0.0".
	 */
	public String getDiferenciaArriba() {
		return Double.toString((Math.rint(diferenciaArriba * 10000)) / 10000);
	}

	public String getDiferenciaDerecha() {
		return Double.toString((Math.rint(diferenciaDerecha * 10000)) / 10000);
	}

	public String getDiferenciaAbajo() {
		return Double.toString((Math.rint(diferenciaAbajo * 10000)) / 10000);
	}

	public String getDiferenciaIzquierda() {
		return Double.toString((Math.rint(diferenciaIzquierda * 10000)) / 10000);
	}

	/**
	 * Creates new form PantallaConfigurarLimites
	 */
	public PantallaConfigurarLimites(Frame parent, boolean modal, Maquina maquina, PanelCoordenadas panel, JTextArea res) {
		super(parent, modal);
		// Creates every widget, so it must run before the code below touches paso1, cancelar or
		// panelControlManual.
		initComponents();
		// initComponents sets DO_NOTHING_ON_CLOSE, so the close button does nothing by itself.
		// This listener sends it through cancelar, which marks the run as cancelled and hides the
		// dialog.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				cancelar.doClick();
			}

		});
		this.maquina = maquina;
		// From here on, firmware replies such as ok, probe position and emergency arrive in this
		// dialog's recibe methods.
		this.maquina.addListener(this);
		posicion = maquina.getPosicion();
		panelCoordenadas = panel;
		respuesta = res;
		// Only step 1 starts enabled, and aceptar stays off until step 7. activaBotones at the end
		// of the constructor decides whether the home and probe buttons are on.
		paso1.setEnabled(true);
		paso2.setEnabled(false);
		paso3.setEnabled(false);
		paso4.setEnabled(false);
		paso5.setEnabled(false);
		paso6.setEnabled(false);
		aceptar.setEnabled(false);
		setLocationRelativeTo(parent);
		goFinalX.setEnabled(false);
		goFinalY.setEnabled(false);
		goFinalZ.setEnabled(false);
		/*
		 * Leemos y guardamos el estado (activo/desactivo) de estas variables para
		 * restaurarlo al cerrar la pantalla.
		 */
		activarAlturas = Configuracion.getInstance().getPropertyBoolean("activarAlturas");
		limitarSuperiorX = Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEX);
		limitarInferiorX = Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEX);
		limitarSuperiorY = Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEY);
		limitarInferiorY = Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEY);
		limitarSuperiorZ = Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEZ);
		limitarInferiorZ = Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEZ);
		// Tanto si es torno como fresadora apagamos las alturas y los limites en ejes:
		Configuracion.getInstance().setPropertyBoolean("activarAlturas", false);
		// Switches off the axis limits and the height setting while measuring, whatever the
		// machine type. formWindowClosed puts back the values read just above, which only happens
		// once the dialog is disposed; hiding it with aceptar or cancelar is not enough.
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEX, false);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEX, false);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEY, false);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEY, false);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEZ, false);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEZ, false);
		/*
		 * Iniciamos el Gamepad
		 */
		panelControlManual.activarGamepad();
		// Each jog button adds or subtracts the step size on one axis and disables the current
		// step button until the move is acknowledged. It then sends the whole position with
		// moverEjes, whose argument only sets which axes the log line shows.
		panelControlManual.addControlManualListener(new ControlManualListener() {
			@Override
			public void botonXMas(float avance) {
				posicion.setxMaquina(posicion.getxMaquina() + avance);
				activaPaso(false);
				moverEjes("G X");
			}

			@Override
			public void botonXMenos(float avance) {
				posicion.setxMaquina(posicion.getxMaquina() - avance);
				activaPaso(false);
				moverEjes("G X");
			}

			@Override
			public void botonYMas(float avance) {
				posicion.setyMaquina(posicion.getyMaquina() + avance);
				activaPaso(false);
				moverEjes("G Y");
			}

			@Override
			public void botonYMenos(float avance) {
				posicion.setyMaquina(posicion.getyMaquina() - avance);
				activaPaso(false);
				moverEjes("G Y");
			}

			@Override
			public void botonZMas(float avance) {
				posicion.setzMaquina(posicion.getzMaquina() + avance);
				activaPaso(false);
				moverEjes("G Z");
			}

			@Override
			public void botonZMenos(float avance) {
				posicion.setzMaquina(posicion.getzMaquina() - avance);
				activaPaso(false);
				moverEjes("G Z");
			}

			@Override
			public void gamepad(float x, float y, float z, int velocidad) {
				// Gamepad input is added on X but subtracted on Y and Z. With x=1, y=1, z=0 the
				// target moves +1 in X and -1 in Y. The speed is passed on to mueveEjesGamepad.
				posicion.setxMaquina(posicion.getxMaquina() + x);
				posicion.setyMaquina(posicion.getyMaquina() - y);
				posicion.setzMaquina(posicion.getzMaquina() - z);
				mueveEjesGamepad("G X Y Z F", velocidad);
			}

			// Speed changes from the manual panel need no action in this dialog.
			@Override
			public void nuevaVelocidad(int velocidad, int velocidadAnterior) {

			}

			@Override
			public void nuevaVelocidadGiro(int velocidad, int velocidadAnterior) {
			}

		});
		// Enables the manual panel's buttons before activaBotones applies the per-step rules.
		panelControlManual.activaBotones(true);
		// When the base is the lower Z limit, step 6 is never shown; paso5ActionPerformed then
		// sets limiteInfZ to 0 and jumps straight to step 7.
		if (Configuracion.getInstance().getPropertyBoolean("usarBaseComoLimite")) {
			jPanel9.setVisible(false); // Ocultamos panel 6
		}
		// paso is 1 here, so only paso1 and, if the machine and settings allow it, goCasa end up
		// enabled.
		activaBotones(true);
	}

	/**
	 * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Builds a fixed-size form with a null layout: six step panels, a manual-jog panel, and
		// the accept, reset and cancel buttons, each placed with absolute bounds.
		buttonGroup1 = new javax.swing.ButtonGroup();
		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		paso1 = new javax.swing.JButton();
		goCasa = new javax.swing.JButton();
		jPanel2 = new javax.swing.JPanel();
		jLabel2 = new javax.swing.JLabel();
		paso2 = new javax.swing.JButton();
		buscarZ = new javax.swing.JButton();
		jPanel4 = new javax.swing.JPanel();
		panelControlManual = new cnc.controles.PanelControlManual();
		jPanel5 = new javax.swing.JPanel();
		jLabel3 = new javax.swing.JLabel();
		paso3 = new javax.swing.JButton();
		goFinalX = new javax.swing.JButton();
		jPanel8 = new javax.swing.JPanel();
		jLabel5 = new javax.swing.JLabel();
		paso5 = new javax.swing.JButton();
		goFinalZ = new javax.swing.JButton();
		cancelar = new javax.swing.JButton();
		jPanel9 = new javax.swing.JPanel();
		jLabel6 = new javax.swing.JLabel();
		paso6 = new javax.swing.JButton();
		aceptar = new javax.swing.JButton();
		reset = new javax.swing.JButton();
		jPanel7 = new javax.swing.JPanel();
		jLabel4 = new javax.swing.JLabel();
		paso4 = new javax.swing.JButton();
		goFinalY = new javax.swing.JButton();

		// Pairs with the windowClosing listener in the constructor, which turns a close into a
		// cancelar click.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
		setTitle(bundle.getString("CONFIGURACION_LIMITES")); // NOI18N
		setFocusable(false);
		setMinimumSize(new java.awt.Dimension(738, 480));
		setResizable(false);
		// windowClosed fires on dispose, not on setVisible(false). It is the point where settings
		// are restored and the listener is removed.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosed(java.awt.event.WindowEvent evt) {
				formWindowClosed(evt);
			}
		});
		getContentPane().setLayout(null);

		jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("PASO_1"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
			new java.awt.Font("Arial", 0, 14))); // NOI18N
		jPanel1.setFocusable(false);
		jPanel1.setLayout(null);

		jLabel1.setFont(new java.awt.Font("Verdana", 0, 14));
		jLabel1.setText(bundle.getString("COLOCAR_ORIGEN_XY")); // NOI18N
		jPanel1.add(jLabel1);
		jLabel1.setBounds(10, 30, 360, 20);

		paso1.setFont(new java.awt.Font("Verdana", 0, 14));
		paso1.setText(bundle.getString("CONTINUAR")); // NOI18N
		// Every button and panel is non-focusable so keyboard focus stays on panelControlManual,
		// whose key listener does the arrow-key jogging.
		paso1.setFocusable(false);
		paso1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				paso1ActionPerformed(evt);
			}
		});
		jPanel1.add(paso1);
		paso1.setBounds(20, 60, 110, 27);

		goCasa.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscarCasa.png"))); 
		goCasa.setToolTipText(bundle.getString("BUSCAR_CASA")); // NOI18N
		goCasa.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscarCasaOff.png"))); 
		goCasa.setFocusable(false);
		goCasa.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				goCasaActionPerformed(evt);
			}
		});
		jPanel1.add(goCasa);
		goCasa.setBounds(370, 20, 60, 60);

		getContentPane().add(jPanel1);
		jPanel1.setBounds(10, 10, 440, 110);

		jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("PASO_2"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
			new java.awt.Font("Arial", 0, 14))); // NOI18N
		jPanel2.setFocusable(false);
		jPanel2.setLayout(null);

		jLabel2.setFont(new java.awt.Font("Verdana", 0, 14));
		jLabel2.setText(bundle.getString("COLOCAR_ORIGEN_Z")); // NOI18N
		jPanel2.add(jLabel2);
		jLabel2.setBounds(10, 30, 330, 17);

		paso2.setFont(new java.awt.Font("Verdana", 0, 14));
		paso2.setText(bundle.getString("CONTINUAR")); // NOI18N
		paso2.setFocusable(false);
		paso2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				paso2ActionPerformed(evt);
			}
		});
		jPanel2.add(paso2);
		paso2.setBounds(20, 60, 110, 27);

		buscarZ.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscarZ.png"))); 
		buscarZ.setToolTipText(bundle.getString("UTILIZAR_SONDA")); // NOI18N
		buscarZ.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscarZOff.png"))); 
		buscarZ.setFocusable(false);
		buscarZ.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buscarZActionPerformed(evt);
			}
		});
		jPanel2.add(buscarZ);
		buscarZ.setBounds(370, 20, 60, 60);

		getContentPane().add(jPanel2);
		jPanel2.setBounds(10, 120, 440, 110);

		jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
		jPanel4.setFocusable(false);
		jPanel4.setLayout(null);

		// This is the only focusable component. activaBotones calls grabFocus on it after every
		// state change so key jogging keeps working.
		panelControlManual.setFeedRate(false);
		panelControlManual.setFocusable(true);
		panelControlManual.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				panelControlManualKeyReleased(evt);
			}
		});
		jPanel4.add(panelControlManual);
		panelControlManual.setBounds(10, 10, 250, 190);

		getContentPane().add(jPanel4);
		jPanel4.setBounds(460, 17, 270, 210);

		jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("PASO_3"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
			new java.awt.Font("Arial", 0, 14))); // NOI18N
		jPanel5.setFocusable(false);
		jPanel5.setLayout(null);

		jLabel3.setFont(new java.awt.Font("Verdana", 0, 14));
		jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		jLabel3.setText(bundle.getString("MOVER_EJE_X")); // NOI18N
		jPanel5.add(jLabel3);
		jLabel3.setBounds(10, 20, 210, 36);

		paso3.setFont(new java.awt.Font("Verdana", 0, 14));
		paso3.setText(bundle.getString("CONTINUAR")); // NOI18N
		paso3.setFocusable(false);
		paso3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				paso3ActionPerformed(evt);
			}
		});
		jPanel5.add(paso3);
		paso3.setBounds(20, 70, 110, 27);

		goFinalX.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/moverEjeXAuto.png"))); 
		goFinalX.setToolTipText(bundle.getString("BUSCA_LIMITE_X")); // NOI18N
		goFinalX.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/moverEjeXAutoOff.png"))); 
		goFinalX.setFocusable(false);
		goFinalX.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				goFinalXActionPerformed(evt);
			}
		});
		jPanel5.add(goFinalX);
		goFinalX.setBounds(220, 20, 60, 60);

		getContentPane().add(jPanel5);
		jPanel5.setBounds(10, 230, 290, 110);

		jPanel8.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("PASO_5"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
			new java.awt.Font("Arial", 0, 14))); // NOI18N
		jPanel8.setFocusable(false);
		jPanel8.setLayout(null);

		jLabel5.setFont(new java.awt.Font("Verdana", 0, 14));
		jLabel5.setText(bundle.getString("MOVER_EJE_Z")); // NOI18N
		jPanel8.add(jLabel5);
		jLabel5.setBounds(10, 20, 200, 40);

		paso5.setFont(new java.awt.Font("Verdana", 0, 14));
		paso5.setText(bundle.getString("CONTINUAR")); // NOI18N
		paso5.setFocusable(false);
		paso5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				paso5ActionPerformed(evt);
			}
		});
		jPanel8.add(paso5);
		paso5.setBounds(20, 70, 110, 27);

		goFinalZ.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/moverEjeZAuto.png"))); 
		goFinalZ.setToolTipText(bundle.getString("BUSCA_LIMITE_Z")); // NOI18N
		goFinalZ.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/moverEjeYAutoOff.png"))); 
		goFinalZ.setFocusable(false);
		goFinalZ.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				goFinalZActionPerformed(evt);
			}
		});
		jPanel8.add(goFinalZ);
		goFinalZ.setBounds(220, 30, 60, 60);

		getContentPane().add(jPanel8);
		jPanel8.setBounds(10, 340, 290, 110);

		cancelar.setFont(new java.awt.Font("Verdana", 0, 14));
		cancelar.setText(bundle.getString("CANCELAR")); // NOI18N
		cancelar.setFocusable(false);
		cancelar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelarActionPerformed(evt);
			}
		});
		getContentPane().add(cancelar);
		cancelar.setBounds(620, 420, 100, 27);

		jPanel9.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("PASO_6"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
			new java.awt.Font("Arial", 0, 14))); // NOI18N
		jPanel9.setFocusable(false);
		jPanel9.setLayout(null);

		jLabel6.setFont(new java.awt.Font("Verdana", 0, 14));
		jLabel6.setText(bundle.getString("MOVER_EJE_Z2")); // NOI18N
		jPanel9.add(jLabel6);
		jLabel6.setBounds(20, 24, 230, 40);

		paso6.setFont(new java.awt.Font("Verdana", 0, 14));
		paso6.setText(bundle.getString("CONTINUAR")); // NOI18N
		paso6.setFocusable(false);
		paso6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				paso6ActionPerformed(evt);
			}
		});
		jPanel9.add(paso6);
		paso6.setBounds(20, 70, 110, 27);

		getContentPane().add(jPanel9);
		jPanel9.setBounds(310, 340, 290, 110);

		aceptar.setFont(new java.awt.Font("Verdana", 0, 14));
		aceptar.setText(bundle.getString("ACEPTAR")); // NOI18N
		aceptar.setFocusable(false);
		aceptar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				aceptarActionPerformed(evt);
			}
		});
		getContentPane().add(aceptar);
		aceptar.setBounds(620, 380, 100, 27);

		reset.setFont(new java.awt.Font("Verdana", 0, 14));
		reset.setText(bundle.getString("RESET")); // NOI18N
		reset.setToolTipText(bundle.getString("RESETEA_LIMITES")); // NOI18N
		reset.setFocusable(false);
		reset.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetActionPerformed(evt);
			}
		});
		getContentPane().add(reset);
		reset.setBounds(620, 340, 100, 27);

		jPanel7.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("PASO_4"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
			new java.awt.Font("Arial", 0, 14))); // NOI18N
		jPanel7.setFocusable(false);
		jPanel7.setLayout(null);

		jLabel4.setFont(new java.awt.Font("Verdana", 0, 14));
		jLabel4.setText(bundle.getString("MOVER_EJE_Y")); // NOI18N
		jPanel7.add(jLabel4);
		jLabel4.setBounds(10, 24, 200, 40);

		paso4.setFont(new java.awt.Font("Verdana", 0, 14));
		paso4.setText(bundle.getString("CONTINUAR")); // NOI18N
		paso4.setFocusable(false);
		paso4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				paso4ActionPerformed(evt);
			}
		});
		jPanel7.add(paso4);
		paso4.setBounds(20, 70, 110, 27);

		goFinalY.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/moverEjeYAuto.png"))); 
		goFinalY.setToolTipText(bundle.getString("BUSCA_LIMITE_Y")); // NOI18N
		goFinalY.setDisabledIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/moverEjeYAutoOff.png"))); 
		goFinalY.setFocusable(false);
		goFinalY.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				goFinalYActionPerformed(evt);
			}
		});
		jPanel7.add(goFinalY);
		goFinalY.setBounds(210, 20, 60, 60);

		getContentPane().add(jPanel7);
		jPanel7.setBounds(310, 230, 290, 110);

		pack();
	}// </editor-fold>//GEN-END:initComponents

	// Habilita/Deshabilita los controles del paso actual
	private void activaPaso(boolean accion) {
		// Only the button of the current step is touched. For paso 7 no case matches and nothing
		// changes.
		switch (paso) {
			case 1:
				paso1.setEnabled(accion);
				break;
			case 2:
				paso2.setEnabled(accion);
				break;
			case 3:
				paso3.setEnabled(accion);
				break;
			case 4:
				paso4.setEnabled(accion);
				break;
			case 5:
				paso5.setEnabled(accion);
				break;
			case 6:
				paso6.setEnabled(accion);
				break;
		}
	}

	/**
	 * Used by the jog buttons and keys. It disables the controls, builds a G-code element from the
	 * new position only for the log line, and sends the move only when the machine is connected.
	 * moverEjes=true then holds the controls off until recibeOk.
	 */
	private void moverEjes(String comandosVisualizar) {
		activaBotones(false);
		// The element is not sent; the move itself goes through maquina.goPosicion() using the
		// shared posicion.
		ElementoGcode elemento = new ElementoGcode(posicion.getPosicion());
		elemento.setMantisa(comandosVisualizar);
		if (maquina.isConectado()) {
			moverEjes = true;
			panelCoordenadas.setPosicion(posicion);
			panelCoordenadas.movimiento(true);
			maquina.goPosicion();
			respuesta.append(MessageFormat.format(
				java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), elemento.toString()));
		}
	}

	/**
	 * Gamepad counterpart of moverEjes. The element carries a "G1 F<speed>" prefix, e.g. "G1 F300"
	 * for speed 300. Unlike moverEjes, nothing is appended to respuesta, so gamepad moves leave no
	 * log line.
	 */
	private void mueveEjesGamepad(String comandosVisualizar, int velocidad) {
		activaBotones(false);
		// Añadir velocidad:
		ElementoGcode elemento = new ElementoGcode(posicion.getPosicion(), "G1 F" + Integer.toString(velocidad));
		elemento.setMantisa(comandosVisualizar);
		if (maquina.isConectado()) {
			moverEjes = true;
			mueveGamepad = true;
			panelCoordenadas.setPosicion(posicion);
			panelCoordenadas.movimiento(true);
			maquina.goPosicion();
		}
	}

	/**
	 * Records the top of Z. With the head at Z 80, limiteSupZ becomes 79.
	 */
	private void paso5ActionPerformed(ActionEvent evt) {
		// El límite superior queda un milímetro por debajo de la posición actual
		limiteSupZ = (posicion.getzMaquina() - 1);
		// Clears the search flag and moves to step 6; activaBotones(true) then enables paso6 only.
		moverAuto = false;
		paso5.setEnabled(false);
		paso = 6;
		activaBotones(true);
		// Si se usa la base como límite, el límite inferior Z es 0 y se salta el paso 6
		if (Configuracion.getInstance().getPropertyBoolean("usarBaseComoLimite")) {
			// The base is taken as Z 0. Step 6 is skipped, aceptar is enabled, and
			// activaBotones(false) turns off every remaining step control.
			limiteInfZ = 0;
			paso6.setEnabled(false);
			aceptar.setEnabled(true);
			paso = 7;
			activaBotones(false);
		}
	}// GEN-LAST:event_paso5ActionPerformed

	/**
	 * Step 1 fixes the X/Y origin at the current place, lifts Z to the safety height, and, on a
	 * milling machine, asks for the left and bottom margins.
	 */
	private void paso1ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_paso1ActionPerformed
		// En la siguiente línea reiniciamos la posición de la máquina.
		posicion.setCeroX();
		// Resets the logical X and Y to zero before the firmware is told the new position.
		posicion.setCeroY();
		// After an automatic home search, the position is set to -1,-1 rather than 0,0 before
		// being sent to the machine. After manual jogging, the zeroed position is sent as it is.
		if (moverAuto) {
			posicion.setxMaquina(-1);
			posicion.setyMaquina(-1);
			maquina.setPosicion();
		} else {
			maquina.setPosicion();
		}
		// Lifts the tool to alturaSeguridad from the settings. moverEjes is not set for this move,
		// so its ok releases the machine but does not re-enable controls; the activaBotones(true)
		// at the end of this method does that.
		posicion.setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
		ElementoGcode elemento = new ElementoGcode(posicion.getPosicion());
		panelCoordenadas.setPosicion(posicion);
		panelCoordenadas.movimiento(true);
		maquina.goPosicion();
		respuesta.append(MessageFormat.format(java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"),
			elemento.toString()));
		/*
		 * Si es fresadora: Podemos dejar la herramienta en cualquier punto de los ejes X e Y, pero habrá que indicar al
		 * programa la diferencia para luego dejar el punto en el eje Z correctamente tenieno en cuenta esta diferencia
		 * en X e Y
		 */
		if (maquina instanceof MaquinaFresadora) {
			// Pedir la diferencia a la izquierda
			String numero; // que se pide al usuario mediante un JOptionPane y almacena los datos introducidos
			// Asks until the text parses as a float. Cancelling the prompt returns null, which
			// isFloat rejects, so the prompt reappears until a number is entered.
			do {
				numero = javax.swing.JOptionPane.showInputDialog(this,
					java.util.ResourceBundle.getBundle("lang/Lang").getString("INTRODUCIR_DIFERENCIA_IZQUIERDA"),
					java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),
					javax.swing.JOptionPane.QUESTION_MESSAGE);
			} while (!isFloat(numero));
			float radio = 0;
			MaquinaFresadora fresadora = (MaquinaFresadora) maquina;
			// Half the tool diameter, added to both margins entered in this step.
			radio = fresadora.getFresa().getDiametro() / 2;
			// Trace with input 10 and a 6 mm tool (radius 3): the left margin is 14 after an
			// automatic home and 13 after manual positioning.
			if (moverAuto) {
				// Sumar un milímetro y el radio de la fresa:
				diferenciaIzquierda = Float.parseFloat(numero) + radio + 1;
			} else {
				diferenciaIzquierda = Float.parseFloat(numero) + radio;
			}
			// Pedir la diferencia hacia abajo:
			do {
				numero = javax.swing.JOptionPane.showInputDialog(this,
					java.util.ResourceBundle.getBundle("lang/Lang").getString("INTRODUCIR_DIFERENCIA_ABAJO"),
					java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),
					javax.swing.JOptionPane.QUESTION_MESSAGE);
			} while (!isFloat(numero));
			// Trace with input 10 and radius 3: the bottom margin is 13 after an automatic home
			// and 14 after manual positioning. The extra millimetre goes the other way from the
			// left margin.
			if (moverAuto) {
				// Sumar el radio de la fresa.
				diferenciaAbajo = Float.parseFloat(numero) + radio;
			} else {
				diferenciaAbajo = Float.parseFloat(numero) + radio + 1;
			}
		}
		// moverAuto is cleared only here, after the margins above have read it.
		moverAuto = false;
		// The origin just set is the lower X and Y limit.
		limiteInfX = 0;
		limiteInfY = 0;
		paso1.setEnabled(false);
		// Moving to step 2 here means activaBotones(true) below enables paso2 and, if allowed,
		// buscarZ.
		paso = 2;
		activaBotones(true);
	}// GEN-LAST:event_paso1ActionPerformed

	// True si número es decimal, false si no (solamente para el uso interno de este programa)
	private boolean isFloat(String numero) {
		// Float.parseFloat trims surrounding spaces and accepts forms such as "NaN", "Infinity"
		// and "2.5f". A decimal comma ("2,5"), an empty string or null all count as not a number.
		boolean isNum = true; // se establece por defecto a true
		try {
			Float.parseFloat(numero); // Si el parseo falla se irá al catch de la excepción
		} catch (Exception e) {
			isNum = false; // si no se ha podido parsear, el número no es float
		}
		return isNum;
	}

	/**
	 * Step 2 fixes the Z origin, lifts Z to the safety height, and advances to step 3.
	 */
	private void paso2ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_paso2ActionPerformed
		// En la siguiente línea reiniciamos la posición de la máquina.
		posicion.setCeroCasa();
		// After a probe search, the coordinates are not sent back with setPosicion; after manual
		// jogging they are.
		if (!moverAuto) {
			maquina.setPosicion();
		}
		moverAuto = false;
		posicion.setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
		// moverEjes disables everything while paso is still 2. The ok from this move reaches
		// recibeOk after paso becomes 3 below, so the re-enable at that point lights up the step-3
		// controls. Changing paso must therefore not wait for the reply.
		moverEjes("G Z");
		limiteInfX = 0;
		limiteInfY = 0;
		paso2.setEnabled(false);
		paso = 3;
	}// GEN-LAST:event_paso2ActionPerformed

	/**
	 * Records the far end of X. A reading of 300 gives limiteSupX 299. Step 4 controls follow.
	 */
	private void paso3ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_paso3ActionPerformed
		// El límite superior queda un milímetro por debajo de la posición actual
		limiteSupX = (posicion.getxMaquina() - 1);
		moverAuto = false;
		paso3.setEnabled(false);
		paso = 4;
		activaBotones(true);
	}// GEN-LAST:event_paso3ActionPerformed

	/**
	 * Records the far end of Y one millimetre short of the current reading and, on a milling
	 * machine, asks for the right and top margins.
	 */
	private void paso4ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_paso4ActionPerformed
		// El límite superior queda un milímetro por debajo de la posición actual
		limiteSupY = (posicion.getyMaquina() - 1);
		moverAuto = false;
		paso4.setEnabled(false);
		if (maquina instanceof MaquinaFresadora) {
			// Pedir la diferencia a la DERECHA
			String numero; // que se pide al usuario mediante un JOptionPane y almacena los datos introducidos
			// Same retry loop as step 1: only a parseable float ends it.
			do {
				numero = javax.swing.JOptionPane.showInputDialog(this,
					java.util.ResourceBundle.getBundle("lang/Lang").getString("INTRODUCIR_DIFERENCIA_DERECHA"),
					java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),
					javax.swing.JOptionPane.QUESTION_MESSAGE);
			} while (!isFloat(numero));
			float radio = 0;
			MaquinaFresadora fresadora = (MaquinaFresadora) maquina;
			// Trace with input 5 and radius 3: the right margin is 5 - 3 + 1 = 3, and the top
			// margin below follows the same formula.
			radio = fresadora.getFresa().getDiametro() / 2;
			// Se resta el radio de la fresa y se suma un milímetro.
			diferenciaDerecha = Float.parseFloat(numero) - radio + 1;
			// Pedir la diferencia hacia ARRIBA:
			do {
				numero = javax.swing.JOptionPane.showInputDialog(this,
					java.util.ResourceBundle.getBundle("lang/Lang").getString("INTRODUCIR_DIFERENCIA_ARRIBA"),
					java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),
					javax.swing.JOptionPane.QUESTION_MESSAGE);
			} while (!isFloat(numero));
			// Se resta el radio de la fresa y se suma un milímetro.
			diferenciaArriba = Float.parseFloat(numero) - radio + 1;
		}
		// paso is set only after the prompts, so the activaBotones(true) call enables step 5
		// controls.
		paso = 5;
		activaBotones(true);
	}// GEN-LAST:event_paso4ActionPerformed

	/**
	 * Final step: the lower Z limit is the current Z reading, for example 2.5. aceptar is enabled
	 * before activaBotones(false), which does not touch it, so only aceptar, reset and cancelar
	 * remain usable.
	 */
	private void paso6ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_paso6ActionPerformed
		limiteInfZ = posicion.getzMaquina();
		paso6.setEnabled(false);
		aceptar.setEnabled(true);
		paso = 7;
		activaBotones(false);
	}// GEN-LAST:event_paso6ActionPerformed

	/**
	 * Hides the dialog with cancel set. A modal caller resumes here and can check isCancelar.
	 */
	private void cancelarActionPerformed(ActionEvent evt) {// GEN-FIRST:event_cancelarActionPerformed
		cancel = true;
		setVisible(false);
	}// GEN-LAST:event_cancelarActionPerformed

	/**
	 * Hides the dialog, leaving cancel false; aceptar can only be pressed at step 7.
	 */
	private void aceptarActionPerformed(ActionEvent evt) {// GEN-FIRST:event_aceptarActionPerformed
		setVisible(false);
	}// GEN-LAST:event_aceptarActionPerformed

	/**
	 * Starts the wizard again from step 1. Recorded limits and margins keep their values until the
	 * steps overwrite them.
	 */
	private void resetActionPerformed(ActionEvent evt) {// GEN-FIRST:event_resetActionPerformed
		// Back to step 1, so activaBotones enables the controls of that step.
		paso = 1;
		activaBotones(true);
		paso1.setEnabled(true);
		goCasa.setEnabled(true);
		paso2.setEnabled(false);
		paso3.setEnabled(false);
		paso4.setEnabled(false);
		paso5.setEnabled(false);
		paso6.setEnabled(false);
		buscarZ.setEnabled(false);
		goFinalX.setEnabled(false);
		goFinalY.setEnabled(false);
		goFinalZ.setEnabled(false);
	}// GEN-LAST:event_resetActionPerformed

	/**
	 * Starts the automatic X/Y home search when connected. All controls stay off until the
	 * firmware's ok arrives at recibeOk.
	 */
	private void goCasaActionPerformed(ActionEvent evt) {// GEN-FIRST:event_goCasaActionPerformed
		if (maquina.isConectado()) {
			activaBotones(false);
			activaPaso(false);
			// Tells step 1 that the machine now sits at the home switches, which changes how the
			// origin and the margins are computed.
			moverAuto = true;
			moverEjes = true;
			panelCoordenadas.setPosicion(posicion);
			panelCoordenadas.movimiento(true);
			maquina.buscaInicioEjeXY();
			respuesta.append(MessageFormat.format(
				java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M91"),
				posicion.getStringzActual()));
		}
	}// GEN-LAST:event_goCasaActionPerformed

	/**
	 * Shows where to place the probe, then starts the probe search for Z. The reported position
	 * comes back through recibePosicionSonda.
	 */
	private void buscarZActionPerformed(ActionEvent evt) {// GEN-FIRST:event_buscarZActionPerformed
		if (maquina.isConectado()) {
			JOptionPane.showMessageDialog(this,
				java.util.ResourceBundle.getBundle("lang/Lang").getString("COLOCACION_SONDA"),
				java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.INFORMATION_MESSAGE,
				new ImageIcon(getClass().getResource("/cnc/recursos/sonda.png")));
			activaBotones(false);
			moverAuto = true;
			moverEjes = true;
			// Only used in the log message, e.g. " F200" when velocidadCarga is 200.
			String velocidad = " F" + Configuracion.getInstance().getProperty("velocidadCarga");
			panelCoordenadas.setPosicion(posicion);
			panelCoordenadas.movimiento(true);
			maquina.buscaPosicionSonda(true);
			respuesta.append(MessageFormat.format(
				java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M90"),
				posicion.getStringzActual(), velocidad));
		}
	}// GEN-LAST:event_buscarZActionPerformed

	/**
	 * Starts the automatic search for the far end of X. When the ok arrives, paso3 records the
	 * limit from the position the firmware reported.
	 */
	private void goFinalXActionPerformed(ActionEvent evt) {// GEN-FIRST:event_goFinalXActionPerformed
		if (maquina.isConectado()) {
			activaBotones(false);
			moverAuto = true;
			moverEjes = true;
			panelCoordenadas.setPosicion(posicion);
			panelCoordenadas.movimiento(true);
			maquina.buscaFinEjeX();
			respuesta.append(MessageFormat.format(
				java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M92"),
				posicion.getStringzActual()));
		}
	}// GEN-LAST:event_goFinalXActionPerformed

	/**
	 * Same as the X search, for the far end of Y at step 4.
	 */
	private void goFinalYActionPerformed(ActionEvent evt) {// GEN-FIRST:event_goFinalYActionPerformed
		if (maquina.isConectado()) {
			activaBotones(false);
			moverAuto = true;
			moverEjes = true;
			panelCoordenadas.setPosicion(posicion);
			panelCoordenadas.movimiento(true);
			maquina.buscaFinEjeY();
			respuesta.append(MessageFormat.format(
				java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M93"),
				posicion.getStringzActual()));
		}
	}// GEN-LAST:event_goFinalYActionPerformed

	/**
	 * Same as the X search, for the top of Z at step 5.
	 */
	private void goFinalZActionPerformed(ActionEvent evt) {// GEN-FIRST:event_goFinalZActionPerformed
		if (maquina.isConectado()) {
			activaBotones(false);
			moverAuto = true;
			moverEjes = true;
			panelCoordenadas.setPosicion(posicion);
			panelCoordenadas.movimiento(true);
			maquina.buscaFinEjeZ();
			respuesta.append(MessageFormat.format(
				java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M94"),
				posicion.getStringzActual()));
		}
	}// GEN-LAST:event_goFinalZActionPerformed

	/**
	 * Runs on dispose. It puts the seven saved settings back to their values before the dialog
	 * opened.
	 */
	private void formWindowClosed(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_formWindowClosed
		// Restauramos las limitaciones y alturas guardadas
		Configuracion.getInstance().setPropertyBoolean("activarAlturas", activarAlturas);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEX, limitarInferiorX);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEX, limitarSuperiorX);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEY, limitarInferiorY);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEY, limitarSuperiorY);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEZ, limitarInferiorZ);
		Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEZ, limitarSuperiorZ);
		// Stops firmware replies from reaching this dialog once it is gone.
		maquina.removeListener(this);
	}// GEN-LAST:event_formWindowClosed

	private void panelControlManualKeyReleased(KeyEvent evt) {// GEN-FIRST:event_panelControlManualKeyReleased
		// Ignores keys while disconnected or while a move waits for its ok. The up/down arrows
		// move Y, left/right move X, and keypad plus/minus move Z by the panel's current step
		// size.
		if (maquina.isConectado() && !moverEjes) {
			switch (evt.getKeyCode()) {
				case KeyEvent.VK_UP:
					posicion.setyMaquina(posicion.getyMaquina() + panelControlManual.getAvance());
					activaPaso(false);
					moverEjes("G Y");
					break;
				case KeyEvent.VK_DOWN:
					posicion.setyMaquina(posicion.getyMaquina() - panelControlManual.getAvance());
					activaPaso(false);
					moverEjes("G Y");
					break;
				case KeyEvent.VK_LEFT:
					posicion.setxMaquina(posicion.getxMaquina() - panelControlManual.getAvance());
					activaPaso(false);
					moverEjes("G X");
					break;
				case KeyEvent.VK_RIGHT:
					posicion.setxMaquina(posicion.getxMaquina() + panelControlManual.getAvance());
					activaPaso(false);
					moverEjes("G X");
					break;
				case KeyEvent.VK_ADD:
					posicion.setzMaquina(posicion.getzMaquina() + panelControlManual.getAvance());
					activaPaso(false);
					moverEjes("G Z");
					break;
				case KeyEvent.VK_SUBTRACT:
					posicion.setzMaquina(posicion.getzMaquina() - panelControlManual.getAvance());
					activaPaso(false);
					moverEjes("G Z");
					break;
				// Page Up and Page Down only change the jog step size in the panel and send
				// nothing.
				case KeyEvent.VK_PAGE_UP:
					panelControlManual.aumentaAvance();
					break;
				case KeyEvent.VK_PAGE_DOWN:
					panelControlManual.retrocedeAvance();
					break;
			}
		}
	}// GEN-LAST:event_panelControlManualKeyReleased
	/*
	 * Habilita/Desabilita los controladores acorde con el parámetro "accion" y la configuración de la máquina. Así si los
	 * finales de carrera no están conectados no se deberán activar. Además, habrá que tener en cuenta el número de paso en el que
	 * estamos para activar o no un botón
	 */

	private void activaBotones(boolean accion) {
		// Enables or disables the manual panel, then reclaims keyboard focus for it so arrow-key
		// jogging keeps working after a button click.
		panelControlManual.activaBotones(accion);
		panelControlManual.grabFocus();
		// goCasa needs home-search support on the machine. It stays off when finMinX is "0", or
		// when finMinY is "0" on a FirmwareCNCController; otherwise it follows accion in step 1
		// only.
		if (!maquina.isM91()) {
			goCasa.setEnabled(false);
		} else {
			if (Configuracion.getInstance().getProperty("finMinX").equals("0")
				|| (Configuracion.getInstance().getProperty("finMinY").equals("0") && maquina.getFirmware() instanceof FirmwareCNCController)) {
				goCasa.setEnabled(false);
			} else {
				if (paso == 1) {
					goCasa.setEnabled(accion);
				} else {
					goCasa.setEnabled(false);
				}
			}
		}
		// buscarZ needs a contact probe on the machine. With sondaContacto on, it follows accion
		// in step 2 only; with it off, it is set to that same false setting.
		if (!maquina.isSondaContacto()) {
			buscarZ.setEnabled(false);
		} else {
			if (Configuracion.getInstance().getPropertyBoolean("sondaContacto")) {
				if (paso == 2) {
					buscarZ.setEnabled(accion);
				} else {
					buscarZ.setEnabled(false);
				}
			} else {
				buscarZ.setEnabled(Configuracion.getInstance().getPropertyBoolean("sondaContacto"));
			}
		}
		// goFinalX sólo se habilita en el paso 3 si hay M92 y el final de carrera X está configurado
		if (!maquina.getM92()) {
			goFinalX.setEnabled(false);
		} else {
			if (Configuracion.getInstance().getProperty("finMasX").equals("0") && maquina.getFirmware() instanceof FirmwareCNCController) {
				goFinalX.setEnabled(false);
			} else {
				if (paso == 3) {
					goFinalX.setEnabled(accion);
				} else {
					goFinalX.setEnabled(false);
				}
			}
		}
		// goFinalY sólo se habilita en el paso 4
		if (!maquina.isM93()) {
			goFinalY.setEnabled(false);
		} else {
			// Si finMasY es 0, puede que el final de carrera no esté cableado.
			if (Configuracion.getInstance().getProperty("finMasY").equals("0") && maquina.getFirmware() instanceof FirmwareCNCController) {
				goFinalY.setEnabled(false);
			} else {
				if (paso == 4) {
					goFinalY.setEnabled(accion);
				} else {
					goFinalY.setEnabled(false);
				}
			}
		}
		// goFinalZ sólo se habilita en el paso 5
		if (!maquina.isM94()) {
			goFinalZ.setEnabled(false);
		} else {
			if (Configuracion.getInstance().getProperty("finMasZ").equals("0") && maquina.getFirmware() instanceof FirmwareCNCController) {
				// Si finMasZ es 0, puede que el final de carrera no esté cableado.
				goFinalZ.setEnabled(false);
			} else {
				if (paso == 5) {
					goFinalZ.setEnabled(accion);
				} else {
					goFinalZ.setEnabled(false);
				}
			}
		}
		// Last of all, the current step's own Continue button follows accion.
		activaPaso(accion);
	}

	// Función que devuelve cancel para informar si se ha cancelado el proceso o no.
	public boolean isCancelar() {
		// Meaningful once the dialog is hidden: true after cancelar or the close button, false
		// after aceptar.
		return cancel;
	}

	// Funciones que devuelven la posición x, y, z mínima y máxima alcanzable
	public String getLimiteSuperiorEjeX() {
		// Same four-decimal rounding as the margin getters. A limiteSupX of 299.123456 gives
		// "299.1235".
		return Double.toString((Math.rint(limiteSupX * 10000)) / 10000);
	}

	public String getLimiteInferiorEjeX() {
		return Double.toString((Math.rint(limiteInfX * 10000)) / 10000);
	}

	public String getLimiteSuperiorEjeY() {
		return Double.toString((Math.rint(limiteSupY * 10000)) / 10000);
	}

	public String getLimiteInferiorEjeY() {
		return Double.toString((Math.rint(limiteInfY * 10000)) / 10000);
	}

	public String getLimiteSuperiorEjeZ() {
		return Double.toString((Math.rint(limiteSupZ * 10000)) / 10000);
	}

	public String getLimiteInferiorEjeZ() {
		return Double.toString((Math.rint(limiteInfZ * 10000)) / 10000);
	}

	public int getPosicionOrigen() {
		return posicionOrigen;
	}

	// Componentes de la interfaz
	private javax.swing.JButton aceptar;
	private javax.swing.JButton buscarZ;
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JButton cancelar;
	private javax.swing.JButton goCasa;
	private javax.swing.JButton goFinalX;
	private javax.swing.JButton goFinalY;
	private javax.swing.JButton goFinalZ;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanel7;
	private javax.swing.JPanel jPanel8;
	private javax.swing.JPanel jPanel9;
	private cnc.controles.PanelControlManual panelControlManual;
	private javax.swing.JButton paso1;
	private javax.swing.JButton paso2;
	private javax.swing.JButton paso3;
	private javax.swing.JButton paso4;
	private javax.swing.JButton paso5;
	private javax.swing.JButton paso6;
	private javax.swing.JButton reset;

	@Override
	public void recibeOk() {
		// Only replies to moves started by this dialog's jog, search or step-2 handlers re-enable
		// controls and log "ok". Every ok, including the one after step 1's lift, releases the
		// machine and ends the movement indicator.
		if (moverEjes) {
			moverEjes = false;
			activaBotones(true);
			activaPaso(true);
			respuesta.append("ok");
		}
		maquina.libera();
		panelCoordenadas.movimiento(false);
	}

	@Override
	public void recibeInformacionFirmware(String res) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void recibeMotorON() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void recibeMotorOFF() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Temperature, stop and error reports need no action in this dialog.
	 */
	@Override
	public void recibeTemperatura(String res) {
	}

	@Override
	public void recibeParada(String res) {
	}

	@Override
	public void recibePosicionSonda(String res) {
		// Se procesa la respuesta para obtener los valores de X Y y Z.
		StringTokenizer tokens = new StringTokenizer(res);
		// Para cada instruccion
		while (tokens.hasMoreTokens()) {
			// Tokens are whitespace-separated, e.g. "X:12.5 Y:3 Z:-1.2". Any token containing
			// "X:", "Y:" or "Z:" is read from its third character on. A value that does not parse,
			// such as "X:abc", makes Float.parseFloat throw NumberFormatException, which this
			// method does not catch.
			String cadena = tokens.nextToken();
			if (cadena.indexOf("X:") != -1) {
				posicion.setxMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
			}
			if (cadena.indexOf("Y:") != -1) {
				posicion.setyMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
			}
			if (cadena.indexOf("Z:") != -1) {
				posicion.setzMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
			}
		}
		panelCoordenadas.setPosicion(posicion);
	}

	@Override
	public void recibePosicionSonda(Coordenada pos) {
		// Only Z is taken from the probe result; X and Y keep their values. The movement indicator
		// stays on until the ok arrives.
		posicion.setzMaquina(pos.getZ());
		panelCoordenadas.setPosicion(posicion);
		panelCoordenadas.movimiento(true);
	}

	@Override
	public void recibeEmergencia(String res) {
		// Parses the reported position in the same way as the string form of recibePosicionSonda.
		// It shows it on the coordinate panel before the warning dialog, which blocks until the
		// user dismisses it.
		StringTokenizer tokens = new StringTokenizer(res);
		// Para cada instruccion
		while (tokens.hasMoreTokens()) {
			String cadena = tokens.nextToken();
			if (cadena.indexOf("X:") != -1) {
				posicion.setxMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
			}
			if (cadena.indexOf("Y:") != -1) {
				posicion.setyMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
			}
			if (cadena.indexOf("Z:") != -1) {
				posicion.setzMaquina(Float.parseFloat(cadena.substring(2, cadena.length())));
			}
		}
		panelCoordenadas.setPosicion(posicion);
		JOptionPane.showMessageDialog(this,
			java.util.ResourceBundle.getBundle("lang/Lang").getString("PARADA_EMERGENCIA"),
			java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.WARNING_MESSAGE);
	}

	@Override
	public void recibeError(String res) {
	}

	@Override
	public void recibeOtros(String res) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void recibeEstado(String res, Coordenada posicion, int numLineas) {
	}

	@Override
	public void recibeParametroConfig(int parametro, String configuracion) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
