/*
 * Receives the Joystick whenever one of its axes or buttons changes.
 */
package cnc.eventos;

import cnc.Joystick;

public interface JoystickListener {
    void joystickAxisChanged(Joystick j);
    void joystickButtonChanged(Joystick j);
}
