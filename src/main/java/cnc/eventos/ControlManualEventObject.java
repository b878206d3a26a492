/*
 * Carries a feed value (avance), a speed and a turning speed along with the event source; the
 * fields are public, so callers can read or overwrite them directly as well as through the
 * getters.
 */
package cnc.eventos;

import java.util.EventObject;

public class ControlManualEventObject extends EventObject {
    public int velocidad;
    public float avance;
    public int velocidadGiro;
    
    /**
     * The argument order is avance, then velocidad, then velocidadGiro, which differs from the
     * field order; EventObject rejects a null source with IllegalArgumentException.
     */
    public ControlManualEventObject(Object source, float avance, int velocidad, int velocidadGiro) {
        super(source);
        this.avance = avance;
        this.velocidad = velocidad;
        this.velocidadGiro = velocidadGiro;
    }
    
    public int getVelocidad() {
        return velocidad;
    }
    
    public float getAvance() {
        return avance;
    }
    
    public int getVelocidadGiro() {
        return velocidadGiro;
    }
    
}
