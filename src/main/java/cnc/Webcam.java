package cnc;

import com.github.sarxos.webcam.WebcamException;
import com.github.sarxos.webcam.WebcamPanel;

import java.awt.Component;

/**
 * Imagen en directo de la cámara web por defecto del equipo.
 */
public class Webcam {

    /**
     * Crea el componente que muestra la imagen en directo de la cámara por defecto.
     * @return el componente con la imagen, o null si no hay cámara.
     */
    public Component componente() {
        try {
            com.github.sarxos.webcam.Webcam camara = com.github.sarxos.webcam.Webcam.getDefault();
            if (camara != null) {
                return new WebcamPanel(camara);
            }
        } catch (WebcamException ex) {
            // El controlador de captura no funciona en este equipo (p. ej. le falta su librería
            // nativa): no hay cámara.
        }
        return null;
    }
}
