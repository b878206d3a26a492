package cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cnc.controles.PanelRepresentacion3D;
import com.jogamp.common.nio.Buffers;
import java.awt.Color;
import java.io.File;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Dibujo 3D de la ventana principal: el panel tiene el renderer desde que se abre la ventana, y
 * las marcas de dirección se dibujan aunque los movimientos por encima de Z0 no se muestren.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Representacion3DTest {

    private static final List<Throwable> errores = new CopyOnWriteArrayList<>();
    private static Principal principal;
    private static PanelRepresentacion3D panel;

    @BeforeClass
    public static void abre() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> errores.add(e));
        Properties ajustes = new Properties();
        ajustes.setProperty("dibujarDireccion", "true");
        ajustes.setProperty("dibujarG0", "false");
        principal = PrincipalTest.abrePrincipal(ajustes);
        panel = PrincipalTest.campo(principal, "panelRepresentacion3D1");
    }

    /** Sin archivo abierto, el panel ya contiene el renderer. */
    @Test
    public void a_sinArchivoTieneRenderer() throws Exception {
        PiezaRenderer renderer = PrincipalTest.campo(panel, "canvas");
        assertTrue(SwingUtilities.isDescendingFrom(renderer, panel));
    }

    /** Con G0 ocultos y marcas de dirección, un archivo que sube por encima de Z0 se dibuja entero. */
    @Test
    public void b_direccionSinG0() throws Exception {
        File gcode = File.createTempFile("pieza", ".nc");
        gcode.deleteOnExit();
        Files.write(gcode.toPath(), Arrays.asList("G0 Z5", "G0 X0 Y0", "G1 Z-1 F200", "G1 X10", "G1 Y10",
                "G0 Z5", "G0 X20 Y20", "G1 Z-1", "G1 X30", "G1 Y30", "G1 X20", "G1 Y20", "G0 Z5"));
        PrincipalTest.abreFichero(principal, gcode);
        JTabbedPane pestanas = PrincipalTest.campo(principal, "jTabbedPane1");
        PiezaRenderer renderer = PrincipalTest.campo(panel, "canvas");
        SwingUtilities.invokeAndWait(() -> pestanas.setSelectedIndex(2));
        SwingUtilities.invokeAndWait(() -> {
            panel.getImagen();
            renderer.display();
        });
        assertTrue(errores.toString(), errores.isEmpty());
        assertNotNull("no se ha dibujado el cuadro entero", panel.getImagen());
    }

    /** Un punto con canales de color por encima de 127, dados en bytes, devuelve ese color. */
    @Test
    public void c_colorDeCanalesEnBytes() {
        assertEquals(new Color(200, 100, 255), new Punto(0, 0, 0, (byte) 200, (byte) 100, (byte) 255).getColor());
    }

    /** El dibujo del archivo abierto queda en el búfer de profundidad delante del fondo. */
    @Test
    public void d_profundidadDelDibujo() throws Exception {
        PiezaRenderer renderer = PrincipalTest.campo(panel, "canvas");
        float[] minima = {1f};
        GLEventListener lector = new GLEventListener() {
            public void display(GLAutoDrawable d) {
                FloatBuffer profundidad = Buffers.newDirectFloatBuffer(d.getWidth() * d.getHeight());
                d.getGL().glReadPixels(0, 0, d.getWidth(), d.getHeight(), GL2.GL_DEPTH_COMPONENT, GL.GL_FLOAT, profundidad);
                while (profundidad.hasRemaining()) {
                    minima[0] = Math.min(minima[0], profundidad.get());
                }
            }
            public void init(GLAutoDrawable d) { }
            public void dispose(GLAutoDrawable d) { }
            public void reshape(GLAutoDrawable d, int x, int y, int ancho, int alto) { }
        };
        SwingUtilities.invokeAndWait(() -> {
            renderer.addGLEventListener(lector);
            renderer.display();
            renderer.removeGLEventListener(lector);
        });
        assertTrue("todo se dibuja a la profundidad del fondo", minima[0] < 1f);
    }

    /** Un arco tras un movimiento a X0 Y0 toma su centro desde el origen: el círculo queda entre X0 y X20. */
    @Test
    public void e_arcoTrasElOrigen() throws Exception {
        File gcode = File.createTempFile("arco", ".nc");
        gcode.deleteOnExit();
        Files.write(gcode.toPath(), Arrays.asList("G0 X20 Y0", "G1 X0 Y0 F200", "G2 X0 Y0 I10 J0"));
        PrincipalTest.abreFichero(principal, gcode);
        List<Punto> puntos = PrincipalTest.campo(PrincipalTest.campo(panel, "canvas"), "listaPoligonos");
        for (Punto p : puntos) {
            assertTrue(puntos.toString(), p == null || (p.x > -0.01 && p.x < 20.01));
        }
    }
}
