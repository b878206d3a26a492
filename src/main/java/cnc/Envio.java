/*
 * Writes text to an output stream. In blocking mode it first polls the SerialListener every
 * millisecond until the channel is reported free, then marks it busy before writing.
 */
package cnc;

import cnc.eventos.SerialListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Envio {

    private OutputStream out;
    private SerialListener serialListener;
    private long tiempo;

    public Envio(OutputStream salida, SerialListener listener) {
        out = salida;
        serialListener = listener;
    }

    public void enviar(String dato, boolean bloqueo) {
        try {
            try {
                if (bloqueo) {
                    while (!serialListener.isLibre()) {
                        Thread.sleep(1);
                    }
                }
            } catch (Exception e) {
                Logger.getGlobal().log(Level.SEVERE, "Error al esperar que se libere el canal", e);
            }
            if (bloqueo) {
                serialListener.ocupado();
            }
            // getBytes() encodes with the platform default charset.
            out.write(dato.getBytes());
        } catch (IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al enviar datos al arduino", ex);
        }
    }

}
