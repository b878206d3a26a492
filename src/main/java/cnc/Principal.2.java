package cnc;
import cnc.controles.PanelControlManual;
import cnc.controles.PanelCoordenadas;
import cnc.controles.PanelRepresentacion3D;
import cnc.eventos.RespuestaFirmwareListener;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionListener;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Ventana principal del cliente CNC.
 */
public class Principal extends JFrame implements ActionListener, RespuestaFirmwareListener {

    private Maquina maquina;        // Máquina activa actualmente seleccionada como referencia
    private JButton abrir;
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
    private JButton goXYZ;
    private JButton informacion;
    private JButton iniciar;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane1;
    private JToolBar jToolBar1;
    private JPanel key;
    private JButton limitesAlturas;
    private JButton motor1;
    private JPanel panel2;
    private JPanel panel3;
    private PanelControlManual panelControlManual;
    private PanelCoordenadas panelCoordenadas;
    private PanelRepresentacion3D panelRepresentacion3D1;
    private JButton parar;
    private JProgressBar progreso;
    private JButton setCero;
    private JButton setCeroPieza;
    private JButton setEjeX;
    private JButton setEjeY;
    private JButton setEjeZ;

    /**
     * Adapta la ventana a una pantalla pequeña: reduce su tamaño, usa iconos
     * pequeños y recoloca los controles.
     */
    private void cambiaTamañoPantalla() {
        // Every move below is relative to the component's current position or size, so each call
        // shifts and shrinks things again. The positions only hold while the parent has no layout
        // manager, because a layout pass would reset them.
        panelCoordenadas.setDibujarGrande(false);
        Dimension d = new Dimension();
        d.width = 1000;
        d.height = 600;
        this.setPreferredSize(d);
        this.setSize(d);

        // getSize() returns a copy, so the 10-pixel reduction takes effect only through setSize.
        d = jToolBar1.getSize();
        d.height -= 10;
        jToolBar1.setSize(d);
        Dimension dConectar = botonConectar.getSize();
        dConectar.width = 100;
        dConectar.height = 70;
        // Each icon path must exist on the classpath. Otherwise getResource gives null and
        // building the ImageIcon fails.
        botonConectar.setSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/conectadoP.png")));
        botonConectar.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/desconectadoP.png")));
        d = abrir.getSize();
        d.width = 50;
        d.height = 70;
        abrir.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/abrirP.png")));
        Dimension dConfiguracion = configuracion.getSize();
        dConfiguracion.width = 120;
        dConfiguracion.height = 70;
        configuracion.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/setupP.png")));
        limitesAlturas.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/configLimitesP.png")));
        limitesAlturas.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/configLimitesOffP.png")));
        botonMaterial.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/materialP.png")));
        botonMaterial.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/materialPOff.png")));
        iniciar.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/iniciarP.png")));
        iniciar.setSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/pausaP.png")));
        iniciar.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/iniciarOffP.png")));
        parar.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/pararP.png")));
        parar.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/pararOffP.png")));
        fresas.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/fresasP.png")));
        fresas.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/fresasOffP.png")));
        // At this point d still holds abrir's size with width 50 and height 70, so botonHistorico
        // takes 50x70.
        botonHistorico.setSize(d);
        botonHistorico.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/fresasP.png")));
        botonHistorico.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/historicoP.png")));
        gamepad.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/joyP.png")));
        gamepad.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/joyOffP.png")));
        informacion.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/infoP.png")));

        // The key panel is capped at 220x70, which matches the 70-pixel height used for the
        // toolbar buttons.
        Dimension dKey = key.getSize();
        dKey.height = 70;
        dKey.width = 220;
        key.setMaximumSize(dKey);
        key.setSize(dKey);

        // panelCoordenadas and panel2 are pinned at y=70, just below the 70-pixel button row.
        Point pos = panelCoordenadas.getLocation();
        panelCoordenadas.setLocation(pos.x, 70);
        pos = panel2.getLocation();
        panel2.setLocation(pos.x, 70);

        // The tab pane loses 90 pixels of height. panel3 and jScrollPane1 are later moved up by
        // the same 90.
        d = jTabbedPane1.getSize();
        d.height -= 90;
        jTabbedPane1.setSize(d);
        // From here on, d is the shared 50x50 size for the position buttons.
        d = new Dimension();
        d.height = 50;
        d.width = 50;

        panelControlManual.setIconosGrandes(false);
        pos = panelControlManual.getLocation();
        // The manual control panel moves 150 pixels to the right of where it was.
        panelControlManual.setLocation(pos.x + 150, pos.y);
        // The position buttons form a grid. Each row moves up 10 pixels more than the one above
        // (0, -10, -20, -30, -40). Each column moves left 10 more than the one before (0, -10,
        // -20). For example, deletePieza is in the third row and third column, so it moves by
        // (-20, -20).
        setCero.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaP.png")));
        setCero.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaOffP.png")));
        setCero.setSize(d);
        setEjeX.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaP.png")));
        setEjeX.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaXOffP.png")));
        setEjeX.setSize(d);
        pos = setEjeX.getLocation();
        setEjeX.setLocation(pos.x - 10, pos.y);
        setCeroPieza.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/piezaP.png")));
        setCeroPieza.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/piezaOffP.png")));
        setCeroPieza.setSize(d);
        pos = setCeroPieza.getLocation();
        setCeroPieza.setLocation(pos.x - 20, pos.y);
        goCasa.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goCasaP.png")));
        goCasa.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goCasaOffP.png")));
        goCasa.setSize(d);
        pos = goCasa.getLocation();
        goCasa.setLocation(pos.x, pos.y - 10);
        setEjeY.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaYP.png")));
        setEjeY.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaYOffP.png")));
        setEjeY.setSize(d);
        pos = setEjeY.getLocation();
        setEjeY.setLocation(pos.x - 10, pos.y - 10);
        goPieza.setSize(d);
        pos = goPieza.getLocation();
        goPieza.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goPiezaP.png")));
        goPieza.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goPiezaOffP.png")));
        goPieza.setLocation(pos.x - 20, pos.y - 10);
        goXY.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goXYP.png")));
        goXY.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goXYOffP.png")));
        goXY.setSize(d);
        pos = goXY.getLocation();
        goXY.setLocation(pos.x, pos.y - 20);
        setEjeZ.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaZP.png")));
        setEjeZ.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/casaZOffP.png")));
        setEjeZ.setSize(d);
        pos = setEjeZ.getLocation();
        setEjeZ.setLocation(pos.x - 10, pos.y - 20);
        deletePieza.setSize(d);
        pos = deletePieza.getLocation();
        deletePieza.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/borrarPiezaP.png")));
        deletePieza.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/borrarPiezaOffP.png")));
        deletePieza.setLocation(pos.x - 20, pos.y - 20);
        goCambioFresa.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goCambioFresaP.png")));
        goCambioFresa.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goCambioFresaOffP.png")));
        goCambioFresa.setSize(d);
        pos = goCambioFresa.getLocation();
        goCambioFresa.setLocation(pos.x, pos.y - 30);
        buscaZ.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/buscarZP.png")));
        buscaZ.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/buscarZOffP.png")));
        buscaZ.setSize(d);
        pos = buscaZ.getLocation();
        buscaZ.setLocation(pos.x - 10, pos.y - 30);
        motor1.setSize(d);
        pos = motor1.getLocation();
        // The motor button's icons depend on the machine type. If maquina is neither a milling nor
        // a laser machine, including null, its current icons are kept.
        if (maquina instanceof MaquinaFresadora) {
            motor1.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/motorP.png")));
            motor1.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/motorOffP.png")));
            motor1.setDisabledSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/motorOffP.png")));
            motor1.setSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/motorOnP.png")));
        }
        if (maquina instanceof MaquinaLaser) {
            motor1.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/laserP.png")));
            motor1.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/laserOffP.png")));
            motor1.setDisabledSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/laserOffP.png")));
            motor1.setSelectedIcon(new ImageIcon(getClass().getResource("/cnc/recursos/laserOnP.png")));
        }
        // motor1 sits in the fourth row and third column, so it shifts by (-20, -30).
        motor1.setLocation(pos.x - 20, pos.y - 30);

        goXYZ.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goXYZP.png")));
        goXYZ.setDisabledIcon(new ImageIcon(getClass().getResource("/cnc/recursos/goXYZOffP.png")));
        goXYZ.setSize(d);
        pos = goXYZ.getLocation();
        goXYZ.setLocation(pos.x, pos.y - 40);

        // These move up by the same 90 pixels taken from the tab pane. The scroll pane also loses
        // 40 pixels of height.
        pos = panel3.getLocation();
        panel3.setLocation(pos.x, pos.y - 90);
        pos = jScrollPane1.getLocation();
        jScrollPane1.setLocation(pos.x, pos.y - 90);
        d = jScrollPane1.getSize();
        d.height -= 40;
        jScrollPane1.setSize(d);


        // The progress bar moves up 110 pixels. This is a separate amount from the 90 used for
        // panel3 and the scroll pane.
        pos = progreso.getLocation();
        progreso.setLocation(pos.x, pos.y - 110);
        // The 3D view gets fixed absolute bounds at the origin rather than a relative shift.
        panelRepresentacion3D1.setBounds(0, 0, 670, 430);
    }
}
