package cnc;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Clase que contiene informacion acerca de un archivo cargado en Java.
 *
 */
public class InformacionArchivo {

    /** Constante que indica la referencia del objeto en la esquina
     * superior izquierda.
     */
    public static final int ESQUINA_SUPERIOR_IZQUIERDA = 1;

    /** Constante que indica la referencia del objeto en la esquina
     * superior derecha.
     */
    public static final int ESQUINA_SUPERIOR_DERECHA = 2;

    /** Constante que indica la referencia del objeto en el centro. */
    public static final int CENTRO = 3;

    /** Constante que indica la referencia del objeto en la esquina
     * inferior izquierda. */
    public static final int ESQUINA_INFERIOR_IZQUIERDA = 4;

    /** Constante que indica la referencia del objeto en la esquina
     * inferior derecha. */
    public static final int ESQUINA_INFERIOR_DERECHA = 5;

    /** Número de líneas de cógido que tiene el objeto. */
    private int numLineas = 0;

    /** Máxima coordenada X del objeto. */
    private float maxX = 0;

    /** Máxima coordenada Y del objeto. */
    private float maxY = 0;

    /** Máxima coordenada Z del objeto. */
    private float maxZ = 0;

    /** Mínima coordenada X del objeto. */
    private float minX = 0;

    /** Mínima coordenada Y del objeto. */
    private float minY = 0;

    /** Mínima coordenada Z del objeto. */
    private float minZ = 0;

    /** Si el archivo es un código G o no. */
    private boolean gcodeValido = true;

    /** Tiempo que tarda el objeto en ser escrito. */
    private long tiempoEjecucion;

    /** Nombre del archivo. */
    private String nombreArchivo;

    /** Posición donde se encuentra la herramienta. */
    ElementoGcode posicion;

    /**
     * Constructor, se pasa como parametro el archivo del que queremos
     * obtener la informacion.
     * @param archivo el archivo con código G.
     * @throws java.io.FileNotFoundException Si no puede abrir el archivo
     * @throws java.io.IOException Si no puede cerrar el archivo
     */
    InformacionArchivo(File archivo)
            throws FileNotFoundException, IOException {
        // Each line is parsed on its own. A line that throws is logged and skipped, and it adds
        // nothing to the extremes or the time.
        FileInputStream fis = new FileInputStream(archivo);
        DataInputStream entrada =
                new DataInputStream(fis);
        BufferedReader buffer =
                new BufferedReader(new InputStreamReader(entrada));
        String strLinea;
        int lineas = 0;
        // The extremes start at ±10000, so the first parsed line replaces them. A file with no
        // parseable line keeps them, which gives a size of 20000 in X and Y.
        float maxX = -10000;
        float maxY = -10000;
        float minX = 10000;
        float minY = 10000;

        float maxZ = -10000;
        float minZ = 10000;
        boolean hayM = false;
        boolean hayG = false;
        boolean hayX = false;
        boolean hayY = false;
        // This feed is used for G1 to G3 until a line sets F. After that, the F value stays in
        // effect for later moves.
        float velocidad = Configuracion.getInstance().
                getPropertyFloat("feedRate");
        // The first move is measured from the origin.
        ElementoGcode elementoAnterior = new ElementoGcode(
                new Coordenada(0, 0, 0));

        //Lee linea a linea
        tiempoEjecucion = 0;
        // posicion tracks the tool during the scan and serves as the start point of each arc.
        posicion = new ElementoGcode();
        while ((strLinea = buffer.readLine()) != null) {
            lineas++;
            try {
                ElementoGcode elemento = new ElementoGcode(strLinea);
                if (maxX < elemento.getNumeroX()) {
                    maxX = elemento.getNumeroX();
                }
                if (minX > elemento.getNumeroX()) {
                    minX = elemento.getNumeroX();
                }
                if (maxY < elemento.getNumeroY()) {
                    maxY = elemento.getNumeroY();
                }
                if (minY > elemento.getNumeroY()) {
                    minY = elemento.getNumeroY();
                }
                // maxZ keeps the largest absolute Z, while minZ keeps the lowest signed Z. So Z1
                // and Z-3 give maxZ 3 and minZ -3.
                if (maxZ < Math.abs(elemento.getNumeroZ())) {
                    maxZ = Math.abs(elemento.getNumeroZ());
                }
                if (minZ > elemento.getNumeroZ()) {
                    minZ = elemento.getNumeroZ();
                }
                if (elemento.isG()) {
                    hayG = true;
                }
                if (elemento.isM()) {
                    hayM = true;
                }
                if (elemento.isX()) {
                    hayX = true;
                }
                if (elemento.isY()) {
                    hayY = true;
                }

                // Only G0 to G3 lines with at least one axis add time. Other lines do not move the
                // start point of the next move.
                if (elemento.isG() && (elemento.getNumeroG() == 0.0f
                        || elemento.getNumeroG() == 1.0f
                        || elemento.getNumeroG() == 2.0f
                        || elemento.getNumeroG() == 3.0f)
                        && (elemento.isX() || elemento.isY()
                        || elemento.isZ())) {
                    // calculaDistancia fills the missing axes of elemento from the previous move.
                    // It must therefore run before elemento becomes the previous element.
                    double distancia = calculaDistancia(elemento,
                            elementoAnterior);
                    elementoAnterior = elemento;
                    if (elemento.isF()) {
                        velocidad = elemento.getNumeroF();
                    }
                    // Rapid moves use maxFeedRate from the configuration and ignore F.
                    if (elemento.isG() && elemento.getNumeroG() == 0.0f) {
                        float velocidadMaxima = Configuracion.getInstance().
                                getPropertyFloat("maxFeedRate");
                        tiempoEjecucion += calculaTiempo(distancia,
                                velocidadMaxima);
                    } else {
                        tiempoEjecucion += calculaTiempo(distancia,
                                velocidad);
                    }
                }

            } catch (Exception e) {
                Logger.getGlobal().log(Level.SEVERE,
                        "Error al Obtener informacion del archivo.", e);
                gcodeValido = false;
            }
        }
        //Close the input stream
        buffer.close();
        entrada.close();
        fis.close();
        //Asigno a la clase las variables obtenidas.
        this.numLineas = lineas;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        // This overrides any false set by a failed line. The final answer depends only on finding
        // a G or M word and an X or Y word somewhere in the file.
        if (hayG || hayM) {
            if (hayX || hayY) {
                gcodeValido = true;
            } else {
                gcodeValido = false;
            }
        } else {
            gcodeValido = false;
        }
    }

    /**
     * Obtiene el nombre del archivo del que se extrajo la información.
     * @return el nombre del archivo.
     */
    public String getNombreArchivo() {
        // The constructor does not set this, so it stays null until setNombreArchivo is called.
        return nombreArchivo;
    }

    /**
     * Asigna el nombre del archivo ha sido creado.
     * @param nombreArchivo nombre del archivo
     */
    public void setNombreArchivo(final String nombreArchivo) {
        this.nombreArchivo = nombreArchivo;
    }

    /**
     * Obtiene el número de líneas del objeto.
     * @return el número de líneas del código del objeto
     */
    public int getNumLineas() {
        return numLineas;
    }

    /**
     * Obtiene la máxima X del código del objeto.
     * @return la máxima X del código del objeto
     */
    public float getMaxX() {
        return maxX;
    }

    /**
     * Obtiene la máxima Y del código del objeto.
     * @return la máxima Y del código del objeto
     */
    public float getMaxY() {
        return maxY;
    }

    /**
     * Obtiene la máxima Z del código del objeto.
     * @return la máxima Z del código del objeto
     */
    public float getMaxZ() {
        return maxZ;
    }

    /**
     * Si el objeto es un código G compatible con la máquina.
     * @return si el código es válido
     */
    public boolean isGcode() {
        return gcodeValido;
    }

    /**
     * Obtiene las dimesiones del objeto tallado.
     *
     * @return un objeto dimension con el largo, ancho y alto del objeto
     */
    public Dimension getDimension() {
        Dimension d = new Dimension();
        // maxX 40 and minX -10 give a length of 50. The height is the depth below zero, taken from
        // minZ only.
        d.setLargo(Math.abs(maxX) + Math.abs(minX));
        d.setAncho(Math.abs(maxY) + Math.abs(minY));
        d.setAlto(Math.abs(minZ));
        return d;
    }

    /**
     * Obtiene la posición en la que debe ser situada la referencia a la
     * mesa de la máquina.
     *
     * @return la referencia para situar el objeto en la mesa,
     * vea las constantes para las referencias
     */
    public int getReferenciaPieza() {
        // The thresholds are a sixth of the size on each axis. With a length of 60, a part that
        // reaches below X -10 but not above X 10 gets a right corner. Otherwise it gets a left
        // one.
        Dimension d = getDimension();
        int referencia = 0;

        if (minX < d.getLargo() * -1 / 6
                && maxX < d.getLargo() / 6) {

            // An upper corner is chosen only when minY is nonzero and reaches at least a sixth of
            // the width below zero.
            if (minY != 0 && !(minY > d.getAncho() * -1 / 6)) {
                referencia = ESQUINA_SUPERIOR_DERECHA;

            } else {
                referencia = ESQUINA_INFERIOR_DERECHA;
            }
        } else {
            if (minY != 0 && !(minY > d.getAncho() * -1 / 6)) {
                referencia = ESQUINA_SUPERIOR_IZQUIERDA;

            } else {
                referencia = ESQUINA_INFERIOR_IZQUIERDA;
            }
        }
        // If the part extends past a sixth on all four sides, CENTRO replaces the corner. One of
        // the five constants is always returned, never 0.
        if (minX < d.getLargo() * -1 / 6
                && maxX > d.getLargo() / 6
                && minY < d.getAncho() * -1 / 6
                && maxY > d.getAncho() / 6) {
            referencia = CENTRO;
        }

        return referencia;
    }

    /**
     * Obtiene el tamaño en X del objeto tallado.
     * @return el tamaño en X del objeto tallado
     */
    public float getTamanoX() {
        return Math.abs(maxX) + Math.abs(minX);
    }

    /**
     * Obtiene el tamaño en Y del objeto tallado.
     * @return el tamaño en Y del objeto tallado
     */
    public float getTamanoY() {
        return Math.abs(maxY) + Math.abs(minY);
    }

    /**
     * Obtiene el tamaño en Z del objeto tallado.
     * @return el tamaño en Z del objeto
     */
    public float getTamanoZ() {
        return Math.abs(minZ);
    }

    /**
     * Calcula la distancia en mm entre el elemento1 y el elemento2.
     * @param elemento1 primer elemento del código G
     * @param elemento2 segundo elemento del código G
     */
    private double calculaDistancia(ElementoGcode elemento1,
            ElementoGcode elemento2) {
        // This mutates elemento1: any missing X, Y or Z is copied from elemento2.
        Coordenada delta = null;
        double distancia = 0;
        Coordenada coordenada1 = elemento1.getCoordenada();
        Coordenada coordenada2 = elemento2.getCoordenada();

        if (!elemento1.isX()) {
            elemento1.setX(elemento2.getX());
        }
        if (!elemento1.isY()) {
            elemento1.setY(elemento2.getY());
        }
        if (!elemento1.isZ()) {
            elemento1.setZ(elemento2.getZ());
        }

        if (elemento1.getNumeroG() == 2.0f || elemento1.getNumeroG() == 3.0f) {
            float centX = posicion.getNumeroX() + elemento1.getNumeroI();
            float centY = posicion.getNumeroY() + elemento1.getNumeroJ();
            float aX = posicion.getNumeroX() - centX;
            float aY = posicion.getNumeroY() - centY;
            float bX = elemento1.getNumeroX() - centX;
            float bY = elemento1.getNumeroY() - centY;
            double angleA, angleB;
            // For G2 the angles are swapped, so the sweep always runs counterclockwise from angleA
            // to angleB.
            if (elemento1.getNumeroG() == 2.0f) {
                angleA = Math.atan2(bY, bX);
                angleB = Math.atan2(aY, aX);
            } else {
                angleA = Math.atan2(aY, aX);
                angleB = Math.atan2(bY, bX);
            }
            // Make sure angleB is greater than angleA
            // otherwise the following loop will spin 360 degrees
            if (angleB <= angleA) {
                // When the start and end points coincide, the sweep becomes a full circle of 2π.
                angleB += 2 * Math.PI;
            }
            // Example: radius 10 and a quarter turn give a length of about 15.7, so a
            // CURVE_SECTION of 1 makes 16 chords.
            double angle = angleB - angleA;

            // Find the radius
            double radius = Math.sqrt(aX * aX + aY * aY);

            // Calculate the length of the arc
            double length = radius * angle;
            // The number of steps comes from the configured
            // section length of a curve.
            int steps = (int) Math.ceil(length / Configuracion.getInstance().
                    getPropertyFloat(Configuracion.CURVE_SECTION));
            int step;

            for (int s = 1; s <= steps; s++) {
                // If it's clockwise (G2) then we need to go
                // through the steps backwards
                if (elemento1.getNumeroG() != 2.0f) {
                    step = s;
                } else {
                    // For G2, step counts down from steps-1 to 0. The walk therefore ends at
                    // angleA, which holds the end point after the swap.
                    step = steps - s;
                }

                // Calculate the trajectory at this point on the arc
                double newX = centX + radius * Math.cos(angleA
                        + angle * ((float) step / steps));
                double newY = centY + radius * Math.sin(angleA
                        + angle * ((float) step / steps));
                ElementoGcode newElemento = new ElementoGcode();
                newElemento.setX(Double.toString(newX));
                newElemento.setY(Double.toString(newY));
                newElemento.setG(elemento1.getG());
                coordenada1 = posicion.getCoordenada();
                coordenada2 = newElemento.getCoordenada();

                delta = new Coordenada(coordenada2.getX() - coordenada1.getX(),
                        coordenada2.getY() - coordenada1.getY(),
                        coordenada2.getZ() - coordenada1.getZ());
                distancia += Math.sqrt(Math.pow(delta.getX(), 2)
                        + Math.pow(delta.getY(), 2)
                        + Math.pow(delta.getZ(), 2));
                // posicion follows each chord end, so the next chord, and the next arc, start from
                // there.
                posicion = newElemento;
            }
            // The last chord is already counted, so the step below adds nothing for an arc.
            coordenada1 = coordenada2;

        } else {
            coordenada1 = elemento1.getCoordenada();
            // For a straight move, the tool position jumps to this element.
            posicion = elemento1;
        }
        delta = new Coordenada(coordenada2.getX() - coordenada1.getX(),
                coordenada2.getY() - coordenada1.getY(),
                coordenada2.getZ() - coordenada1.getZ());
        distancia += Math.sqrt(Math.pow(delta.getX(), 2)
                + Math.pow(delta.getY(), 2) + Math.pow(delta.getZ(), 2));
        return distancia;
    }

    /**
     * Método para obtener el tiempo de ejecución de dos puntos según
     * la velocidad pasada.
     *
     * @param distancia en mm que hay de un punto a otro.
     * @param velocidad velocidad a la que se desplaza el cabezal
     * en mm por minuto
     */
    private long calculaTiempo(double distancia, float velocidad) {
        //Paso de velocidad a mm/seg
        float velocidadSegundos = velocidad / 60;
        //calculo el tiempo en segundos
        long tiempo = Math.round(distancia / velocidadSegundos);
        // Rounded to whole seconds per move. 100 mm at 600 mm/min gives 10 s, while 2 mm at 600
        // mm/min rounds to 0. A feed of 0 makes the quotient infinite, which Math.round turns into
        // Long.MAX_VALUE.
        return tiempo;
    }

    /**
     * Obtiene el tiempo que el cabezal va a estar ejeutandose.
     * @return tiempo de ejecución en milisegundos
     */
    public long getTiempoEjecucion() {
        // tiempoEjecucion holds whole seconds, and this converts them to milliseconds.
        return tiempoEjecucion * 1000;
    }
}
