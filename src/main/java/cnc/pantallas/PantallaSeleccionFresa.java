package cnc.pantallas;

import cnc.BaseDatos;
import cnc.Fresa;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Pantalla de selección de fresa
 */
public class PantallaSeleccionFresa extends javax.swing.JDialog {

    /**
     * Objeto para acceder a la base de datos
     */
    private BaseDatos baseDatos;
    /**
     * Fresa seleecionada
     */
    private Fresa fresa;
    /**
     * Indica si el botón de salir se puede activar o no.
     */
    private boolean activarSalir;
    /**
     * Botón para añadir fresas
     */
    private javax.swing.JButton anadir;
    /**
     * Tabla con los datos obtenidos de la base de datos
     */
    private javax.swing.JTable datos;
    /**
     * campo donde se introducira la descripción de la fresa que se añada
     */
    private javax.swing.JTextField descripcion;
    /**
     * campo donde se introducirá el diametro de la fresa que se añada
     */
    private javax.swing.JFormattedTextField diametro;
    /**
     * botón para eliminar la fresa seleccionada
     */
    private javax.swing.JButton eliminar;
    /**
     * botón que se pulsará cuando se acabe de introducir los datos en la tabla
     */
    private javax.swing.JButton jButton5;
    /**
     * botón que cancelará la introducción de la nueva fresa
     */
    private javax.swing.JButton jButton6;
    /**
     * Etiqueta informativa para el campo diametro
     */
    private javax.swing.JLabel jLabel2;
    /**
     * Etiqueta informativa para el campo descripcion
     */
    private javax.swing.JLabel jLabel3;
    /**
     * Panel que contendra la tabla
     */
    private javax.swing.JScrollPane panel;
    /**
     * Botón para salir de la pantalla
     */
    private javax.swing.JButton salir;
    /**
     * Botón para seleccionar la fresa actual
     */
    private javax.swing.JButton seleccionar;
    /**
     * Crea una nueva pantalla de selección de fresa con el botón de salir activado o desactivado.<br/>
     * En la tabla se mostrara una lista de todas las fresas que esten en la base de datos.
     * @param parent La ventana padre
     * @param modal verdadero si las ventanas hijas anulan las la padre<br/>
     * falso si no lo anulan
     * @param activarSalir Indica si el botón de salir se puede activar o no.
     * @see BaseDatos#getFresas() 
     */
    public PantallaSeleccionFresa(java.awt.Frame parent, boolean modal, boolean activarSalir) {
        // When modal is true, setVisible(true) on this dialog blocks the caller until a handler
        // calls setVisible(false). The caller reads getFresa after that.
        super(parent, modal);
        //se crean los componentes de la pantalla
        initComponents();
        // The add fields start hidden. They are shown only while a new cutter is being entered,
        // with the table hidden in their place.
        this.diametro.setVisible(false);
        this.descripcion.setVisible(false);
        //se centra la pantalla respecto a su ventana padre
        setLocationRelativeTo(parent);
        //se añade un manejador para el evento de cerrar la ventana, que pulsa el botón de salir o el de seleccionar
        addWindowListener(new java.awt.event.WindowAdapter() {
            // Closing the window goes through a button because the close operation is
            // DO_NOTHING_ON_CLOSE. When exit is not allowed, doClick on a disabled seleccionar has
            // no effect, so the dialog stays open until a row is selected.
            public void windowClosing(java.awt.event.WindowEvent event) {
                if (activarSalir) {
                    salir.doClick();
                } else {
                    seleccionar.doClick();
                }
            }
        });
        // desconectar() is called in the exit and select handlers, the only two paths that hide
        // the dialog. Cancelling the add form does not call it.
        baseDatos = new BaseDatos();
        this.activarSalir = activarSalir;
        //obtenemos todas las fresas de la base de datos
        List<Fresa> fresas = baseDatos.getFresas();
        // Rows are loaded before the model listener below is registered. addRow fires INSERT
        // events, not UPDATE, so loading never writes back to the database.
        Iterator<Fresa> it = fresas.iterator();
        //se recorre la lista de fresas obtenidas de la base de datos para añadirlas a la tabla
        while (it.hasNext()) {
            Fresa f = it.next();
            ((DefaultTableModel) datos.getModel()).addRow(f.getVector());
        }
        //si no se ha seleccionado ninguna fresa en la tabla, el botón de seleccion estara desactivado
        seleccionar.setEnabled(false);
        //si no se permite salir, se desactiva el botón de salir
        if (!activarSalir) {
            // When exit is not allowed, it stays disabled for the life of the dialog, because
            // activaBotones also keeps it off when activarSalir is false.
            salir.setEnabled(false);
        }
        //se añade un manejador para el evento se selección de alguna fresa de la tabla.
        datos.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                //se activa el botón de selección si hay una fila seleccionada
                seleccionar.setEnabled(datos.getSelectedRow() != -1);
            }
        });
        //se añade un manejador para cuando se modifica la tabla
        datos.getModel().addTableModelListener(new TableModelListener() {

            // Only UPDATE events write to the database. These come from editing a diameter or
            // description cell, since column 0 is not editable. getFirstRow is a model index, so
            // no view conversion is needed even when the table is sorted. Each edit stores the
            // whole row; the fresa field is set only by seleccionar. A diameter cell left empty
            // gets the stored diameter back.
            public void tableChanged(TableModelEvent e) {
                //si es un evento de actualización
                if (e.getType() == TableModelEvent.UPDATE) {
                    //se crea una fresa con los datos de la fila modificada
                    byte id = (Byte) datos.getModel().getValueAt(e.getFirstRow(), 0);
                    // The casts rely on column 0 holding Byte, column 1 Float and column 2 String,
                    // as declared in the model's column classes.
                    if (datos.getModel().getValueAt(e.getFirstRow(), 1) == null) {
                        datos.getModel().setValueAt(baseDatos.getFresa(id).getDiametro(), e.getFirstRow(), 1);
                        return;
                    }
                    float diametro = (Float) datos.getModel().getValueAt(e.getFirstRow(), 1);
                    String descripcion = (String) datos.getModel().getValueAt(e.getFirstRow(), 2);
                    Fresa fresa = new Fresa(id, diametro, descripcion);
                    //se actualiza la base de datos
                    baseDatos.actualizaFresa(fresa);
                }
            }
        });
    }

    /**
     * Se crean e inicializan los componentes de la pantalla
     */
    private void initComponents() {

        panel = new javax.swing.JScrollPane();
        datos = new javax.swing.JTable();
        anadir = new javax.swing.JButton();
        eliminar = new javax.swing.JButton();
        salir = new javax.swing.JButton();
        seleccionar = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        diametro = new javax.swing.JFormattedTextField();
        jLabel3 = new javax.swing.JLabel();
        descripcion = new javax.swing.JTextField();
        jButton5 = new javax.swing.JButton();
        jButton6 = new javax.swing.JButton();

        // Needed so windowClosing decides the outcome. Any other close operation would hide the
        // dialog without going through salir or seleccionar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("FRESAS")); // NOI18N
        setPreferredSize(new java.awt.Dimension(460, 340));
        // With no layout manager, every component is placed with setBounds. pack() uses the
        // explicit 460x340 preferred size.
        getContentPane().setLayout(null);

        // Sorting by a header changes the view row order. Handlers that read the selection convert
        // view indexes to model indexes before reading values.
        datos.setAutoCreateRowSorter(true);
        datos.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        datos.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "ID Fresa", "Diámetro", "Descripción"
            }
        ) {
            // Indexed by model column: 0 id, 1 diameter, 2 description. A column added to the
            // header array needs matching entries here and in canEdit.
            Class[] types = new Class [] {
                java.lang.Byte.class, java.lang.Float.class, java.lang.String.class
            };
            // The id is not editable. It is what eliminarFresa receives and what each update is
            // built with.
            boolean[] canEdit = new boolean [] {
                false, true, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        datos.setColumnSelectionAllowed(true);
        datos.getTableHeader().setReorderingAllowed(false);
        panel.setViewportView(datos);
        // Only the column selection is limited to one. The handlers use getSelectedRow, which
        // gives the first selected row.
        datos.getColumnModel().getSelectionModel().setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // The header texts taken from the bundle here replace the literal names given to the
        // model.
        if (datos.getColumnModel().getColumnCount() > 0) {
            datos.getColumnModel().getColumn(0).setResizable(false);
            datos.getColumnModel().getColumn(0).setHeaderValue(bundle.getString("ID_FRESA")); // NOI18N
            datos.getColumnModel().getColumn(1).setResizable(false);
            datos.getColumnModel().getColumn(1).setHeaderValue(bundle.getString("DIAMETRO")); // NOI18N
            datos.getColumnModel().getColumn(2).setResizable(false);
            datos.getColumnModel().getColumn(2).setHeaderValue(bundle.getString("DESCRIPCION")); // NOI18N
        }

        getContentPane().add(panel);
        panel.setBounds(10, 10, 400, 240);

        anadir.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        anadir.setText(bundle.getString("ANADIR")); // NOI18N
        anadir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                anadirActionPerformed(evt);
            }
        });
        getContentPane().add(anadir);
        anadir.setBounds(10, 260, 80, 27);

        eliminar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        eliminar.setText(bundle.getString("ELIMINAR")); // NOI18N
        eliminar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                eliminarActionPerformed(evt);
            }
        });
        getContentPane().add(eliminar);
        eliminar.setBounds(100, 260, 100, 27);

        salir.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        salir.setText(bundle.getString("SALIR")); // NOI18N
        salir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                salirActionPerformed(evt);
            }
        });
        getContentPane().add(salir);
        salir.setBounds(343, 260, 70, 27);

        seleccionar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        seleccionar.setText(bundle.getString("SELECCIONAR")); // NOI18N
        seleccionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                seleccionarActionPerformed(evt);
            }
        });
        getContentPane().add(seleccionar);
        seleccionar.setBounds(220, 260, 120, 27);

        jLabel2.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel2.setText(bundle.getString("DIAMETRO")); // NOI18N
        getContentPane().add(jLabel2);
        jLabel2.setBounds(40, 80, 70, 18);

        diametro.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        diametro.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        diametro.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.0", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN"))))));
        getContentPane().add(diametro);
        diametro.setBounds(120, 80, 100, 24);

        jLabel3.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel3.setText(bundle.getString("DESCRIPCION")); // NOI18N
        getContentPane().add(jLabel3);
        jLabel3.setBounds(40, 120, 80, 18);

        descripcion.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        getContentPane().add(descripcion);
        descripcion.setBounds(130, 120, 220, 24);

        jButton5.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jButton5.setText(bundle.getString("ACEPTAR")); // NOI18N
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton5);
        jButton5.setBounds(40, 160, 100, 27);

        jButton6.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jButton6.setText(bundle.getString("CANCELAR")); // NOI18N
        jButton6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });
        getContentPane().add(jButton6);
        jButton6.setBounds(150, 160, 100, 27);

        pack();
    }//GEN-END:initComponents

    /**
     * Se ejecuta cuando se pulsa el botón de salir.<br/>
     * Se desconecta de la base de datos y se oculta la pantalla saliendo sin seleccionar una fresa.
     * @param evt El evento
     */
    private void salirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_salirActionPerformed
        baseDatos.desconectar();
        setVisible(false);
}//GEN-LAST:event_salirActionPerformed

    /**
     * Se ejecuta cuando se pulsa el botón para añadir de fresa.<br/>
     * Se oculta la tabla y se desactivan los botones, y se muestran los campos para introducir los datos de la nueva fresa.
     * @param evt El evento
     */
    private void anadirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_anadirActionPerformed
        panel.setVisible(false);
        diametro.setVisible(true);
        descripcion.setVisible(true);
        activaBotones(false);
}//GEN-LAST:event_anadirActionPerformed

    /**
     * Se ejecuta cuando se pulsa el botón para aceptar la nueva fresa.
     * @param evt El evento
     */
    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        // Both fields must be non-empty. Otherwise the click does nothing and the form stays open.
        if (!diametro.getText().isEmpty() && !descripcion.getText().isEmpty()) {
            // The id 0 is only a placeholder, and the table row gets the id that insertarFresa
            // returns. getValue holds the last committed number of the formatted field.
            Fresa fresa = new Fresa((byte)0, ((Number) diametro.getValue()).floatValue(), descripcion.getText());
            byte id = baseDatos.insertarFresa(fresa);
            // Values go in column order id, diameter, description to match the model's column
            // classes.
            Vector v = new Vector();
            v.add(id);
            v.add(fresa.getDiametro());
            v.add(fresa.getDescripcion());
            ((DefaultTableModel)datos.getModel()).addRow(v);
            salirEdicion();
        }
    }//GEN-LAST:event_jButton5ActionPerformed

    /**
     * Sale del panel de edición, añadir fresas.
     */
    private void salirEdicion() {
        // Clearing the fields makes the next add start empty, since the empty check in
        // jButton5ActionPerformed reads their text.
        diametro.setText("");
        descripcion.setText("");
        diametro.setVisible(false);
        descripcion.setVisible(false);
        activaBotones(true);
        panel.setVisible(true);
        panel.updateUI();
    }

    /**
     * Activa o desactiva los botones de la pantalla y muestra u oculta la tabla y los botones de edición.<br/>
     * @param valor determina que accion se realiza:<br/>
     * <b>true</b> activa los botones y muestra la tabla<br/>
     * <b>false</b> desactiva los botones y muestra los botones de aceptar y cancelar
     */
    private void activaBotones(boolean valor) {
        // When exit was not allowed at construction, leaving edit mode must not enable it.
        if (!activarSalir) {
            salir.setEnabled(false);
        } else {
            salir.setEnabled(valor);
        }
        anadir.setEnabled(valor);
        eliminar.setEnabled(valor);
        // Seleccionar needs a selected row as well.
        seleccionar.setEnabled(valor && datos.getSelectedRow() != -1);
        panel.setVisible(valor);
        // Accept and cancel are visible only while the add form is shown, the reverse of the table
        // and the main buttons.
        jButton5.setVisible(!valor);
        jButton6.setVisible(!valor);

    }

    /**
     * Se ejecuta cuando se pulsa el botón para cancelar la introduccion de una fresa
     * @param evt El evento
     */
    private void jButton6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton6ActionPerformed
        salirEdicion();
    }//GEN-LAST:event_jButton6ActionPerformed

    /**
     * Se ejecuta cuando se pulsa el botón para eliminar de la lista una fresa.<br/>
     * Se elimina la fresa de la base de datos y de la tabla.
     * @param evt El evento
     */
    private void eliminarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_eliminarActionPerformed
        // sin fila seleccionada no hay nada que eliminar
        if (datos.getSelectedRow() == -1) {
            return;
        }
        // la tabla puede estar ordenada, se pasa la fila de la vista al modelo
        int fila = datos.convertRowIndexToModel(datos.getSelectedRow());
        // The id comes from the model row, so deletion targets the right cutter even when the view
        // is sorted.
        byte id = (Byte) datos.getModel().getValueAt(fila, 0);
        baseDatos.eliminarFresa(id);
        ((DefaultTableModel)datos.getModel()).removeRow(fila);
    }//GEN-LAST:event_eliminarActionPerformed

    /**
     * Se ejecuta cuando se seleciona una fresa en la tabla y se aprieta el botón seleccionar.<br/>
     * Se crea un objeto fresa con los datos de la selección y se oculta esta pantalla.
     * @param evt El evento
     */
    private void seleccionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_seleccionarActionPerformed
        // la tabla puede estar ordenada, se pasa la fila de la vista al modelo
        int fila = datos.convertRowIndexToModel(datos.getSelectedRow());
        byte id = (Byte) datos.getModel().getValueAt(fila, 0);
        float diametro = (Float) datos.getModel().getValueAt(fila, 1);
        String descripcion = (String) datos.getModel().getValueAt(fila, 2);
        // The result is read from the model, so it includes any edits made to that row.
        this.fresa = new Fresa(id, diametro, descripcion);
        // Disconnects before hiding because this path ends the dialog. The caller then reads
        // getFresa.
        baseDatos.desconectar();
        setVisible(false);
    }//GEN-LAST:event_seleccionarActionPerformed
    /**
     * Devuelve la fresa seleccionada
     * @return la fresa seleccionada
     */
    public Fresa getFresa() {
        // Null until a row is selected with seleccionar, so leaving with salir gives null.
        return fresa;
    }

    /**
     * Establece la fresa seleccionada
     * @param fresa fresa seleccionada
     */
    public void setFresa(Fresa fresa) {
        this.fresa = fresa;
    }
}
