package cnc;

import cnc.Excepciones.SuperaLimiteException;
import cnc.controles.PanelControlManual;
import cnc.controles.PanelEditor;
import cnc.controles.PanelRepresentacion3D;
import cnc.controles.PanelVelocidad;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.servidorWeb.ServidorWeb;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ProgressMonitor;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.StyledDocument;

public class Principal extends JFrame implements ActionListener, RespuestaFirmwareListener {

    /**
     * Lineas Gcode del archivo abierto delegadas en la clase LineasGcode
     */
    private LineasGcode lineasGcode;
    /**
     * Timer para control de envio de lineas
     */
    private Timer timer;
    /**
     * Indica el estado de CNC Control (Parado, enviando...
     */
    private Estado estado;
    /**
     * Archivo abierto en el disco duro delegado en la clase Archivo
     */
    private Archivo archivoDisco;
    /**
     * Indica si al presionar el botón iniciar se ha de preguntar por fijar la
     * posición actual como 0,0,0
     */
    private boolean preguntarSetCero = true;
    /**
     * Material seleccionado a procesar
     */
    private Material material = null;
    /**
     * Máquina conectada a la que se envían las líneas
     */
    private Maquina maquina;
    /**
     * Máximo feed rate de los datos a procesar
     */
    private int maxFeedRate = 0;
    /**
     * FeedRate anterior para comparar entre datos a procesar
     */
    private int feedRateAnterior = 0;
    /**
     * Giro anterior para comparar entre datos a procesar
     */
    private int giroAnterior = 0;
    /**
     * Instancia del servidor web
     */
    private ServidorWeb servidorWeb;
    /**
     * Momento de inicio de ejecución en milisegundos
     */
    private long tiempoInicio = 0;
    /**
     * Línea de ejecución actual
     */
    private int lineaEnviada = 0;
    /**
     * Último número de línea de ejecución
     */
    private int numLineas = 0;
    private PanelEditor archivo;
    private JButton botonMaterial;
    private JPanel dibujo;
    private JButton fresas;
    private JButton iniciar;
    private JTabbedPane jTabbedPane1;
    private JButton limitesAlturas;
    private PanelControlManual panelControlManual;
    private PanelRepresentacion3D panelRepresentacion3D1;
    private JButton parar;
    private PanelVelocidad potenciaActual;
    private JProgressBar progreso;
    private JTextArea respuesta;
    private JButton setCero;
    private JButton setCeroPieza;
    private JLabel tiempoProceso;
    private JLabel tiempoRestante;
    private JLabel tiempoTeorico;
    private PanelVelocidad velocidadActual;

    /**
     * Loads a G-code file into the editor and the 3D view on a worker thread. Dimensions are the
     * raw material size passed to the 3D panel. Non-G-code files and open errors only show a
     * dialog; the previous state is left as it was.
     */
    private void abrirFichero(File archivoGcode,float largo, float ancho, float alto){
        try {
                archivoDisco = new Archivo(archivoGcode);
                if (Configuracion.getInstance().getPropertyBoolean(Configuracion.ACCESO_WEB)) {
                    servidorWeb.setInformacionArchivo(archivoDisco.getInformacion());
                }
                if (archivoDisco.getInformacion().isGcode()) {
                    final ProgressMonitor pm = new ProgressMonitor(this,
                            java.util.ResourceBundle.getBundle("lang/Lang").getString("ABRIENDO_ARCHIVO"), "", 0, 5); //NOI18N
                    pm.setMillisToPopup(100);
                    // The monitor starts with a maximum of 5, but ponerLineasPantalla resets it to
                    // the line count. Cancel is checked after reading, after filling the editor
                    // and after drawing. Each cancel path empties the editor, detaches the file
                    // and clears the changes flag.
                    new Thread() {

                        public void run() {
                            // The editor stays read-only during the load and becomes editable
                            // again only on the success path.
                            archivo.setEditable(false);
                            try {
                                lineasGcode = archivoDisco.leeFichero(pm);
                            } catch (FileNotFoundException ex) {
                                JOptionPane.showMessageDialog(Principal.this,
                                        java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_FICHERO_NO_EXISTE"),
                                        java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),
                                        JOptionPane.ERROR_MESSAGE);
                                Logger.getGlobal().log(Level.SEVERE, "Error al leer archivo en boton abrir", ex);
                            } catch (IOException ex) {
                                JOptionPane.showMessageDialog(Principal.this,
                                        java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LEER_FICHERO"),
                                        java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),
                                        JOptionPane.ERROR_MESSAGE);
                                Logger.getGlobal().log(Level.SEVERE, "Error al leer archivo en boton abrir", ex);
                            }

                            if (pm.isCanceled()) {
                                archivo.setText("");
                                System.gc();
                                archivo.setEditable(false);
                                archivo.setArchivoDisco(null);
                                dibujo.updateUI();
                                archivoDisco.setCambios(false);
                                return;
                            }
                            archivo.setText("");
                            ponerLineasPantalla(pm);
                            if (pm.isCanceled()) {
                                archivo.setText("");
                                System.gc();
                                dibujo.updateUI();
                                archivo.setEditable(false);
                                archivo.setArchivoDisco(null);
                                archivoDisco.setCambios(false);
                                return;
                            }

                            try {
                                panelRepresentacion3D1.setMaterial(largo,ancho,alto);
                                panelRepresentacion3D1.setReferenciaPieza(archivoDisco
                                        .getInformacion().getReferenciaPieza());
                                panelRepresentacion3D1.setPieza(archivoDisco.getInformacion()
                                        .getDimension());
                                panelRepresentacion3D1.dibuja(lineasGcode);
                                panelRepresentacion3D1.updateUI();
                            } catch (Exception ex) {
                                Logger.getGlobal().log(Level.SEVERE, "Error al generar representacion 3D", ex);
                            }
                            pm.close();
                            if (pm.isCanceled()) {
                                archivo.setText("");
                                System.gc();
                                archivo.setEditable(false);
                                archivo.setArchivoDisco(null);
                                dibujo.updateUI();
                                archivoDisco.setCambios(false);
                                return;
                            }

                            // Start is enabled only when a machine is connected; loading alone
                            // does not enable it.
                            if (maquina.isConectado()) {
                                iniciar.setEnabled(true);
                            }
                            estado.setLineasEnviadas(0);
                            estado.setLineaEnviada(0);
                            estado.setTotalLineas(archivoDisco.getInformacion().getNumLineas());
                            // The count depends on the editor's start and end marks, so it is
                            // computed after the text is in place.
                            estado.setLineasProcesar(calculaLineasProcesar());
                            tiempoTeorico.setText(formateaTiempo(archivoDisco.getInformacion().getTiempoEjecucion()));
                            tiempoProceso.setText("0:00:00");
                            tiempoRestante.setText("0:00:00");
                            archivo.setEditable(true);
                            archivo.setArchivoDisco(archivoDisco);
                            archivoDisco.setCambios(false);
                            setTitle(java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL")
                                    + " " // NOI18N
                                    + java.util.ResourceBundle.getBundle("lang/Lang").getString("VERSION") // NOI18N
                                    + " - " + archivoDisco.getNombre()); //NOI18N
                            archivoDisco.getInformacion().setNombreArchivo(archivoDisco.getNombre());
                            actualizaEstado(estado);
                            panelRepresentacion3D1.dibuja(lineasGcode);
                            jTabbedPane1.setSelectedIndex(1);
                        }
                    }.start();
                } else {
                    JOptionPane.showMessageDialog(Principal.this,
                            java.util.ResourceBundle.getBundle("lang/Lang").getString("FICHERO_NO_GCODE"),
                            java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(Principal.this,
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_FICHERO_NO_EXISTE"),
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            Logger.getGlobal().log(Level.SEVERE, "Error al abrir archivo en boton abrir", ex);
            return;
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(Principal.this,
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LEER_FICHERO"),
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            Logger.getGlobal().log(Level.SEVERE, "Error al abrir archivo en boton abrir", ex);
            return;
        }
        

    }

    /**
     * Fills the editor with lineasGcode. The monitor may be null, and progress is reported by line
     * index.
     */
    private void ponerLineasPantalla(ProgressMonitor monitor) {
        if (monitor!=null)
            monitor.setNote(java.util.ResourceBundle.getBundle("lang/Lang").getString("PROCESANDO_ARCHIVO"));// NOI18N
        
        if (monitor!=null)
            monitor.setMaximum(lineasGcode.size());
        
        archivo.setNumLineas(lineasGcode.size());
        archivo.setVisibleText(false);

        archivo.setCorregir(false);
        StyledDocument doc = archivo.getStyledDocument();
        // Se trabaja sobre el documento desenganchado del editor para acelerar la carga
        StyledDocument blank = new DefaultStyledDocument();
        archivo.setDocument(blank);
        System.gc();
        for (int x=0;x<lineasGcode.size();x++){
            try {
                doc.insertString(doc.getLength(), lineasGcode.getLinea(x), null);
                if (Configuracion.getInstance().getPropertyBoolean(Configuracion.CORRECTOR)) {
                    archivo.coloreaCorrigePalabrasClaveLinea(doc,x);
                }
            } catch (BadLocationException ex) {
                Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
            }

            if (monitor!=null)
               monitor.setProgress(x);
        }

        archivo.setDocument(doc);

        archivo.setVisibleText(true);
        archivo.setCorregir(true);
        
    }

    /**
     * Recarga las modificaciones hechas en el editor en lineasGcode
     */
    private void cargaModificaciones() {
        Document doc = archivo.getDocument();
        String text = "";
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al cargar modificaciones en principal", ex);
        }
        int start = 0, end = 0;
        lineasGcode.clear();
        System.gc();

        // Splits on '\n' and keeps the newline in each stored line. For example, "G0 X1\nG1 Y2\n"
        // gives two lines, "G0 X1\n" and "G1 Y2\n". If reading the document fails, text stays
        // empty and lineasGcode ends up empty.
        while ((end = text.indexOf('\n', start)) >= 0) {
            lineasGcode.insertaLinea(text.substring(start, end + 1));
            start = end + 1;
        }
        archivoDisco.setCambios(false);
    }
    /**
     * Accion del botón iniciar, el texto del botón indica si se ha de iniciar,
     * pausar o continuar el proceso.
     */
    private void iniciarActionPerformed(ActionEvent evt) {
//GEN-FIRST:event_iniciarActionPerformed I18N
        if (iniciar.getText().compareTo(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONTINUAR") // NOI18N
                ) == 0) {
            maquina.continuar();
            estado.setPausa(false);
            timer.start();
            iniciar.setSelected(true);
            // With GRBL firmware the spindle is not restarted from here on resume.
            if (!(maquina.getFirmware() instanceof FirmwareGRBL)) {
                maquina.enciendeFresadora(panelControlManual.getVelocidadGiro());
            }
            iniciar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("PAUSAR")); // NOI18N
            activaBotones(false);
            return;
        }
        if (iniciar.getText().compareTo(java.util.ResourceBundle.getBundle("lang/Lang").getString("INICIAR") // NOI18N
                ) == 0) {

            if (material == null && !Configuracion.getInstance().getPropertyBoolean(Configuracion.OMITIR_MATERIAL)) {
                int res = 0;
                res = JOptionPane.showConfirmDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("NO_MATERIAL"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.OK_CANCEL_OPTION);
                // Only Cancel aborts; OK continues with no material.
                if (res == JOptionPane.CANCEL_OPTION) {
                    return;
                }
            }
            if (maquina instanceof MaquinaFresadora) {
                MaquinaFresadora fresadora = (MaquinaFresadora) maquina;
                // Asks for a cutter only when none is selected and the configured idFresa is 0.
                if (fresadora.getFresa() == null && Configuracion.getInstance().getPropertyInteger("idFresa") == 0) {
                    pideFresa();
                }
            }
            preguntarSetCero = false;
            // res starts at 0, which equals JOptionPane.YES_OPTION. So when all axes are already
            // at 0,0,0 there is no dialog and zero is still set as if Yes were chosen.
            int res = 0;
            if (maquina.getPosicion().getxActual() != 0 || maquina.getPosicion().getyActual() != 0 || maquina.getPosicion().getzActual() != 0) {
                res = JOptionPane.showConfirmDialog(this, java.util.ResourceBundle.getBundle("lang/Lang").getString("EJES_NO_0_0_0"), java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"), JOptionPane.YES_NO_CANCEL_OPTION);
            }
            if (res == JOptionPane.CANCEL_OPTION) {
                return;
            }
            if (res == JOptionPane.YES_OPTION) {

                // Uses the work-piece zero if the position is in piece coordinates, otherwise the
                // machine zero.
                if (maquina.getPosicion().isPosicionPieza()) {
                    setCeroPieza.doClick();
                } else {
                    setCero.doClick();
                }
                // Polls every millisecond until the machine reports it is available, so the zero
                // command has completed before sending starts.
                while (maquina.isDisponible() != true) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                        Logger.getGlobal().log(Level.SEVERE, "Error de espera en boton iniciar", ex);
                    }
                }
            }


            // Pending editor edits are copied into lineasGcode before the limit check, so the
            // check covers the edited text.
            if (archivoDisco != null && archivoDisco.hayCambios()) {
                cargaModificaciones();
            }
            try {
                // Throws before any state changes. When a limit is exceeded nothing starts and the
                // button keeps its INICIAR text.
                maquina.getBase().compruebaLimite(lineasGcode);

                iniciar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("PAUSAR")); // NOI18N
                activaBotones(false);
                archivo.setEditable(false);
                // Fires actionPerformed on this frame every second, first after one second.
                timer = new Timer(1000, this);
                timer.setInitialDelay(1000);
                timer.start();
                panelRepresentacion3D1.setNumLinea(0L);
                panelRepresentacion3D1.dibuja();
                iniciar.setSelected(true);
                progreso.setVisible(true);
                parar.setEnabled(true);
                limitesAlturas.setEnabled(false);
                fresas.setEnabled(false);
                botonMaterial.setEnabled(false);
                preguntarSetCero = true;

                tiempoInicio = System.currentTimeMillis();
                estado.setHoraComienzo(new Date());

                // -1 means no start mark, so sending begins at the first line.
                if (archivo.getInicio() != -1) {
                    estado.setLineaEnviada(archivo.getInicio());
                } else {
                    estado.setLineaEnviada(0);
                }
                estado.setLineasProcesar(calculaLineasProcesar());
                estado.setLineasEnviadas(0);
                estado.setParar(false);
                estado.setPausa(false);
                // Resetting these to 0 means the first line's feed and spindle values always count
                // as changes.
                feedRateAnterior = 0;
                giroAnterior = 0;
                maquina.setEstado(1);
                velocidadActual.borraDatos();
                potenciaActual.borraDatos();
                // numLineas is the end mark if one is set, otherwise the full line count.
                numLineas = lineasGcode.size();
                // The progress bar counts lines to process, not absolute line numbers.
                progreso.setMaximum(estado.getLineasProcesar());
                if (archivo.getFin() != -1) {
                    numLineas = archivo.getFin();
                }
                respuesta.setText("");
                lineaEnviada = 0;
                this.enviaLinea(false);
            } catch (SuperaLimiteException ex) {
                trataErrorLimites(ex);
            }

        } else {
            estado.setPausa(true);
            timer.stop();
            iniciar.setSelected(false);
            iniciar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("CONTINUAR")); // NOI18N
            maquina.pausar();
        }
    }//GEN-LAST:event_iniciarActionPerformed

    /**
     * Number of lines between the start and end marks; -1 on either mark means the file boundary.
     * For example, 100 lines with start 10 and no end gives 90.
     */
    private int calculaLineasProcesar() {
        int inicio = 0, fin = lineasGcode.size();
        if (archivo.getInicio() != -1) {
            inicio = archivo.getInicio();
        }
        if (archivo.getFin() != -1) {
            fin = archivo.getFin();
        }
        return fin - inicio;
    }

    private void grabaDatosProceso() {
        boolean termina;
        // The run counts as finished when the sent line index reached the progress bar maximum.
        if (estado.getLineaEnviada() < progreso.getMaximum()) {
            termina = false;
        } else {
            termina = true;
        }
        Proceso proceso = new Proceso();
        Date fechaProceso = new Date();
        proceso.setFecha(fechaProceso);
        proceso.setFichero(archivoDisco.getNombre());
        if (material == null) {
            proceso.setMaterial(java.util.ResourceBundle.getBundle("lang/Lang").getString("SIN_MATERIAL"));
        } else {
            proceso.setMaterial(material.getTipoMaterial());
        }
        proceso.setNumLineas(estado.getLineasEnviadas());
        proceso.setTiempo(estado.getTiempoProceso());
        proceso.setTerminado(termina);

        // A connection is opened per call and closed after both records are written.
        BaseDatos baseDatos = new BaseDatos();
        baseDatos.grabaProceso(proceso);

        if (maquina instanceof MaquinaFresadora) {
            MaquinaFresadora fresadora = (MaquinaFresadora) maquina;

            FresaProceso fresaProceso = new FresaProceso();
            fresaProceso.setFecha(fechaProceso);
            // Without a selected cutter, the id falls back to the configured idFresa.
            if (fresadora.getFresa() != null) {
                fresaProceso.setIdFresa(fresadora.getFresa().getId());
            } else {
                fresaProceso.setIdFresa(Configuracion.getInstance().getPropertyInteger("idFresa"));
            }
            if (material == null) {
                fresaProceso.setMaterial(java.util.ResourceBundle.getBundle("lang/Lang").getString("SIN_MATERIAL"));
            } else {
                fresaProceso.setMaterial(material.getTipoMaterial());
            }
            fresaProceso.setMaxFeedRate(maxFeedRate);
            baseDatos.grabaFresaProceso(fresaProceso);
        }
        baseDatos.desconectar();

    }

    /**
     * Reproduce un sonido: 0 para el final del proceso, 1 para los avisos
     */
    private void reproduceSonido(int tipoSonido) {
        AudioInputStream ais = null;
        try {
            String recurso = null;
            if (tipoSonido == 0 && !"".equals(Configuracion.getInstance().getProperty(Configuracion.SONIDO_FINAL))) {
                recurso = Configuracion.getInstance().getProperty(Configuracion.SONIDO_FINAL);
            }
            if (tipoSonido == 1 && !"".equals(Configuracion.getInstance().getProperty(Configuracion.SONIDO_AVISOS))) {
                recurso = Configuracion.getInstance().getProperty(Configuracion.SONIDO_AVISOS);
            }
            BufferedInputStream bis = new BufferedInputStream(getClass().getResourceAsStream("recursos/bocina.wav"));
            if (recurso == null) {
                ais = AudioSystem.getAudioInputStream(bis);
            } else {
                ais = AudioSystem.getAudioInputStream(new File(recurso));
            }
            Clip sonido = AudioSystem.getClip();
            // The clip plays asynchronously, so this method returns while the sound is still
            // playing.
            sonido.open(ais);
            sonido.start();

        } catch (UnsupportedAudioFileException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al reproducir sonido", ex);
        } catch (IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al reproducir sonido", ex);
        } catch (LineUnavailableException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al reproducir sonido", ex);
        } finally {
            try {
                if (ais != null) {
                    ais.close();
                }
            } catch (IOException ex) {
                Logger.getGlobal().log(Level.SEVERE, "Error al reproducir sonido", ex);
            }

        }
    }

    /**
     * Stops the run, records it in the database and restores the idle controls.
     */
    private void pararActionPerformed(ActionEvent evt) {
//GEN-FIRST:event_pararActionPerformed I18N
        estado.setParar(true);
        // Recorded before the timer stops and the state resets, so the sent counts and elapsed
        // time still describe the run.
        grabaDatosProceso();
        if (Configuracion.getInstance().getPropertyBoolean("sonido")) {
            reproduceSonido(0);
        }
        timer.stop();
        maquina.paraFresadora();
        maquina.setEstado(0);
        tiempoProceso.setText("0:00:00");
        tiempoRestante.setText("0:00:00");
        // The gauges return to the manual panel values with the running value set to 0.
        velocidadActual.setVelocidad(panelControlManual.getFeedRate(), 0);
        velocidadActual.dibuja();
        potenciaActual.setVelocidad(panelControlManual.getVelocidadGiro(), 0);
        potenciaActual.dibuja();
        estado.setVelocidadActual(panelControlManual.getFeedRate());
        estado.setPotenciaActual(panelControlManual.getVelocidadGiro());

        // Controls are re-enabled here only if the machine is available and position updates are
        // off.
        if (maquina.isDisponible() && !Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES)) {
            activaBotones(true);
        }
        archivo.setEditable(true);
        estado.setHoraComienzo(null);
        progreso.setVisible(false);
        iniciar.setSelected(false);
        iniciar.setText(java.util.ResourceBundle.getBundle("lang/Lang").getString("INICIAR")); // NOI18N
        parar.setEnabled(false);
        limitesAlturas.setEnabled(true);
        fresas.setEnabled(true);
        botonMaterial.setEnabled(true);

        // Shutdown happens only when the last line was reached, not on a manual stop partway
        // through.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.APAGAR_ORDENADOR)
                && (estado.getLineaEnviada() >= getUltimaLinea())) {
            apagarOrdenador();
        }
        // Units are set again after stopping. If both flags are on, inches is applied last.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.MILIMETRTOS)) {
            maquina.setMilimetros();
        }
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.INCHES)) {
            maquina.setInches();
        }
    }
}
