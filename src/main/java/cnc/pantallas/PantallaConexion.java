package cnc.pantallas;

import cnc.Conexion;
import cnc.Configuracion;
import cnc.Firmware;
import cnc.FirmwareCNCController;
import cnc.FirmwareGRBL;
import cnc.FirmwareMarlin;
import cnc.FirmwareTxapuzas;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pantalla de conexión con la máquina: se elige el puerto, la velocidad y el firmware, y se
 * conecta. Las últimas elecciones se guardan en la configuración.
 */
public class PantallaConexion extends javax.swing.JDialog {

    /**
     * Firmware conectado; si se cancela o falla la conexión es un firmware sin conectar
     */
    private Firmware firmware = new Firmware();
    /**
     * Botón para cancelar
     */
    private javax.swing.JButton cancelar;
    /**
     * Botón para conectar
     */
    private javax.swing.JButton conectar;
    /**
     * Lista de firmwares
     */
    private javax.swing.JComboBox<String> firmwares;
    /**
     * Etiqueta del puerto
     */
    private javax.swing.JLabel jLabel1;
    /**
     * Etiqueta de la velocidad
     */
    private javax.swing.JLabel jLabel2;
    /**
     * Etiqueta del firmware
     */
    private javax.swing.JLabel jLabel3;
    /**
     * Lista de puertos serie
     */
    private javax.swing.JComboBox<String> puertos;
    /**
     * Lista de velocidades (baudios)
     */
    private javax.swing.JComboBox<String> velocidades;

    /**
     * Crea la pantalla con los puertos disponibles y las últimas elecciones seleccionadas.
     * @param parent La ventana padre
     * @param modal verdadero si bloquea la ventana padre
     */
    public PantallaConexion(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        for (String puerto : Conexion.getPuertos()) {
            puertos.addItem(puerto);
        }
        // sin puertos solo se puede cancelar
        conectar.setEnabled(puertos.getItemCount() > 0);
        Configuracion configuracion = Configuracion.getInstance();
        puertos.setSelectedItem(configuracion.getProperty(Configuracion.PUERTO));
        velocidades.setSelectedItem(configuracion.getProperty(Configuracion.VELOCIDAD));
        firmwares.setSelectedItem(configuracion.getProperty(Configuracion.FIRMWARE));
        setLocationRelativeTo(parent);
    }

    /**
     * Se crean e inicializan los componentes de la pantalla
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        puertos = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        velocidades = new javax.swing.JComboBox<>();
        jLabel3 = new javax.swing.JLabel();
        firmwares = new javax.swing.JComboBox<>();
        conectar = new javax.swing.JButton();
        cancelar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang"); // NOI18N
        setTitle(bundle.getString("CONEXION")); // NOI18N
        setResizable(false);

        jLabel1.setText(bundle.getString("PUERTO")); // NOI18N

        jLabel2.setText(bundle.getString("VELOCIDAD")); // NOI18N

        velocidades.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "9600", "19200", "38400", "57600", "115200", "250000" }));
        velocidades.setSelectedItem("115200");

        jLabel3.setText(bundle.getString("FIRMWARE")); // NOI18N

        firmwares.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "GRBL", "Marlin", "CNCController", "Txapuzas" }));

        conectar.setText(bundle.getString("CONECTAR")); // NOI18N
        conectar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                conectarActionPerformed(evt);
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
                            .addComponent(jLabel1)
                            .addComponent(jLabel2)
                            .addComponent(jLabel3))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(puertos, 0, 200, Short.MAX_VALUE)
                            .addComponent(velocidades, 0, 200, Short.MAX_VALUE)
                            .addComponent(firmwares, 0, 200, Short.MAX_VALUE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(conectar)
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
                    .addComponent(puertos, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(velocidades, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(firmwares, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(conectar)
                    .addComponent(cancelar))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * Guarda las elecciones, crea el firmware elegido con su conexión y conecta. Si la conexión
     * falla se queda el firmware sin conectar.
     */
    private void conectarActionPerformed(java.awt.event.ActionEvent evt) {
        String puerto = (String) puertos.getSelectedItem();
        String velocidad = (String) velocidades.getSelectedItem();
        String tipo = (String) firmwares.getSelectedItem();
        Configuracion.getInstance().setProperty(Configuracion.PUERTO, puerto);
        Configuracion.getInstance().setProperty(Configuracion.VELOCIDAD, velocidad);
        Configuracion.getInstance().setProperty(Configuracion.FIRMWARE, tipo);

        Firmware elegido;
        switch (tipo) {
            case "Marlin":
                elegido = new FirmwareMarlin();
                break;
            case "CNCController":
                elegido = new FirmwareCNCController();
                break;
            case "Txapuzas":
                elegido = new FirmwareTxapuzas();
                break;
            default:
                elegido = new FirmwareGRBL();
        }
        // aquí no se envía nada a la máquina: hasta que la ventana principal escuche al firmware,
        // una respuesta ok, error o ALARM no tendría a quién avisar
        Conexion conexion = new Conexion();
        elegido.setConexion(conexion);
        try {
            conexion.conecta(puerto, Integer.parseInt(velocidad));
            // nadie más marca la conexión como hecha
            conexion.setConectado(true);
            firmware = elegido;
        } catch (NoSuchPortException | PortInUseException | IOException | UnsupportedCommOperationException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al conectar con el puerto " + puerto, ex);
        }
        dispose();
    }

    /**
     * Cierra sin conectar
     */
    private void cancelarActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Devuelve el firmware elegido y conectado, o uno sin conectar si se canceló o falló la
     * conexión; nunca null.
     */
    public Firmware getFirmware() {
        return firmware;
    }
}
