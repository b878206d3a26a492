package cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cnc.controles.PanelEditor;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import org.junit.BeforeClass;
import org.junit.Test;
import simulador.CamaraSimulada;

/**
 * Ventana principal abierta por main con un cnc.properties ya existente: pestañas del editor y
 * del dibujo 3D, y un archivo de código G abierto con abrirFichero (y uno que no lo es).
 */
public class PrincipalTest {

    private static Principal principal;

    @BeforeClass
    public static void abre() throws Exception {
        com.github.sarxos.webcam.Webcam.setDriver(new CamaraSimulada());
        Properties p = new Properties();
        p.setProperty(Configuracion.CAMARA_WEB, "true");
        principal = abrePrincipal(p);
    }

    /** Escribe cnc.properties con los valores iniciales más los dados y abre la ventana por main. */
    static Principal abrePrincipal(Properties ajustes) throws Exception {
        Properties p = new Properties();
        try (InputStream in = Principal.class.getResourceAsStream("/cnc/configuracionInicial.properties")) {
            p.load(in);
        }
        p.putAll(ajustes);
        try (FileOutputStream os = new FileOutputStream("cnc.properties")) {
            p.store(os, null);
        }
        Principal.main(new String[0]);
        for (int i = 0; i < 300; i++) {
            for (Frame f : Frame.getFrames()) {
                // formWindowOpened oculta la barra de progreso
                if (f instanceof Principal && f.isShowing() && !((JProgressBar) campo(f, "progreso")).isVisible()) {
                    SwingUtilities.invokeAndWait(() -> { });
                    return (Principal) f;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("La ventana principal no se abre");
    }

    /** Abre el archivo con abrirFichero y espera a que la carga termine en la pestaña del editor. */
    static void abreFichero(Principal principal, File gcode) throws Exception {
        llamaLuego(principal, "abrirFichero", gcode, 50f, 50f, 5f);
        JTabbedPane pestanas = campo(principal, "jTabbedPane1");
        for (int i = 0; i < 300 && !(principal.getTitle().endsWith(gcode.getName()) && pestanas.getSelectedIndex() == 1); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(principal.getTitle(), principal.getTitle().endsWith(gcode.getName()));
    }

    /** Llama al método privado de la ventana en el hilo de eventos sin esperar, pues puede abrir un diálogo modal. */
    static void llamaLuego(Principal principal, String nombre, Object... argumentos) {
        for (Method m : Principal.class.getDeclaredMethods()) {
            if (m.getName().equals(nombre) && m.getParameterCount() == argumentos.length) {
                m.setAccessible(true);
                SwingUtilities.invokeLater(() -> {
                    try {
                        m.invoke(principal, argumentos);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                });
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T campo(Object objeto, String nombre) {
        try {
            Field f = objeto.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return (T) f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** El editor está en la pestaña 1 y el dibujo 3D, con su panel, en la 2. */
    @Test
    public void pestanasEditorYDibujo() throws Exception {
        JTabbedPane pestanas = campo(principal, "jTabbedPane1");
        assertSame(campo(principal, "archivo"), pestanas.getComponentAt(1));
        assertSame(campo(principal, "dibujo"), pestanas.getComponentAt(2));
        assertTrue(SwingUtilities.isDescendingFrom(campo(principal, "panelRepresentacion3D1"), pestanas.getComponentAt(2)));
    }

    /** La franja de errores, el botón de velocidad de giro y los porcentajes del editor caben en su pestaña. */
    @Test
    public void editorCabeEnSuPestana() throws Exception {
        JTabbedPane pestanas = campo(principal, "jTabbedPane1");
        PanelEditor archivo = campo(principal, "archivo");
        SwingUtilities.invokeAndWait(() -> pestanas.setSelectedIndex(1));
        SwingUtilities.invokeAndWait(() -> {
            for (String nombre : new String[]{"errorPanel", "jButton2", "jSpinner1", "jSpinner2"}) {
                Component c = campo(archivo, nombre);
                Rectangle r = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), pestanas);
                assertTrue(nombre + " " + r, c.isShowing() && r.width > 0 && pestanas.getVisibleRect().contains(r));
            }
        });
    }

    /** La imagen de la cámara ocupa entera su caja de la pestaña Máquina. */
    @Test
    public void camaraCabeEnSuCaja() throws Exception {
        JTabbedPane pestanas = campo(principal, "jTabbedPane1");
        Container caja = campo(principal, "panelWebcam1");
        SwingUtilities.invokeAndWait(() -> pestanas.setSelectedIndex(3));
        SwingUtilities.invokeAndWait(() -> assertEquals(new Rectangle(caja.getSize()), caja.getComponent(0).getBounds()));
    }

    /** Al abrir otro archivo, la franja de errores muestra solo los de este. */
    @Test
    public void erroresDelArchivoAbierto() throws Exception {
        List<String> lineas = new ArrayList<>(Collections.nCopies(61, "G1 X1"));
        lineas.set(3, "G7");
        lineas.set(50, "G7");
        File errores = File.createTempFile("errores", ".nc");
        File bien = File.createTempFile("bien", ".nc");
        errores.deleteOnExit();
        bien.deleteOnExit();
        Files.write(errores.toPath(), lineas);
        Files.write(bien.toPath(), lineas.subList(0, 3));
        Container franja = campo(campo(principal, "archivo"), "errorPanel");
        Configuracion.getInstance().setPropertyBoolean(Configuracion.CORRECTOR, true);
        try {
            abreFichero(principal, errores);
            assertEquals(3, franja.getComponentCount());
            abreFichero(principal, bien);
            assertEquals(1, franja.getComponentCount());
        } finally {
            Configuracion.getInstance().setPropertyBoolean(Configuracion.CORRECTOR, false);
        }
    }

    /** Un archivo abierto llena el editor y los contadores de líneas del trabajo. */
    @Test
    public void abrirFicheroLlenaEditorYLineas() throws Exception {
        List<String> lineas = Arrays.asList("G21", "G0 Z5", "G1 Z-1 F200", "G1 X40", "G1 Y30", "G1 X0", "G1 Y0", "G0 Z5");
        File gcode = File.createTempFile("pieza", ".nc");
        gcode.deleteOnExit();
        Files.write(gcode.toPath(), lineas);
        abreFichero(principal, gcode);

        PanelEditor archivo = campo(principal, "archivo");
        Document doc = archivo.getDocument();
        assertEquals(String.join("\n", lineas), doc.getText(0, doc.getLength()).trim());
        assertEquals("8", ((JLabel) campo(principal, "totalLineas")).getText());
        assertEquals("8", ((JLabel) campo(principal, "lineasProcesar")).getText());
        assertEquals("0", ((JLabel) campo(principal, "lineasEnviadas")).getText());
    }

    /** Un archivo que no es código G no sustituye al abierto: los cambios se siguen guardando en este. */
    @Test
    public void noGcodeConservaElArchivoAbierto() throws Exception {
        File gcode = File.createTempFile("pieza", ".nc");
        File texto = File.createTempFile("notas", ".txt");
        gcode.deleteOnExit();
        texto.deleteOnExit();
        Files.write(gcode.toPath(), Arrays.asList("G21", "G1 X10"));
        Files.write(texto.toPath(), Arrays.asList("hola"));
        abreFichero(principal, gcode);
        llamaLuego(principal, "abrirFichero", texto, 50f, 50f, 5f);
        TrabajoTest.respondeMensaje("FICHERO_NO_GCODE");
        SwingUtilities.invokeAndWait(() -> ((JTextPane) campo(campo(principal, "archivo"), "archivo")).replaceSelection("G0 Z5\n"));
        llamaLuego(principal, "compruebaCambiosArchivo");
        TrabajoTest.responde("GRABAR_ARCHIVO", "OptionPane.yesButtonText");
        TrabajoTest.espera(() -> Files.readAllLines(gcode.toPath()).contains("G0 Z5"), "no se guarda en " + gcode);
        assertEquals(Arrays.asList("hola"), Files.readAllLines(texto.toPath()));
    }
}
