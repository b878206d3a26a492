package cnc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cnc.Excepciones.SuperaLimiteException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Comprobación de los límites configurados antes de enviar el código G.
 */
public class BaseTest {

    @BeforeClass
    public static void configuracion() throws IOException {
        Files.write(Paths.get("cnc.properties"), Arrays.asList(
                "limitar=true",
                "limitarInferiorEjeX=true", "limitarSuperiorEjeX=true",
                "limitarInferiorEjeY=true", "limitarSuperiorEjeY=true",
                "limitarInferiorEjeZ=false", "limitarSuperiorEjeZ=true",
                "limiteInferiorEjeX=0", "limiteSuperiorEjeX=300",
                "limiteInferiorEjeY=0", "limiteSuperiorEjeY=200",
                "limiteInferiorEjeZ=-50", "limiteSuperiorEjeZ=10"));
    }

    private static LineasGcode lineas(String... texto) {
        LineasGcode lineas = new LineasGcode();
        for (String linea : texto) {
            lineas.insertaLinea(linea);
        }
        return lineas;
    }

    /** Un movimiento fuera marca cada lado superado de los lados limitados, y solo esos. */
    @Test
    public void rechazaMovimientoFueraDeLimites() {
        try {
            new Base().compruebaLimite(lineas("G0 X10 Y10", "G1 X350 Y-5 Z-60 F300"));
            fail("debería superar los límites");
        } catch (SuperaLimiteException ex) {
            assertTrue(ex.isLimiteSuperiorEjeX());
            assertTrue(ex.isLimiteInferiorEjeY());
            assertFalse(ex.isLimiteInferiorEjeX());
            assertFalse(ex.isLimiteSuperiorEjeY());
            assertFalse(ex.isLimiteInferiorEjeZ());
            assertFalse(ex.isLimiteSuperiorEjeZ());
        }
    }

    /** Los movimientos dentro de los límites, incluidos los propios límites, se aceptan. */
    @Test
    public void aceptaMovimientosDentro() throws SuperaLimiteException {
        new Base().compruebaLimite(lineas("G0 Z10", "G1 X300 Y0 Z-50 F300", "G1 X0 Y200"));
    }
}
