package cnc;

import static org.junit.Assert.assertEquals;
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

    /**
     * La posición del material se mide desde los límites y las zonas muertas igual en cada esquina
     * y origen: con límites X -100..200 e Y -50..150, zonas muertas X 10..20 e Y 5..15 y un material
     * de 40×30 en 30,25.
     */
    @Test
    public void posicionDelMaterialSegunEsquinaYOrigen() {
        Base base = new Base();
        base.setLimiteEjeX(new Limite(-100, 200));
        base.setLimiteEjeY(new Limite(-50, 150));
        base.setZonaMuertaX(new Limite(10, 20));
        base.setZonaMuertaY(new Limite(5, 15));
        Material material = new Material(40, 30, 10);
        material.setPosicion(30, 25, 0);
        // esquina superior izquierda, origen 1: Y baja 10 desde el límite superior, X sube 20
        material.setEsquina(Material.SUPERIOR_IZQUIERDA);
        base.setPosicionOrigenMaquina((byte) 1);
        base.setMaterial(material);
        assertEquals(-80f, base.getCoordenadaMaterialMaquina().getX(), 0f);
        assertEquals(140f, base.getCoordenadaMaterialMaquina().getY(), 0f);
        // esquina superior derecha, origen 4: Y desde el límite superior menos el ancho
        material.setEsquina(Material.SUPERIOR_DERECHA);
        base.setPosicionOrigenMaquina((byte) 4);
        base.setMaterial(material);
        assertEquals(150f, base.getCoordenadaMaterialMaquina().getX(), 0f);
        assertEquals(110f, base.getCoordenadaMaterialMaquina().getY(), 0f);
        // esquina inferior izquierda, origen 1: X desde el límite inferior, negativo
        material.setEsquina(Material.INFERIOR_IZQUIERDA);
        base.setPosicionOrigenMaquina((byte) 1);
        base.setMaterial(material);
        assertEquals(-80f, base.getCoordenadaMaterialMaquina().getX(), 0f);
        assertEquals(0f, base.getCoordenadaMaterialMaquina().getY(), 0f);
    }
}
