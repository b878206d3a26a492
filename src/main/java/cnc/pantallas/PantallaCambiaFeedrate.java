/*
 * Shows a dialog where the user picks either the feed rate (the avance radio button) or the plunge
 * rate (the carga radio button) and types a value for it in mm/min. Aceptar records in accion
 * which of the two radio buttons was selected and hides the dialog. Cancelar records SIN_CAMBIOS.
 * The caller shows the dialog, then reads getAccion and, depending on the result, calls getAvance
 * or getCarga to get the F word to apply.
 */
package cnc.pantallas;

/**
 * Pantalla para cambiar en todo el programa la velocidad de avance (líneas que mueven X o Y) o la
 * velocidad de carga (líneas que solo mueven Z).
 */
public class PantallaCambiaFeedrate extends javax.swing.JDialog {

    /** Se cerró la pantalla o se canceló. */
    public static final int SIN_CAMBIOS = 0;
    /** Se eligió cambiar la velocidad de avance. */
    public static final int CAMBIAR_VELOCIDAD_AVANCE = 1;
    /** Se eligió cambiar la velocidad de carga. */
    public static final int CAMBIAR_VELOCIDAD_CARGA = 2;

    /**
     * Starts as SIN_CAMBIOS. Closing the window with the title bar runs neither button handler, so
     * in that case the caller still reads SIN_CAMBIOS.
     */
    private int accion = SIN_CAMBIOS;

    /**
     * Crea la pantalla.
     * @param parent La ventana padre
     * @param modal verdadero si bloquea la ventana padre mientras está abierta
     */
    public PantallaCambiaFeedrate(java.awt.Frame parent, boolean modal) {
        // The dialog is attached to the given frame, so with modal true the frame is blocked until
        // the dialog is hidden.
        super(parent, modal);
        initComponents();
        // This must come after initComponents, because centring uses the dialog size that pack()
        // sets there.
        setLocationRelativeTo(parent);
    }

    /**
     * Obtiene el cambio elegido.
     * @return SIN_CAMBIOS, CAMBIAR_VELOCIDAD_AVANCE o CAMBIAR_VELOCIDAD_CARGA
     */
    public int getAccion() {
        return accion;
    }

    /**
     * Obtiene la nueva velocidad de avance con su letra, por ejemplo F250.
     */
    public String getAvance() {
        // The spinner model holds an Integer of at least 1, so a value of 250 gives "F250". This
        // returns the spinner value whichever radio button was chosen, so the caller must check
        // getAccion first.
        return "F" + velocidadAvance.getValue();
    }

    /**
     * Obtiene la nueva velocidad de carga con su letra, por ejemplo F100.
     */
    public String getCarga() {
        // This works like getAvance but reads the carga spinner, so a value of 100 gives "F100".
        return "F" + velocidadCarga.getValue();
    }

    /**
     * Se crean e inicializan los componentes de la pantalla
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        avance = new javax.swing.JRadioButton();
        velocidadAvance = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        carga = new javax.swing.JRadioButton();
        velocidadCarga = new javax.swing.JSpinner();
        jLabel2 = new javax.swing.JLabel();
        aceptar = new javax.swing.JButton();
        cancelar = new javax.swing.JButton();

        // Closing from the title bar disposes the dialog without running either handler, which
        // leaves accion as it was.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Every visible text comes from the lang/Lang bundle, so a missing key throws here while
        // the dialog is being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("CAMBIAR_VELOCIDAD_AVANCE_CARGA")); // NOI18N
        setResizable(false);

        // Both radio buttons are in one group and avance starts selected, so exactly one is always
        // selected when Aceptar is pressed.
        buttonGroup1.add(avance);
        avance.setSelected(true);
        avance.setText(bundle.getString("VELOCIDAD_AVANCE")); // NOI18N

        // The model starts at 100, has a minimum of 1, no maximum and a step of 10. From 100 the
        // arrows give 110 or 90, and a step that would fall below 1 is refused.
        velocidadAvance.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(100), Integer.valueOf(1), null, Integer.valueOf(10)));

        jLabel1.setText(bundle.getString("MM_MIN")); // NOI18N

        buttonGroup1.add(carga);
        carga.setText(bundle.getString("VELOCIDAD_CARGA")); // NOI18N

        // This model has the same start, minimum, step and lack of a maximum as the avance
        // spinner.
        velocidadCarga.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(100), Integer.valueOf(1), null, Integer.valueOf(10)));

        jLabel2.setText(bundle.getString("MM_MIN")); // NOI18N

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
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(avance)
                            .addComponent(carga))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(velocidadAvance, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(velocidadCarga, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)))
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
                    .addComponent(avance)
                    .addComponent(velocidadAvance, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(carga)
                    .addComponent(velocidadCarga, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(aceptar)
                    .addComponent(cancelar))
                .addContainerGap())
        );

        // This sizes the dialog to the preferred sizes of its components, and the constructor
        // relies on that size when it centres the dialog.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void aceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aceptarActionPerformed
        // Because the group always keeps one radio button selected, the else branch means carga
        // was chosen.
        if (avance.isSelected()) {
            accion = CAMBIAR_VELOCIDAD_AVANCE;
        } else {
            accion = CAMBIAR_VELOCIDAD_CARGA;
        }
        // The dialog is hidden rather than disposed, so the spinners can still be read through the
        // getters after a modal setVisible(true) returns to the caller.
        setVisible(false);
    }//GEN-LAST:event_aceptarActionPerformed

    private void cancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelarActionPerformed
        // Resetting here matters when the same dialog is shown again after an earlier Aceptar,
        // since otherwise the old choice would remain.
        accion = SIN_CAMBIOS;
        setVisible(false);
    }//GEN-LAST:event_cancelarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton aceptar;
    private javax.swing.JRadioButton avance;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton cancelar;
    private javax.swing.JRadioButton carga;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JSpinner velocidadAvance;
    private javax.swing.JSpinner velocidadCarga;
    // End of variables declaration//GEN-END:variables
}
