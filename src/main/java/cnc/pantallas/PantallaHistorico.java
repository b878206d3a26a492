package cnc.pantallas;

import cnc.BaseDatos;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Pantalla de histórico: tabla de solo lectura con las ejecuciones grabadas en la base de datos,
 * de la más reciente a la más antigua.<br/>
 * Quien la abre no la libera, así que al cerrarla se libera ella misma.
 */
public class PantallaHistorico extends javax.swing.JDialog {

    /**
     * Tabla con las ejecuciones
     */
    private javax.swing.JTable datos;
    /**
     * Panel que contiene la tabla
     */
    private javax.swing.JScrollPane panel;
    /**
     * Botón para salir de la pantalla
     */
    private javax.swing.JButton salir;

    /**
     * Crea la pantalla de histórico y carga en la tabla las ejecuciones de la base de datos.
     * @param parent La ventana padre
     * @param modal verdadero si la pantalla bloquea a la ventana padre
     * @see BaseDatos#getProcesos()
     */
    public PantallaHistorico(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        // getProcesos ya devuelve las filas ordenadas por fecha descendente y con las columnas en
        // el orden de la tabla. La conexión solo se usa para esta carga.
        BaseDatos baseDatos = new BaseDatos();
        Vector procesos = baseDatos.getProcesos();
        baseDatos.desconectar();
        for (Object fila : procesos) {
            ((DefaultTableModel) datos.getModel()).addRow((Vector) fila);
        }
    }

    /**
     * Se crean e inicializan los componentes de la pantalla
     */
    private void initComponents() {

        panel = new javax.swing.JScrollPane();
        datos = new javax.swing.JTable();
        salir = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("HISTORICO")); // NOI18N

        datos.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        datos.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                bundle.getString("FECHA"), bundle.getString("FICHERO"), bundle.getString("LINEAS_ENVIADAS"),
                bundle.getString("TIEMPO"), bundle.getString("MATERIAL"), bundle.getString("TERMINADO"),
                bundle.getString("DIAMETRO"), bundle.getString("DESCRIPCION"), bundle.getString("MAX_FEEDRATE")
            }
        ) {
            // Tipos en el orden de las columnas de BaseDatos.getProcesos.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.Integer.class,
                java.lang.String.class, java.lang.String.class, java.lang.Boolean.class,
                java.lang.Float.class, java.lang.String.class, java.lang.Integer.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        });
        datos.getTableHeader().setReorderingAllowed(false);
        datos.getColumnModel().getColumn(0).setPreferredWidth(150);
        panel.setViewportView(datos);

        salir.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        salir.setText(bundle.getString("SALIR")); // NOI18N
        salir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                salirActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(panel, javax.swing.GroupLayout.DEFAULT_SIZE, 860, Short.MAX_VALUE)
                    .addComponent(salir))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(panel, javax.swing.GroupLayout.DEFAULT_SIZE, 360, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(salir)
                .addContainerGap())
        );

        pack();
    }

    /**
     * Se ejecuta cuando se pulsa el botón de salir: cierra y libera la pantalla.
     * @param evt El evento
     */
    private void salirActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }
}
