/*
 * Receives each InformacionRespuesta that SerialListener builds from one complete line read from
 * the serial port.
 */
package cnc.eventos;

import cnc.InformacionRespuesta;

public interface RecibeRespuestaListener {

    void recibeRespuesta(InformacionRespuesta ir);
}
