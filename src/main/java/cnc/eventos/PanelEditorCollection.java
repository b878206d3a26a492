package cnc.eventos;

import java.util.Iterator;
import java.util.Vector;

/**
 * Raw Vector of PanelEditor; listeners are called in insertion order, and changing the list during
 * delivery throws ConcurrentModificationException.
 */
public class PanelEditorCollection extends Vector {
    public PanelEditorCollection() {}
    
    public void fireCambioInicioPrograma(int lineaInicio) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            PanelEditor aL = (PanelEditor) it.next();
            aL.cambiaInicioPrograma(lineaInicio);
        }
    }
    
    /**
     * Despite the parameter name, the value is delivered as the end line through
     * cambiaFinPrograma.
     */
    public void fireCambioFinPrograma(int lineaInicio) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            PanelEditor aL = (PanelEditor) it.next();
            aL.cambiaFinPrograma(lineaInicio);
        }
    }
    
    public void fireActivaInicio(boolean activa) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            PanelEditor aL = (PanelEditor) it.next();
            aL.activaInicio(activa);
        }
    }
    
    public void fireNuevo() {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            PanelEditor aL = (PanelEditor) it.next();
            aL.nuevo();
        }
    }
     
}
