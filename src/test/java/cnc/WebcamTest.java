package cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.github.sarxos.webcam.WebcamPanel;
import com.github.sarxos.webcam.ds.dummy.WebcamDummyDriver;
import org.junit.Test;
import simulador.CamaraSimulada;

/**
 * El componente de la cámara web: la imagen de la cámara por defecto, o null sin cámara.
 */
public class WebcamTest {

    @Test
    public void muestraLaCamaraPorDefectoONullSinCamara() {
        com.github.sarxos.webcam.Webcam.setDriver(new CamaraSimulada());
        WebcamPanel imagen = (WebcamPanel) new Webcam().componente();
        assertEquals("Cámara simulada", imagen.getWebcam().getName());

        // un controlador sin cámaras
        com.github.sarxos.webcam.Webcam.setDriver(new WebcamDummyDriver(0));
        assertNull(new Webcam().componente());
    }
}
