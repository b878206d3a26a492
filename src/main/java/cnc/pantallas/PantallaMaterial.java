/*
 * Dialog that collects the stock material's size, placement, origin corner and type, and can probe
 * a grid of surface heights on it with the machine's contact probe. The constructor fills the
 * fields from Configuracion, falling back to the piece's size, loads material names from BaseDatos
 * and registers the dialog as a firmware listener on the Maquina. Edits to campoDistancia size the
 * grid held by panelAlturas. iniciar probes that grid on its own thread, sending one move and
 * probe per point and waiting until recibePosicionSonda sets posicionRecibida, or until
 * cancelarMedidas or recibeError sets error. aceptar saves the values to Configuracion and builds
 * the Material with the point matrix; aceptar and cancelar both close the database and unregister
 * the listener before hiding the dialog.
 */
package cnc.pantallas;

import cnc.BaseDatos;
import cnc.Configuracion;
import cnc.Coordenada;
import cnc.Dimension;
import cnc.ElementoGcode;
import cnc.Maquina;
import cnc.Material;
import cnc.PuntoAltura;
import cnc.eventos.RespuestaFirmwareListener;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Receives firmware replies through RespuestaFirmwareListener; the probe reading and the error
 * report are the replies that drive the probing run.
 */
public class PantallaMaterial extends javax.swing.JDialog implements RespuestaFirmwareListener{

    /**
     * Result of the dialog: null until aceptar builds it, and set back to null by cancelar, so a
     * caller reads it after the modal dialog is hidden.
     */
    private Material material;
    /**
     * Opened in the constructor to list and store material names; disconnected by aceptar and by
     * cancelar.
     */
    private BaseDatos baseDatos;
    /**
     * May be null; it is only read in the constructor, as the fallback for a size whose stored
     * default is zero.
     */
    private Dimension dimensionPieza;
    private Maquina maquina;
    // Set by the firmware's thread and by cancelarMedidas, read by the probe run's thread.
    private volatile boolean posicionRecibida;
    /**
     * Last probe reading handed over by the firmware thread; when it comes from the text report
     * only its Z is filled in.
     */
    private volatile Coordenada posicionSonda;
    /**
     * Ends the probe run's wait loop when true; set by cancelarMedidas and recibeError and cleared
     * at the start of each run.
     */
    private volatile boolean error=false;
    
    /**
     * Returns null unless aceptar was the last button used to close the dialog.
     */
    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }
    
    /**
     * Creates new form PantallaMaterial
     */
    public PantallaMaterial(java.awt.Frame parent, boolean modal, Maquina maquina, Dimension dimensionPieza) {
        super(parent, modal);
        this.maquina=maquina;
        // The listener stays registered until aceptar or cancelar removes it, so replies can
        // arrive as soon as the dialog exists.
        maquina.addListener(this);
        this.dimensionPieza=dimensionPieza;
        initComponents();
       
        // With DO_NOTHING_ON_CLOSE, closing the window only runs this handler, which clicks
        // cancelar so the database is closed and the listener removed as on cancel.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelar.doClick();
            }
        });
         
        // Material names are added to the combo box in the order the database returns them.
        baseDatos=new BaseDatos();
        List<String> materiales=baseDatos.getMateriales();
        Iterator <String>it=materiales.iterator();
        while(it.hasNext()){
            String s=it.next();
            tipoMaterial.addItem(s);
        }
                
        this.setLocationRelativeTo(parent);
        iniciar.setEnabled(false);
        cancelarMedidas.setEnabled(false);
        borrar.setEnabled(false);
        // Stored defaults go in first; the grid gets a provisional size here and is sized again
        // once the fallbacks below have run.
        largoMaterial.setValue(Configuracion.getInstance().getPropertyFloat("largoMaterialDefecto"));
        anchoMaterial.setValue(Configuracion.getInstance().getPropertyFloat("anchoMaterialDefecto"));
        panelAlturas.setDimension(Configuracion.getInstance().getPropertyFloat("largoMaterialDefecto"), Configuracion.getInstance().getPropertyFloat("anchoMaterialDefecto"));
        altoMaterial.setValue(Configuracion.getInstance().getPropertyFloat("altoMaterialDefecto"));
        // A default of zero shows as "0.00", and then the piece's size is used instead; with no
        // piece the field stays at zero. For example, largoMaterialDefecto 0 and a piece 120 long
        // give a length field of 120.00.
        if(largoMaterial.getText().compareTo("0.00")==0){
            if(dimensionPieza!=null){
                largoMaterial.setValue(dimensionPieza.getLargo());
            }else{
                largoMaterial.setValue(0f);
            }
        }
        if(anchoMaterial.getText().compareTo("0.00")==0){
            if(dimensionPieza!=null){
                anchoMaterial.setValue(dimensionPieza.getAncho());
            }else{
                anchoMaterial.setValue(0f);
            }
        }
        if(altoMaterial.getText().compareTo("0.00")==0){
            if(dimensionPieza!=null){
                altoMaterial.setValue(dimensionPieza.getAlto());
            }else{
                altoMaterial.setValue(0f);
            }
        }
        // Selects the radio button of the stored origin corner; a value that matches none of the
        // four constants leaves every button unselected, which aceptar reports as an error.
        switch(Configuracion.getInstance().getPropertyInteger("posicionOrigenPieza")){
            case Material.SUPERIOR_IZQUIERDA:
                SI.setSelected(true);
                break;
            case Material.SUPERIOR_DERECHA:
                SD.setSelected(true);
                break;
            case Material.INFERIOR_IZQUIERDA:
                II.setSelected(true);
                break;
            case Material.INFERIOR_DERECHA:
                ID.setSelected(true);
                break;
        } 
        posicionX.setValue(Configuracion.getInstance().getPropertyFloat("posicionMaterialX"));
        posicionY.setValue(Configuracion.getInstance().getPropertyFloat("posicionMaterialY"));
        posicionZ.setValue(Configuracion.getInstance().getPropertyFloat("posicionMaterialZ"));
        // Sizes the grid to the final field values, which the campoDistancia listener compares
        // against before rebuilding the grid.
        panelAlturas.setDimension((float)largoMaterial.getValue(), (float)anchoMaterial.getValue());
        
        // Each edit that changes the distance, or follows a change of the size, recomputes the
        // probing grid. Text that fails the pattern, a distance below 4, or the distance and size
        // the grid already has (the field re-formats the same number when it loses focus) leaves
        // the grid, the point count and the buttons as they were. This listener only ever enables
        // iniciar.
        campoDistancia.getDocument().addDocumentListener( new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Distances below 4 are ignored: typing 3 leaves the grid, the point count and
                // iniciar as they were.
                if(campoDistancia.getText().matches("^-?[0-9]+(\\.[0-9]+)?$")){
                    float ancho=((Number)anchoMaterial.getValue()).floatValue();
                    float largo=((Number)largoMaterial.getValue()).floatValue();
                    int distancia=Integer.parseInt(campoDistancia.getText());
                    if(distancia>=4 && (distancia!=panelAlturas.getDistancia() || largo!=panelAlturas.getLargo() || ancho!=panelAlturas.getAncho())){
                        panelAlturas.setDimension(largo, ancho);
                        panelAlturas.setDistancia(distancia);
                        // The point count shown is the grid's own count after the new distance and
                        // size are set.
                        mediciones.setText(Integer.toString(panelAlturas.getPuntos()));
                        // The run needs the machine, so iniciar is offered only while it is
                        // connected.
                        if(getMaquina().isConectado()){
                            iniciar.setEnabled(true);
                        }
                    }
                }
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                // Deleting text is handled as typing it.
                insertUpdate(e);
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        
        // The heights tab, at index 1, is usable only when sondaContacto is on and velocidadCarga
        // holds a non-empty value; in every other case it is disabled.
        if(Configuracion.getInstance().getPropertyBoolean("sondaContacto")){
            if(!Configuracion.getInstance().getProperty("velocidadCarga").isEmpty()){
                jTabbedPane1.setEnabledAt(1, true);
            }else{
                jTabbedPane1.setEnabledAt(1, false);
            }
        }else{
            jTabbedPane1.setEnabledAt(1, false);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel4 = new javax.swing.JPanel();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel5 = new javax.swing.JPanel();
        SI = new javax.swing.JRadioButton();
        SD = new javax.swing.JRadioButton();
        II = new javax.swing.JRadioButton();
        ID = new javax.swing.JRadioButton();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        largoMaterial = new javax.swing.JFormattedTextField();
        jLabel2 = new javax.swing.JLabel();
        anchoMaterial = new javax.swing.JFormattedTextField();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        altoMaterial = new javax.swing.JFormattedTextField();
        jLabel7 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        posicionX = new javax.swing.JFormattedTextField();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        posicionY = new javax.swing.JFormattedTextField();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        posicionZ = new javax.swing.JFormattedTextField();
        jLabel12 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        tipoMaterial = new javax.swing.JComboBox<>();
        jButton3 = new javax.swing.JButton();
        jPanel6 = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        campoDistancia = new javax.swing.JFormattedTextField();
        jLabel15 = new javax.swing.JLabel();
        mediciones = new javax.swing.JLabel();
        panelAlturas = new cnc.controles.PanelAlturas();
        iniciar = new javax.swing.JButton();
        progreso = new javax.swing.JProgressBar();
        cancelarMedidas = new javax.swing.JButton();
        borrar = new javax.swing.JButton();
        aceptar = new javax.swing.JButton();
        cancelar = new javax.swing.JButton();

        // Closing is left to the window listener set in the constructor, which routes it through
        // cancelar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMaximumSize(new java.awt.Dimension(550, 490));
        setMinimumSize(new java.awt.Dimension(550, 490));
        setPreferredSize(new java.awt.Dimension(550, 490));
        // Absolute positioning: every component below gets explicit bounds.
        getContentPane().setLayout(null);

        jPanel5.setLayout(null);

        // The group lets at most one of the four corner buttons be selected at a time.
        buttonGroup1.add(SI);
        SI.setOpaque(false);
        jPanel5.add(SI);
        SI.setBounds(275, 30, 20, 21);

        buttonGroup1.add(SD);
        SD.setOpaque(false);
        jPanel5.add(SD);
        SD.setBounds(388, 63, 21, 21);

        buttonGroup1.add(II);
        II.setOpaque(false);
        jPanel5.add(II);
        II.setBounds(238, 67, 21, 21);

        buttonGroup1.add(ID);
        ID.setOpaque(false);
        jPanel5.add(ID);
        ID.setBounds(353, 98, 21, 21);

        ResourceBundle bundle = ResourceBundle.getBundle("lang/Lang"); // NOI18N
        jPanel1.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("DIMENSIONES_MATERIAL"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 14))); // NOI18N
        jPanel1.setLayout(null);

        jLabel1.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel1.setText(bundle.getString("LARGO")); // NOI18N
        jPanel1.add(jLabel1);
        jLabel1.setBounds(16, 30, 40, 18);

        largoMaterial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        largoMaterial.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        largoMaterial.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        // This factory replaces the one set two lines above, so the text uses pattern 0.00 with
        // that locale's symbols; aceptar saves this text to Configuracion as shown.
        largoMaterial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN"))))));
        jPanel1.add(largoMaterial);
        largoMaterial.setBounds(70, 30, 80, 21);

        jLabel2.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel2.setText(bundle.getString("ANCHO")); // NOI18N
        jPanel1.add(jLabel2);
        jLabel2.setBounds(16, 60, 50, 18);

        anchoMaterial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        anchoMaterial.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        anchoMaterial.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        anchoMaterial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN"))))));
        jPanel1.add(anchoMaterial);
        anchoMaterial.setBounds(70, 60, 80, 21);

        jLabel5.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel5.setText("mm");
        jPanel1.add(jLabel5);
        jLabel5.setBounds(170, 30, 30, 18);

        jLabel6.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel6.setText("mm");
        jPanel1.add(jLabel6);
        jLabel6.setBounds(170, 60, 26, 18);

        jLabel3.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel3.setText(bundle.getString("ALTO")); // NOI18N
        jPanel1.add(jLabel3);
        jLabel3.setBounds(16, 90, 50, 18);

        altoMaterial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        altoMaterial.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        altoMaterial.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        altoMaterial.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN"))))));
        jPanel1.add(altoMaterial);
        altoMaterial.setBounds(70, 90, 80, 21);

        jLabel7.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel7.setText("mm");
        jPanel1.add(jLabel7);
        jLabel7.setBounds(170, 90, 26, 18);

        jPanel5.add(jPanel1);
        jPanel1.setBounds(10, 180, 220, 130);

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("POSICION_MATERIAL"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 14))); // NOI18N
        jPanel2.setLayout(null);

        jLabel4.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel4.setText("X");
        jPanel2.add(jLabel4);
        jLabel4.setBounds(16, 30, 20, 18);

        posicionX.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        posicionX.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        posicionX.setText("0");
        posicionX.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        posicionX.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN"))))));
        jPanel2.add(posicionX);
        posicionX.setBounds(40, 30, 70, 21);

        jLabel8.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel8.setText("mm");
        jPanel2.add(jLabel8);
        jLabel8.setBounds(120, 30, 26, 18);

        jLabel9.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel9.setText("Y");
        jPanel2.add(jLabel9);
        jLabel9.setBounds(16, 60, 25, 18);

        posicionY.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        posicionY.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        posicionY.setText("0");
        posicionY.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        posicionY.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN"))))));
        jPanel2.add(posicionY);
        posicionY.setBounds(40, 60, 70, 21);

        jLabel10.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel10.setText("mm");
        jPanel2.add(jLabel10);
        jLabel10.setBounds(120, 60, 26, 18);

        jLabel11.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel11.setText("Z");
        jPanel2.add(jLabel11);
        jLabel11.setBounds(16, 90, 40, 18);

        posicionZ.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0.00"))));
        posicionZ.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        posicionZ.setText("0");
        posicionZ.setFont(new java.awt.Font("Verdana", 0, 11)); // NOI18N
        posicionZ.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("0.00", new java.text.DecimalFormatSymbols(new java.util.Locale("us", "EN"))))));
        jPanel2.add(posicionZ);
        posicionZ.setBounds(40, 90, 70, 21);

        jLabel12.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel12.setText("mm");
        jPanel2.add(jLabel12);
        jLabel12.setBounds(120, 90, 26, 18);

        jPanel5.add(jPanel2);
        jPanel2.setBounds(240, 180, 220, 130);

        // The placement picture is loaded from the classpath next to the corner buttons drawn over
        // it.
        jLabel13.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/colocarMaterial.png"))); // NOI18N
        jPanel5.add(jLabel13);
        jLabel13.setBounds(170, 0, 310, 180);

        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("TIPO_MATERIAL"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 14))); // NOI18N
        jPanel3.setLayout(null);

        tipoMaterial.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jPanel3.add(tipoMaterial);
        tipoMaterial.setBounds(10, 30, 120, 24);

        jButton3.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jButton3.setText(bundle.getString("ANADIR")); // NOI18N
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jPanel3.add(jButton3);
        jButton3.setBounds(30, 80, 80, 27);

        jPanel5.add(jPanel3);
        jPanel3.setBounds(10, 10, 150, 130);

        jTabbedPane1.addTab(bundle.getString("MATERIAL"), jPanel5); // NOI18N

        jPanel6.setLayout(null);

        jLabel14.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel14.setText(bundle.getString("DISTANCIA")); // NOI18N
        jPanel6.add(jLabel14);
        jLabel14.setBounds(10, 20, 80, 18);

        // Whole numbers only; the document listener in the constructor reacts to each text change
        // of this field.
        campoDistancia.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
        campoDistancia.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        campoDistancia.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                campoDistanciaActionPerformed(evt);
            }
        });
        jPanel6.add(campoDistancia);
        campoDistancia.setBounds(100, 20, 60, 24);

        jLabel15.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel15.setText(bundle.getString("NUM_MEDICIONES")); // NOI18N
        jPanel6.add(jLabel15);
        jLabel15.setBounds(10, 60, 120, 18);

        mediciones.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        mediciones.setText("0");
        jPanel6.add(mediciones);
        mediciones.setBounds(130, 60, 40, 20);

        panelAlturas.setBackground(new java.awt.Color(255, 255, 255));
        panelAlturas.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));

        javax.swing.GroupLayout panelAlturasLayout = new javax.swing.GroupLayout(panelAlturas);
        panelAlturas.setLayout(panelAlturasLayout);
        panelAlturasLayout.setHorizontalGroup(
            panelAlturasLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 478, Short.MAX_VALUE)
        );
        panelAlturasLayout.setVerticalGroup(
            panelAlturasLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 248, Short.MAX_VALUE)
        );

        jPanel6.add(panelAlturas);
        panelAlturas.setBounds(10, 100, 480, 250);

        iniciar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        iniciar.setText(bundle.getString("INICIAR")); // NOI18N
        iniciar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The run waits for each probe, so it goes on its own thread and cancel can be pressed.
                new Thread(() -> iniciarActionPerformed(evt)).start();
            }
        });
        jPanel6.add(iniciar);
        iniciar.setBounds(420, 60, 73, 27);
        jPanel6.add(progreso);
        progreso.setBounds(190, 20, 300, 20);

        cancelarMedidas.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        cancelarMedidas.setText(bundle.getString("CANCELAR")); // NOI18N
        // Cancelling only raises the error flag; the run thread notices it within one 10 ms pause
        // and does the clean-up itself.
        cancelarMedidas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelarMedidasActionPerformed(evt);
            }
        });
        jPanel6.add(cancelarMedidas);
        cancelarMedidas.setBounds(320, 60, 100, 27);

        borrar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        borrar.setText(bundle.getString("BORRAR")); // NOI18N
        borrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                borrarActionPerformed(evt);
            }
        });
        jPanel6.add(borrar);
        borrar.setBounds(180, 60, 140, 27);

        jTabbedPane1.addTab(bundle.getString("ALTURAS"), jPanel6); // NOI18N

        getContentPane().add(jTabbedPane1);
        jTabbedPane1.setBounds(10, 10, 510, 390);

        aceptar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        aceptar.setText(bundle.getString("ACEPTAR")); // NOI18N
        aceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                aceptarActionPerformed(evt);
            }
        });
        getContentPane().add(aceptar);
        aceptar.setBounds(140, 410, 100, 27);

        cancelar.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        cancelar.setText(bundle.getString("CANCELAR")); // NOI18N
        cancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelarActionPerformed(evt);
            }
        });
        getContentPane().add(cancelar);
        cancelar.setBounds(260, 410, 100, 27);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Maps the selected corner button to its Material constant; pos stays 0 when no button is
     * selected.
     */
    private void aceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_aceptarActionPerformed
        byte pos=0;
        if(SI.isSelected()){
            pos=Material.SUPERIOR_IZQUIERDA;
        }
        if(SD.isSelected()){
            pos=Material.SUPERIOR_DERECHA;
        }
        if(II.isSelected()){
            pos=Material.INFERIOR_IZQUIERDA;
        }
        if(ID.isSelected()){
            pos=Material.INFERIOR_DERECHA;
        }
        // With no corner chosen, nothing is saved and the dialog stays open.
        if(pos==0){
             JOptionPane.showMessageDialog(this,ResourceBundle.getBundle("lang/Lang").getString("ERROR_POSICION_MATERIAL"),ResourceBundle.getBundle("lang/Lang").getString("ERROR_CONECTAR"), JOptionPane.ERROR_MESSAGE);
             return;
        }
        // Sizes and positions are saved as the fields' formatted text, so they can be read back as
        // the defaults used by the constructor.
        Configuracion.getInstance().setProperty("posicionOrigenPieza", Byte.valueOf(pos).toString());
        Configuracion.getInstance().setProperty("largoMaterial", largoMaterial.getText());
        Configuracion.getInstance().setProperty("anchoMaterial", anchoMaterial.getText());
        Configuracion.getInstance().setProperty("altoMaterial", altoMaterial.getText());
        Configuracion.getInstance().setProperty("posicionMaterialX", posicionX.getText());
        Configuracion.getInstance().setProperty("posicionMaterialY", posicionY.getText());
        Configuracion.getInstance().setProperty("posicionMaterialZ", posicionZ.getText());
        // The Material is built from the fields' parsed values rather than their text.
        material=new Material(((Number)largoMaterial.getValue()).floatValue(), ((Number)anchoMaterial.getValue()).floatValue(), ((Number)altoMaterial.getValue()).floatValue());
        material.setPosicion(((Number)posicionX.getValue()).floatValue(), ((Number)posicionY.getValue()).floatValue(), ((Number)posicionZ.getValue()).floatValue());
        material.setEsquina(pos);
        material.setTipoMaterial((String) tipoMaterial.getSelectedItem());
        // The matrix includes every point of the grid, measured or not; unmeasured points carry
        // asignado false.
        material.setPuntos(panelAlturas.getMatrizPuntos());
        // Hiding the modal dialog returns control to the code that showed it, which can then read
        // getMaterial.
        baseDatos.desconectar();
        maquina.removeListener(this);
        this.setVisible(false);
    }//GEN-LAST:event_aceptarActionPerformed

    /**
     * A null material tells the caller that the dialog was cancelled.
     */
    private void cancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelarActionPerformed
        baseDatos.desconectar();
        material=null;
        maquina.removeListener(this);
        this.setVisible(false);
    }//GEN-LAST:event_cancelarActionPerformed

    /**
     * Adds a new material type to the database and to the combo box; a cancelled or empty input
     * adds nothing, and the shown code does not check for a name already in the list.
     */
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        String mat = JOptionPane.showInputDialog(this,ResourceBundle.getBundle("lang/Lang").getString("INTRODUCIR_MATERIAL"),
                ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.QUESTION_MESSAGE);
        if(mat!=null && !mat.isEmpty()){
            baseDatos.grabaMaterial(mat);
            tipoMaterial.addItem(mat);
        }
    }//GEN-LAST:event_jButton3ActionPerformed

    /**
     * Runs on the thread started by iniciar's listener, so the waits below do not block the Swing
     * event thread.
     */
    private void iniciarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_iniciarActionPerformed
       ElementoGcode elemento;
       error=false;
       cancelarMedidas.setEnabled(true);
       iniciar.setEnabled(false);
       borrar.setEnabled(false);
       // The grid and the dialog stay as they are until the run ends.
       campoDistancia.setEnabled(false);
       aceptar.setEnabled(false);
       cancelar.setEnabled(false);
       // The bar's maximum is the grid's point count, and each visited point adds one to the bar.
       progreso.setMaximum(panelAlturas.getPuntos());
       // The firmware buffer stays off for the whole run and is switched back on when the run
       // ends, also on cancel or error.
       maquina.getFirmware().setBuffer(false); //Deshabilitamos el buffer del firmware.
       // The starting position is kept so the machine can be sent back to it once every point is
       // probed.
       Coordenada posicionInicial=this.maquina.getPosicion().getPosicion();

       // Visits the points row by row, with x over the length and i over the width; a grid 3 long
       // and 2 wide gives 6 probes, (0,0), (0,1), (1,0) and onward.
       for(int x=0; x<panelAlturas.getPuntosLargo(); x++){
            for(int i=0; i<panelAlturas.getPuntosAncho(); i++){
                PuntoAltura punto= panelAlturas.getPunto(x,i);
                progreso.setValue(progreso.getValue()+1);
                // A rapid G0 move to the point's X and Y, at the Z chosen below.
                elemento=new ElementoGcode("G0 X"+punto.getPosX()+" Y"+punto.getPosY());
                // With the safety height on, the move happens at that height and the machine's Z
                // is set to it; otherwise the move goes 5 above the current machine Z, so 2.0
                // becomes 7.0.
                if(Configuracion.getInstance().getPropertyBoolean("activarAlturaSeguridad")){
                    elemento.setZ(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                    maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                }else{
                    elemento.setZ(maquina.getPosicion().getzMaquina()+5f);
                }
                // The flag is cleared before anything is sent, so a reading from the previous
                // point cannot end this point's wait.
                posicionRecibida=false;
                maquina.enviaGcode(elemento);
                System.out.println(elemento);
                maquina.buscaPosicionSonda(false);
                maquina.enviaGcode(elemento);
                // Polls every 10 ms until the reading arrives or error is set; an interrupted
                // sleep is logged and polling goes on.
                while(!posicionRecibida && !error){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(PantallaMaterial.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
                // On cancel or error, the points already measured are cleared as borrar does (the
                // button itself is disabled during the run), the firmware buffer is switched back
                // on, and iniciar is offered again.
                if(error){
                    cancelarMedidas.setEnabled(false);
                    progreso.setMaximum(0);
                    borrarActionPerformed(null);
                    maquina.getFirmware().setBuffer(true);
                    campoDistancia.setEnabled(true);
                    aceptar.setEnabled(true);
                    cancelar.setEnabled(true);
                    iniciar.setEnabled(true);
                    return;
                }
                // The height is the probed Z minus the plate thickness; a probe Z of -3.0 with
                // grosorPlaca 1.5 stores -4.5.
                punto.setAltura(posicionSonda.getZ()-Configuracion.getInstance().getPropertyFloat("grosorPlaca"));
                // Marking the point measured and repainting shows each result as soon as it is
                // taken.
                punto.setAsignado(true);
                panelAlturas.repaint();
            } 
       }
       // After the last point, one G0 move returns to the saved start position; the machine's
       // position model is updated to it before the move is sent.
       ElementoGcode elementoInicial=new ElementoGcode("G0 "+posicionInicial.toStringGcode());
       maquina.getPosicion().setPosicion(elementoInicial);
       maquina.enviaGcode(elementoInicial);
       maquina.getFirmware().setBuffer(true); //Habilitamos el buffer del firmware.
       campoDistancia.setEnabled(true);
       aceptar.setEnabled(true);
       cancelar.setEnabled(true);
       iniciar.setEnabled(true);
       cancelarMedidas.setEnabled(false);
       // borrar is enabled only after a full run, since a cancelled or failed run has already
       // cleared the points.
       borrar.setEnabled(true);
    }//GEN-LAST:event_iniciarActionPerformed

    /**
     * Sets every grid point back to height 0 and unmeasured; the probe run also calls it with a
     * null event when it stops early, and the event is not read.
     */
    private void borrarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_borrarActionPerformed
       for(int x=0; x<panelAlturas.getPuntosLargo(); x++){
            for(int i=0; i<panelAlturas.getPuntosAncho(); i++){
                PuntoAltura punto= panelAlturas.getPunto(x,i);
                punto.setAltura(0f);
                punto.setAsignado(false);
                panelAlturas.repaint();
            }
        } 
       // Nothing is left to clear until the next full run enables the button again.
       borrar.setEnabled(false);
    }//GEN-LAST:event_borrarActionPerformed

    private void campoDistanciaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_campoDistanciaActionPerformed
    }//GEN-LAST:event_campoDistanciaActionPerformed

    /**
     * Only the flag is set here; the wait loop in the run sees it and does the clean-up.
     */
    private void cancelarMedidasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelarMedidasActionPerformed
        error=true;
    }//GEN-LAST:event_cancelarMedidasActionPerformed

    /**
     * Read by the campoDistancia listener to check that the machine is connected.
     */
    public Maquina getMaquina() {
        return maquina;
    }
    
    /**
     * Delegates to panelAlturas for the probed grid.
     */
    public PuntoAltura[][] getMatrizPuntos(){
        return panelAlturas.getMatrizPuntos();
    }
    
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JRadioButton ID;
    private javax.swing.JRadioButton II;
    private javax.swing.JRadioButton SD;
    private javax.swing.JRadioButton SI;
    private javax.swing.JButton aceptar;
    private javax.swing.JFormattedTextField altoMaterial;
    private javax.swing.JFormattedTextField anchoMaterial;
    private javax.swing.JButton borrar;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JFormattedTextField campoDistancia;
    private javax.swing.JButton cancelar;
    private javax.swing.JButton cancelarMedidas;
    private javax.swing.JButton iniciar;
    private javax.swing.JButton jButton3;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JFormattedTextField largoMaterial;
    private javax.swing.JLabel mediciones;
    private cnc.controles.PanelAlturas panelAlturas;
    private javax.swing.JFormattedTextField posicionX;
    private javax.swing.JFormattedTextField posicionY;
    private javax.swing.JFormattedTextField posicionZ;
    private javax.swing.JProgressBar progreso;
    private javax.swing.JComboBox tipoMaterial;
    // End of variables declaration//GEN-END:variables

    @Override
    public void recibeOk() {
        
    }

    @Override
    public void recibeInformacionFirmware(String res) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void recibeMotorON() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void recibeMotorOFF() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    /**
     * Temperature reports are ignored here.
     */
    @Override
    public void recibeTemperatura(String res) {
    }

    /**
     * Stop reports are ignored here.
     */
    @Override
    public void recibeParada(String res) {
    }

    /**
     * CNCController reports the probe only as text, e.g. "S: X:0.000 Y:0.000 Z:-3.000". Its Z is
     * read as PantallaConfigurarAlturas does and then taken as the Coordenada result.
     */
    @Override
    public void recibePosicionSonda(String res) {
        // Splits the report on whitespace; each token containing "Z:" has its first two characters
        // dropped and the rest parsed, so "Z:-3.000" gives -3.0, and a later Z token replaces an
        // earlier one. X and Y keep their default values.
        StringTokenizer tokens = new StringTokenizer(res);
        String cadena;
        Coordenada posicion=new Coordenada();
        while (tokens.hasMoreTokens()) {
            cadena = tokens.nextToken();
            if (cadena.indexOf("Z:") != -1)
                posicion.setZ(Float.parseFloat(cadena.substring(2, cadena.length())));
        }
        // Passes the reading to the Coordenada overload, which ends the run's wait for this point.
        recibePosicionSonda(posicion);
    }

    @Override
    public void recibeEmergencia(String res) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void recibeError(String res) {
        // The flag is set before the message is shown, so the run thread can stop and clean up
        // while the dialog waits for the user on this caller's thread.
        error=true;
       JOptionPane.showMessageDialog(this,ResourceBundle.getBundle("lang/Lang").getString("ERROR_SONDA"),ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.ERROR_MESSAGE);
       System.out.println(res);
    }

    @Override
    public void recibeOtros(String res) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    /**
     * The reading is stored before the flag is raised, so when the run thread sees
     * posicionRecibida true it reads this reading and not an older one.
     */
    @Override
    public void recibePosicionSonda(Coordenada posicion) {
        posicionSonda=posicion;
        posicionRecibida=true;
    }

    /**
     * Status reports are ignored here.
     */
    @Override
    public void recibeEstado(String res, Coordenada posicion, int numLineas) {
    }

    @Override
    public void recibeParametroConfig(int parametro, String configuracion) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
}
