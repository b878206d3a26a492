/*
 * Turns raw serial-port input into complete text lines. serialEvent reads every available byte
 * into a pending buffer, cuts out each newline-terminated line, drops blank ones, and hands the
 * rest to the registered RecibeRespuestaListener objects as InformacionRespuesta events. A partial
 * line stays buffered until a later event completes it. The libre flag is a separate busy marker
 * that ocupado sets and libera clears; only isLibre reads it. With the no-argument constructor,
 * setStream must be called before the first event.
 */
package cnc.eventos;

import cnc.InformacionRespuesta;

import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SerialListener implements SerialPortEventListener {

    private InputStream in;
    private byte[] buffer = new byte[1024];
    private List listeners = new java.util.ArrayList();
    private boolean libre;
    /**
     * Created lazily on the first event and replaced after each extracted line, this buffer holds
     * the unfinished tail.
     */
    private StringBuilder inputBuffer = null;

    public SerialListener(InputStream in) {
        this.in = in;
        libre = true;
    }

    public SerialListener() {
        libre = true;
    }

    public void setStream(InputStream in) {
        this.in = in;
    }

    @Override
    public void serialEvent(SerialPortEvent evento) {
        if (inputBuffer == null) {
            inputBuffer = new StringBuilder();
        }

        // A null event is treated as a data-ready call, so the method can be called directly to
        // poll the stream; every other event type is ignored.
        if (evento != null && !(evento.getEventType() == SerialPortEvent.DATA_AVAILABLE)) {
            return;
        }

        try {
            // in must already be set through the constructor or setStream; otherwise this call
            // throws NullPointerException.
            int availableBytes = in.available();
            if (availableBytes > 0) {
                byte[] readBuffer = new byte[availableBytes];
                // A read may return fewer bytes than available; only those read are kept.
                int leidos = in.read(readBuffer, 0, availableBytes);
                // Bytes are decoded with the platform default charset.
                inputBuffer.append(new String(readBuffer, 0, leidos));
                while (inputBuffer.toString().contains("\n")) {
                    // For example, a pending "ok\nerr" yields cadena "ok\n" and leaves "err" for a
                    // later event.
                    String cadena = inputBuffer.substring(0, inputBuffer.indexOf("\n") + 1);
                    inputBuffer = new StringBuilder(inputBuffer.substring(inputBuffer.indexOf("\n") + 1, inputBuffer.length()));
                    // Lines made only of a line terminator are skipped, but a line such as
                    // "ok\r\n" keeps its carriage return.
                    if (!cadena.isEmpty() && !cadena.equals("\r\n") && !cadena.equals("\n")) {
                        // cadena already ends in a newline, so listeners receive a second one, for
                        // example "ok\n\n".
                        notifyRecibeRespuesta(cadena + "\n");
                    }
                }
            }
        } catch (IOException e) {
            Logger.getGlobal().log(Level.SEVERE, "Error al leer del puerto serie en SerialListener", e);
        }
    }

    public boolean isLibre() {
        return libre;
    }

    public void ocupado() {
        libre = false;
    }

    public void libera() {
        libre = true;
    }

    // Listeners added by somebody
    public synchronized void addRecibeRespuestaListener(RecibeRespuestaListener listener) {
        listeners.add(listener);
    }

    // Listeners removed by somebody
    public synchronized void removeRecibeRespuestaListener(RecibeRespuestaListener listener) {
        listeners.remove(listener);
    }

    /**
     * Informa a todos los que miran lo que está pasando
     *
     * @param res, respuesta del CNC
     */
    protected void notifyRecibeRespuesta(String res) {
        InformacionRespuesta evt = new InformacionRespuesta(this, res);
        List lst;
        synchronized (this) {
            // The list is copied under the lock so that listeners added or removed during delivery
            // do not affect this round or break iteration.
            lst = (List) ((ArrayList) listeners).clone();
        }
        Iterator it = lst.iterator();
        while (it.hasNext()) {
            ((RecibeRespuestaListener) it.next()).recibeRespuesta(evt);
        }
    }

}
