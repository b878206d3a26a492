/*
 * Shows a dialog where the user enters a new spindle speed in rpm. Aceptar sets accion to
 * CAMBIAR_VELOCIDAD_GIRO and hides the dialog, while Cancelar sets accion to SIN_CAMBIOS. The
 * caller reads getAccion and, on a change, takes getVelocidad as the S word to apply.
 */
package cnc.pantallas;

/**
 * Pantalla para cambiar en todo el programa la velocidad de giro del cabezal (la palabra S).
 */
public class PantallaCambiaVelocidadGiro extends javax.swing.JDialog {

    /** Se cerró la pantalla o se canceló. */
    public static final int SIN_CAMBIOS = 0;
    /** Se eligió cambiar la velocidad de giro. */
    public static final int CAMBIAR_VELOCIDAD_GIRO = 1;

    /**
     * Closing from the title bar runs no handler, so the caller still sees SIN_CAMBIOS unless an
     * earlier Aceptar changed it.
     */
    private int accion = SIN_CAMBIOS;

    /**
     * Crea la pantalla.
     * @param parent La ventana padre
     * @param modal verdadero si bloquea la ventana padre mientras está abierta
     */
    public PantallaCambiaVelocidadGiro(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Centring uses the size that pack() sets inside initComponents, so this line has to stay
        // after that call.
        setLocationRelativeTo(parent);
    }

    /**
     * Obtiene el cambio elegido.
     * @return SIN_CAMBIOS o CAMBIAR_VELOCIDAD_GIRO
     */
    public int getAccion() {
        return accion;
    }

    /**
     * Obtiene la nueva velocidad de giro con su letra, por ejemplo S800.
     */
    public String getVelocidad() {
        // The model always holds an Integer of 0 or more, so a value of 800 gives "S800". The
        // value is returned even after cancelling, so getAccion decides whether it is used.
        return "S" + velocidadGiro.getValue();
    }

    /**
     * Se crean e inicializan los componentes de la pantalla
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        velocidadGiro = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        aceptar = new javax.swing.JButton();
        cancelar = new javax.swing.JButton();

        // Closing from the title bar disposes the dialog without touching accion.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("CAMBIAR_VELOCIDAD_GIRO")); // NOI18N
        setResizable(false);

        jLabel1.setText(bundle.getString("VELOCIDAD_GIRO")); // NOI18N

        // The model starts at 1000, has a minimum of 0, no maximum and a step of 100. From 1000
        // the arrows give 1100 or 900, and 0 is allowed as a speed.
        velocidadGiro.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(1000), Integer.valueOf(0), null, Integer.valueOf(100)));

        jLabel2.setText(bundle.getString("RPM")); // NOI18N

        aceptar.setText(bundle.getString("ACEPTAR")); // NOI18N
        aceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aceptarActionPerformed(evt);
            }
        });

        cancelar.setText(bundle.getString("CANCELAR")); // NOI18N
        cancelar.addActionListener(new java.awt.event.ActionListener() {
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
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(velocidadGiro, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel2))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(aceptar)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelar)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(velocidadGiro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(aceptar)
                    .addComponent(cancelar))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void aceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aceptarActionPerformed
        // Aceptar needs no check, because the spinner model already keeps the value at 0 or above.
        accion = CAMBIAR_VELOCIDAD_GIRO;
        // Hiding rather than disposing lets the caller of a modal setVisible(true) go on and read
        // the spinner through getVelocidad.
        setVisible(false);
    }//GEN-LAST:event_aceptarActionPerformed

    private void cancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelarActionPerformed
        // The explicit reset covers a dialog that is shown again after an earlier Aceptar.
        accion = SIN_CAMBIOS;
        setVisible(false);
    }//GEN-LAST:event_cancelarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton aceptar;
    private javax.swing.JButton cancelar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JSpinner velocidadGiro;
    // End of variables declaration//GEN-END:variables
}
