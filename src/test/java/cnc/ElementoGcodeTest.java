package cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lectura de una línea de código G en sus palabras y su envío a la máquina.
 */
public class ElementoGcodeTest {

    @BeforeClass
    public static void configuracion() throws IOException {
        Files.write(Paths.get("cnc.properties"), Arrays.asList("activarAlturas=false"));
    }

    /** Cada palabra se lee con su valor y se envía en el orden fijo, sin el comentario. */
    @Test
    public void separaLasPalabrasYLasEnviaSinComentario() {
        ElementoGcode elemento = new ElementoGcode("G1 Y-5.5 X10 F300 (contorno)");
        assertEquals(1f, elemento.getNumeroG(), 0f);
        assertEquals(10f, elemento.getNumeroX(), 0f);
        assertEquals(-5.5f, elemento.getNumeroY(), 0f);
        assertEquals(300f, elemento.getNumeroF(), 0f);
        assertFalse(elemento.isZ());
        assertEquals("G1 X10 Y-5.5 F300\n", elemento.envia());
    }

    /** Una línea M (el cabezal) se envía con su velocidad S. */
    @Test
    public void enviaLaLineaMConSuVelocidad() {
        assertEquals("M3 S12000\n", new ElementoGcode("M3 S12000").envia());
        // un código M por encima de 127 (la temperatura de la cama)
        assertEquals(140, new ElementoGcode("M140 S60").getNumeroM());
    }

    /** Un eje puesto desde un valor calculado muy pequeño, o un movimiento a un punto así, se envía de forma que se vuelve a leer igual. */
    @Test
    public void unEjeMuyPequenoSeEnviaSinExponente() {
        ElementoGcode elemento = new ElementoGcode("G1 X10");
        elemento.setX(0.0005f);
        assertEquals(0.0005f, new ElementoGcode(elemento.envia()).getNumeroX(), 0f);
        ElementoGcode movimiento = new ElementoGcode(new Coordenada(0.0005f, 0f, 0f));
        assertEquals(0.0005f, new ElementoGcode(movimiento.envia()).getNumeroX(), 0f);
    }
}
