package cnc.pantallas;

/**
 * Pantalla de información del programa: muestra su nombre y su versión.<br/>
 * Quien la abre no la libera, así que al cerrarla se libera ella misma.
 */
public class AcercaDe extends javax.swing.JDialog {

    /**
     * Etiqueta con el nombre del programa
     */
    private javax.swing.JLabel nombre;
    /**
     * Etiqueta con la versión del programa
     */
    private javax.swing.JLabel version;
    /**
     * Botón para cerrar la pantalla
     */
    private javax.swing.JButton aceptar;

    /**
     * Crea la pantalla de información centrada respecto a su ventana padre
     * @param parent La ventana padre
     * @param modal verdadero si la pantalla bloquea a la ventana padre
     */
    public AcercaDe(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * Se crean e inicializan los componentes de la pantalla
     */
    private void initComponents() {

        nombre = new javax.swing.JLabel();
        version = new javax.swing.JLabel();
        aceptar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("CNC_CONTROL")); // NOI18N
        setResizable(false);

        nombre.setFont(new java.awt.Font("Verdana", 1, 18)); // NOI18N
        nombre.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        nombre.setText(bundle.getString("CNC_CONTROL")); // NOI18N

        version.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        version.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        version.setText(bundle.getString("VERSION")); // NOI18N

        aceptar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        aceptar.setText(bundle.getString("ACEPTAR")); // NOI18N
        aceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aceptarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(nombre, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                    .addComponent(version, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                    .addComponent(aceptar))
                .addGap(30, 30, 30))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addComponent(nombre)
                .addGap(10, 10, 10)
                .addComponent(version)
                .addGap(25, 25, 25)
                .addComponent(aceptar)
                .addGap(15, 15, 15))
        );

        pack();
    }

    /**
     * Se ejecuta cuando se pulsa el botón aceptar: cierra y libera la pantalla.
     * @param evt El evento
     */
    private void aceptarActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }
}
