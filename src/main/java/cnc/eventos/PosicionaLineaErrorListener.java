/*
 * Called with the line number that a listener should position itself on.
 */
package cnc.eventos;

import java.util.EventListener;

public interface PosicionaLineaErrorListener extends EventListener{
    void posicionaLinea(int linea);
}
