package cnc;

import java.util.Vector;

/**
 * Clase para obtener los códigos G y M.
 */
public class Gcodes {

    /**
     * Método para obtener si el código G es válido.
     * @param gcode Código G
     * @return si es válido o no.
     */
    public static boolean isGValido(ElementoGcode gcode) {
        // Anything that is not a G word counts as valid. Only G words are checked.
        boolean error = false;

        if (gcode.isG()) {
            Float f = gcode.getNumeroG();
            // A number with a fraction, such as G2.5, matches no case and is not valid.
            switch (f == f.intValue() ? f.intValue() : -1) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 20:
                case 21:
                case 28:
                case 30:
                case 90:
                case 91:
                case 92:
                    break;
                default:
                    error = true;
            }
        }
        return !error;
    }

    /**
     * Método para obtener si el código M es válido.
     * @param gcode Código M
     * @return si es válido o no.
     */
    public static boolean isMValido(ElementoGcode gcode) {
        // Same rule as isGValido: an element without an M word returns true.
        boolean error = false;
        if (gcode.isM()) {
            switch (gcode.getNumeroM()) {
                case 3:
                case 5:
                case 84:
                case 90:
                case 91:
                case 92:
                case 93:
                case 94:
                case 105:
                case 114:
                case 115:
                    break;
                default:
                    error = true;
            }

        }
        return !error;
    }

    /**
     * Obtiene todos los códigos G válidos.
     * @return Un vector con los códigos G válidos
     */
    public static Vector getGCodes() {
        // Keep this list in step with the cases in isGValido.
        Vector codigos = new Vector();
        codigos.add("G0");
        codigos.add("G1");
        codigos.add("G2");
        codigos.add("G3");
        codigos.add("G4");
        codigos.add("G20");
        codigos.add("G21");
        codigos.add("G30");
        codigos.add("G28");
        codigos.add("G90");
        codigos.add("G91");
        codigos.add("G92");





        return codigos;
    }

    /**
     * Obtiene todos los códigos M válidos.
     * @return Un vector con los códigos M válidos
     */
    public static Vector getMCodes() {
        // Keep this list in step with the cases in isMValido.
        Vector codigos = new Vector();
        codigos.add("M3");
        codigos.add("M5");
        codigos.add("M84");
        codigos.add("M90");
        codigos.add("M91");
        codigos.add("M92");
        codigos.add("M93");
        codigos.add("M94");
        codigos.add("M105");
        codigos.add("M114");
        codigos.add("M115");
        return codigos;
    }

}
