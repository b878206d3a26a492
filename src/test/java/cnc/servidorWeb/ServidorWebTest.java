package cnc.servidorWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cnc.Archivo;
import cnc.Estado;
import cnc.Maquina;
import cnc.controles.PanelRepresentacion3D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Test;

/**
 * Página de estado servida por el servidor web arrancado como lo arranca Principal.
 */
public class ServidorWebTest {

    /** La página muestra la posición de la máquina y el archivo cargado; sin imagen 3D da 404. */
    @Test
    public void paginaConPosicionYArchivo() throws Exception {
        Files.write(Paths.get("cnc.properties"), Arrays.asList("activarAlturas=false", "feedRate=600"));
        File gcode = new File("pieza.nc");
        Files.write(gcode.toPath(), Arrays.asList("G1 X40 Y30 F600", "G1 X0 Y0"));
        Maquina maquina = new Maquina();
        maquina.getPosicion().setxMaquina(12.5f);
        Archivo archivo = new Archivo(gcode);
        archivo.getInformacion().setNombreArchivo(archivo.getNombre());
        ServidorWeb servidor = new ServidorWeb(maquina, new PanelRepresentacion3D(), new Estado(), archivo.getInformacion());
        servidor.start();

        HttpURLConnection pagina = conecta("/");
        assertEquals(200, pagina.getResponseCode());
        String html;
        try (InputStream entrada = pagina.getInputStream()) {
            html = new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains("12.5, 0.0, 0.0") && html.contains("pieza.nc"));
        assertEquals(404, conecta("/imagen.png").getResponseCode());

        // Parado, el servidor deja libre el puerto y otro servidor nuevo vuelve a servir la página.
        servidor.parar();
        servidor.join(2000);
        assertFalse(servidor.isAlive());
        ServidorWeb nuevo = new ServidorWeb(maquina, new PanelRepresentacion3D(), new Estado(), archivo.getInformacion());
        nuevo.start();
        assertEquals(200, conecta("/").getResponseCode());
        nuevo.parar();
    }

    /** Abre la ruta en el puerto 8000, esperando a que el servidor escuche. */
    private static HttpURLConnection conecta(String ruta) throws Exception {
        for (int intento = 0; ; intento++) {
            HttpURLConnection conexion = (HttpURLConnection) new URL("http://localhost:8000" + ruta).openConnection();
            try {
                conexion.connect();
                return conexion;
            } catch (IOException ex) {
                if (intento == 50) {
                    throw ex;
                }
                Thread.sleep(100);
            }
        }
    }
}
