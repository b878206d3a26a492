/*
 * Broadcasts editor events to registered PanelEditorListener objects through one fire method per
 * callback, passing each argument through unchanged.
 */
package cnc.eventos;

import java.util.Iterator;
import java.util.Vector;

/**
 * Raw Vector of PanelEditorListener; listeners are called in insertion order, and changing the list during
 * delivery throws ConcurrentModificationException.
 */
public class PanelEditorListenerCollection extends Vector {
    public PanelEditorListenerCollection() {}
    
    /**
     * If a listener throws, delivery stops for the listeners after it.
     */
    public void fireCambioInicioPrograma(int lineaInicio) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            PanelEditorListener aL = (PanelEditorListener) it.next();
            aL.cambiaInicioPrograma(lineaInicio);
        }
    }
    
    /**
     * The parameter is named lineaInicio, but it is delivered to cambiaFinPrograma as the end
     * line.
     */
    public void fireCambioFinPrograma(int lineaInicio) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            PanelEditorListener aL = (PanelEditorListener) it.next();
            aL.cambiaFinPrograma(lineaInicio);
        }
    }
    
    /**
     * The flag is forwarded as given; the collection keeps no record of the current state, so
     * repeated values are delivered again.
     */
    public void fireActivaInicio(boolean activa) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            PanelEditorListener aL = (PanelEditorListener) it.next();
            aL.activaInicio(activa);
        }
    }
    
    /**
     * Carries no data; each listener decides for itself how to react to a new program.
     */
    public void fireNuevo() {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            PanelEditorListener aL = (PanelEditorListener) it.next();
            aL.nuevo();
        }
    }
     
}
