package cnc;

import cnc.controles.PanelControlManual;
import cnc.controles.PanelCoordenadas;
import cnc.controles.PanelEditor;
import cnc.controles.PanelRepresentacion3D;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.pantallas.AcercaDe;
import cnc.pantallas.PantallaConfiguracionLimitesAlturas;
import cnc.pantallas.PantallaHistorico;
import cnc.pantallas.PantallaMaterial;
import cnc.pantallas.PantallaSeleccionFresa;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class Principal extends JFrame implements ActionListener, RespuestaFirmwareListener 
{
    private LineasGcode lineasGcode;
    private Archivo archivoDisco;
    private boolean preguntarSetCero = true;
    private boolean mueveGamepad = false;
    private boolean mueveEjes = false;
    private Material material = null;
    private Maquina maquina;
    private JButton abrir;
    private PanelEditor archivo;
    private JButton botonConectar;
    private JButton botonHistorico;
    private JButton botonMaterial;
    private JButton buscaZ;
    private JButton configuracion;
    private JButton deletePieza;
    private JButton fresas;
    private JButton gamepad;
    private JButton goCambioFresa;
    private JButton goCasa;
    private JButton goPieza;
    private JButton goXY;
    private JButton iniciar;
    private JTabbedPane jTabbedPane1;
    private JPanel key;
    private JButton limitesAlturas;
    private JButton motor1;
    private PanelControlManual panelControlManual;
    private PanelCoordenadas panelCoordenadas;
    private PanelRepresentacion3D panelRepresentacion3D1;
    private JButton parar;
    private JTextArea respuesta;
    private JButton setCero;
    private JButton setCeroPieza;
    private JButton setEjeX;
    private JButton setEjeY;
    private JButton setEjeZ;

    private void apagarOrdenador()
    {
        final Principal principal = this;
        SwingUtilities.invokeLater( new Runnable() 
        {
           @Override
            public void run() 
            {
                // Runs on the event thread after pending events. Nothing happens unless
                // getApagar() returns true.
                CuentaAtras cuentaAtras = new CuentaAtras();

                if (cuentaAtras.getApagar())
                {
                    String comando="";

                    // If neither Windows nor Linux matches, the command stays empty and
                    // Runtime.exec rejects it; the exception is caught and the frame is still
                    // disposed.
                    if (System.getProperty("os.name").contains("Windows"))
                        comando = "shutdown -s -t 10";

                    if (System.getProperty("os.name").contains("Linux"))
                        comando = "shutdown -P -t 10";

                    try
                    {
                        Runtime.getRuntime().exec(comando);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    
                    principal.dispose();
                }
            }
        });
    }

    /**
     * Sets the current position as the home origin (a G92 is reported as sent) and marks the axes
     * as stopped.
     */
    private void setCeroAction()
    {            
        maquina.setCeroCasa();
        respuesta.append(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO_G92"));
        panelCoordenadas.setPosicion(maquina.getPosicion());
        panelCoordenadas.movimiento(false);
    }

    /**
     * Blocks the calling thread, polling once per second until maquina.isDisponible() returns
     * true. An interrupt is only logged and the wait goes on, so availability is the only way out.
     */
    private void mueveEjesEspera()
    {
        // While mueveEjes is set, the key handlers ignore jog keys, F-keys and feed-rate keys.
        mueveGamepad = false;
        mueveEjes = true;
        
        // The target position and moving state are shown before the move is sent, so the display
        // is already updated during the wait.
        panelCoordenadas.setPosicion(maquina.getPosicion());
        panelCoordenadas.movimiento(true);
        
        maquina.goPosicion();
        
        respuesta.append(java.text.MessageFormat.format(ResourceBundle.getBundle("lang/Lang").getString("ENVIADO"), maquina.getPosicion().getPosicion().toStringGcode()));        
        while (true)
        {
            try 
            { 
                Thread.sleep(1000);
            } 
            catch (InterruptedException ex) 
            {
                Logger.getGlobal().log(Level.SEVERE, "Error al esperar en mueveEjes en principal", ex);
            }

            if (maquina.isDisponible())
                break;
        }
    }

    private void gamepadActionPerformed(java.awt.event.ActionEvent evt)
    {
        if (panelControlManual.activarGamepad())
            gamepad.setEnabled(false);
    }

    private void informacionActionPerformed(java.awt.event.ActionEvent evt)
    {  
        AcercaDe acerca = new AcercaDe(this, true);
        acerca.setVisible(true);
    } 

    private void limitesAlturasActionPerformed(java.awt.event.ActionEvent evt)
    {  
        // The listener and gamepad input are detached while the modal dialog is open and
        // reattached below. Both steps must stay paired, or firmware replies and gamepad moves are
        // lost or reach this frame during configuration.
        maquina.removeListener(this);
        panelControlManual.escuchaGamepad(false);
        PantallaConfiguracionLimitesAlturas configuracion = new PantallaConfiguracionLimitesAlturas(this, true, maquina, panelCoordenadas, respuesta);
        configuracion.setVisible(true);
        
        // setVisible(true) on a modal dialog returns only after it closes, so the base is reloaded
        // from the values the dialog just saved.
        maquina.actualizaBase();
        
        configuracion.dispose();

        Dimension dimension = maquina.getBase().getDimensionLimite();

        // A zero length or width means no travel limit is set, so no limit box is drawn.
        if ((dimension.getLargo() == 0) || (dimension.getAncho() == 0))
            panelRepresentacion3D1.setDibujaLimite(false);
        else
        {
            panelRepresentacion3D1.setLimite(dimension);            
            panelRepresentacion3D1.setDibujaLimite(true);
        }
    
        // Same rule for the base: zero length or width means no base is drawn.
        if ((Configuracion.getInstance().getPropertyFloat("largoBase") == 0) || 
            (Configuracion.getInstance().getPropertyFloat("anchoBase") == 0))
            panelRepresentacion3D1.setDibujaBase(false);
        else
        {
            panelRepresentacion3D1.setBase(Configuracion.getInstance().getPropertyFloat("largoBase"), Configuracion.getInstance().getPropertyFloat("anchoBase"), Configuracion.getInstance().getPropertyFloat("altoBase"),
                Configuracion.getInstance().getPropertyFloat("zonaMuertaXInferior"), Configuracion.getInstance().getPropertyFloat("zonaMuertaXSuperior"), 
                Configuracion.getInstance().getPropertyFloat("zonaMuertaYSuperior"), Configuracion.getInstance().getPropertyFloat("zonaMuertaYInferior"));
            panelRepresentacion3D1.setDibujaBase(true);
        }

        panelRepresentacion3D1.setReferenciaMaquina(Configuracion.getInstance().getPropertyInteger("posicionOrigen"));
        panelRepresentacion3D1.setPosicionMaquina(maquina.getPosicion().getPosicion());
        panelRepresentacion3D1.dibuja();
        panelRepresentacion3D1.updateUI();
        maquina.addListener(this);
        panelControlManual.escuchaGamepad(true);
        // Material can only be placed once the base has limits.
        botonMaterial.setEnabled(maquina.getBase().isLimites());
        
        // Tool change is offered only on a milling machine that has a tool-change position set.
        if ((maquina instanceof MaquinaFresadora) && (maquina.getPosicion().isCambioFresa()))
            goCambioFresa.setEnabled(true);
        else
            goCambioFresa.setEnabled(false);
        
        key.grabFocus();
    } 

    private void pideFresa()
    {
        PantallaSeleccionFresa pantallaFresa = new PantallaSeleccionFresa(this, true, false);
        pantallaFresa.setVisible(true);
        // Assumes maquina is a MaquinaFresadora; any other machine throws ClassCastException. The
        // chosen id is saved so the tool persists in the configuration.
        MaquinaFresadora fresadora = (MaquinaFresadora)maquina;
        fresadora.setFresa(pantallaFresa.getFresa());        
        Configuracion.getInstance().setPropertyInteger("idFresa", fresadora.getFresa().getId());
        pantallaFresa.dispose();
    }
    
    /**
     * Opens a new BaseDatos on each call and scans the list linearly. Returns null when no tool
     * has that id.
     */
    private Fresa buscaFresa(int idFresa)
    {
        BaseDatos baseDatos = new BaseDatos();

        List<Fresa> fresas = baseDatos.getFresas();

        for (Fresa f: fresas)
            if (f.getId() == idFresa)
                return f;

        return null;
    }

    private void botonMaterialActionPerformed(java.awt.event.ActionEvent evt)
    {                                                  
        if (maquina.getPosicion().isPosicionPieza())
        {
            int res = 0;

            if (preguntarSetCero)
            {
                res = JOptionPane.showConfirmDialog(this, ResourceBundle.getBundle("lang/Lang").getString("QUITAR_REFERENCIA"),
                                                    ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),
                                                    JOptionPane.YES_NO_OPTION);
                // 1 is JOptionPane.NO_OPTION, the only answer that cancels. Closing the dialog
                // returns -1, so the material screen still opens.
                if (res == 1)
                    return;
            }
        }

        // Stays null when no file is loaded, so the material screen gets no size suggested by the
        // program.
        Dimension dimensionMaterial=null;

        if (archivo.isHayArchivo())
            dimensionMaterial = archivoDisco.getInformacion().getDimension();

        // The listener is removed and re-added only when estado is 0. Both checks must use the
        // same condition so the listener is not added twice or lost.
        if (maquina.getEstado() == 0)
            maquina.removeListener(this);

        PantallaMaterial pantallaMaterial = new PantallaMaterial(this, true, maquina, dimensionMaterial);
        pantallaMaterial.setVisible(true);

        if (maquina.getEstado() == 0)
            maquina.addListener(this);

        // A null material means the screen was cancelled, and nothing is changed.
        if (pantallaMaterial.getMaterial() != null)
        {
            material = pantallaMaterial.getMaterial();
            // The material must be set on the base before getCoordenadaMaterialMaquina is read
            // below, since that coordinate and the piece zero come from it.
            maquina.getBase().setMaterial(material);
            panelRepresentacion3D1.setMaterial(material.getLargo(), material.getAncho(), material.getAlto());
            panelRepresentacion3D1.setDibujaMaterial(true);
            panelRepresentacion3D1.setPosicionMaterial(maquina.getBase().getCoordenadaMaterialMaquina());                
            panelRepresentacion3D1.setPosicionMaquina(maquina.getPosicion().getPosicion());
            panelRepresentacion3D1.setPuntosAltura(maquina.getBase().getMaterial().getPuntos());
            panelRepresentacion3D1.dibuja(lineasGcode);
            panelRepresentacion3D1.updateUI();
            maquina.setPuntosMaterial(maquina.getBase().getMaterial().getPuntos());            
            maquina.setCeroPieza(maquina.getBase().getCoordenadaMaterialMaquina());            
            // Piece buttons are enabled only while connected; the material itself is stored either
            // way.
            if (maquina.isConectado())
            {
                goPieza.setEnabled(true);
                deletePieza.setEnabled(true);
            }
            panelCoordenadas.setPosicion(maquina.getPosicion());
        }

        pantallaMaterial.dispose();
        key.grabFocus();
    }                                                 

    private void fresasActionPerformed(java.awt.event.ActionEvent evt)
    {
        PantallaSeleccionFresa pantallaFresa = new PantallaSeleccionFresa(this, true, true);
        pantallaFresa.setVisible(true);
        // Same cast as in pideFresa: only valid for a MaquinaFresadora. A null choice means
        // cancel.
        MaquinaFresadora fresadora = (MaquinaFresadora)maquina;
        
        if (pantallaFresa.getFresa() != null)
        {
            fresadora.setFresa(pantallaFresa.getFresa());        
            Configuracion.getInstance().setPropertyInteger("idFresa", fresadora.getFresa().getId());

            if (fresadora.getFresa() != null)
            {
                panelRepresentacion3D1.setDiametroMaquina(fresadora.getFresa().getDiametro());
                    panelRepresentacion3D1.dibuja();
                    panelRepresentacion3D1.updateUI();
            }
        }
        pantallaFresa.dispose();
        key.grabFocus();
    } 

    /**
     * Moves run on key release, so holding a key gives one step, not auto-repeat. Jog and F-key
     * shortcuts need a connection and no move in progress. Ctrl+I/P/L/M need only a connection.
     * The Ctrl shortcuts after that always work.
     */
    private void keyKeyReleased(java.awt.event.KeyEvent evt)
    {     
        if (maquina.isConectado())
        {
            if (!mueveEjes)
            {
                switch (evt.getKeyCode()) 
                {
                    // Numpad minus lowers Z and numpad plus raises it by the current step. Up and
                    // Right are positive Y and X.
                    case KeyEvent.VK_SUBTRACT:
                        mueveEjeZ(panelControlManual.getAvance() * -1);
                        break;
                    case KeyEvent.VK_PAGE_UP:
                        panelControlManual.aumentaAvance();
                        break;
                    case KeyEvent.VK_PAGE_DOWN:
                        panelControlManual.retrocedeAvance();
                        break;
                    case KeyEvent.VK_LEFT:
                        mueveEjeX(panelControlManual.getAvance() * -1);
                        break;
                    case KeyEvent.VK_UP:
                        mueveEjeY(panelControlManual.getAvance());
                        break;
                    case KeyEvent.VK_RIGHT:
                        mueveEjeX(panelControlManual.getAvance());
                        break;
                    case KeyEvent.VK_DOWN:
                        mueveEjeY(panelControlManual.getAvance() * -1);
                        break;
                    case KeyEvent.VK_ADD:
                        mueveEjeZ(panelControlManual.getAvance());
                        break;
                    case KeyEvent.VK_F1:
                        setCero.doClick();
                        break;
                    case KeyEvent.VK_F2:
                        goCasa.doClick();
                        break;
                    case KeyEvent.VK_F3:
                        goXY.doClick();
                        break;
                    case KeyEvent.VK_F4:
                        goCambioFresa.doClick();
                        break;
                    case KeyEvent.VK_F5:
                        setEjeX.doClick();
                        break;
                    case KeyEvent.VK_F6:
                        setEjeY.doClick();
                        break;
                    case KeyEvent.VK_F7:
                        setEjeZ.doClick();
                        break;
                    case KeyEvent.VK_F8:
                        buscaZ.doClick();
                        break;
                    case KeyEvent.VK_F9:
                        setCeroPieza.doClick();
                        break;
                    case KeyEvent.VK_F10:
                        goPieza.doClick();
                        break;
                    case KeyEvent.VK_F11:
                        deletePieza.doClick();
                        break;
                    case KeyEvent.VK_F12:
                        motor1.doClick();
                        break;
                    }
                }

            if (evt.isControlDown())
                switch (evt.getKeyCode()) 
                {
                    case KeyEvent.VK_I:
                        iniciar.doClick();
                        break;
                    case KeyEvent.VK_P:
                        parar.doClick();
                        break;
                    case KeyEvent.VK_L:
                        limitesAlturas.doClick();
                        break;
                    case KeyEvent.VK_M:
                        botonMaterial.doClick();
                        break;
                    }
                }


            if (evt.isControlDown())
                switch (evt.getKeyCode()) 
                {
                    case KeyEvent.VK_A:
                        abrir.doClick();
                        break;
                    case KeyEvent.VK_C:
                        botonConectar.doClick();
                        break;
                    case KeyEvent.VK_F:
                        fresas.doClick();
                        break;
                    case KeyEvent.VK_H:
                        botonHistorico.doClick();
                        break;
                    case KeyEvent.VK_X:
                        configuracion.doClick();
                        break;
                    // Ctrl+1..4 select tabs 0..3.
                    case KeyEvent.VK_1:
                        jTabbedPane1.setSelectedIndex(0);
                        break;
                    case KeyEvent.VK_2:
                        jTabbedPane1.setSelectedIndex(1);
                        break;
                    case KeyEvent.VK_3:
                        jTabbedPane1.setSelectedIndex(2);
                        break;
                    case KeyEvent.VK_4:
                        jTabbedPane1.setSelectedIndex(3);
                        break;
                }
            System.out.println(evt.getKeyCode());
    } 

    /**
     * Uses key press, so a held End or Home key keeps changing the feed rate through auto-repeat.
     */
    private void keyKeyPressed(java.awt.event.KeyEvent evt)
    {
        if (maquina.isConectado() && !mueveEjes)
        {
            switch (evt.getKeyCode()) 
            {
                case KeyEvent.VK_END:
                    panelControlManual.aumentaFeedRate();
                    break;
                case KeyEvent.VK_HOME:
                    panelControlManual.disminuyeFeedRate();
                break;
            }
        }
    }

    private void botonHistoricoActionPerformed(java.awt.event.ActionEvent evt)
    {
        PantallaHistorico pantallaHistorico = new PantallaHistorico(this, true);
        pantallaHistorico.setVisible(true);
    }

    private void jTabbedPane1StateChanged(javax.swing.event.ChangeEvent evt)
    {   
        // Only the editor tab (index 1) lets the editor take focus. On any other tab, focus goes
        // back to the key panel so shortcuts reach keyKeyReleased.
        if (jTabbedPane1.getSelectedIndex() == 1) 
            archivo.setFocusable(true);
        else
        {
            key.grabFocus();
            archivo.setFocusable(false);
        }

        if (archivoDisco != null)
        {
            // Tab 2 reloads and redraws only if the file has unsaved changes. On any tab, an empty
            // editor also forces a reload.
            if ((jTabbedPane1.getSelectedIndex() == 2) && (archivoDisco.hayCambios()))
            {
                cargaModificaciones();
                panelRepresentacion3D1.dibuja(lineasGcode);
            }
            else
                if ( archivo.getLength() == 0)
                {
                cargaModificaciones();
                    panelRepresentacion3D1.dibuja(lineasGcode);
            }
        }
    }

    private void panelControlManualKeyReleased(java.awt.event.KeyEvent evt)
    {
    }
}
