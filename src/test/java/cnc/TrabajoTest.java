package cnc;

import static cnc.PrincipalTest.campo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cnc.controles.PanelControlManual;
import cnc.controles.PanelEditor;
import cnc.pantallas.PantallaConexion;
import cnc.pantallas.PantallaMaterial;
import cnc.pantallas.PantallaSeleccionFresa;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Element;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trabajos y controles manuales de la ventana principal conectada a la placa simulada con Marlin
 * (o, donde la prueba lo dice, GRBL o CNCController): marcas de inicio y de pausa del editor,
 * Pausar/Continuar, Parar, emergencia, porcentajes del editor, avance del panel, sonda y cambio de fresa.
 */
public class TrabajoTest {

    private static final ResourceBundle TEXTOS = ResourceBundle.getBundle("lang/Lang");
    private static PlacaSimulada placa;
    private static Principal principal;

    /** Escribe cnc.properties y data.db (dos fresas), abre la ventana y la conecta a la placa con Marlin. */
    @BeforeClass
    public static void conecta() throws Exception {
        Properties p = new Properties();
        p.setProperty("idFresa", "1");
        p.setProperty("cambioFresaX", "50");
        p.setProperty("cambioFresaY", "40");
        p.setProperty("cambioFresaZ", "0");
        p.setProperty(Configuracion.LIMITE_SUPERIOR_EJE_X, "300");
        p.setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Y, "200");
        new File("data.db").delete();
        BaseDatos baseDatos = new BaseDatos();
        baseDatos.insertarFresa(new Fresa((byte) 0, 3f, "plana"));
        baseDatos.insertarFresa(new Fresa((byte) 0, 6f, "bola"));
        baseDatos.desconectar();
        abreConectada("Marlin", p);
    }

    /** Abre la ventana con los ajustes dados y la conecta a una placa nueva con ese firmware. */
    static Principal abreConectada(String firmware, Properties p) throws Exception {
        p.setProperty(Configuracion.OMITIR_MATERIAL, "true");
        principal = PrincipalTest.abrePrincipal(p);
        conectaPlaca(firmware);
        return principal;
    }

    /** Desconecta la placa que haya, arranca otra con ese firmware y conecta la ventana a ella. */
    private static void conectaPlaca(String firmware) throws Exception {
        if (placa != null) {
            pulsa("botonConectar");
            espera(() -> texto("botonConectar").equals(TEXTOS.getString("CONECTAR")), "no desconecta");
            placa.close();
        }
        placa = new PlacaSimulada(firmware.toLowerCase());
        Configuracion.getInstance().setProperty(Configuracion.PUERTO, placa.getPuerto());
        Configuracion.getInstance().setProperty(Configuracion.FIRMWARE, firmware);
        pulsa("botonConectar");
        PantallaConexion conexion = espera(PantallaConexion.class);
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : conexion.getContentPane().getComponents()) {
                if (c instanceof JButton && ((JButton) c).getText().equals(TEXTOS.getString("CONECTAR"))) {
                    ((JButton) c).doClick();
                }
            }
        });
        espera(() -> texto("botonConectar").equals(TEXTOS.getString("DESCONECTAR")), "sin conexión");
    }

    @AfterClass
    public static void cierra() throws Exception {
        placa.close();
    }

    /** Para el trabajo, quita las marcas y porcentajes del editor y vuelve a Marlin si una prueba lo cambió. */
    @After
    public void quitaMarcas() throws Exception {
        PanelEditor editor = campo(principal, "archivo");
        SwingUtilities.invokeAndWait(() -> {
            if (((AbstractButton) campo(principal, "parar")).isEnabled()) {
                ((AbstractButton) campo(principal, "parar")).doClick();
            }
            ((List<?>) campo(editor, "pausas")).clear();
            AbstractButton quitar = campo(editor, "quitarPuntos");
            if (quitar.isEnabled()) {
                quitar.doClick();
            }
            ((JSpinner) campo(editor, "jSpinner1")).setValue(100);
            ((JSpinner) campo(editor, "jSpinner2")).setValue(100);
        });
        Configuracion.getInstance().setPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES, false);
        if (!Configuracion.getInstance().getProperty(Configuracion.FIRMWARE).equals("Marlin")) {
            conectaPlaca("Marlin");
        }
    }

    /** Con la marca de inicio en la cuarta línea, el trabajo se envía desde ella. */
    @Test
    public void empiezaEnLaMarcaDeInicio() throws Exception {
        abre("G21", "G1 X1.0 Y1.0", "G1 X2.0 Y2.0", "G1 X3.0 Y3.0", "G1 X4.0 Y4.0");
        marca(3, "fijarInicio");
        int antes = placa.recibidas().size();
        inicia();
        esperaFin();
        assertEquals(Arrays.asList("G1 X3.0 Y3.0", "G1 X4.0 Y4.0"), movimientos(antes));
    }

    /** El trabajo parado en una marca de pausa sigue tras Continuar hasta el final. */
    @Test
    public void sigueTrasLaMarcaDePausa() throws Exception {
        abre("G21", "G1 X1.0 Y1.0", "G1 X2.0 Y2.0", "G1 X3.0 Y3.0", "G1 X4.0 Y4.0");
        marca(2, "jButton16");
        int antes = placa.recibidas().size();
        inicia();
        espera(() -> texto("iniciar").equals(TEXTOS.getString("CONTINUAR")), "no para en la marca");
        Thread.sleep(300);
        assertEquals(Arrays.asList("G1 X1.0 Y1.0"), movimientos(antes));
        pulsa("iniciar");
        esperaFin();
        assertEquals(Arrays.asList("G1 X1.0 Y1.0", "G1 X2.0 Y2.0", "G1 X3.0 Y3.0", "G1 X4.0 Y4.0"), movimientos(antes));
    }

    /** Con Marlin, Pausar deja de enviar y Continuar envía el resto del trabajo. */
    @Test
    public void pausaYSigueConMarlin() throws Exception {
        List<String> lineas = trabajoLargo();
        abre(lineas.toArray(new String[0]));
        int antes = placa.recibidas().size();
        inicia();
        espera(() -> placa.recibidas().contains("G4 P800"), "sin G4");
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) campo(principal, "iniciar")).doClick());
        assertEquals(TEXTOS.getString("CONTINUAR"), texto("iniciar"));
        Thread.sleep(1200);
        int pausadas = placa.recibidas().size();
        Thread.sleep(300);
        assertEquals(pausadas, placa.recibidas().size());
        assertFalse(placa.recibidas().contains("G1 X21.0 Y1.0"));
        pulsa("iniciar");
        esperaFin();
        lineas.remove("G4 P800");
        assertEquals(lineas.subList(1, lineas.size()), movimientos(antes));
    }

    /**
     * Con CNCController, la parada de emergencia durante el trabajo pausa el envío antes de mostrar
     * su posición, y no se envía el resto hasta Continuar.
     */
    @Test
    public void emergenciaParaElEnvio() throws Exception {
        conectaPlaca("CNCController");
        abre(trabajoLargo().toArray(new String[0]));
        Estado estado = campo(principal, "estado");
        List<Boolean> pausado = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.beans.PropertyChangeListener posicion = e -> {
            if (Float.valueOf(-1.25f).equals(e.getNewValue())) {
                pausado.add(estado.isPausa());
            }
        };
        JFormattedTextField z = campo(campo(principal, "panelCoordenadas"), "zActual");
        z.addPropertyChangeListener("value", posicion);
        inicia();
        espera(() -> placa.recibidas().contains("G4 P800"), "sin G4");
        placa.inyecta("EMER: X:2 Y:0 Z:-1.25");
        respondeMensaje("PARADA_EMERGENCIA");
        z.removePropertyChangeListener("value", posicion);
        assertEquals(TEXTOS.getString("CONTINUAR"), texto("iniciar"));
        assertTrue(pausado.toString(), pausado.contains(true) && !pausado.contains(false));
        Thread.sleep(1200);
        assertFalse(placa.recibidas().contains("G1 X21.0 Y1.0"));
    }

    /**
     * Con GRBL, Parar durante una pausa G4 lo para una sola vez: la placa recibe un solo M5 y nada
     * del programa tras él, y la posición queda en la última línea enviada. Las líneas cortas que
     * esperan tras la pausa dejan en el búfer sitio para la larga tal como está escrita, pero no
     * tal como se envía.
     */
    @Test
    public void pararUnaSolaVez() throws Exception {
        conectaPlaca("GRBL");
        List<String> lineas = new ArrayList<>(Arrays.asList("G21", "G1 X1.0 Y1.0 F300", "G4 P2"));
        lineas.addAll(Collections.nCopies(13, "G1 X2.0"));
        lineas.addAll(Collections.nCopies(5, "G1 X3 Y1 Z0 F300"));
        abre(lineas.toArray(new String[0]));
        int antes = placa.recibidas().size();
        inicia();
        espera(() -> placa.recibidas().lastIndexOf("G4P2") >= antes, "sin G4");
        Thread.sleep(500);
        pulsa("parar");
        esperaFin();
        Thread.sleep(2500);
        List<String> recibidas = placa.recibidas().subList(antes, placa.recibidas().size());
        assertEquals(1, recibidas.stream().filter(l -> l.startsWith("M5")).count());
        List<String> tras = recibidas.subList(recibidas.indexOf("M5"), recibidas.size());
        assertFalse(tras.toString(), tras.stream().anyMatch(l -> l.startsWith("G1")));
        // la posición es la de la última línea enviada, no la de la retenida
        assertEquals(2f, (Float) ((JFormattedTextField) campo(campo(principal, "panelCoordenadas"), "xActual")).getValue(), 0.001f);
    }

    /** Con GRBL y las posiciones leídas de la placa, los controles se activan al acabar el trabajo. */
    @Test
    public void controlesActivosAlAcabarConGrbl() throws Exception {
        Configuracion.getInstance().setPropertyBoolean(Configuracion.ACTUALIZAR_POSICIONES, true);
        conectaPlaca("GRBL");
        abre("G21", "G1 X1.0 Y1.0 F300");
        inicia();
        esperaFin();
        espera(() -> ((AbstractButton) campo(principal, "setCero")).isEnabled(), "controles desactivados");
    }

    /** Con los porcentajes del editor al 80 %, F y S se envían al 80 % de su valor. */
    @Test
    public void porcentajesBajoCien() throws Exception {
        abre("G21", "G1 X1.0 Y1.0 F80", "G1 X2.0 Y1.0 F250", "M3 S1200");
        PanelEditor editor = campo(principal, "archivo");
        SwingUtilities.invokeAndWait(() -> {
            ((JSpinner) campo(editor, "jSpinner1")).setValue(80);
            ((JSpinner) campo(editor, "jSpinner2")).setValue(80);
        });
        int antes = placa.recibidas().size();
        inicia();
        esperaFin();
        List<String> enviadas = placa.recibidas().subList(antes, placa.recibidas().size());
        assertTrue(enviadas.toString(), enviadas.containsAll(Arrays.asList("G1 X1.0 Y1.0 F64", "G1 X2.0 Y1.0 F200", "M3 S960")));
    }

    /**
     * Tras Nuevo archivo se envía y se apunta en el histórico lo escrito, hasta la última línea
     * sin salto, no el archivo abierto antes.
     */
    @Test
    public void nuevoArchivoEnviaLoEscrito() throws Exception {
        abre("G21", "G1 X5.0 Y5.0");
        PanelEditor editor = campo(principal, "archivo");
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) campo(editor, "jButton5")).doClick();
            ((JTextPane) campo(editor, "archivo")).replaceSelection("G21\nG1 X7.0 Y7.0");
        });
        int antes = placa.recibidas().size();
        inicia();
        esperaFin();
        assertEquals(Arrays.asList("G1 X7.0 Y7.0"), movimientos(antes));
        assertTrue(new BaseDatos().getProcesos().toString().contains(TEXTOS.getString("NUEVO_ARCHIVO")));
    }

    /** Con el corrector apagado, Iniciar sigue al texto del editor: se apaga al vaciarlo y vuelve al escribir. */
    @Test
    public void iniciarSigueAlTextoSinCorrector() throws Exception {
        abre("G21", "G1 X5.0 Y5.0");
        PanelEditor editor = campo(principal, "archivo");
        AbstractButton iniciar = campo(principal, "iniciar");
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) campo(editor, "jButton5")).doClick());
        assertFalse(iniciar.isEnabled());
        SwingUtilities.invokeAndWait(() -> ((JTextPane) campo(editor, "archivo")).replaceSelection("G21"));
        assertTrue(iniciar.isEnabled());
    }

    /** Tras Nuevo archivo, Material abre su pantalla, sin medidas del archivo. */
    @Test
    public void materialTrasNuevoArchivo() throws Exception {
        abre("G21", "G1 X5.0 Y5.0");
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) campo(campo(principal, "archivo"), "jButton5")).doClick());
        pulsa("botonMaterial");
        SwingUtilities.invokeAndWait(espera(PantallaMaterial.class)::dispose);
    }

    /** Con CNCController, la Z que da la sonda tras M90 pasa a la Z de la máquina. */
    @Test
    public void sondaFijaZConCncController() throws Exception {
        conectaPlaca("CNCController");
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) campo(principal, "instruccion")).setText("M90 H1.5 F100");
            ((AbstractButton) campo(principal, "enviar")).doClick();
        });
        JFormattedTextField z = campo(campo(principal, "panelCoordenadas"), "zActual");
        espera(() -> ((Number) z.getValue()).floatValue() == 1.5f, "la Z no cambia: " + placa.recibidas());
    }

    /** Soltar el deslizador de avance del panel manual envía una línea F con el nuevo valor. */
    @Test
    public void avanceDelPanelEnviaF() throws Exception {
        PanelControlManual panel = campo(principal, "panelControlManual");
        JSlider avance = campo(panel, "feedRate");
        SwingUtilities.invokeAndWait(() -> {
            avance.setValue(700);
            avance.dispatchEvent(new MouseEvent(avance, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false));
        });
        espera(() -> placa.recibidas().contains("F700"), "sin F700: " + placa.recibidas());
    }

    /**
     * El motor se enciende solo a la velocidad de giro del panel, y encendido, el deslizador de giro
     * envía su valor PWM sobre 255, también con un giro máximo por debajo de 255.
     */
    @Test
    public void motorConGiroDelPanel() throws Exception {
        JSlider giro = campo(campo(principal, "panelControlManual"), "velocidadGiro");
        Configuracion.getInstance().setPropertyInteger(Configuracion.MAS_VELOCIDAD_GIRO, 200);
        try {
            SwingUtilities.invokeAndWait(() -> giro.setValue(100));
            int antes = placa.recibidas().size();
            pulsa("motor1");
            espera(() -> placa.recibidas().size() > antes, "sin M3");
            Thread.sleep(500);
            assertEquals(Arrays.asList("M3 S100"), placa.recibidas().subList(antes, placa.recibidas().size()));
            SwingUtilities.invokeAndWait(() -> {
                giro.setValue(200);
                giro.dispatchEvent(new MouseEvent(giro, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            });
            espera(() -> placa.recibidas().contains("S255"), "sin S255: " + placa.recibidas());
        } finally {
            Configuracion.getInstance().setPropertyInteger(Configuracion.MAS_VELOCIDAD_GIRO, 255);
            SwingUtilities.invokeAndWait(((AbstractButton) campo(principal, "motor1"))::doClick);
        }
    }

    /** Tras un trabajo con F1000 y S200, bajar los deslizadores al 80 % pone al 80 % los porcentajes del editor. */
    @Test
    public void bajarVelocidadesPonePorcentajeRestante() throws Exception {
        abre("G21", "G1 X1.0 Y1.0 F1000 S200");
        inicia();
        esperaFin();
        PanelControlManual panel = campo(principal, "panelControlManual");
        SwingUtilities.invokeAndWait(() -> {
            for (String nombre : new String[]{"feedRate", "velocidadGiro"}) {
                JSlider deslizador = campo(panel, nombre);
                deslizador.setValue(nombre.equals("feedRate") ? 800 : 160);
                deslizador.dispatchEvent(new MouseEvent(deslizador, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            }
        });
        PanelEditor editor = campo(principal, "archivo");
        assertEquals(80, ((JSpinner) campo(editor, "jSpinner1")).getValue());
        assertEquals(80, ((JSpinner) campo(editor, "jSpinner2")).getValue());
    }

    /** Un paso escrito con coma decimal, sin Intro, mueve X esa distancia al pulsar el botón X+. */
    @Test
    public void pasoConComaMueve() throws Exception {
        PanelControlManual panel = campo(principal, "panelControlManual");
        Maquina maquina = campo(principal, "maquina");
        float x = maquina.getPosicion().getPosicion().getX();
        int antes = placa.recibidas().size();
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) ((JComboBox<?>) campo(panel, "avance")).getEditor().getEditorComponent()).setText("0,5");
            ((AbstractButton) campo(panel, "botonXMas")).doClick();
        });
        espera(() -> movimientos(antes).size() == 1 && !(Boolean) campo(principal, "mueveEjes"), "sin movimiento: " + placa.recibidas());
        assertEquals(x + 0.5f, maquina.getPosicion().getPosicion().getX(), 0.001f);
    }

    /** Cada pulsación de la flecha derecha en el panel del teclado mueve X un paso. */
    @Test
    public void flechaMueveEnCadaPulsacion() throws Exception {
        Component key = campo(principal, "key");
        SwingUtilities.invokeAndWait(key::requestFocusInWindow);
        espera(key::isFocusOwner, "el panel del teclado no tiene el foco");
        int antes = placa.recibidas().size();
        for (int i = 1; i <= 2; i++) {
            for (int tipo : new int[]{KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED}) {
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(key, tipo,
                        System.currentTimeMillis(), 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
                SwingUtilities.invokeAndWait(() -> { });
            }
            int movidos = i;
            espera(() -> movimientos(antes).size() == movidos && !(Boolean) campo(principal, "mueveEjes"),
                    "pulsación " + i + ": " + movimientos(antes));
        }
    }

    /** Un G6 con T en su línea cambia a la fresa de esa T sin pedirla. */
    @Test
    public void cambioDeFresaConTEnSuLinea() throws Exception {
        abre("G21", "G6 T2", "G1 X1.0 Y1.0");
        inicia();
        respondeMensaje("ASIGNARZ");
        respondeMensaje("ASIGNARZ");
        esperaFin();
        assertEquals(2, ((MaquinaFresadora) campo(principal, "maquina")).getFresa().getId());
    }

    /** Cerrar la pregunta de poner a cero un eje sin contestar Sí no lo pone a cero. */
    @Test
    public void cerrarPreguntaNoPoneACero() throws Exception {
        int antes = placa.recibidas().size();
        pulsa("setEjeX");
        espera(() -> dialogo("RESET_ORIGEN") != null, "sin pregunta");
        Window pregunta = SwingUtilities.getWindowAncestor(dialogo("RESET_ORIGEN"));
        SwingUtilities.invokeAndWait(() -> pregunta.dispatchEvent(new WindowEvent(pregunta, WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(500);
        List<String> recibidas = placa.recibidas();
        assertFalse(recibidas.toString(), recibidas.subList(antes, recibidas.size()).stream().anyMatch(l -> l.startsWith("G92")));
    }

    /** Con GRBL, Buscar casa espera al fin del movimiento sin parar la ventana, y luego pone X e Y a cero. */
    @Test
    public void buscarCasaNoParaLaVentana() throws Exception {
        conectaPlaca("GRBL");
        int antes = placa.recibidas().size();
        pulsa("homming");
        espera(() -> placa.recibidas().lastIndexOf("$H") >= antes, "sin $H");
        long inicio = System.currentTimeMillis();
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue("la ventana no responde", System.currentTimeMillis() - inicio < 500);
        espera(() -> placa.recibidas().subList(antes, placa.recibidas().size()).stream().anyMatch(l -> l.startsWith("G92")), "no pone a cero");
    }

    /** Sin sonda, el cambio de fresa va a su posición, pide la fresa y vuelve a donde estaba. */
    @Test
    public void cambioDeFresaSinSondaVuelve() throws Exception {
        Maquina maquina = campo(principal, "maquina");
        Coordenada inicio = maquina.getPosicion().getPosicion();
        String vuelta = new ElementoGcode(inicio).envia().trim();
        int antes = placa.recibidas().size();
        pulsa("goCambioFresa");
        respondeMensaje("ASIGNARZ");
        PantallaSeleccionFresa fresas = espera(PantallaSeleccionFresa.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JTable) campo(fresas, "datos")).setRowSelectionInterval(0, 0);
            ((AbstractButton) campo(fresas, "seleccionar")).doClick();
        });
        respondeMensaje("ASIGNARZ");
        espera(() -> movimientos(antes).size() >= 5 && ((Byte) campo(principal, "cambioFresa")) == 0, "no vuelve");
        List<String> enviadas = movimientos(antes);
        assertTrue(enviadas.toString(), enviadas.contains("G1 X50.0 Y40.0 Z0.0"));
        assertEquals(vuelta, enviadas.get(enviadas.size() - 1));
        assertEquals(inicio.getX(), maquina.getPosicion().getPosicion().getX(), 0.001);
        assertEquals(inicio.getY(), maquina.getPosicion().getPosicion().getY(), 0.001);
    }

    /** G21, G1 X1, una pausa G4 de 0,8 s en la placa y veinte movimientos más */
    private static List<String> trabajoLargo() {
        List<String> lineas = new ArrayList<>(Arrays.asList("G21", "G1 X1.0 Y1.0", "G4 P800"));
        for (int x = 2; x <= 21; x++) {
            lineas.add("G1 X" + x + ".0 Y1.0");
        }
        return lineas;
    }

    /** Carga el G-code con abrirFichero, como al abrir un archivo, y espera a que acabe. */
    static void abre(String... lineas) throws Exception {
        File gcode = File.createTempFile("trabajo", ".nc");
        gcode.deleteOnExit();
        Files.write(gcode.toPath(), Arrays.asList(lineas));
        PrincipalTest.abreFichero(principal, gcode);
        espera(() -> ((AbstractButton) campo(principal, "iniciar")).isEnabled(), "no se carga");
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Pone el cursor en la línea y pulsa el botón de marca del editor. */
    private static void marca(int linea, String boton) throws Exception {
        PanelEditor editor = campo(principal, "archivo");
        SwingUtilities.invokeAndWait(() -> {
            JTextPane texto = campo(editor, "archivo");
            Element root = texto.getDocument().getDefaultRootElement();
            texto.setCaretPosition(root.getElement(linea).getStartOffset());
            ((AbstractButton) campo(editor, boton)).doClick();
        });
    }

    /** Pulsa Iniciar y contesta No si pregunta por poner los ejes a cero. */
    static void inicia() throws Exception {
        pulsa("iniciar");
        SwingUtilities.invokeAndWait(() -> { });
        JOptionPane pregunta = dialogo("EJES_NO_0_0_0");
        if (pregunta != null) {
            SwingUtilities.invokeAndWait(() -> boton(pregunta, UIManager.getString("OptionPane.noButtonText", pregunta.getLocale())).doClick());
        }
    }

    /** Espera a que el trabajo acabe: el botón vuelve a Iniciar. */
    static void esperaFin() throws Exception {
        espera(() -> texto("iniciar").equals(TEXTOS.getString("INICIAR")), "el trabajo no acaba");
        Thread.sleep(200);
    }

    /** Líneas G1 recibidas por la placa desde la posición dada */
    static List<String> movimientos(int desde) throws Exception {
        List<String> todas = placa.recibidas();
        List<String> g1 = new ArrayList<>();
        for (String l : todas.subList(desde, todas.size())) {
            if (l.startsWith("G1")) {
                g1.add(l);
            }
        }
        return g1;
    }

    /** Espera el mensaje con esa clave y pulsa su botón Aceptar. */
    static void respondeMensaje(String clave) throws Exception {
        responde(clave, "OptionPane.okButtonText");
    }

    /** Espera el mensaje con esa clave y pulsa su botón con el texto de esa clave de UIManager. */
    static void responde(String clave, String boton) throws Exception {
        espera(() -> dialogo(clave) != null, "sin mensaje " + clave);
        JOptionPane mensaje = dialogo(clave);
        SwingUtilities.invokeAndWait(() -> boton(mensaje, UIManager.getString(boton, mensaje.getLocale())).doClick());
    }

    /** El JOptionPane visible con el mensaje de esa clave, o null */
    private static JOptionPane dialogo(String clave) {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                for (Component c : ((JDialog) w).getContentPane().getComponents()) {
                    if (c instanceof JOptionPane && TEXTOS.getString(clave).equals(((JOptionPane) c).getMessage())) {
                        return (JOptionPane) c;
                    }
                }
            }
        }
        return null;
    }

    private static AbstractButton boton(Container contenedor, String texto) {
        for (Component c : contenedor.getComponents()) {
            if (c instanceof AbstractButton && texto.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container && boton((Container) c, texto) != null) {
                return boton((Container) c, texto);
            }
        }
        return null;
    }

    private static <T extends Window> T espera(Class<T> clase) throws Exception {
        Window[] encontrada = new Window[1];
        espera(() -> {
            for (Window w : Window.getWindows()) {
                if (clase.isInstance(w) && w.isShowing()) {
                    encontrada[0] = w;
                }
            }
            return encontrada[0] != null;
        }, "no se abre " + clase.getSimpleName());
        return clase.cast(encontrada[0]);
    }

    /** Espera hasta 15 s a que se cumpla la condición. */
    static void espera(Callable<Boolean> condicion, String fallo) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condicion.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(fallo);
    }

    private static void pulsa(String boton) {
        SwingUtilities.invokeLater(() -> ((AbstractButton) campo(principal, boton)).doClick());
    }

    private static String texto(String boton) {
        return ((AbstractButton) campo(principal, boton)).getText();
    }
}
