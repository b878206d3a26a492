/*
 * SIMULADOR (stand-in) de un gamepad, para equipos sin gamepad.
 * Es un entorno de controladores de jinput que ofrece un solo controlador GAMEPAD, "Gamepad
 * simulado", con los ejes X, Y y Z. jinput lo carga con la propiedad
 *     -Djinput.plugins=simulador.GamepadSimulado
 * En cada lectura los ejes se toman del archivo gamepad.txt del directorio de trabajo: tres
 * números entre -1 y 1 separados por espacios, "x y z" (sin archivo, los ejes están a 0).
 * Mientras el programa corre, por ejemplo:
 *     echo "0.5 0 0" > gamepad.txt     (palanca a la derecha)
 *     echo "0 0 0" > gamepad.txt       (palanca soltada)
 * No necesita ninguna librería nativa.
 */
package simulador;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

public class GamepadSimulado extends ControllerEnvironment {

    private static final Path ARCHIVO = Path.of("gamepad.txt");

    private final Controller gamepad = new Mando();

    @Override
    public Controller[] getControllers() {
        return new Controller[] {gamepad};
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /** Lee el eje n (0 = X, 1 = Y, 2 = Z) del archivo. */
    private static float leeEje(int n) throws IOException {
        if (!Files.exists(ARCHIVO)) {
            return 0;
        }
        String[] ejes = Files.readString(ARCHIVO).trim().split("\\s+");
        return n < ejes.length && !ejes[n].isEmpty() ? Float.parseFloat(ejes[n]) : 0;
    }

    private static class Mando extends AbstractController {

        Mando() {
            super("Gamepad simulado", new Component[] {new Eje(Component.Identifier.Axis.X, 0),
                new Eje(Component.Identifier.Axis.Y, 1), new Eje(Component.Identifier.Axis.Z, 2)},
                new Controller[0], new Rumbler[0]);
        }

        @Override
        public Type getType() {
            return Type.GAMEPAD;
        }

        @Override
        protected boolean getNextDeviceEvent(Event event) {
            return false;
        }
    }

    private static class Eje extends AbstractComponent {

        private final int n;

        Eje(Component.Identifier.Axis id, int n) {
            super(id.getName(), id);
            this.n = n;
        }

        @Override
        public boolean isAnalog() {
            return true;
        }

        @Override
        public boolean isRelative() {
            return false;
        }

        @Override
        protected float poll() throws IOException {
            return leeEje(n);
        }
    }
}
