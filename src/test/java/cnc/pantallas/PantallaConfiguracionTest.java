/*
 * Tests PantallaConfiguracion against cnc.properties in the working directory and against a
 * simulated GRBL board. primerArranque runs once: creaFicheroConfig must return true, then
 * getInstance loads the configuration. The dialogs are built without being shown, and each test
 * clicks the root pane's default button or dispatches a WINDOW_CLOSING event directly. The GRBL
 * test connects to the board's port at 115200 baud and waits for the X steps field to fill from
 * the board. It then changes the value and checks both the local property and the value a second
 * dialog reads back.
 */
package cnc.pantallas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cnc.Conexion;
import cnc.Configuracion;
import cnc.FirmwareGRBL;
import cnc.Maquina;
import cnc.PlacaSimulada;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pantalla de configuración: valores del primer arranque, cancelar y parámetros $ de GRBL.
 */
public class PantallaConfiguracionTest {

    @BeforeClass
    public static void primerArranque() {
        assertTrue(Configuracion.creaFicheroConfig());
        Configuracion.getInstance();
    }

    /** En el primer arranque, aceptar graba los valores iniciales y Configuracion los lee. */
    @Test
    public void aceptarGrabaLosValoresIniciales() throws Exception {
        // With a null machine, no firmware is asked for $ parameters.
        PantallaConfiguracion pantalla = new PantallaConfiguracion(null, true, null);
        pantalla.getRootPane().getDefaultButton().doClick();
        assertFalse(pantalla.isCancelar());
        Properties iniciales = new Properties();
        // Every key in the bundled initial values must appear in cnc.properties with the same
        // value after accept.
        iniciales.load(PantallaConfiguracion.class.getResourceAsStream("/cnc/configuracionInicial.properties"));
        Properties fichero = new Properties();
        try (FileInputStream entrada = new FileInputStream("cnc.properties")) {
            fichero.load(entrada);
        }
        for (String clave : iniciales.stringPropertyNames()) {
            assertEquals(clave, iniciales.getProperty(clave), fichero.getProperty(clave));
        }
        // Sanity checks: a maximum spindle speed of at least 255 and a positive curve section.
        assertTrue(Configuracion.getInstance().getPropertyInteger(Configuracion.MAS_VELOCIDAD_GIRO) >= 255);
        assertTrue(Configuracion.getInstance().getPropertyFloat(Configuracion.CURVE_SECTION) > 0);
    }

    /** Cerrar la ventana cancela y no graba nada. */
    @Test
    public void cancelarNoGraba() throws Exception {
        // The file holds a single known line; after cancelling, its bytes must be identical.
        byte[] antes = "tipoMaquina=Laser\n".getBytes();
        Files.write(Paths.get("cnc.properties"), antes);
        PantallaConfiguracion pantalla = new PantallaConfiguracion(null, true, null);
        pantalla.dispatchEvent(new WindowEvent(pantalla, WindowEvent.WINDOW_CLOSING));
        assertTrue(pantalla.isCancelar());
        assertArrayEquals(antes, Files.readAllBytes(Paths.get("cnc.properties")));
    }

    /** Con GRBL conectado y libre muestra los parámetros $ y envía el cambiado como $n=valor. */
    @Test
    public void grblEnviaElParametroCambiado() throws Exception {
        // try-with-resources closes the simulated board even when an assertion fails.
        try (PlacaSimulada placa = new PlacaSimulada("grbl")) {
            FirmwareGRBL firmware = new FirmwareGRBL();
            Conexion conexion = new Conexion();
            firmware.setConexion(conexion);
            conexion.conecta(placa.getPuerto(), 115200);
            conexion.setConectado(true);
            Maquina maquina = new Maquina();
            maquina.setFirmware(firmware);
            PantallaConfiguracion pantalla = new PantallaConfiguracion(null, true, maquina);
            // 250.000 is the X steps value the simulated board is expected to report first.
            esperaPasoX(pantalla, "250.000");
            SwingUtilities.invokeAndWait(() -> {
                campo(pantalla, Configuracion.PASOS_X).setText("80");
                pantalla.getRootPane().getDefaultButton().doClick();
            });
            assertEquals("80", Configuracion.getInstance().getProperty(Configuracion.PASOS_X));
            // la placa lo ha guardado: otra pantalla lo recibe al pedir $$
            esperaPasoX(new PantallaConfiguracion(null, true, maquina), "80");
        }
    }

    private static void esperaPasoX(PantallaConfiguracion pantalla, String valor) throws InterruptedException {
        // The field is filled only when the board answers, so it is polled up to 500 times at 10
        // ms, about 5 s.
        for (int i = 0; i < 500 && !valor.equals(campo(pantalla, Configuracion.PASOS_X).getText()); i++) {
            Thread.sleep(10);
        }
        assertEquals(valor, campo(pantalla, Configuracion.PASOS_X).getText());
    }

    /** Campo de texto de un ajuste, por su nombre (la clave) */
    private static JTextField campo(Container contenedor, String clave) {
        // Matches on the component name, which equals the configuration key; searches depth-first
        // and returns null if nothing matches.
        for (Component c : contenedor.getComponents()) {
            if (clave.equals(c.getName())) {
                return (JTextField) c;
            }
            if (c instanceof Container && campo((Container) c, clave) != null) {
                return campo((Container) c, clave);
            }
        }
        return null;
    }
}
