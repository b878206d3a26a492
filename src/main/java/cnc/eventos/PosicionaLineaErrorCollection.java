package cnc.eventos;

import java.util.Iterator;
import java.util.Vector;

public class PosicionaLineaErrorCollection extends Vector {
    public PosicionaLineaErrorCollection() {}
    /**
     * Calls listeners in insertion order; an exception in one stops delivery to the rest.
     */
    public void firePosicionaLinea(int linea) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            PosicionaLineaError aL = (PosicionaLineaError) it.next();
            aL.posicionaLinea(linea);
        }
    }
}
