package cnc;

import cnc.controles.PanelControlManual;
import cnc.controles.PanelCoordenadas;
import cnc.controles.PanelEditor;
import cnc.controles.PanelRepresentacion3D;
import cnc.controles.PanelVelocidad;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.pantallas.PantallaPideCoordenadas;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Main window. Runs the manual controls and streams the loaded G-code to the machine from a
 * background thread. It also receives firmware replies.
 */
public class Principal extends javax.swing.JFrame implements ActionListener, RespuestaFirmwareListener{
    private LineasGcode lineasGcode;
    private Estado estado;
    private Timer timerActualizarPosiciones;
    private boolean irCasa=false; //indica si estamos yendo a la posicion de casa
    private boolean preguntarSetCero=true; //preguntar antes de poner a cero el origen
    private boolean mueveGamepad=false;
    private boolean mueveEjes=false;
    private Maquina maquina;
    private int maxFeedRate=0; //para ver la velocidad de fresado maxima
    private int maxGiro=0; //para ver el maximo giro del husillo
    private int feedRateAnterior=0; //ultima feed rate leida del gcode
    private int giroAnterior=0; //ultimo giro leido del gcode
    /**
     * Index of the next line to send. The sending thread advances it and the refresh timer reads
     * it.
     */
    private int lineaEnviada=0; //cuantas lineas llevamos enviadas
    private int numLineas=0; //numero de lineas a enviar
    private int idFresa=0; //contiene el id de la proxima fresa a usar
    /**
     * enviaLinea waits while this is not 0.
     */
    private byte cambioFresa=0; //distinto de 0 mientras se cambia la fresa
    // <editor-fold defaultstate="collapsed" desc="Creadas con editor">
    private PanelEditor archivo;
    private JButton botonMaterial;
    private JButton buscaZ;
    private JButton deletePieza;
    private JButton enviar;
    private JButton goCambioFresa;
    private JButton goCasa;
    private JButton goPieza;
    private JButton goXY;
    private JButton goXYZ;
    private JButton homming;
    private JButton iniciar;
    private JTextField instruccion;
    private JTabbedPane jTabbedPane1;
    private JPanel key;
    private JButton limitesAlturas;
    private JLabel lineasEnviadas;
    private JLabel lineasProcesadas;
    private JLabel lineasProcesar;
    private JLabel lineasRestantes;
    private JLabel lineasSegundo;
    private JButton motor1;
    private PanelControlManual panelControlManual;
    private PanelCoordenadas panelCoordenadas;
    private PanelRepresentacion3D panelRepresentacion3D1;
    private JButton parar;
    private PanelVelocidad potenciaActual;
    private JProgressBar progreso;
    private JTextArea respuesta;
    private JButton setCero;
    private JButton setCeroPieza;
    private JButton setEjeX;
    private JButton setEjeY;
    private JButton setEjeZ;
    private JLabel totalLineas;
    private PanelVelocidad velocidadActual;
    // </editor-fold>

    //pone a cero el origen de la maquina
    private void setCeroActionPerformed(java.awt.event.ActionEvent evt) {
        int res=0;
        //si hay que preguntar antes de poner a cero
        if (preguntarSetCero) {
            res=javax.swing.JOptionPane.showConfirmDialog(this,
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("RESET_ORIGEN"),
                    java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),
                    javax.swing.JOptionPane.YES_NO_OPTION);
            // Only an explicit No cancels. Closing the dialog still resets the origin.
            if (res==javax.swing.JOptionPane.NO_OPTION) {
                return;
            }
        }
        setCeroAction();
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }


    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        Iterator i=lineasGcode.iterator();
        while (i.hasNext()) {
            System.out.print(i.next());
        }
    }

    private void instruccionKeyPressed(java.awt.event.KeyEvent evt) {
        //deteccion de return
        if (evt.getKeyCode()==KeyEvent.VK_ENTER) {
            enviar.doClick();
        }
    }

    private void goXYZActionPerformed(java.awt.event.ActionEvent evt) {
        PantallaPideCoordenadas pideCoordenadas=new PantallaPideCoordenadas(this,true);
        pideCoordenadas.setVisible(true);
        if (pideCoordenadas.isCancelar()) {
            return;
        }
        final Coordenada coordenadas=pideCoordenadas.getCoordenadas();
        pideCoordenadas.dispose();
        // Nothing is moved when the machine is not connected. The coordinates are still read and
        // the dialog disposed.
        if (maquina.isConectado()) {
            activaBotones(false);
            irCasa=true;
            //movimiento en un nuevo hilo
            new Thread() {

                @Override
                public void run() {
                    //si la configuracion tiene activado el ir a altura de seguridad
                    if (Configuracion.getInstance().
                            getPropertyBoolean("activarAlturaSeguridad")) {
                        //sube z hasta la altura de seguridad
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().
                                getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                        //vamos a la posicion x,y
                        maquina.getPosicion().goPosicion(coordenadas);
                        //sube a la altura de seguridad
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().
                                getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                    }
                    irCasa=false;
                    maquina.getPosicion().goPosicion(coordenadas);
                    panelCoordenadas.setPosicion(maquina.getPosicion());
                    panelCoordenadas.movimiento(true);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    maquina.goPosicion();
                    respuesta.append(maquina.getPosicion().getPosicion().toStringGcode());
                }
            }.start();
        }
    }

    private void hommingActionPerformed(java.awt.event.ActionEvent evt) {
        mueveGamepad=false;
        mueveEjes=true;
        //activamos el movimiento de los ejes
        panelCoordenadas.setPosicion(maquina.getPosicion());
        panelCoordenadas.movimiento(true);
        //guardamos la posicion z
        float posZ=maquina.getPosicion().getzMaquina();
        //lanzamos homming sobre x,y
        maquina.buscaInicioEjeXY();
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("HOMMING"));
        //esperamos a que finalicen el movimiento
        do {
            try {
                Thread. sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getGlobal().log(Level.SEVERE,"Error al esperar en homming en principal",ex);
            }
            //TODO: timeout
        } while (! maquina.isDisponible());
        // X and Y are zeroed only after homing has finished.
        setCeroX();
        setCeroY();

        //ahora le decimos en que posicion estamos
        maquina.getPosicion().setzMaquina(posZ);
        maquina.enviaGcode(new ElementoGcode("G92 X"+maquina.getPosicion().getxMaquina()+
                                             " Y"+maquina.getPosicion().getyMaquina()+
                                             " Z"+maquina.getPosicion().getzMaquina()) );
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }

    private void setCeroX() {
        maquina.setCeroX();
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_G92"));
        panelCoordenadas.setPosicion(maquina.getPosicion());
    }

    private void setCeroY() {
        maquina.setCeroY();
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_G92"));
        panelCoordenadas.setPosicion(maquina.getPosicion());
    }

    private void setCeroZ() {
        maquina.setCeroZ();
        respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_G92"));
        panelCoordenadas.setPosicion(maquina.getPosicion());
    }

    public void setRespuesta(String res) {
        respuesta.append(res);
    }

    //activa los botones de movimiento cuando no esta procesando un archivo
    private void activaBotones(boolean activar) {
        // key is made unfocusable while the buttons change and takes the focus back at the end, so
        // keyboard input goes to it afterwards.
        key.setFocusable(false);
        instruccion.setEnabled(activar);
        panelControlManual.activaBotones(activar);
        if (maquina.isConectado()) {
            panelControlManual.activaCambioVelocidad(true);
        }
        // The position timer is started only when buttons are being disabled, position updates are
        // configured, and the connected machine reports them.
        if ((!activar) && (Configuracion.getInstance().
                getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES))&&(maquina.isConectado())&&(maquina.isActualizarPosiciones())) {
            timerActualizarPosiciones.start();
        }

        enviar.setEnabled(activar);
        motor1.setEnabled(activar);
        setCero.setEnabled(activar);
        goCasa.setEnabled(activar);
        setCeroPieza.setEnabled(activar);

        setEjeX.setEnabled(activar);
        setEjeY.setEnabled(activar);
        setEjeZ.setEnabled(activar);
        goXY.setEnabled(activar);
        goXYZ.setEnabled(activar);
        // The tool change button needs a MaquinaFresadora with a tool change position.
        if ((maquina instanceof MaquinaFresadora)&&(maquina.getPosicion().isCambioFresa())) {
            goCambioFresa.setEnabled(activar);
        } else {
            goCambioFresa.setEnabled(false);
        }

        //la sonda de contacto
        if ((Configuracion.getInstance().
                getPropertyBoolean("sondaContacto")) && (maquina.isSondaContacto())
                && (maquina instanceof MaquinaFresadora)) {
            buscaZ.setEnabled(activar);
        } else {
            buscaZ.setEnabled(false);
        }
        //si se tiene al menos una pieza guardada
        if (maquina.getPosicion().isPosicionPieza()) {
            goPieza.setEnabled(activar);
            deletePieza.setEnabled(activar);
        } else {
            goPieza.setEnabled(false);
            deletePieza.setEnabled(false);
        }

        limitesAlturas.setEnabled(activar);

        // The material button depends on the base having limits.
        if (maquina.getBase().isLimites()) {
            botonMaterial.setEnabled(activar);
        } else {
            botonMaterial.setEnabled(false);
        }
        key.setFocusable(true);
        key.grabFocus();

        //para ocultar los botones que no se usan en el laser
        if (maquina instanceof MaquinaLaser) {
            ocultaIconosLaser();
        }

        if (activar) {
            estado.setEstadoMaquina("Libre");
        } else {
            estado.setEstadoMaquina("Ocupado");
        }

        //el boton para iniciar el homming
        homming.setEnabled(activar);
        // Homing is enabled with the other buttons but shown only with GRBL firmware and homing
        // turned on in the configuration.
        if ((Configuracion.getInstance().
                getPropertyBoolean(Configuracion.ACTIVAR_HOMING))&&
                (maquina.getFirmware() instanceof FirmwareGRBL)) {
            homming.setVisible(true);
        } else {
            homming.setVisible(false);
        }
    }
    
    //envia lineas de gcode a la maquina
    public void enviaLinea(final boolean continuar) {

        // Sending runs on its own thread so the window keeps responding. Progress lives in
        // lineaEnviada and numLineas, so a later call resumes from the next unsent line.
        new Thread() {

            @Override
            public void run() {
                //refrescamos estas cosas cada 200 ms
                Timer refresca=new Timer(200, new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {

                        if (lineaEnviada<numLineas) {
                            ElementoGcode elementoVisualizar=(ElementoGcode)lineasGcode.get(lineaEnviada);

                            //el cursor seguira a la linea que se este procesando si se esta en la pestaña del editor
                            if (jTabbedPane1.getSelectedIndex()==1) {
                                archivo.dibujaLineaSeleccionada(lineaEnviada);
                            }
                            //actualizamos la posicion si no la lee la maquina
                            if (!((Configuracion.getInstance().
                                    getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES))&&
                                    (maquina.isActualizarPosiciones()))) {
                                panelCoordenadas.setPosicion(maquina.getPosicion());
                                panelCoordenadas.movimiento(true);
                                //si esta visible la pestaña de la representacion 3D
                                if (jTabbedPane1.getSelectedIndex()==2) {
                                    panelRepresentacion3D1.setNumLinea(elementoVisualizar.getNumeroN());
                                    dibujaMaquina(maquina.getPosicion().getPosicion());
                                }

                            }
                            //solo leer este panel si tiene el foco
                            if (jTabbedPane1.getSelectedIndex()==4) {

                                if (elementoVisualizar.isF()) {
                                    velocidadActual.dibuja();
                                }
                                if (elementoVisualizar.isS()) {
                                    potenciaActual.dibuja();
                                }
                            }
                        }
                    }
                });

                refresca.start();

                //bucle para recorrer cada linea de gcode
                while ((lineaEnviada<numLineas)&&( ! estado.isParar() )) {
                    maquina.getFirmware();
                    String linea="";
                    ElementoGcode elemento;
                    //se envian todos los elementos hasta que el firmware lo marque
                    elemento=elemento=(ElementoGcode)lineasGcode.get(lineaEnviada);
                    ElementoGcode elementoEnviar=new ElementoGcode(elemento);
                    //este es el bucle para el envio de cada linea
                    while (  (lineaEnviada<numLineas)&& (! maquina.getFirmware().isBufferLleno(elementoEnviar))
                            && (! estado.isPausa()) ) {
                        elemento=(ElementoGcode)lineasGcode.get(lineaEnviada);
                        //la mantisa si se ha recortado el comentario se ve
                        String mantisa=elemento.getMantisa();
                        elementoEnviar=new ElementoGcode(elemento);
                        maquina.getPosicion().setPosicion(elementoEnviar);

                        //sonamos la alarma
                        if (archivo.isAlarma(lineaEnviada) ) {
                            reproduceSonido(1);
                        }

                        //comprobamos si se ha de hacer pausa entre capas
                        if ((archivo.isPausa(lineaEnviada))&&(! continuar) ) {
                            iniciar.doClick();
                            refresca.stop();
                            return;
                        }

                        //solo lineas que no son comentarios ni vacias
                        if ( (!elementoEnviar.isComentario())&&(!elementoEnviar.isNull()) ) {

                            //fin de programa?
                            if (elementoEnviar.isM()) {
                                if (elementoEnviar.getNumeroM()==2) {
                                    respuesta.append(java.util.ResourceBundle.getBundle("lang/Lang").getString("PROGRAMA_TERMINADO")+"\n");
                                    respuesta.select(respuesta.getText().length(),
                                            respuesta.getText().length());
                                    archivo.dibujaLineaSeleccionada(-1);
                                    estado.setLineasEnviadas(estado.getLineasProcesar());
                                    // When the machine reports its own positions, the run ends by
                                    // marking every line sent and parar is not clicked. Otherwise
                                    // parar is clicked here, the same split as after the loop.
                                    if ((Configuracion.getInstance().
                                            getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES))&&
                                            (maquina.isActualizarPosiciones()) ) {
                                        lineaEnviada=numLineas;
                                        refresca.stop();
                                        return;
                                    } else {
                                        iniciar.setSelected(false);
                                        parar.doClick();
                                        refresca.stop();
                                        return;
                                    }
                                }

                                // An M3 with no S gets the configured initial spindle speed. A
                                // configured 0 leaves the line as it is.
                                if ((elementoEnviar.getNumeroM()==3)&&(!elementoEnviar.isS())) {
                                    int giro=Configuracion.getInstance().
                                                getPropertyInteger(Configuracion.VELOCIDAD_GIRO_INICIAL);
                                    if (giro!=0) {
                                        elementoEnviar.setS(Integer.toString(giro));
                                    }
                                }
                            }

                            //cambio de fresa en gcode
                            if ((elementoEnviar.isG())&&(elementoEnviar.getNumeroG()==6)) {
                                //parar motor
                                maquina.enviaGcode(new ElementoGcode("M5"));

                                // A T number with no matching tool drops back to 0, so the
                                // operator is asked for the change below instead of a tool being
                                // assumed.
                                if (idFresa!=0) {
                                    final Fresa f=buscaFresa(idFresa);
                                    if (f!=null) {
                                        MaquinaFresadora fresadora = (MaquinaFresadora)maquina;
                                        fresadora.setFresa(f);
                                        //guardamos el id de la fresa actual
                                        Configuracion.getInstance().setPropertyInteger("idFresa",
                                                fresadora.getFresa().getId());
                                        panelRepresentacion3D1.setDiametroMaquina(fresadora.getFresa().getDiametro());
                                        //redibujar la máquina para cambiar la fresa
                                        panelRepresentacion3D1.dibuja();
                                        panelRepresentacion3D1.updateUI();
                                    } else {
                                        //si no se encuentra la fresa se deja a cero el id
                                        idFresa=0;
                                    }
                                }

                                //sin fresa conocida se pide al operador
                                if (idFresa==0) {
                                    cambioFresa(true);
                                } else {
                                    cambioFresa(false);
                                }
                                //mientras se haga el cambio esperar
                                while (cambioFresa!=0) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException ex) {
                                        Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
                                    }
                                }

                                //reactivamos el motor
                                maquina.enviaGcode(new ElementoGcode("M3"));

                                //machacamos la coordenada para que actualize el panel de coordenadas
                                elementoEnviar.setCoordenada(maquina.getPosicion().getPosicion());
                                maquina.goPosicion();
                            }


                            if ( ((elementoEnviar.isG())&&((elementoEnviar.getNumeroG()==0)||(elementoEnviar.getNumeroG()==1)
                                    ||(elementoEnviar.getNumeroG()==2)||(elementoEnviar.getNumeroG()==3)) )
                                    ||(elementoEnviar.isX())||(elementoEnviar.isY())||(elementoEnviar.isZ()) ) {
                                //machacamos la coordenada para que actualize el panel de coordenadas
                                elementoEnviar.setCoordenada(maquina.getPosicion().getPosicion());
                            }
                            //aplicamos el porcentaje de la F
                            if (elementoEnviar.isF()) {
                                // feedRateAnterior keeps the unscaled F. Scaling truncates, e.g.
                                // F1234 at 33% gives 407. A percentage of 0 sends F unchanged and
                                // leaves maxFeedRate untouched.
                                feedRateAnterior=(int)elementoEnviar.getNumeroF();
                                if (archivo.getPorcentajeFeedRate()!=0) {
                                    int nuevaF=(int)(elementoEnviar.getNumeroF()*
                                        archivo.getPorcentajeFeedRate()/100.0F);
                                    elementoEnviar.setF(Integer.toString(nuevaF));
                                    if (nuevaF>maxFeedRate) {
                                        maxFeedRate=nuevaF;
                                    }
                                }
                            }
                            //aplicamos el porcentaje de la S
                            if (elementoEnviar.isS()) {
                                // Same rule as for F. S1000 at 75% is sent as S750, and
                                // giroAnterior keeps 1000.
                                giroAnterior=(int)elementoEnviar.getNumeroS();
                                if (archivo.getPorcentajeGiro()!=0) {
                                    int nuevaS=(int)(elementoEnviar.getNumeroS()*
                                        archivo.getPorcentajeGiro()/100.0F);
                                    elementoEnviar.setS(Integer.toString(nuevaS));
                                    if (nuevaS>maxGiro) {
                                        maxGiro=nuevaS;
                                    }
                                }
                            }
                            // G6 is handled entirely by this thread and never reaches the
                            // firmware.
                            if ( ! ((elementoEnviar.isG())&&(elementoEnviar.getNumeroG()==6)) ) {
                                //la mantisa si se ha recortado el comentario se ve
                                //repetido por el setCoordenada anterior
                                elementoEnviar.setMantisa(mantisa);
                                maquina.enviaGcode(elementoEnviar);
                            }
                        }

                        //para guardar cual es la fresa que hay que cambiar
                        if (elementoEnviar.isT()) {
                            // The T word is read after the G6 handling above, so a T on the same
                            // line as G6 is used only at the next G6.
                            idFresa=elementoEnviar.getNumeroT();
                        }

                        final ElementoGcode elementoVisualizar=elementoEnviar;
                        //para acceder a swing desde este hilo
                        EventQueue.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                respuesta.append(elementoVisualizar.envia());
                                respuesta.select(respuesta.getText().length(),
                                        respuesta.getText().length());

                                //si es una linea con instrucciones actualizamos los paneles
                                if ( !((elementoVisualizar.isComentario())||(elementoVisualizar.isNull()))) {
                                    //si la linea tiene velocidad
                                    if (elementoVisualizar.isF()) {
                                        panelControlManual.setFeedRate((int)elementoVisualizar.getNumeroF());
                                        velocidadActual.setVelocidad((int)elementoVisualizar.getNumeroF(),lineaEnviada);
                                        estado.setVelocidadActual((int)elementoVisualizar.getNumeroF());
                                    }
                                    if (elementoVisualizar.isS()) {
                                        panelControlManual.setVelocidadGiro((int)elementoVisualizar.getNumeroS());
                                        potenciaActual.setVelocidad((int)elementoVisualizar.getNumeroS(),lineaEnviada);
                                        estado.setPotenciaActual((int)elementoVisualizar.getNumeroS());
                                    }
                                    if (!((Configuracion.getInstance().
                                            getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES))&&
                                            (maquina.isActualizarPosiciones())) ) {
                                        panelCoordenadas.setPosicion(maquina.getPosicion());
                                        panelCoordenadas.movimiento(true);
                                    }
                                }
                                estado.setLineaEnviada(lineaEnviada);
                                actualizaEstado(estado);

                                progreso.setValue(lineaEnviada);
                            } //run
                        });
                        lineaEnviada++;
                    }

                    //pequeña espera
                    try {
                        // Keeps the outer loop from spinning at full speed while the buffer is
                        // full or the run is paused.
                        Thread.sleep(1);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(Principal.class.getName()).
                                log(Level.SEVERE, "Error en el envio de datos", ex);
                    }
                }

                // Same condition as at M2. With position updates from the machine, parar is not
                // clicked at the end of the loop.
                if ( !((Configuracion.getInstance().
                        getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES))&&
                        (maquina.isActualizarPosiciones())) ) {
                    parar.doClick();
                }
                refresca.stop();
            }
        }.start();

    }

    //actualiza los datos del panel del estado del fichero
    private void actualizaEstado(Estado e) {
        totalLineas.setText(Integer.toString(e.getTotalLineas()));
        lineasEnviadas.setText(Integer.toString(e.getLineasEnviadas()));
        lineasProcesar.setText(Integer.toString(e.getLineasProcesar()));
        lineasRestantes.setText(Integer.toString(e.getLineasRestantes()));
        lineasProcesadas.setText(Integer.toString(e.getLineasProcesadas()));
        // Needs at least 1000 ms of processing, or the integer divisor is 0. For example, 150
        // lines in 2500 ms gives "60.0". Longer results are cut to 5 characters, e.g. "33.333332"
        // becomes "33.33".
        if ((e.getLineasEnviadas()!=0)&&(e.getTiempoProceso()/1000!=0)) {
            int velocidad=(int)(e.getLineasEnviadas()/(e.getTiempoProceso()/1000));
            String tiempo;
            tiempo=Float.toString(
                    (float)e.getLineasEnviadas()/((float)e.getTiempoProceso()/(float)1000));
            if (tiempo.length()>5) {
                lineasSegundo.setText(tiempo.substring(0, 5));
            } else {
                lineasSegundo.setText(tiempo);
            }
            
        }
    }

    private int getUltimaLinea() {
        int ultimaLinea=lineasGcode.size();
        // getFin() of -1 means no end line is set, and then the whole list is used.
        if (archivo.getFin()!=-1) {
            ultimaLinea=archivo.getFin();
        }
        return ultimaLinea;
    }

}
