/*
 * Raw Vector of PosicionaLineaErrorListener; firePosicionaLinea hands the same line number to each
 * listener in insertion order and stops if one throws.
 */
package cnc.eventos;

import java.util.Iterator;
import java.util.Vector;

public class PosicionaLineaErrorListenerCollection extends Vector {
    public PosicionaLineaErrorListenerCollection() {}
    public void firePosicionaLinea(int linea) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            PosicionaLineaErrorListener aL = (PosicionaLineaErrorListener) it.next();
            aL.posicionaLinea(linea);
        }
    }
}
