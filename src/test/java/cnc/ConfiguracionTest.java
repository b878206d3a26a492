package cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Properties;
import java.util.stream.Stream;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lectura de cnc.properties con los métodos tipados y grabación de un valor.
 */
public class ConfiguracionTest {

    @BeforeClass
    public static void escribeConfiguracion() throws IOException {
        Files.write(Paths.get("cnc.properties"), Arrays.asList(
                "Firmware=GRBL", "feedRate=600.5", "posicionOrigen=4", "limitar=true"));
    }

    /** Cada clave se lee con su tipo; una clave ausente da "", 0 o false. */
    @Test
    public void leeCadaTipoYLosValoresPorDefecto() {
        Configuracion conf = Configuracion.getInstance();
        assertEquals("GRBL", conf.getProperty(Configuracion.FIRMWARE));
        assertEquals(600.5f, conf.getPropertyFloat(Configuracion.FEEDRATE), 0f);
        assertEquals(4, conf.getPropertyInteger(Configuracion.POSICION_ORIGEN));
        assertTrue(conf.getPropertyBoolean(Configuracion.LIMITAR));
        assertEquals("", conf.getProperty(Configuracion.IDIOMA));
        assertEquals(0f, conf.getPropertyFloat(Configuracion.MAX_FEEDRATE), 0f);
        assertEquals(0, conf.getPropertyInteger(Configuracion.MICRO_STEP));
        assertFalse(conf.getPropertyBoolean(Configuracion.SONIDO));
    }

    /** Un valor cambiado queda grabado en el fichero junto a los demás, y el fichero queda cerrado. */
    @Test
    public void grabaElValorEnElFichero() throws IOException {
        Configuracion.getInstance().setPropertyInteger(Configuracion.ID_FRESA, 3);
        // ningún descriptor del proceso sigue abierto sobre cnc.properties
        String ruta = Paths.get("cnc.properties").toRealPath().toString();
        try (Stream<Path> abiertos = Files.list(Paths.get("/proc/self/fd"))) {
            assertEquals(0, abiertos.filter(fd -> ruta.equals(destino(fd))).count());
        }
        Properties fichero = new Properties();
        try (FileInputStream entrada = new FileInputStream("cnc.properties")) {
            fichero.load(entrada);
        }
        assertEquals("3", fichero.getProperty(Configuracion.ID_FRESA));
        assertEquals("GRBL", fichero.getProperty(Configuracion.FIRMWARE));
    }

    private static String destino(Path descriptor) {
        try {
            return Files.readSymbolicLink(descriptor).toString();
        } catch (IOException e) {
            return "";
        }
    }
}
