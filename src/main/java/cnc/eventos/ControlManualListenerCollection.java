/*
 * Holds ControlManualListener objects in a raw Vector and broadcasts each manual-control callback
 * to them. Every fire method walks the list in insertion order and calls the matching listener
 * method with its arguments unchanged. Elements are cast only when an event is fired, so a wrong
 * type added earlier fails with ClassCastException at that point. Iteration is unsynchronized, so
 * adding or removing listeners during delivery makes the iterator throw
 * ConcurrentModificationException.
 */
package cnc.eventos;

import java.util.Iterator;
import java.util.Vector;

public class ControlManualListenerCollection extends Vector {

    public ControlManualListenerCollection() {}
    
    /**
     * If a listener throws, delivery stops and the listeners after it in the list do not receive
     * the event.
     */
    public void fireBotonXMas(float paso) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            ControlManualListener aL = (ControlManualListener) it.next();
            aL.botonXMas(paso);
        }
    }
    
    public void fireBotonXMenos(float paso) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            ControlManualListener aL = (ControlManualListener) it.next();
            aL.botonXMenos(paso);
        }
    }

    public void fireBotonYMas(float paso) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            ControlManualListener aL = (ControlManualListener) it.next();
            aL.botonYMas(paso);
        }
    }
    
    public void fireBotonYMenos(float paso) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            ControlManualListener aL = (ControlManualListener) it.next();
            aL.botonYMenos(paso);
        }
    }
    
    public void fireBotonZMas(float paso) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            ControlManualListener aL = (ControlManualListener) it.next();
            aL.botonZMas(paso);
        }
    }
    
    public void fireBotonZMenos(float paso) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            ControlManualListener aL = (ControlManualListener) it.next();
            aL.botonZMenos(paso);
        }
    }
    
    /**
     * X, Y and Z are passed through without scaling or clamping, so any range is set by the
     * caller.
     */
    public void fireGamepad(float X, float Y, float Z, int velocidad) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            ControlManualListener aL = (ControlManualListener) it.next();
            aL.gamepad(X,Y,Z,velocidad);
        }
    }
    
    /**
     * nueva and anterior arrive at the listener as velocidad and antigua, with the new value
     * first.
     */
    public void fireNuevaVelocidad(int nueva, int anterior) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            ControlManualListener aL = (ControlManualListener) it.next();
            aL.nuevaVelocidad(nueva,anterior);
        }
    }
    
    /**
     * Uses the same new-then-previous order as fireNuevaVelocidad, but for the turning speed.
     */
    public void fireNuevaVelocidadGiro(int nueva, int anterior) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            ControlManualListener aL = (ControlManualListener) it.next();
            aL.nuevaVelocidadGiro(nueva,anterior);
        }
    }

}
