/*
 * Drives a real PanelEditor inside a visible JFrame from JUnit, reaching its private buttons, its
 * text field and its dialogs' fields by reflection and clicking them as a user would. Before each
 * test, abreEditor builds the editor on the event thread and stores its "archivo" field in texto.
 * carga then fills the styled document line by line with colouring, the same way the main window
 * loads a file. Buttons that open modal dialogs are pressed with invokeLater, and the test thread
 * polls Window.getWindows every 50 ms, up to 100 times, until the dialog shows. Results are also
 * polled with espera. All tests share the cnc.properties written once in configuracion and the
 * editor.nc file in the working directory.
 */
package cnc.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cnc.Archivo;
import cnc.LineasGcode;
import cnc.pantallas.PantallaAbrirArchivo;
import cnc.pantallas.PantallaCambiaFeedrate;
import cnc.pantallas.PantallaCambiaVelocidadGiro;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * El editor de G-code en una ventana, cargado como lo carga la ventana principal, con el corrector
 * activado.
 */
public class PanelEditorTest {

    /**
     * Both fields are set again by abreEditor before every test; texto is the editor's private
     * "archivo" field, read by reflection once the editor exists.
     */
    private PanelEditor editor;
    private TextEditor texto;

    @BeforeClass
    public static void configuracion() throws Exception {
        // Replaces the whole cnc.properties with the single line corrector=true before any editor
        // is built, so every test runs with the corrector on.
        Files.write(Paths.get("cnc.properties"), Arrays.asList("corrector=true"));
    }

    @Before
    public void abreEditor() throws Exception {
        // Swing components are built and shown on the event thread; invokeAndWait returns only
        // once the frame is visible, so the field read below already exists.
        SwingUtilities.invokeAndWait(() -> {
            editor = new PanelEditor();
            // The listener does nothing; the tests read start, end and alarms back from the editor
            // itself.
            editor.addPanelEditorListener(new cnc.eventos.PanelEditorListener() {
                public void cambiaInicioPrograma(int numLinea) { }
                public void cambiaFinPrograma(int numLinea) { }
                public void activaInicio(boolean activa) { }
                public void nuevo() { }
            });
            JFrame ventana = new JFrame();
            ventana.add(editor);
            // A real 800x400 size gives texto a non-zero width and height, which hayRojo needs to
            // create and paint its image.
            ventana.setSize(800, 400);
            ventana.setVisible(true);
        });
        texto = campo(editor, "archivo");
    }

    /** La línea válida no lleva subrayado rojo; la de un código G que no existe, sí. */
    @Test
    public void marcaLaLineaConError() throws Exception {
        carga("G1 Y2", "G7 Y3");
        SwingUtilities.invokeAndWait(() -> {
            // hayRojo paints the component, so it runs on the event thread after carga has
            // finished.
            assertFalse(hayRojo(0));
            assertTrue(hayRojo(1));
        });
    }

    /**
     * F cambia en las líneas de avance (con o sin decimales, sin perder otras palabras), la carga en las de solo Z; S en la suya.
     * El texto se cambia en el hilo de eventos, donde también se edita.
     */
    @Test
    public void cambiaFyS() throws Exception {
        // A one-element array lets the lambda record whether any document edit happened off the
        // event thread; |= keeps it true once set.
        boolean[] fueraDelHilo = {false};
        SwingUtilities.invokeAndWait(() -> {
            editor.setText("G1 X10 Y5 F100\nG1F100X10Y5\nG1 X2 F80.5\nG1 Z-1 F50\nM3 S1200\n");
            // The listener is added after setText, so only the edits made by the dialogs below are
            // watched.
            texto.getDocument().addUndoableEditListener(e -> fueraDelHilo[0] |= !SwingUtilities.isEventDispatchThread());
        });
        // jButton1 opens the feed dialog; setting 250 must change every F word on movement lines:
        // F100 in the spaced and unspaced forms, and the decimal F80.5.
        PantallaCambiaFeedrate feed = pulsaYAbre("jButton1", PantallaCambiaFeedrate.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JSpinner) campo(feed, "velocidadAvance")).setValue(250);
            pulsa(feed, "aceptar");
        });
        // The change is applied after the dialog closes, so the test polls the text before opening
        // the next dialog.
        espera(() -> texto.getText().contains("Y5 F250"));
        // The second pass presses "carga" before setting velocidadCarga to 30; the final assertion
        // shows this reaches only the Z-only line, where F50 becomes F30.
        PantallaCambiaFeedrate carga = pulsaYAbre("jButton1", PantallaCambiaFeedrate.class);
        SwingUtilities.invokeAndWait(() -> {
            pulsa(carga, "carga");
            ((JSpinner) campo(carga, "velocidadCarga")).setValue(30);
            pulsa(carga, "aceptar");
        });
        espera(() -> texto.getText().contains("F30"));
        // jButton2 opens the spindle dialog; 800 replaces S1200 on the M3 line.
        PantallaCambiaVelocidadGiro giro = pulsaYAbre("jButton2", PantallaCambiaVelocidadGiro.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JSpinner) campo(giro, "velocidadGiro")).setValue(800);
            pulsa(giro, "aceptar");
        });
        espera(() -> texto.getText().contains("S800"));
        // trim drops the trailing line break, so exactly the five edited lines are compared.
        assertEquals("G1 X10 Y5 F250\nG1F250X10Y5\nG1 X2 F250\nG1 Z-1 F30\nM3 S800", texto.getText().trim());
        assertFalse(fueraDelHilo[0]);
    }

    /** Guardar con un nombre sin extensión cuyo .GC ya existe pregunta; cerrar la pregunta no lo sobrescribe. */
    @Test
    public void guardarSobreUnoExistentePregunta() throws Exception {
        // existente.GC holds G0 X0; saving under the bare name "existente" must be resolved to
        // this file and ask before overwriting it.
        File existente = new File("existente.GC").getAbsoluteFile();
        Files.write(existente.toPath(), Arrays.asList("G0 X0"));
        SwingUtilities.invokeAndWait(() -> editor.setText("G1 X5\n"));
        // jButton9 opens a modal file chooser, so it is clicked later on the event thread while
        // this thread waits for the chooser.
        SwingUtilities.invokeLater(() -> pulsa(editor, "jButton9"));
        JFileChooser selector = espera(JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            selector.setSelectedFile(new File("existente").getAbsoluteFile());
            selector.approveSelection();
        });
        Window pregunta = SwingUtilities.getWindowAncestor(espera(JOptionPane.class));
        // Closing the question's window, rather than answering it, is the case under test.
        SwingUtilities.invokeAndWait(() -> pregunta.dispatchEvent(new WindowEvent(pregunta, WindowEvent.WINDOW_CLOSING)));
        // An empty invokeAndWait returns only after every event queued before it has run, so the
        // file is read after the save handler is done.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(Arrays.asList("G0 X0"), Files.readAllLines(existente.toPath()));
    }

    /** Inicio, fin y alarma quedan en la línea del cursor; la alarma se quita pulsando otra vez. */
    @Test
    public void marcasDeInicioFinYAlarma() throws Exception {
        // Five lines with indexes 0 to 4.
        carga("G0 X0", "G1 X1", "G1 X2", "G1 X3", "G1 X4");
        SwingUtilities.invokeAndWait(() -> {
            // Indexes are zero-based document lines; getInicio and getFin are expected to return
            // those same indexes.
            enLinea(1, "fijarInicio");
            enLinea(3, "fijarFin");
            enLinea(2, "jButton12");
            assertEquals(1, editor.getInicio());
            assertEquals(3, editor.getFin());
            assertTrue(editor.isAlarma(2));
            assertFalse(editor.isAlarma(3));
            enLinea(2, "jButton12");
            assertFalse(editor.isAlarma(2));
        });
    }

    /** Deshacer quita lo escrito aunque el corrector haya coloreado la línea después. */
    @Test
    public void deshacerQuitaLoEscrito() throws Exception {
        carga("G1 X1");
        SwingUtilities.invokeAndWait(() -> {
            // Offset 5 is just after "G1 X1", so inserting "0" turns X1 into X10.
            texto.setCaretPosition(5);
            texto.replaceSelection("0");
        });
        // Lets any work queued by the insertion, such as recolouring the line, run before the
        // check, so undo is tested after the colouring.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("G1 X10\n", texto.getText());
            pulsa(editor, "undo");
            assertEquals("G1 X1\n", texto.getText());
        });
    }

    /** Insertar archivo propone su tamaño, mete su texto en el hilo de eventos y deja el archivo abierto como estaba. */
    @Test
    public void insertaArchivoSinCambiarElAbierto() throws Exception {
        carga("G1 X1");
        boolean[] fueraDelHilo = {false};
        // The listener is attached before the dialog opens, so the flag catches any insertion made
        // off the event thread.
        texto.getDocument().addUndoableEditListener(e -> fueraDelHilo[0] |= !SwingUtilities.isEventDispatchThread());
        // assertSame later checks that inserting leaves this exact Archivo object as the open
        // file.
        Archivo abierto = new Archivo(new File("editor.nc"));
        editor.setArchivoDisco(abierto);
        File insertado = new File("insertado.nc").getAbsoluteFile();
        Files.write(insertado.toPath(), Arrays.asList("G0 X0 Y0 Z0", "G1 X40 Y25 Z-3"));
        PantallaAbrirArchivo abrir = pulsaYAbre("jButton11", PantallaAbrirArchivo.class);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser selector = campo(abrir, "jFileChooser1");
            selector.setSelectedFile(insertado);
            // Selecting the file fills the size from its coordinates: X40 gives largo 40, Y25
            // gives ancho 25, and Z-3 gives alto 3.
            assertEquals(40f, abrir.getLargo(), 0f);
            assertEquals(25f, abrir.getAncho(), 0f);
            assertEquals(3f, abrir.getAlto(), 0f);
            selector.approveSelection();
        });
        espera(() -> texto.getText().contains("X40"));
        assertSame(abierto, editor.getArchivoDisco());
        assertFalse(fueraDelHilo[0]);
    }

    /** Carga las líneas como ponerLineasPantalla de la ventana principal. */
    private void carga(String... lineas) throws Exception {
        // editor.nc is rewritten on every call and reused by several tests.
        File fichero = new File("editor.nc");
        Files.write(fichero.toPath(), Arrays.asList(lineas));
        LineasGcode lineasGcode = new Archivo(fichero).leeFichero(null);
        SwingUtilities.invokeAndWait(() -> {
            // The real document is detached and replaced by an empty one while lines go into it,
            // then reattached with display and correction switched back on.
            editor.setNumLineas(lineasGcode.size());
            editor.setVisibleText(false);
            editor.setCorregir(false);
            StyledDocument doc = editor.getStyledDocument();
            editor.setDocument(new DefaultStyledDocument());
            try {
                for (int x = 0; x < lineasGcode.size(); x++) {
                    // Each line is appended first, then coloured by its index x, so the line
                    // already exists when coloreaCorrigePalabrasClaveLinea runs.
                    doc.insertString(doc.getLength(), lineasGcode.getLinea(x), null);
                    editor.coloreaCorrigePalabrasClaveLinea(doc, x);
                }
            } catch (Exception ex) {
                // The lambda cannot throw checked exceptions, so any failure is rethrown as an
                // AssertionError that fails the test.
                throw new AssertionError(ex);
            }
            editor.setDocument(doc);
            editor.setVisibleText(true);
            editor.setCorregir(true);
        });
    }

    /** Pinta el editor y busca un punto rojo puro en la fila de la línea. */
    private boolean hayRojo(int linea) {
        try {
            // The root element's children are the document's lines; modelToView2D gives the pixel
            // rectangle of the line's first character, and its y and height bound the rows
            // scanned.
            Element e = texto.getDocument().getDefaultRootElement().getElement(linea);
            Rectangle fila = texto.modelToView2D(e.getStartOffset()).getBounds();
            BufferedImage imagen = new BufferedImage(texto.getWidth(), texto.getHeight(), BufferedImage.TYPE_INT_RGB);
            texto.paint(imagen.getGraphics());
            for (int y = fila.y; y < fila.y + fila.height; y++) {
                for (int x = 0; x < imagen.getWidth(); x++) {
                    // The mask drops the top byte, so only pure red (R 255, G 0, B 0) counts; any
                    // other shade does not match.
                    if ((imagen.getRGB(x, y) & 0xFFFFFF) == 0xFF0000) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
    }

    /**
     * Moves the caret to the start of the line, then clicks; callers run it inside invokeAndWait,
     * on the event thread.
     */
    private void enLinea(int linea, String boton) {
        texto.setCaretPosition(texto.getDocument().getDefaultRootElement().getElement(linea).getStartOffset());
        pulsa(editor, boton);
    }

    /** Pulsa el botón del editor sin esperar y devuelve la pantalla modal que abre. */
    private <T extends Window> T pulsaYAbre(String boton, Class<T> clase) throws Exception {
        SwingUtilities.invokeLater(() -> pulsa(editor, boton));
        // 100 tries at 50 ms each give about 5 seconds before the test fails.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && clase.isInstance(w)) {
                    return clase.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No se abre " + clase.getSimpleName());
    }

    /** Espera hasta 5 s a que una ventana visible contenga un componente de esa clase y lo devuelve. */
    private static <T extends Component> T espera(Class<T> clase) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // busca runs twice, once to test and once to return the match.
                if (w.isShowing() && busca(w, clase) != null) {
                    return clase.cast(busca(w, clase));
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No se muestra " + clase.getSimpleName());
    }

    /**
     * Depth-first: returns the container itself if it matches, otherwise the first match among its
     * children in component order, or null.
     */
    private static Component busca(Container contenedor, Class<?> clase) {
        if (clase.isInstance(contenedor)) {
            return contenedor;
        }
        for (Component c : contenedor.getComponents()) {
            if (c instanceof Container && busca((Container) c, clase) != null) {
                return busca((Container) c, clase);
            }
        }
        return null;
    }

    private static void espera(Callable<Boolean> condicion) throws Exception {
        // Polls up to 100 times at 50 ms; the final assertTrue calls the condition once more, so a
        // condition still false after about 5 s fails the test.
        for (int i = 0; i < 100 && !condicion.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condicion.call());
    }

    /**
     * doClick runs the button's listeners on the calling thread, which is why buttons that open
     * modal dialogs are clicked through invokeLater.
     */
    private static void pulsa(Object objeto, String boton) {
        ((AbstractButton) campo(objeto, boton)).doClick();
    }

    @SuppressWarnings("unchecked")
    private static <T> T campo(Object objeto, String nombre) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses; a
            // missing name becomes an AssertionError, and a wrong type fails only where the caller
            // uses the result.
            Field f = objeto.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return (T) f.get(objeto);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }
}
