package cnc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;

/**
 * Tamaño y esquina de referencia de la pieza de un archivo de código G.
 */
public class InformacionArchivoTest {

    private static InformacionArchivo informacion(String... lineas) throws IOException {
        File archivo = File.createTempFile("pieza", ".nc");
        archivo.deleteOnExit();
        Files.write(archivo.toPath(), Arrays.asList(lineas));
        return new InformacionArchivo(archivo);
    }

    /** Pieza dibujada hacia X+ e Y+ desde el origen: su esquina es la inferior izquierda. */
    @Test
    public void tamanoYEsquinaInferiorIzquierda() throws IOException {
        InformacionArchivo info = informacion("G0 Z5", "G1 Z-2 F200", "G1 X40", "G1 Y30", "G1 X0", "G1 Y0", "G0 Z5");
        Dimension d = info.getDimension();
        assertEquals(40f, d.getLargo(), 0f);
        assertEquals(30f, d.getAncho(), 0f);
        assertEquals(2f, d.getAlto(), 0f);
        assertEquals(InformacionArchivo.ESQUINA_INFERIOR_IZQUIERDA, info.getReferenciaPieza());
    }

    /** Pieza dibujada hacia X- e Y-: su esquina es la superior derecha. */
    @Test
    public void esquinaSuperiorDerecha() throws IOException {
        assertEquals(InformacionArchivo.ESQUINA_SUPERIOR_DERECHA,
                informacion("G1 X-40 Y-30 Z-1 F200", "G1 X0 Y0").getReferenciaPieza());
    }

    /** Pieza repartida a los cuatro lados del origen: su referencia es el centro. */
    @Test
    public void centro() throws IOException {
        assertEquals(InformacionArchivo.CENTRO,
                informacion("G1 X-20 Y-15 Z-1 F200", "G1 X20 Y15").getReferenciaPieza());
    }
}
