/*
 * Raw Vector of JoystickListener that relays axis and button changes by index under the
 * collection's own lock. Because Vector's add and remove lock the same object, they wait until
 * delivery ends.
 */
package cnc.eventos;

import cnc.Joystick;

import java.util.Vector;

public class JoystickListenerCollection extends Vector {
    public JoystickListenerCollection() {}
    
    public synchronized void joystickAxisChanged(Joystick j){
        // size() is re-read on every pass, so the loop sees listeners appended by the same thread
        // during delivery.
        for(int x = 0; x < this.size(); x++){
            JoystickListener gl = (JoystickListener)this.get(x);
            gl.joystickAxisChanged(j);
        }
    }
    
    public synchronized void joystickButtonChanged(Joystick j){
        for(int x = 0; x < this.size(); x++){
            JoystickListener gl = (JoystickListener)this.get(x);
            gl.joystickButtonChanged(j);
        }
    }
    
}
