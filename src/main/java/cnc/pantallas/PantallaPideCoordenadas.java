package cnc.pantallas;

import cnc.Coordenada;

/**
 * Pantalla que pide las coordenadas X, Y, Z a las que mover la máquina.<br/>
 * Al aceptar se oculta y quien la abre lee las coordenadas y la libera; al cancelar o cerrar se
 * libera ella misma.
 */
public class PantallaPideCoordenadas extends javax.swing.JDialog {

    /**
     * Verdadero mientras no se acepten unas coordenadas válidas
     */
    private boolean cancelar = true;
    /**
     * Coordenadas introducidas, asignadas al aceptar
     */
    private Coordenada coordenadas;
    private javax.swing.JButton aceptar;
    private javax.swing.JButton botonCancelar;
    private javax.swing.JLabel etiquetaX;
    private javax.swing.JLabel etiquetaY;
    private javax.swing.JLabel etiquetaZ;
    /**
     * Campos donde se introducen las coordenadas
     */
    private javax.swing.JTextField x;
    private javax.swing.JTextField y;
    private javax.swing.JTextField z;

    /**
     * Crea la pantalla centrada respecto a su ventana padre
     * @param parent La ventana padre
     * @param modal verdadero si la pantalla bloquea a la ventana padre
     */
    public PantallaPideCoordenadas(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * Se crean e inicializan los componentes de la pantalla
     */
    private void initComponents() {

        etiquetaX = new javax.swing.JLabel();
        etiquetaY = new javax.swing.JLabel();
        etiquetaZ = new javax.swing.JLabel();
        x = new javax.swing.JTextField();
        y = new javax.swing.JTextField();
        z = new javax.swing.JTextField();
        aceptar = new javax.swing.JButton();
        botonCancelar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("IR_A_COORDENADAS")); // NOI18N
        setResizable(false);

        etiquetaX.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        etiquetaX.setText("X"); // NOI18N
        etiquetaY.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        etiquetaY.setText("Y"); // NOI18N
        etiquetaZ.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        etiquetaZ.setText("Z"); // NOI18N
        x.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        y.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        z.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N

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
                            .addComponent(etiquetaX)
                            .addComponent(etiquetaY)
                            .addComponent(etiquetaZ))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(x, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                            .addComponent(y, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
                            .addComponent(z, javax.swing.GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)))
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
                    .addComponent(etiquetaX)
                    .addComponent(x, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(etiquetaY)
                    .addComponent(y, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(etiquetaZ)
                    .addComponent(z, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(aceptar)
                    .addComponent(botonCancelar))
                .addContainerGap())
        );

        pack();
    }

    /**
     * Se ejecuta cuando se pulsa aceptar. Si las tres coordenadas son números (con punto decimal)
     * se guardan y se oculta la pantalla; si no, se avisa y se pasa el foco al primer campo erróneo.
     * @param evt El evento
     */
    private void aceptarActionPerformed(java.awt.event.ActionEvent evt) {
        if (!sonNumeros(x, y, z)) {
            return;
        }
        coordenadas = new Coordenada(x.getText().trim(), y.getText().trim(), z.getText().trim());
        cancelar = false;
        setVisible(false);
    }

    /**
     * Comprueba que los campos son números con punto decimal; si alguno no lo es, avisa y le pasa
     * el foco.
     * @return verdadero si todos son números
     */
    static boolean sonNumeros(javax.swing.JTextField... campos) {
        for (javax.swing.JTextField campo : campos) {
            if (!campo.getText().trim().matches("-?\\d*\\.?\\d+")) {
                java.awt.Toolkit.getDefaultToolkit().beep();
                campo.requestFocus();
                return false;
            }
        }
        return true;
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
     * @return verdadero si no se han aceptado coordenadas
     */
    public boolean isCancelar() {
        return cancelar;
    }

    /**
     * Devuelve las coordenadas introducidas
     * @return las coordenadas, nunca nulas si no se ha cancelado
     */
    public Coordenada getCoordenadas() {
        return coordenadas;
    }
}
