package cnc;

import cnc.eventos.JoystickListener;
import cnc.eventos.JoystickListenerCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.Timer;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/**
 * Clase utilizada para leer datos del joystick.
 */
public class Joystick {

    /** Listeners de la clase. */
    JoystickListenerCollection listeners;
    /** Instancia de la clase. */
    private static Joystick joy;
    /** Lista de los controladores encontrados. */
    private static ArrayList<Controller> foundControllers;
    /** Timer para leer los controladores. */
    private Timer leeDatosJoy;
    /** Intervalo de tiempo para leer los datos del joystick. */
    private int interval = 100;
    /** Botones del joystick. */
    private float[] botones;
    /** Eje X del joystick. */
    private float xAxis;
    /** Un valor anterior del eje X. */
    private float xAnterior;
    /** Eje Y del joystick. */
    private float yAxis;
    /** Un valor anterior del eje Y. */
    private float yAnterior;
    /** Eje Z del joystick. */
    private float zAxis;
    /** Un valor anterior del eje Z. */
    private float zAnterior;
    /** Eje Rz del joystick. */
    private float rzAxis;
    /** Un valor anterior del eje Rz. */
    private float rzAnterior;
    /** Variable que indica si se están recuperando datos. */
    private boolean recuperandoDatos = false;

    /**
     * Constructor del objeto Joystick.
     */
    private Joystick() {
        // foundControllers is static but is reset only here. The constructor runs just once,
        // through createInstance.
        foundControllers = new ArrayList<>();
        //Para obtenr el valor del joystick
        leeDatosJoy = new javax.swing.Timer(interval, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The Swing timer ticks on the event dispatch thread. A tick does nothing when no
                // controller was found or while recuperandoDatos is set.
                if (!foundControllers.isEmpty() && !recuperandoDatos) {
                    leeControlador();
                }
            }
        });
    }

    /**
     * Método para obtener si hay un joystick conectado al equipo.
     * @return si hay un joystick.
     */
    public boolean hayJoy() {
        // False until createInstance has found a controller of one of the joystick types.
        return !foundControllers.isEmpty();
    }

    /**
     * Método para buscar controlADORES que sean de tipo JOYSTICK.
     */
    private void searchForControllers() {
        Controller[] controllers =
                ControllerEnvironment.getDefaultEnvironment().getControllers();

        for (int i = 0; i < controllers.length; i++) {
            Controller controller = controllers[i];
            //Filtro para obtener los joysticks.
            if (controller.getType() == Controller.Type.STICK
                    || controller.getType() == Controller.Type.GAMEPAD
                    || controller.getType() == Controller.Type.WHEEL
                    || controller.getType() == Controller.Type.FINGERSTICK) {
                // Sticks, gamepads, wheels and fingersticks are kept. Every other controller type
                // is ignored.
                foundControllers.add(controller);
            }
        }
    }
    /**
     * Metodo que devuelve la instancia de la clase joystick.
     * @return la instancia.
     * @throws IOException error de entrada/salida
     */
    public static synchronized Joystick createInstance() throws IOException {
        // Every call rescans and appends to the same list, so a controller can appear more than
        // once. Only index 0 is ever read.
        if (joy == null) {
            joy = new Joystick();
        }
        joy.searchForControllers();
        return joy;
    }

    /**
     * Método para leer el controlador y obtener el valor de los ejes y botones.
     */
    private synchronized void leeControlador() {
        recuperandoDatos = true;
        Controller controller =
                foundControllers.get(0);
        // When poll fails, the flag is cleared so the next tick tries again. Listeners are not
        // notified.
        if (!controller.poll()) {
            recuperandoDatos = false;
            return;
        }

        //Get the controllers components (buttons and axis)
        Component[] components = controller.getComponents();
        for (int i = 0; i < components.length; i++) {

            Component component = components[i];
            Component.Identifier componentIdentifier =
                    component.getIdentifier();
            //Get the buttons values
            if (componentIdentifier.getName().matches("^[0-9]*$")) {
                // is a digit
                boolean isItPressed = true;
                if (component.getPollData() == 0.0f) {
                    isItPressed = false;
                }
                String buttonIndex = component.getIdentifier().toString();
            } else {
                if (componentIdentifier == Component.Identifier.Axis.POV) {
                    component.getPollData();
                } else {
                    //usually components which don't have
                    //an Identifier.Axis.POV and are analog components are
                    //axis
                    if (component.isAnalog()) {
                        float axisValue = component.getPollData();
                        //Get the axis values

                        if (i == 4) {
                            // El componente 4 no se usa como eje
                        } else if (componentIdentifier
                                == Component.Identifier.Axis.X) {
                            xAxis = axisValue;
                        } else if (componentIdentifier
                                == Component.Identifier.Axis.Y) {
                            yAxis = axisValue;
                        } else if (componentIdentifier
                                == Component.Identifier.Axis.Z) {
                            zAxis = axisValue;
                        } else if (componentIdentifier
                                == Component.Identifier.Axis.RZ) {
                            rzAxis = axisValue;
                        }

                    }
                }
            }
        }
        // Only X, Y and Z are compared, so a change in Rz alone notifies no one. The test uses
        // exact float equality, so any jitter in the readings fires an event.
        if (!(xAnterior == xAxis && yAnterior == yAxis
                && zAnterior == zAxis)) {
            // listeners is non-null here, because the timer starts only in addJoystickListener,
            // and that method creates the collection first.
            listeners.joystickAxisChanged(this);
            xAnterior = xAxis;
            yAnterior = yAxis;
            zAnterior = zAxis;
        }
        recuperandoDatos = false;
    }

    /**
     * Método para añadir un listener al Joystick.
     * @param jl un joystick listener
     */
    public void addJoystickListener(final JoystickListener jl) {
        if (listeners == null) {
            listeners = new JoystickListenerCollection();
        }
        listeners.add(jl);
        // Reading starts when the first listener is added.
        leeDatosJoy.start();
    }

    /**
     * Método para eliminar un listener del joystick.
     * @param jl Joystick listener
     */
    public void removeJoystickListener(final JoystickListener jl) {
        if (listeners != null) {
            listeners.remove(jl);
        }
        // Polling stops when the last listener is removed.
        if (listeners == null || listeners.isEmpty()) {
            leeDatosJoy.stop();
        }
    }

    /**
     * Método poll del joystick.
     */
    public void poll() {
    }

    /**
     * Método para obtener la posición X del Joystick.
     * @return posición X del joystick
     */
    public synchronized float getX() {
        // Shares the lock with leeControlador, so a reader waits until a poll in progress has
        // finished.
        return xAxis;
    }

    /**
     * Método para obtener la posición Y del Joystick.
     * @return posición Y del joystick
     */
    public synchronized float getY() {
        return yAxis;
    }

    /**
     * Método para obtener la posición Z del Joystick.
     * @return posición Z del joystick
     */
    public synchronized float getZ() {
        return zAxis;
    }

    /**
     * Método para asignar el intervalo en el que se quiere obtener el valor
     * del Joystick.
     * @param i el intervalo en milisegundos.
     */
    public void setPollInterval(final int i) {
        interval = i;
        // The new delay sets the spacing between later ticks.
        leeDatosJoy.setDelay(i);
    }

    /**
     * Método para obtener el intervalo como se actualiza el joystick.
     * @return el intervalo en milisegundos del Joystick.
     */
    public int getPollInterval() {
        return interval;
    }
}
