/*
 * Opens the main window's dialogs directly, without the main window itself, and drives their
 * private fields by reflection. configuracion writes a cnc.properties with feed 800, load speed
 * 200, safety height 5 and axis limits X -10..200 and Y -20..150, which the limits dialog turns
 * into G-code. abre shows a modal dialog through invokeLater, because setVisible(true) would block
 * until the dialog closed, then polls until it shows. Clicks and checks on components run inside
 * invokeAndWait. Two tests first write to the database through BaseDatos, then open the dialog
 * that displays it.
 */
package cnc.pantallas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cnc.BaseDatos;
import cnc.Configuracion;
import cnc.Coordenada;
import cnc.Fresa;
import cnc.Maquina;
import cnc.Proceso;
import cnc.controles.PanelCoordenadas;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pantallas que abre la ventana principal: histórico, ir a coordenadas y generar el G-code de los
 * límites. Las pantallas modales se abren con invokeLater y se manejan desde el hilo de eventos.
 */
public class DialogosPrincipalTest {

    @BeforeClass
    public static void configuracion() throws Exception {
        Properties p = new Properties();
        // path is set to the absolute path of the working directory.
        p.setProperty("path", new File(".").getAbsolutePath());
        p.setProperty("feedRate", "800");
        p.setProperty("velocidadCarga", "200");
        p.setProperty("alturaSeguridad", "5");
        p.setProperty(Configuracion.LIMITE_INFERIOR_EJE_X, "-10");
        p.setProperty(Configuracion.LIMITE_SUPERIOR_EJE_X, "200");
        p.setProperty(Configuracion.LIMITE_INFERIOR_EJE_Y, "-20");
        p.setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Y, "150");
        // store replaces any cnc.properties left by other test classes.
        try (FileOutputStream os = new FileOutputStream("cnc.properties")) {
            p.store(os, null);
        }
    }

    /** Una ejecución grabada con grabaProceso aparece la primera en el histórico. */
    @Test
    public void historicoMuestraProcesoGrabado() throws Exception {
        Proceso proceso = new Proceso();
        proceso.setFecha(new Date());
        proceso.setFichero("pieza.nc");
        proceso.setMaterial("madera");
        proceso.setNumLineas(42);
        proceso.setTerminado(true);
        BaseDatos baseDatos = new BaseDatos();
        baseDatos.grabaProceso(proceso);
        // The history table is read right after construction, without showing the dialog, so its
        // rows must already be loaded then.
        baseDatos.desconectar();

        JTable tabla = campo(new PantallaHistorico(null, true), "datos");
        // Row 0 must be the newest run. The columns used are 1 file, 2 line count, 4 material and
        // 5 finished; 42 is compared as an Integer.
        assertEquals("pieza.nc", tabla.getValueAt(0, 1));
        assertEquals(42, tabla.getValueAt(0, 2));
        assertEquals("madera", tabla.getValueAt(0, 4));
        assertEquals(true, tabla.getValueAt(0, 5));
        assertFalse(tabla.isCellEditable(0, 1));
    }

    /**
     * Fresas: eliminar sin fila no hace nada; seleccionar sigue apagado sin fila (tras cancelar el
     * alta o eliminar la elegida); un diámetro vaciado vuelve al guardado; salir tras editar no
     * elige fresa.
     */
    @Test
    public void seleccionFresaSinFila() throws Exception {
        BaseDatos baseDatos = new BaseDatos();
        // insertarFresa returns the new id as a byte; diameter 3 is the saved value the emptied
        // cell must return to.
        byte id = baseDatos.insertarFresa(new Fresa((byte) 0, 3f, "plana"));
        baseDatos.desconectar();
        PantallaSeleccionFresa fresas = abre(new PantallaSeleccionFresa(null, true, true));
        SwingUtilities.invokeAndWait(() -> {
            JTable tabla = campo(fresas, "datos");
            AbstractButton seleccionar = campo(fresas, "seleccionar");
            // eliminar is clicked with no row selected; then an add is started with anadir and
            // cancelled with jButton6, and seleccionar must still be off.
            pulsa(fresas, "eliminar");
            pulsa(fresas, "anadir");
            pulsa(fresas, "jButton6");
            assertFalse(seleccionar.isEnabled());
            int fila = 0;
            // Looks for the row whose column 0 holds the inserted id, since the table may hold
            // tools from earlier runs.
            while (!Byte.valueOf(id).equals(tabla.getValueAt(fila, 0))) {
                fila++;
            }
            tabla.setRowSelectionInterval(fila, fila);
            tabla.setValueAt("plana nueva", fila, 2);
            // Edits the diameter column and empties its text; stopCellEditing must still succeed,
            // and the cell shows the saved 3f.
            tabla.editCellAt(fila, 1);
            ((JTextField) tabla.getEditorComponent()).setText("");
            assertTrue(tabla.getCellEditor().stopCellEditing());
            assertEquals(3f, tabla.getValueAt(fila, 1));
            // Deleting the selected row leaves no selection, so seleccionar stays off.
            pulsa(fresas, "eliminar");
            assertFalse(seleccionar.isEnabled());
            pulsa(fresas, "salir");
        });
        // Read after invokeAndWait returns, once salir has run on the event thread.
        assertNull(fresas.getFresa());
        SwingUtilities.invokeAndWait(fresas::dispose);
    }

    /** Devuelve las coordenadas escritas; un número con coma no se acepta; cancelar se indica. */
    @Test
    public void pideCoordenadas() throws Exception {
        PantallaPideCoordenadas pide = abre(new PantallaPideCoordenadas(null, true));
        SwingUtilities.invokeAndWait(() -> {
            // A decimal point is accepted: "10.5" becomes 10.5f.
            escribe(pide, "x", "10.5");
            escribe(pide, "y", "-3");
            escribe(pide, "z", "2");
            pulsa(pide, "aceptar");
        });
        assertFalse(pide.isVisible());
        assertFalse(pide.isCancelar());
        Coordenada c = pide.getCoordenadas();
        assertEquals(10.5f, c.getX(), 0f);
        assertEquals(-3f, c.getY(), 0f);
        assertEquals(2f, c.getZ(), 0f);

        PantallaPideCoordenadas cancela = abre(new PantallaPideCoordenadas(null, true));
        SwingUtilities.invokeAndWait(() -> {
            // "1,5" uses a comma, so aceptar is refused and the dialog stays visible.
            escribe(cancela, "x", "1,5");
            escribe(cancela, "y", "0");
            escribe(cancela, "z", "0");
            pulsa(cancela, "aceptar");
        });
        assertTrue(cancela.isVisible());
        SwingUtilities.invokeAndWait(() -> pulsa(cancela, "botonCancelar"));
        assertTrue(cancela.isCancelar());
    }

    /** El botón GENERAR_GCODE escribe el rectángulo de los límites con los datos pedidos. */
    @Test
    public void limitesGeneraGcode() throws Exception {
        PantallaConfiguracionLimitesAlturas limites = abre(new PantallaConfiguracionLimitesAlturas(
                null, true, new Maquina(), new PanelCoordenadas(), new JTextArea()));
        // jButton5 opens the modal PantallaGenerarGcode, so it is clicked through invokeLater.
        SwingUtilities.invokeLater(() -> pulsa(limites, "jButton5"));
        PantallaGenerarGcode datos = espera(PantallaGenerarGcode.class);
        SwingUtilities.invokeAndWait(() -> {
            // The speed comes pre-filled from feedRate=800.
            assertEquals("800", datos.getVelocidad());
            escribe(datos, "alturaMaterial", "-1.5");
            pulsa(datos, "aceptar");
        });
        File gcode = new File("limites.nc").getAbsoluteFile();
        // Deleted first, so the lines read below come only from this run.
        gcode.delete();
        // With Window.class, espera returns the window that holds a JFileChooser.
        Window guardar = espera(Window.class);
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser selector = busca(guardar, JFileChooser.class);
            selector.setSelectedFile(gcode);
            selector.approveSelection();
        });
        SwingUtilities.invokeAndWait(limites::dispose);
        List<String> lineas = Files.readAllLines(gcode.toPath());
        assertEquals("G0 X-10.00 Y-20.00 F800", lineas.get(3));
        assertEquals("G1    Z-1.5F200", lineas.get(6));
        assertEquals("G1 X200.00F800", lineas.get(7));
        assertEquals(" Y150.00", lineas.get(8));
    }

    private static <T extends Window> T abre(T dialogo) throws Exception {
        SwingUtilities.invokeLater(() -> dialogo.setVisible(true));
        // Stops early once the dialog shows; if it never shows, the dialog is returned anyway
        // after about 5 s, and the next field lookups fail.
        for (int i = 0; i < 100 && !dialogo.isShowing(); i++) {
            Thread.sleep(50);
        }
        return dialogo;
    }

    /** Espera una ventana visible de esa clase (con Window.class, la que contiene un JFileChooser). */
    private static <T extends Window> T espera(Class<T> clase) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // Any window of the class matches, except for Window.class, where the window must
                // contain a JFileChooser.
                if (w.isShowing() && (clase != Window.class ? clase.isInstance(w) : busca(w, JFileChooser.class) != null)) {
                    return clase.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No se abre " + clase.getSimpleName());
    }

    /** El primer componente de esa clase dentro de c, o null */
    public static <T> T busca(Component c, Class<T> clase) {
        // Depth-first: a match on c itself wins, otherwise the first match found among its
        // children in order.
        if (clase.isInstance(c)) {
            return clase.cast(c);
        }
        if (c instanceof Container) {
            for (Component hijo : ((Container) c).getComponents()) {
                T s = busca(hijo, clase);
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void escribe(Object dialogo, String nombre, String texto) {
        ((JTextField) campo(dialogo, nombre)).setText(texto);
    }

    private static void pulsa(Object dialogo, String nombre) {
        ((AbstractButton) campo(dialogo, nombre)).doClick();
    }

    @SuppressWarnings("unchecked")
    private static <T> T campo(Object objeto, String nombre) {
        try {
            // Only fields declared by the dialog's own class are found; a missing name fails the
            // test with an AssertionError.
            Field f = objeto.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return (T) f.get(objeto);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }
}
