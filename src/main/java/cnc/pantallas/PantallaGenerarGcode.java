package cnc.pantallas;

import cnc.Configuracion;

/**
 * Pantalla que pide los datos para generar el G-code que recorre los límites: la velocidad de
 * avance en X/Y, la altura Z del corte y la velocidad de carga.<br/>
 * Los valores se copian tal cual en el G-code, así que solo se aceptan números con punto decimal.
 * Quien la abre no la libera, así que se libera ella misma al aceptar, cancelar o cerrar.
 */
public class PantallaGenerarGcode extends javax.swing.JDialog {

    /**
     * Verdadero mientras no se acepten unos datos válidos
     */
    private boolean cancelar = true;
    private javax.swing.JButton aceptar;
    private javax.swing.JButton botonCancelar;
    private javax.swing.JLabel etiquetaVelocidad;
    private javax.swing.JLabel etiquetaAlturaMaterial;
    private javax.swing.JLabel etiquetaVelocidadCarga;
    /**
     * Velocidad de avance en X/Y
     */
    private javax.swing.JTextField velocidad;
    /**
     * Altura Z a la que se corta
     */
    private javax.swing.JTextField alturaMaterial;
    /**
     * Velocidad de bajada en Z
     */
    private javax.swing.JTextField velocidadCarga;

    /**
     * Crea la pantalla con las velocidades de la configuración como valores iniciales
     * @param parent La ventana padre
     * @param modal verdadero si la pantalla bloquea a la ventana padre
     */
    public PantallaGenerarGcode(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        velocidad.setText(Configuracion.getInstance().getProperty(Configuracion.FEEDRATE));
        velocidadCarga.setText(Configuracion.getInstance().getProperty(Configuracion.VELOCIDAD_CARGA));
        setLocationRelativeTo(parent);
    }

    /**
     * Se crean e inicializan los componentes de la pantalla
     */
    private void initComponents() {

        etiquetaVelocidad = new javax.swing.JLabel();
        etiquetaAlturaMaterial = new javax.swing.JLabel();
        etiquetaVelocidadCarga = new javax.swing.JLabel();
        velocidad = new javax.swing.JTextField();
        alturaMaterial = new javax.swing.JTextField();
        velocidadCarga = new javax.swing.JTextField();
        aceptar = new javax.swing.JButton();
        botonCancelar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("GENERAR_GCODE")); // NOI18N
        setResizable(false);

        etiquetaVelocidad.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        etiquetaVelocidad.setText(bundle.getString("VELOCIDAD")); // NOI18N
        etiquetaAlturaMaterial.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        etiquetaAlturaMaterial.setText(bundle.getString("ALTURA_MATERIAL")); // NOI18N
        etiquetaVelocidadCarga.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        etiquetaVelocidadCarga.setText(bundle.getString("VELOCIDAD_CARGA")); // NOI18N
        velocidad.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        alturaMaterial.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        velocidadCarga.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N

        aceptar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        aceptar.setText(bundle.getString("ACEPTAR")); // NOI18N
        aceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aceptarActionPerformed(evt);
            }
        });

        botonCancelar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        botonCancelar.setText(bundle.getString("CANCELAR")); // NOI18N
        botonCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonCancelarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(etiquetaVelocidad)
                            .addComponent(etiquetaAlturaMaterial)
                            .addComponent(etiquetaVelocidadCarga))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(velocidad, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                            .addComponent(alturaMaterial, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                            .addComponent(velocidadCarga, javax.swing.GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(aceptar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(botonCancelar)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(etiquetaVelocidad)
                    .addComponent(velocidad, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(etiquetaAlturaMaterial)
                    .addComponent(alturaMaterial, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(etiquetaVelocidadCarga)
                    .addComponent(velocidadCarga, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(aceptar)
                    .addComponent(botonCancelar))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Se ejecuta cuando se pulsa aceptar. Si los tres valores son números (con punto decimal) se
     * cierra la pantalla; si no, se avisa y se pasa el foco al primer campo erróneo.
     * @param evt El evento
     */
    private void aceptarActionPerformed(java.awt.event.ActionEvent evt) {
        if (!PantallaPideCoordenadas.sonNumeros(velocidad, alturaMaterial, velocidadCarga)) {
            return;
        }
        cancelar = false;
        dispose();
    }

    /**
     * Se ejecuta cuando se pulsa cancelar: cierra y libera la pantalla.
     * @param evt El evento
     */
    private void botonCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Indica si se ha cancelado o cerrado la pantalla sin aceptar
     * @return verdadero si no se han aceptado los datos
     */
    public boolean isCancelar() {
        return cancelar;
    }

    /**
     * Devuelve la velocidad de avance en X/Y
     * @return la velocidad, un número con punto decimal
     */
    public String getVelocidad() {
        return velocidad.getText().trim();
    }

    /**
     * Devuelve la altura Z a la que se corta
     * @return la altura, un número con punto decimal
     */
    public String getAlturaMaterial() {
        return alturaMaterial.getText().trim();
    }

    /**
     * Devuelve la velocidad de bajada en Z
     * @return la velocidad, un número con punto decimal
     */
    public String getVelocidadCarga() {
        return velocidadCarga.getText().trim();
    }
}
