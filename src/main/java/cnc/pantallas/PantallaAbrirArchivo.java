/*
 * Modal dialog that pairs an embedded file chooser with three numeric fields for the stock size
 * along X, Y and Z. Each time the chooser's selection changes, the chosen file is read through
 * Archivo, and if InformacionArchivo reports G-code its part size fills the fields. The user can
 * then edit those values. Pressing approve or cancel stores the result in fichero and hides the
 * dialog. The caller reads getFichero and the three size getters once the dialog has been hidden.
 */
package cnc.pantallas;

import cnc.Archivo;
import cnc.InformacionArchivo;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/**
 * Pantalla para elegir un archivo de código G e indicar el tamaño del material en bruto. Al elegir
 * un archivo se propone como tamaño el de la pieza que contiene.
 */
public class PantallaAbrirArchivo extends javax.swing.JDialog {

    /**
     * Archivo elegido; null si se cancela o se cierra la pantalla.
     */
    private File fichero;

    /**
     * Crea la pantalla.
     * @param parent La ventana padre (puede ser null)
     * @param modal verdadero si bloquea la ventana padre mientras está abierta
     */
    public PantallaAbrirArchivo(java.awt.Frame parent, boolean modal) {
        // initComponents must run before anything else in the constructor, because it creates
        // every field used below.
        super(parent, modal);
        initComponents();
        // The getters cast getValue() to Number, and the value is null until one is set, so the
        // three fields start at 0 to keep those casts from failing before the user types anything.
        largo.setValue(0f);
        ancho.setValue(0f);
        alto.setValue(0f);
        // Cada vez que se elige un archivo se propone el tamaño de su pieza.
        jFileChooser1.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                // Runs synchronously inside the chooser's notification, so a slow file read stalls
                // the dialog until the size has been proposed.
                proponeTamano((File) evt.getNewValue());
            }
        });
        // With a null parent the dialog is centred on the screen.
        setLocationRelativeTo(parent);
    }

    /**
     * Obtiene el archivo elegido.
     * @return el archivo, o null si se canceló o se cerró la pantalla
     */
    public File getFichero() {
        // Set only by jFileChooser1ActionPerformed. It stays null if approve was never pressed.
        return fichero;
    }

    /**
     * Obtiene el tamaño en X del material.
     */
    public float getLargo() {
        // The value may be the initial Float, whatever getTamanoX returned, or what the formatter
        // parsed from typed text, so it goes through Number to accept any numeric type.
        return ((Number) largo.getValue()).floatValue();
    }

    /**
     * Obtiene el tamaño en Y del material.
     */
    public float getAncho() {
        return ((Number) ancho.getValue()).floatValue();
    }

    /**
     * Obtiene el tamaño en Z del material.
     */
    public float getAlto() {
        return ((Number) alto.getValue()).floatValue();
    }

    /**
     * Pone en los campos de tamaño el tamaño de la pieza del archivo, si es código G.
     */
    private void proponeTamano(File archivo) {
        // Null happens when the selection is cleared, and directories can also be selected while
        // browsing. Neither case has a size to propose, so the fields keep their current values.
        if (archivo == null || !archivo.isFile()) {
            return;
        }
        try {
            // The file is read every time it is selected, even if the user never approves it.
            InformacionArchivo informacion = new Archivo(archivo).getInformacion();
            // Files that are not G-code leave the fields as they were. For example, selecting a
            // G-code file and then a text file keeps the first file's sizes.
            if (informacion.isGcode()) {
                largo.setValue(informacion.getTamanoX());
                ancho.setValue(informacion.getTamanoY());
                alto.setValue(informacion.getTamanoZ());
            }
        } catch (IOException ex) {
            // A read failure is only logged. The fields keep their earlier values and the file can
            // still be approved.
            Logger.getGlobal().log(Level.SEVERE, "Error al leer el tamaño del archivo", ex);
        }
    }

    /**
     * Se crean e inicializan los componentes de la pantalla
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jFileChooser1 = new javax.swing.JFileChooser();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        largo = new javax.swing.JFormattedTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        ancho = new javax.swing.JFormattedTextField();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        alto = new javax.swing.JFormattedTextField();
        jLabel6 = new javax.swing.JLabel();

        // Closing the window disposes the dialog without touching fichero, so it keeps its
        // previous value, which is null if approve was never pressed.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("ABRIR_ARCHIVO")); // NOI18N

        // The chooser reports its approve and cancel buttons through this listener, using the
        // action commands checked in jFileChooser1ActionPerformed.
        jFileChooser1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jFileChooser1ActionPerformed(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("DIMENSIONES_MATERIAL"))); // NOI18N

        jLabel1.setText(bundle.getString("LARGO")); // NOI18N

        // The "0.00" pattern with US symbols always shows two decimals and a dot separator
        // regardless of the default locale. For example, 12.5 is displayed as "12.50".
        largo.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(java.util.Locale.US)))));
        largo.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        jLabel2.setText("mm");

        jLabel3.setText(bundle.getString("ANCHO")); // NOI18N

        ancho.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(java.util.Locale.US)))));
        ancho.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        jLabel4.setText("mm");

        jLabel5.setText(bundle.getString("ALTO")); // NOI18N

        alto.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(java.util.Locale.US)))));
        alto.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

        jLabel6.setText("mm");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(largo, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addGap(18, 18, 18)
                .addComponent(jLabel3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ancho, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel4)
                .addGap(18, 18, 18)
                .addComponent(jLabel5)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(alto, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel6)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(largo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3)
                    .addComponent(ancho, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5)
                    .addComponent(alto, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The dimensions panel sits at its preferred height above the chooser. The chooser takes
        // all remaining width and height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jFileChooser1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jFileChooser1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Los botones del selector: abrir guarda el archivo elegido y cancelar lo deja en null. En los
     * dos casos se cierra la pantalla.
     */
    private void jFileChooser1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jFileChooser1ActionPerformed
        // Any other command, in practice the cancel button, clears the result, so a previous
        // selection is not returned.
        if (JFileChooser.APPROVE_SELECTION.equals(evt.getActionCommand())) {
            fichero = jFileChooser1.getSelectedFile();
        } else {
            fichero = null;
        }
        // The dialog is hidden rather than disposed, so the caller can still read fichero and the
        // size fields. For a modal dialog, this is what makes the caller's setVisible(true)
        // return.
        setVisible(false);
    }//GEN-LAST:event_jFileChooser1ActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JFormattedTextField alto;
    private javax.swing.JFormattedTextField ancho;
    private javax.swing.JFileChooser jFileChooser1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JFormattedTextField largo;
    private javax.swing.JPanel jPanel1;
    // End of variables declaration//GEN-END:variables
}
