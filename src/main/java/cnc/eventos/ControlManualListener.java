/*
 * Callbacks for manual jog control: each of six per-axis direction buttons takes a step size, the
 * gamepad call carries three axis values and a speed, and two calls report a changed speed value.
 */
package cnc.eventos;

import java.util.EventListener;

public interface ControlManualListener extends EventListener{
    void botonXMas(float paso);
    void botonXMenos(float paso);
    void botonYMas(float paso);
    void botonYMenos(float paso);
    void botonZMas(float paso);
    void botonZMenos(float paso);
    void gamepad(float X, float Y, float Z, int velocidad);
    /**
     * The new value comes first and the previous one second.
     */
    void nuevaVelocidad(int velocidad,int antigua);
    void nuevaVelocidadGiro(int velocidad,int antigua);
}
