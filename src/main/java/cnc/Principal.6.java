package cnc;

import cnc.Excepciones.SuperaLimiteException;
import cnc.controles.PanelControlManual;
import cnc.controles.PanelCoordenadas;
import cnc.controles.PanelRepresentacion3D;
import cnc.controles.PanelVelocidad;
import cnc.eventos.RespuestaFirmwareListener;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Main window of the control program. Machine moves run on worker threads that block in
 * mueveEjesEspera, so the Swing event thread stays responsive while the axes travel.
 */
public class Principal extends JFrame implements  ActionListener, RespuestaFirmwareListener {
    
    private DefaultListModel listModel=new DefaultListModel();
    private Estado estado;
    private Timer timerActualizarPosiciones;
    private boolean irCasa=false;
    private JButton goCambioFresa;
    private JButton goCasa;
    private JList historico;
    private JTextField instruccion;
    private   PanelControlManual panelControlManual;
    private   PanelCoordenadas panelCoordenadas;
    private PanelRepresentacion3D panelRepresentacion3D1;
    private   PanelVelocidad potenciaActual;
    private JTextArea respuesta;
    private   PanelVelocidad velocidadActual;
    private   Maquina maquina;
    private boolean motorEncendido=false;
    private boolean cambiaEstadoMotor;
    
    /**
     * Z contact points of the old and new tool during a tool change. cambioFresa only clears and
     * reads them; the wait loops there end once other code assigns them.
     */
    private Coordenada posicionCambioFresaVieja;
    private Coordenada posicionCambioFresaNueva;
    /**
     * Tool-change phase: 0 when idle, 1 while probing the old tool, 2 while probing the new tool.
     */
    private byte cambioFresa=0;

     
    
    
    /**
     * Moves to the tool-change position, optionally asks for a new tool, and with the contact
     * probe enabled re-zeroes Z from the length difference between tools. Afterwards it returns to
     * the starting position. Does nothing when the machine is not connected.
     */
    private void cambioFresa(boolean pedirFresa){                  
            cambioFresa=1;
            if (maquina.isConectado()){
                activaBotones(false);
               irCasa=true;
               new Thread(){
                  public void run(){
                    // restauramos para el caso de que haya un fallo en la pulsacion anterior
                    posicionCambioFresaNueva=null;
                    posicionCambioFresaVieja=null;         
                    Coordenada posicionMaquina=maquina.getPosicion().getPosicion();
                    // The timer is started only if it was not already running. The same test at
                    // the end stops it, so a timer that was running beforehand keeps running.
                    boolean actualizar=timerActualizarPosiciones.isRunning();
                    if (!actualizar && Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES)){
                        timerActualizarPosiciones.start();
                    }
                    if (Configuracion.getInstance().getPropertyBoolean("activarAlturaSeguridad")){
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                    }
                    // Cambio de fresa
                    maquina.getPosicion().goCambioFresaZ();
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    mueveEjesEspera();
                    maquina.getPosicion().goCambioFresa();
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    mueveEjesEspera();
                    if (Configuracion.getInstance().getPropertyBoolean("sondaContacto")){
                        if (Configuracion.getInstance().getPropertyBoolean("usarSondaCambioFresa")){

                           JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("COLOCACION_SONDA") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE,new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/sonda.png"))); //NOI18N
                           panelCoordenadas.setPosicion(maquina.getPosicion());
                           panelCoordenadas.movimiento(true);
                           irCasa=false;
                           dibujaMaquina(maquina.getPosicion().getPosicion());
                           String velocidad=" F"+Configuracion.getInstance().getProperty("velocidadCarga");
                           maquina.buscaPosicionSonda(false);
                           respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M90"), maquina.getPosicion().getStringzActual(),velocidad ));
                        }else{
                           JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("ASIGNARZ") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );
                        }
                     }else{
                         JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("ASIGNARZ") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );                          
                    }
                    // Esperamos a que la fresa vieja llegue a la sonda
                    while(posicionCambioFresaVieja==null){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                            Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    // Llevamos la maquina a la posicion de cambio de fresa
                    maquina.getPosicion().goCambioFresa();
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    mueveEjesEspera();
                    // Si se activa, pedimos cambio de fresa.
                    if (pedirFresa){
                        pideFresa();
                        // The cast assumes the machine is a MaquinaFresadora whenever a tool is
                        // requested.
                        MaquinaFresadora fresadora=((MaquinaFresadora)maquina);
                        panelRepresentacion3D1.setDiametroMaquina(fresadora.getFresa().getDiametro());
                        panelRepresentacion3D1.dibuja();
                        panelRepresentacion3D1.updateUI();
                    }
                    // Si no se usa la sonda en el cambio de fresa, termina el movimiento a casa
                    if ( Configuracion.getInstance().getPropertyBoolean("sondaContacto")){
                        if (!Configuracion.getInstance().getPropertyBoolean("usarSondaCambioFresa")){
                           irCasa=false;
                        }
                    }else{
                        irCasa=false;
                    }
                    
                    // Si hay sonda se reubica la fresa.
                    if ( Configuracion.getInstance().getPropertyBoolean("sondaContacto")){
                        if (Configuracion.getInstance().getPropertyBoolean("usarSondaCambioFresa")){
                            JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("COLOCACION_SONDA") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE,new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/sonda.png"))); //NOI18N
                            panelCoordenadas.setPosicion(maquina.getPosicion());
                            panelCoordenadas.movimiento(true);
                            irCasa=false;
                            dibujaMaquina(maquina.getPosicion().getPosicion());
                            String velocidad=" F"+Configuracion.getInstance().getProperty("velocidadCarga");
                            // Phase 2 marks the next probe contact as belonging to the new tool.
                            cambioFresa=2;
                            maquina.buscaPosicionSonda(false);
                            // Esperamos a que la fresa nueva llegue a la sonda
                            while(posicionCambioFresaNueva==null){
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException ex) {
                                    Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }
                            float ejeX=maquina.getPosicion().getxMaquina();
                            float ejeY=maquina.getPosicion().getyMaquina();
                            float ejeZ=maquina.getPosicion().getzMaquina();
                            // Shifts Z by the length difference between tools. For example, old
                            // tool touching at 10.0, new at 12.5, and current Z 40.0 gives 40.0 +
                            // (10.0 - 12.5) = 37.5.
                            ejeZ=ejeZ+(posicionCambioFresaVieja.getZ()-posicionCambioFresaNueva.getZ());
                            // Llevamos la maquina a la posicion de cambio de fresa
                            maquina.getPosicion().goCambioFresa();
                            dibujaMaquina(maquina.getPosicion().getPosicion());
                            mueveEjesEspera();
                            // Redefinimos el cero de la mquina con el offset de la nueva fresa.
                            maquina.getPosicion().setxMaquina(ejeX);
                            maquina.getPosicion().setyMaquina(ejeY);
                            maquina.getPosicion().setzMaquina(ejeZ);
                            // G92 makes the controller take these values as its current
                            // coordinates, matching the local position set just above.
                            maquina.enviaGcode(new ElementoGcode("G92 X"+ejeX+" Y"+ejeY+" Z"+ejeZ));
                            respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M90"), maquina.getPosicion().getStringzActual(),velocidad ));

                        }else{
                            JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("ASIGNARZ") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );                           
                        }
                     }else{ 
                        JOptionPane.showMessageDialog(Principal.this,ResourceBundle.getBundle("lang/Lang").getString("ASIGNARZ") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );   
                    }    
                   // Regresamos a la posicion anterior si se ha modificado
                    Coordenada volver=new Coordenada(posicionMaquina);
                    volver.setZ(maquina.getPosicion().getzMaquina());
                    maquina.getPosicion().goPosicion(volver);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    mueveEjesEspera();
                    maquina.getPosicion().goPosicion(posicionMaquina);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    mueveEjesEspera();
                    // Back to idle only after both return moves have finished waiting.
                    cambioFresa=0;
                    if (!actualizar && Configuracion.getInstance().getPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES)){
                        timerActualizarPosiciones.stop();
                    }
               }
               }.start();
            }    
    }
        
    private void goCambioFresaActionPerformed(java.awt.event.ActionEvent evt) {
        cambioFresa(true);
    }
    
    /**
     * Moves X/Y to home and keeps the current Z. With the safety height enabled, the tool rises
     * first, crosses at that height, and comes back down to the saved Z.
     */
    private void goXYActionPerformed(java.awt.event.ActionEvent evt) {
        if (maquina.isConectado()){
            activaBotones(false);
            irCasa=true;
            new Thread(){
                public void run(){
                    // Saved before any change so the final move can restore it.
                    float altura=maquina.getPosicion().getzMaquina();
                    if (Configuracion.getInstance().getPropertyBoolean("activarAlturaSeguridad")){
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                        maquina.getPosicion().goCasaXY();
                        panelCoordenadas.setPosicion(maquina.getPosicion());
                        panelCoordenadas.movimiento(true);
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                    }
                    irCasa=false;
                    maquina.getPosicion().goCasaXY();
                    maquina.getPosicion().setzMaquina(altura);
                    panelCoordenadas.setPosicion(maquina.getPosicion());
                    panelCoordenadas.movimiento(true);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    // The last move is sent without waiting, so the thread ends while the axes may
                    // still be moving.
                    maquina.goPosicion();
                    respuesta.append(maquina.getPosicion().getPosicion().toStringGcode());
                } 
            }.start();
        }
    }

    private void setEjeZActionPerformed(java.awt.event.ActionEvent evt) {
        int res=0;
        res=JOptionPane.showConfirmDialog(this, ResourceBundle.getBundle("lang/Lang").getString("RESET_ORIGEN"),ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.YES_NO_OPTION);
        // Only the No answer (value 1) cancels. Any other result resets the origin.
        if (res==1){
            return;
        }
        setCeroZ();
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }

    private void setEjeYActionPerformed(java.awt.event.ActionEvent evt) {
        int res=0;
        res=JOptionPane.showConfirmDialog(this,ResourceBundle.getBundle("lang/Lang").getString("RESET_ORIGEN") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.YES_NO_OPTION);
        if (res==1){
            return;
        }
        this.setCeroY();
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }


    private void setEjeXActionPerformed(java.awt.event.ActionEvent evt) {
        int res=0;
        res=JOptionPane.showConfirmDialog(this, ResourceBundle.getBundle("lang/Lang").getString("RESET_ORIGEN"),ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.YES_NO_OPTION);
        if (res==1){
            return;
        }
        this.setCeroX();
        dibujaMaquina(maquina.getPosicion().getPosicion());
    }
    
    /**
     * The probe search starts only when Z is above the plate thickness. Otherwise the user is
     * shown the required thickness and nothing is sent.
     */
    private void buscaZActionPerformed(java.awt.event.ActionEvent evt) {
        if (maquina.isConectado()){
            if ((maquina.getPosicion().getzMaquina()<=Configuracion.getInstance().getPropertyFloat("grosorPlaca"))){
                JOptionPane.showMessageDialog(this,MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ERROR_COLOCACION_SONDA"), Configuracion.getInstance().getProperty("grosorPlaca")) ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );
            }else{
                JOptionPane.showMessageDialog(this, ResourceBundle.getBundle("lang/Lang").getString("COLOCACION_SONDA"),ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE,new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/sonda.png"))); //NOI18N
                activaBotones(false);
                panelCoordenadas.setPosicion(maquina.getPosicion());
                panelCoordenadas.movimiento(true);
                String velocidad=" F"+Configuracion.getInstance().getProperty("velocidadCarga");
                maquina.buscaPosicionSonda(true);
                respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_M90"), maquina.getPosicion().getStringzActual(),velocidad ));
            }
        }
    }

    /**
     * The motor state flag flips on every press, whatever speed was chosen.
     */
    private void motor1ActionPerformed(java.awt.event.ActionEvent evt) {
        this.cambiaEstadoMotor=true;
        if (motorEncendido){
            maquina.paraFresadora();
        }else{
            int giro=panelControlManual.getVelocidadGiro();
            // A zero speed from the manual panel skips starting at that speed.
            if (giro!=0){
               maquina.enciendeFresadora(giro);
               panelControlManual.setVelocidadGiro(giro);
            }
            maquina.enciendeFresadora(0);
        }
        motorEncendido=!motorEncendido;
    }

    private void deletePiezaActionPerformed(java.awt.event.ActionEvent evt) {                                            
        maquina.getPosicion().borrarPieza();
        // Keeps the base's referenced flag in step with the position after the part is cleared.
        maquina.getBase().setPiezaReferenciada(maquina.getPosicion().isPosicionPieza());
        panelCoordenadas.setPosicion(maquina.getPosicion());
        dibujaMaquina(maquina.getPosicion().getPosicion());
        activaBotones(true);
    }                                           
                       
    private void historicoValueChanged(javax.swing.event.ListSelectionEvent evt) {
        // The list model only holds strings added by enviarActionPerformed.
        instruccion.setText((String)historico.getSelectedValue());
    }                         
    
    /**
     * Sends the typed command. Commands that move an axis are checked against the machine limits
     * first. Commands without X, Y or Z go straight to the machine.
     */
    private void enviarActionPerformed(java.awt.event.ActionEvent evt) {                                       
        // Any command containing '$' is refused here, and the user is pointed to the configuration
        // window.
        if (instruccion.getText().contains("$")){
                JOptionPane.showMessageDialog(this,ResourceBundle.getBundle("lang/Lang").getString("IR_CONFIGURACION") ,ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.INFORMATION_MESSAGE );
                return;
        }
        activaBotones(false);
        String comando=instruccion.getText().toUpperCase()+"\n";
        // In G1 mode, the spindle value is appended only when the command has no 'S' and the
        // manual setting differs from the current one. The uppercase conversion above makes the
        // 'S' test case-independent.
        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G1")&&!comando.contains("S")){
            if (panelControlManual.getVelocidadGiro()!=potenciaActual.getVelocidad()){
                comando=comando.trim().concat(" S"+Integer.toString(panelControlManual.getVelocidadGiro()));
            }
        }
        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G1")){
            // The feed value is appended only when the manual feed differs from the current one.
            if (panelControlManual.getFeedRate()!=velocidadActual.getVelocidad()){
                comando=comando.trim().concat(" F"+Integer.toString(panelControlManual.getFeedRate()));
            }
        }    
        boolean envia=false;
        if (maquina.isConectado()){
                ElementoGcode elemento=new ElementoGcode(comando);
                // A command without axis words changes no position, so it skips the limit check
                // and the display update.
                if ((!elemento.isX())&&(!elemento.isY())&&(!elemento.isZ())){
                    maquina.enviaGcode(elemento);
                    envia=true;
                    respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), comando ));    
                }else{
                    try{
                        // The limit check runs before the position is updated or anything is sent.
                        // On SuperaLimiteException nothing reaches the machine and nothing goes
                        // into the history.
                        maquina.getBase().compruebaLimite(elemento);
                        maquina.getPosicion().setPosicion(elemento);
                        panelCoordenadas.setPosicion(maquina.getPosicion());
                        panelCoordenadas.movimiento(true);
                        maquina.enviaGcode(elemento);
                        envia=true;
                        respuesta.append(MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), comando ));    

                        // The speed displays and the state are updated only after an accepted
                        // move.
                        velocidadActual.setVelocidad(panelControlManual.getFeedRate(),0);
                        velocidadActual.dibuja();
                        potenciaActual.setVelocidad(panelControlManual.getVelocidadGiro(),0);
                        potenciaActual.dibuja();
                        estado.setVelocidadActual(panelControlManual.getFeedRate());
                        estado.setPotenciaActual(panelControlManual.getVelocidadGiro());
                        
                    }catch(SuperaLimiteException ex){
                        trataErrorLimites(ex);
                    }
                }    
                if (envia){
                    // The history keeps the text as typed, before uppercasing and before any added
                    // S/F. Duplicates are not added twice.
                    if (!listModel.contains(instruccion.getText())){
                        listModel.addElement(instruccion.getText());
                    }
                }    
        }
    }                                      
  
    /**
     * Moves to the part origin. With the safety height enabled, the tool rises, crosses X/Y at
     * that height, and then descends in the final move.
     */
    private void goPiezaActionPerformed(java.awt.event.ActionEvent evt) {
        if (maquina.isConectado()){
            activaBotones(false);
            irCasa=true;
            new Thread(){
               public void run(){
                    if (Configuracion.getInstance().getPropertyBoolean("activarAlturaSeguridad")){
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                        // Z is set to the safety height again after the X/Y move so that this leg
                        // keeps the raised height.
                        maquina.getPosicion().goPosicionPiezaXY();
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                    }
                    irCasa=false;
                    maquina.getPosicion().goPosicionPieza();
                    panelCoordenadas.setPosicion(maquina.getPosicion());
                    panelCoordenadas.movimiento(true);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    // The final move is sent without waiting, so the thread ends while the axes
                    // may still be moving.
                    maquina.goPosicion();
                    respuesta.append(maquina.getPosicion().getPosicion().toStringGcode());
                }
            }.start();
        }
    }                                         

    private void setCeroPiezaActionPerformed(java.awt.event.ActionEvent evt) {
        maquina.setCeroPieza();
        panelCoordenadas.setPosicion(maquina.getPosicion()); 
        dibujaMaquina(maquina.getPosicion().getPosicion());
        activaBotones(true);
    }

    /**
     * Moves to machine home, using the same safety-height sequence as the part-origin move.
     */
    private void goCasaActionPerformed(java.awt.event.ActionEvent evt) {
        if (maquina.isConectado()){           
            activaBotones(false);
            irCasa=true;
            new Thread(){
                public void run(){
                    if (Configuracion.getInstance().getPropertyBoolean("activarAlturaSeguridad")){
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                        maquina.getPosicion().goCasaXY();
                        maquina.getPosicion().setzMaquina(Configuracion.getInstance().getPropertyFloat("alturaSeguridad"));
                        dibujaMaquina(maquina.getPosicion().getPosicion());
                        mueveEjesEspera();
                    }
                    irCasa=false;
                    maquina.getPosicion().goCasa();
                    panelCoordenadas.setPosicion(maquina.getPosicion());
                    panelCoordenadas.movimiento(true);
                    dibujaMaquina(maquina.getPosicion().getPosicion());
                    // The final move is sent without waiting, so the thread ends while the axes
                    // may still be moving.
                    maquina.goPosicion();
                    respuesta.append(maquina.getPosicion().getPosicion().toStringGcode());
                }
            }.start();
        }
    }

}
