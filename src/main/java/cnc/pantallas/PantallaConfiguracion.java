package cnc.pantallas;

import cnc.Configuracion;
import cnc.Coordenada;
import cnc.ElementoGcode;
import cnc.FirmwareGRBL;
import cnc.Maquina;
import cnc.eventos.RespuestaFirmwareListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Pantalla de configuración: muestra cada ajuste de la aplicación con su valor, y los parámetros $
 * de GRBL cuando la máquina conectada lo usa, y los graba al aceptar.
 */
public class PantallaConfiguracion extends javax.swing.JDialog implements RespuestaFirmwareListener {

    /**
     * Ajustes de verdadero o falso
     */
    private static final String[] BOOLEANOS = {Configuracion.ACCESO_WEB, Configuracion.CAMARA_WEB,
        Configuracion.CONECTAR_ARRANCAR, Configuracion.ACTUALIZAR_POSICIONES, Configuracion.ACTIVAR_HOMING,
        Configuracion.MILIMETRTOS, Configuracion.INCHES, Configuracion.APAGAR_LASER_MOVIMIENTO,
        Configuracion.APAGAR_ORDENADOR, Configuracion.OMITIR_MATERIAL, Configuracion.SONIDO, Configuracion.CORRECTOR,
        Configuracion.DIBUJAR_MATERIAL, Configuracion.DIBUJAR_BASE, Configuracion.DIBUJAR_G0,
        Configuracion.DIBUJAR_DIRECCION, Configuracion.DIBUJAR_MAQUINA, Configuracion.DIBUJAR_LIMITE,
        Configuracion.ACTIVAR_ALTURA_SEGURIDAD, Configuracion.SONDA_CONTACTO, Configuracion.USAR_SONDA_CAMBIO_FRESA,
        Configuracion.USAR_BASE_LIMITE, Configuracion.LIMITAR, Configuracion.LIMITAR_INFERIOR_EJEX,
        Configuracion.LIMITAR_SUPERIOR_EJEX, Configuracion.LIMITAR_INFERIOR_EJEY, Configuracion.LIMITAR_SUPERIOR_EJEY,
        Configuracion.LIMITAR_INFERIOR_EJEZ, Configuracion.LIMITAR_SUPERIOR_EJEZ, Configuracion.ACTIVAR_ALTURAS};
    /**
     * Ajustes enteros (los colores son enteros RGB)
     */
    private static final String[] ENTEROS = {Configuracion.ACTUALIZAR_TEMPERATURA, Configuracion.MAX_FEEDRATE,
        Configuracion.FEEDRATE, Configuracion.MAS_VELOCIDAD_GIRO, Configuracion.VELOCIDAD_GIRO_INICIAL,
        Configuracion.COLOR_G0, Configuracion.COLOR_G1, Configuracion.COLOR_G2, Configuracion.COLOR_G3,
        Configuracion.COLOR_DEFECTO, Configuracion.COLOR_MATERIAL, Configuracion.COLOR_BASE,
        Configuracion.COLOR_FRESADO, Configuracion.COLOR_MAQUINA, Configuracion.COLOR_LIMITE};
    /**
     * Ajustes decimales, grabados con punto
     */
    private static final String[] DECIMALES = {Configuracion.DIAMETRO_LASER, Configuracion.ALTURA_SEGURIDAD,
        Configuracion.GROSOR_PLACA, Configuracion.CURVE_SECTION, Configuracion.LARGO_MATERIAL_DEFECTO,
        Configuracion.ANCHO_MATERIAL_DEFECTO, Configuracion.ALTO_MATERIAL_DEFECTO};
    /**
     * Ajustes de texto
     */
    private static final String[] TEXTOS = {Configuracion.TIPO_MAQUINA, Configuracion.MOVIMIENTO_MANUAL,
        Configuracion.VELOCIDAD_CARGA, Configuracion.UNIDAD_VELOCIDAD, Configuracion.IDIOMA,
        Configuracion.SONIDO_FINAL, Configuracion.SONIDO_AVISOS, Configuracion.FIN_MIN_X, Configuracion.FIN_MIN_Y,
        Configuracion.FIN_MAS_X, Configuracion.FIN_MAS_Y, Configuracion.FIN_MAS_Z, Configuracion.PATH};
    /**
     * Número de cada parámetro $ de GRBL 0.9 que se muestra
     */
    private static final int[] NUMEROS_GRBL = {0, 1, 2, 3, 4, 5, 6, 10, 11, 12, 13, 20, 21, 22, 23, 24, 25, 26, 27,
        100, 101, 102, 110, 111, 112, 120, 121, 122};
    /**
     * Claves de cada parámetro de NUMEROS_GRBL; en los de BITS_GRBL la primera clave es el bit 0
     */
    private static final String[][] CLAVES_GRBL = {{Configuracion.TIEMPO_PASO}, {Configuracion.TIEMPO_REPOSO},
        {Configuracion.INVERTIR_STEP_X, Configuracion.INVERTIR_STEP_Y, Configuracion.INVERTIR_STEP_Z},
        {Configuracion.INVERTIR_DIR_X, Configuracion.INVERTIR_DIR_Y, Configuracion.INVERTIR_DIR_Z},
        {Configuracion.INVERTIR_PUERTO_ENABLE}, {Configuracion.INVERTIR_PUERTOS_LIMITES},
        {Configuracion.INVERTIR_PUERTO_SONDA},
        {Configuracion.ESTADO_POSICION_MAQUINA, Configuracion.ESTADO_POSICION_TRABAJO, Configuracion.ESTADO_BUFFER,
            Configuracion.ESTADO_TRANSMSSION},
        {Configuracion.JUNCTION_DEVIATION}, {Configuracion.ARC_TOLERANCE}, {Configuracion.INCHES},
        {Configuracion.SOFT_LIMITS}, {Configuracion.HARD_LIMITS}, {Configuracion.ACTIVAR_HOMING},
        {Configuracion.INVERTIR_HOMING_X, Configuracion.INVERTIR_HOMING_Y, Configuracion.INVERTIR_HOMING_Z},
        {Configuracion.HOMING_FEED}, {Configuracion.HOMING_SEEK}, {Configuracion.HOMING_DEBOUNCE},
        {Configuracion.HOMING_PULLOFF}, {Configuracion.PASOS_X}, {Configuracion.PASOS_Y}, {Configuracion.PASOS_Z},
        {Configuracion.VELOCIDAD_X}, {Configuracion.VELOCIDAD_Y}, {Configuracion.VELOCIDAD_Z},
        {Configuracion.ACELERACION_X}, {Configuracion.ACELERACION_Y}, {Configuracion.ACELERACION_Z}};
    /**
     * Parámetros de GRBL que son booleanos o máscaras de bits; se muestran con casillas
     */
    private static final List<Integer> BITS_GRBL = Arrays.asList(2, 3, 4, 5, 6, 10, 13, 20, 21, 22, 23);

    /**
     * Máquina recibida, puede ser null
     */
    private Maquina maquina;
    /**
     * Verdadero si la máquina está conectada, libre y con GRBL: se piden y envían sus parámetros $
     */
    private boolean grbl;
    /**
     * Verdadero salvo que se pulse aceptar
     */
    private boolean cancelar = true;
    /**
     * Valores del primer arranque, para los ajustes que están vacíos
     */
    private Properties valoresIniciales = new Properties();
    /**
     * Campo de cada ajuste, por clave, en el orden en que se muestran
     */
    private Map<String, JComponent> campos = new LinkedHashMap<String, JComponent>();
    /**
     * Texto de la etiqueta de cada ajuste, por clave
     */
    private Map<String, String> etiquetas = new HashMap<String, String>();
    /**
     * Valores recibidos de GRBL por número de parámetro; solo se usan en el hilo de Swing
     */
    private Map<Integer, String> valoresGrbl = new HashMap<Integer, String>();
    /**
     * Botón para grabar los ajustes
     */
    private javax.swing.JButton botonAceptar;
    /**
     * Botón para salir sin grabar
     */
    private javax.swing.JButton botonCancelar;
    /**
     * Panel con desplazamiento que contiene los ajustes
     */
    private javax.swing.JScrollPane panel;
    /**
     * Panel con una fila de etiqueta y campo por ajuste
     */
    private javax.swing.JPanel panelAjustes;

    /**
     * Crea la pantalla de configuración.
     * @param parent La ventana padre
     * @param modal verdadero si bloquea la ventana padre
     * @param maquina La máquina, o null si no la hay (primer arranque). Si está conectada, libre y
     * con GRBL, la pantalla escucha su firmware y le pide sus parámetros con $$.
     */
    public PantallaConfiguracion(java.awt.Frame parent, boolean modal, Maquina maquina) {
        super(parent, modal);
        this.maquina = maquina;
        grbl = maquina != null && maquina.isConectado() && maquina.getEstado() == Maquina.ESPERANDO_ORDENES
                && maquina.getFirmware() instanceof FirmwareGRBL;
        try (InputStream entrada = getClass().getResourceAsStream("/cnc/configuracionInicial.properties")) {
            valoresIniciales.load(entrada);
        } catch (IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al leer la configuración inicial", ex);
        }
        initComponents();
        setLocationRelativeTo(parent);
        //cerrar la ventana es cancelar
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent event) {
                botonCancelar.doClick();
            }
        });
        if (grbl) {
            maquina.addListener(this);
            maquina.enviaGcode(new ElementoGcode("$$"));
        }
    }

    /**
     * Se crean e inicializan los componentes de la pantalla
     */
    private void initComponents() {

        panel = new javax.swing.JScrollPane();
        panelAjustes = new javax.swing.JPanel();
        botonAceptar = new javax.swing.JButton();
        botonCancelar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("CONFIGURACION")); // NOI18N

        for (String clave : BOOLEANOS) {
            anadeCampo(clave, clave, new JCheckBox());
        }
        for (String clave : ENTEROS) {
            anadeCampo(clave, clave, new JTextField(10));
        }
        for (String clave : DECIMALES) {
            anadeCampo(clave, clave, new JTextField(10));
        }
        for (String clave : TEXTOS) {
            if (clave.equals(Configuracion.TIPO_MAQUINA)) {
                anadeCampo(clave, clave, new JComboBox(new String[]{Maquina.FRESADORA, Maquina.LASER}));
            } else if (clave.equals(Configuracion.MOVIMIENTO_MANUAL)) {
                anadeCampo(clave, clave, new JComboBox(new String[]{"G0", "G1"}));
            } else {
                anadeCampo(clave, clave, new JTextField(20));
            }
        }
        if (grbl) {
            for (int i = 0; i < NUMEROS_GRBL.length; i++) {
                for (String clave : CLAVES_GRBL[i]) {
                    // activarHoming e inches ya tienen campo y se reutiliza
                    if (!campos.containsKey(clave)) {
                        anadeCampo(clave, "$" + NUMEROS_GRBL[i] + " " + clave,
                                BITS_GRBL.contains(NUMEROS_GRBL[i]) ? new JCheckBox() : new JTextField(10));
                    }
                }
            }
        }

        //una fila con etiqueta y campo por ajuste
        javax.swing.GroupLayout ajustesLayout = new javax.swing.GroupLayout(panelAjustes);
        panelAjustes.setLayout(ajustesLayout);
        ajustesLayout.setAutoCreateGaps(true);
        ajustesLayout.setAutoCreateContainerGaps(true);
        javax.swing.GroupLayout.ParallelGroup columnaEtiquetas = ajustesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING);
        javax.swing.GroupLayout.ParallelGroup columnaCampos = ajustesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING);
        javax.swing.GroupLayout.SequentialGroup filas = ajustesLayout.createSequentialGroup();
        for (Map.Entry<String, JComponent> campo : campos.entrySet()) {
            javax.swing.JLabel etiqueta = new javax.swing.JLabel(etiquetas.get(campo.getKey()));
            columnaEtiquetas.addComponent(etiqueta);
            columnaCampos.addComponent(campo.getValue(), javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE);
            filas.addGroup(ajustesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(etiqueta)
                    .addComponent(campo.getValue(), javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE));
        }
        ajustesLayout.setHorizontalGroup(ajustesLayout.createSequentialGroup()
                .addGroup(columnaEtiquetas)
                .addGroup(columnaCampos));
        ajustesLayout.setVerticalGroup(filas);

        panel.setViewportView(panelAjustes);
        panel.getVerticalScrollBar().setUnitIncrement(16);

        botonAceptar.setText(bundle.getString("ACEPTAR")); // NOI18N
        botonAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aceptarActionPerformed(evt);
            }
        });
        getRootPane().setDefaultButton(botonAceptar);

        botonCancelar.setText(bundle.getString("CANCELAR")); // NOI18N
        botonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(panel, javax.swing.GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(botonAceptar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(botonCancelar)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panel, javax.swing.GroupLayout.DEFAULT_SIZE, 480, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(botonAceptar)
                    .addComponent(botonCancelar))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Añade el campo de un ajuste y le pone el valor grabado o, si está vacío, el valor inicial.
     * @param clave La clave en la configuración, que también es el nombre del campo
     * @param etiqueta El texto que se muestra junto al campo
     * @param campo Casilla, lista o campo de texto
     */
    private void anadeCampo(String clave, String etiqueta, JComponent campo) {
        String valor = Configuracion.getInstance().getProperty(clave);
        if (valor.isEmpty()) {
            valor = valoresIniciales.getProperty(clave, "");
        }
        if (campo instanceof JCheckBox) {
            ((JCheckBox) campo).setSelected(Boolean.parseBoolean(valor));
        } else if (campo instanceof JComboBox) {
            ((JComboBox) campo).setSelectedItem(valor);
        } else {
            ((JTextField) campo).setText(valor);
        }
        campo.setName(clave);
        campos.put(clave, campo);
        etiquetas.put(clave, etiqueta);
    }

    /**
     * Comprueba que los números se pueden leer, graba todos los ajustes y, con GRBL, envía $n=valor
     * por cada parámetro que ha cambiado respecto al recibido.
     * @param evt El evento
     */
    private void aceptarActionPerformed(java.awt.event.ActionEvent evt) {
        for (Map.Entry<String, JComponent> campo : campos.entrySet()) {
            if (campo.getValue() instanceof JTextField && !esValido(campo.getKey(), ((JTextField) campo.getValue()).getText().trim())) {
                JOptionPane.showMessageDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("VALOR_NO_VALIDO") + " " + etiquetas.get(campo.getKey()),
                        java.util.ResourceBundle.getBundle("lang/Lang").getString("CONFIGURACION"), JOptionPane.ERROR_MESSAGE);
                campo.getValue().requestFocusInWindow();
                return;
            }
        }
        for (Map.Entry<String, JComponent> campo : campos.entrySet()) {
            if (campo.getValue() instanceof JCheckBox) {
                Configuracion.getInstance().setPropertyBoolean(campo.getKey(), ((JCheckBox) campo.getValue()).isSelected());
            } else if (campo.getValue() instanceof JComboBox) {
                Configuracion.getInstance().setProperty(campo.getKey(), (String) ((JComboBox) campo.getValue()).getSelectedItem());
            } else {
                Configuracion.getInstance().setProperty(campo.getKey(), ((JTextField) campo.getValue()).getText().trim());
            }
        }
        if (grbl) {
            for (int i = 0; i < NUMEROS_GRBL.length; i++) {
                String recibido = valoresGrbl.get(NUMEROS_GRBL[i]);
                String valor = valorGrbl(i);
                if (recibido != null && !valor.isEmpty() && Float.parseFloat(valor) != Float.parseFloat(recibido)) {
                    maquina.enviaGcode(new ElementoGcode("$" + NUMEROS_GRBL[i] + "=" + valor));
                }
            }
        }
        cancelar = false;
        cierra();
    }

    /**
     * Sale sin grabar nada.
     * @param evt El evento
     */
    private void cancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cancelar = true;
        cierra();
    }

    /**
     * Deja de escuchar al firmware y oculta la pantalla.
     */
    private void cierra() {
        if (grbl) {
            maquina.removeListener(this);
        }
        setVisible(false);
    }

    /**
     * Un campo vacío es válido; un entero se lee como entero y el resto de números como decimal
     * con punto.
     */
    private boolean esValido(String clave, String valor) {
        if (valor.isEmpty() || Arrays.asList(TEXTOS).contains(clave)) {
            return true;
        }
        try {
            if (Arrays.asList(ENTEROS).contains(clave)) {
                Integer.parseInt(valor);
            } else {
                Float.parseFloat(valor);
            }
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    /**
     * Valor que se muestra del parámetro GRBL de índice i: el texto del campo o la máscara de bits
     * de sus casillas.
     */
    private String valorGrbl(int i) {
        if (!BITS_GRBL.contains(NUMEROS_GRBL[i])) {
            return ((JTextField) campos.get(CLAVES_GRBL[i][0])).getText().trim();
        }
        int valor = 0;
        for (int bit = 0; bit < CLAVES_GRBL[i].length; bit++) {
            if (((JCheckBox) campos.get(CLAVES_GRBL[i][bit])).isSelected()) {
                valor |= 1 << bit;
            }
        }
        return Integer.toString(valor);
    }

    /**
     * Indica si se ha cancelado la pantalla o se ha cerrado la ventana.
     * @return verdadero si no se ha pulsado aceptar
     */
    public boolean isCancelar() {
        return cancelar;
    }

    /**
     * Muestra el valor de un parámetro $ recibido de GRBL y lo guarda para saber después si ha
     * cambiado. Llega desde el hilo de la conexión.
     */
    @Override
    public void recibeParametroConfig(final int parametro, final String valor) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int i = Arrays.binarySearch(NUMEROS_GRBL, parametro);
                if (i < 0 || valor.isEmpty()) {
                    return;
                }
                valoresGrbl.put(parametro, valor);
                if (BITS_GRBL.contains(parametro)) {
                    int bits = (int) Float.parseFloat(valor);
                    for (int bit = 0; bit < CLAVES_GRBL[i].length; bit++) {
                        ((JCheckBox) campos.get(CLAVES_GRBL[i][bit])).setSelected((bits >> bit & 1) == 1);
                    }
                } else {
                    ((JTextField) campos.get(CLAVES_GRBL[i][0])).setText(valor);
                }
            }
        });
    }

    @Override
    public void recibeOk() {
    }

    @Override
    public void recibeInformacionFirmware(String infoFw) {
    }

    @Override
    public void recibeMotorON() {
    }

    @Override
    public void recibeMotorOFF() {
    }

    @Override
    public void recibeTemperatura(String temperatura) {
    }

    @Override
    public void recibeParada(String descripcionParada) {
    }

    @Override
    public void recibePosicionSonda(String coordenada) {
    }

    @Override
    public void recibeEmergencia(String msgEmergencia) {
    }

    @Override
    public void recibeError(String codigoError) {
    }

    @Override
    public void recibeOtros(String otros) {
    }

    @Override
    public void recibePosicionSonda(Coordenada c) {
    }

    @Override
    public void recibeEstado(String estado, Coordenada v, int ln) {
    }
}
