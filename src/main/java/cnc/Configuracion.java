/*
 * Keeps the application's settings as key/value text in one Properties object, loaded from
 * cnc.properties in the working directory, and writes the whole set back to that file after every
 * change. The string constants are only key names that callers pass to the typed getters and
 * setters. hayFicheroConfig and creaFicheroConfig check for the file and create it empty, and
 * getInstance builds the shared object on its first call. The constructor reads the file once, so
 * it should exist before that first call; otherwise the error is logged and the object starts
 * empty. The getters turn a missing or empty entry into "", 0 or false, and each setter stores its
 * value and then calls graba to rewrite the file.
 */
package cnc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * clase utilizada para la creacion del objeto de configuración de la aplicación patron singleton
 */
public class Configuracion {

    /**
     * Each constant holds only the key text; the value lives in properties, and callers read it
     * with the getter that matches its stored form, for example
     * getPropertyInteger(VELOCIDAD_GIRO_INICIAL).
     */
    public static String MAS_VELOCIDAD_GIRO = "masVelocidadGiro";
    public static String VELOCIDAD_GIRO_INICIAL = "velocidadGiroInicial";
    public static String SONIDO_FINAL="sonidoFinal";
    public static String SONIDO_AVISOS="sonidoAvisos";
    public static String OMITIR_MATERIAL="omitirMaterial";
    public static String CONECTAR_ARRANCAR="conectarArrancar";
    public static String APAGAR_SALIR="apagarSalir";
    public static String APAGAR_ORDENADOR="apagarOrdenador";
    public static String APAGAR_LASER_MOVIMIENTO="apagarLaserMovimiento";
    public static String MOTOR_PWM="motorPWM";

    public static String ACTUALIZAR_POSICIONES = "actualizarPosiciones";

    //Ajustes Web
    public static String ACCESO_WEB = "accesoWeb";

    //Ajustes Arduino
    public static String FIRMWARE = "Firmware";
    /**
     * Lookups match the key text exactly and are case-sensitive, so the key text shown here, not
     * the constant's name, is what appears in cnc.properties.
     */
    public static String CAMARA_WEB = "CamaraWeb";
    public static String TIEMPO_PASO = "TiempoPaso";
    public static String TIEMPO_REPOSO = "TiempoReposo";
    public static String INVERTIR_STEP_X = "invertirStepX";
    public static String INVERTIR_STEP_Y = "invertirStepY";
    public static String INVERTIR_STEP_Z = "invertirStepZ";
    public static String INVERTIR_DIR_X = "invertirDirX";
    public static String INVERTIR_DIR_Y = "invertirDirY";
    public static String INVERTIR_DIR_Z = "invertirDirZ";
    public static String INVERTIR_PUERTO_ENABLE = "invertirPuertoEnable";
    public static String INVERTIR_PUERTOS_LIMITES = "invertirPuertosLimites";
    public static String INVERTIR_PUERTO_SONDA = "invertirPuertoSonda";
    public static String ESTADO_POSICION_MAQUINA = "estadoPosicionMaquina";
    public static String ESTADO_POSICION_TRABAJO = "estadoPosicionTrabajo";
    public static String ESTADO_BUFFER = "estadoBuffer";
    public static String ESTADO_TRANSMSSION = "estadoTransmission";
    public static String JUNCTION_DEVIATION = "junctionDeviation";
    public static String AUTO_START = "autoStart";
    public static String SOFT_LIMITS = "softLimits";
    public static String HARD_LIMITS = "hardLimits";
    public static String ACTIVAR_HOMING = "activarHoming";
    public static String INVERTIR_HOMING_X = "invertirHomingX";
    public static String INVERTIR_HOMING_Y = "invertirHomingY";
    public static String INVERTIR_HOMING_Z = "invertirHomingZ";
    public static String HOMING_FEED = "homingFeed";
    public static String HOMING_SEEK = "homingSeek";
    public static String HOMING_DEBOUNCE = "HomingDobounce";
    public static String HOMING_PULLOFF = "homingPullOff";
    public static String PASOS_X = "pasoX";
    public static String PASOS_Y = "pasoY";
    public static String PASOS_Z = "pasoZ";
    public static String VELOCIDAD_X = "velocidadX";
    public static String VELOCIDAD_Y = "velocidadY";
    public static String VELOCIDAD_Z = "velocidadZ";
    public static String ACELERACION_X = "aceleracionX";
    public static String ACELERACION_Y = "aceleracionY";
    public static String ACELERACION_Z = "aceleracionZ";
    public static String MILIMETRTOS = "milimetros";
    public static String INCHES = "inches";
    public static String ARC_TOLERANCE = "arcTolerance";
    public static String CORRECTOR = "corrector";

    /**
     * Holds every setting in memory as strings; all getters read from it and graba writes all of
     * it. The constructor assigns it before anything else runs, so it is never null once
     * getInstance has returned.
     */
    private Properties properties = null;

    //---------static final------------
    public static final String TIPO_MAQUINA = "tipoMaquina";
    /**
     * Unlike the groups above, the keys declared final cannot be reassigned, so the key text they
     * hold is fixed.
     */
    public static final String PUERTO = "puerto";
    public static final String VELOCIDAD = "velocidad";
    public static final String UNIDAD_VELOCIDAD = "unidadVelocidad";



    //Coordenadas
    public static final String POSICION_MAQUINA_X = "posicionActualX";
    public static final String POSICION_MAQUINA_Y = "posicionActualY";
    public static final String POSICION_MAQUINA_Z = "posicionActualZ";
    public static final String POSICION_ANTERIOR_X = "posicionAnteriorX";
    public static final String POSICION_ANTERIOR_Y = "posicionAnteriorY";
    public static final String POSICION_ANTERIOR_Z = "posicionAnteriorZ";
    public static final String POSICION_PIEZA_X = "posicionPiezaX";
    public static final String POSICION_PIEZA_Y = "posicionPiezaY";
    public static final String POSICION_PIEZA_Z = "posicionPiezaZ";

    //Feedrate
    public static final String FEEDRATE = "feedRate";
    public static final String MAX_FEEDRATE = "maxFeedRate";

    //Limites de los ejes x,y,z
    public static String LIMITE_SUPERIOR_EJE_X = "limiteSuperiorEjeX";
    public static String LIMITE_INFERIOR_EJE_X = "limiteInferiorEjeX";
    public static String LIMITE_SUPERIOR_EJE_Y = "limiteSuperiorEjeY";
    public static String LIMITE_INFERIOR_EJE_Y = "limiteInferiorEjeY";
    public static String LIMITE_SUPERIOR_EJE_Z = "limiteSuperiorEjeZ";
    public static String LIMITE_INFERIOR_EJE_Z = "limiteInferiorEjeZ";

    //Limites logicos
    public static String LIMITE_LOGICO_INFERIOR_EJE_X = "limiteLogicoInferiorEjeX";
    public static String LIMITE_LOGICO_SUPERIOR_EJE_X = "limiteLogicoSuperiorEjeX";
    public static String LIMITE_LOGICO_INFERIOR_EJE_Y = "limiteLogicoInferiorEjeY";
    public static String LIMITE_LOGICO_SUPERIOR_EJE_Y = "limiteLogicoSuperiorEjeY";
    public static String LIMITE_LOGICO_INFERIOR_EJE_Z = "limiteLogicoInferiorEjeZ";
    public static String LIMITE_LOGICO_SUPERIOR_EJE_Z = "limiteLogicoSuperiorEjeZ";

    //Querer limitar o no la maquina con los limites logicos
    public static String LIMITAR = "limitar";
    public static String LIMITAR_SUPERIOR_EJEX = "limitarSuperiorEjeX";
    public static String LIMITAR_INFERIOR_EJEX = "limitarInferiorEjeX";
    public static String LIMITAR_SUPERIOR_EJEY = "limitarSuperiorEjeY";
    public static String LIMITAR_INFERIOR_EJEY = "limitarInferiorEjeY";
    public static String LIMITAR_SUPERIOR_EJEZ = "limitarSuperiorEjeZ";
    public static String LIMITAR_INFERIOR_EJEZ = "limitarInferiorEjeZ";

    //CurveSection
    public static String CURVE_SECTION = "CurveSection";

    //Material
    public static final String ANCHO_MATERIAL = "anchoMaterial";
    public static final String LARGO_MATERIAL = "largoMaterial";
    public static final String ALTO_MATERIAL = "altoMaterial";

    public static final String PATH = "path";

    //POSICIONES ORIGEN
    public static final String POSICION_ORIGEN = "posicionOrigen";

    //Corrector alturas
    public static final String ALTURA00 = "altura00";
    public static final String ALTURAX = "alturaX";
    public static final String ALTURAY = "alturaY";
    public static final String ALTURAX0 = "alturaX0";
    public static final String ACTIVAR_ALTURAS = "activarAlturas";
    public static final String ALTURA_INTERPOLADA = "alturaInterpolada";
    public static final String ALTURA_SEGURIDAD = "alturaSeguridad";
    public static final String ACTIVAR_ALTURA_SEGURIDAD = "activarAlturaSeguridad";

    //Firmware Path
    public static final String ARDUINO_PATH = "arduinoPath";
    public static final String FIRMWARE_PATH = "firmwarePath";

    //Configuracion Hardware
    public static final String MICRO_STEP = "microStep";

    //varilla+tuerca
    public static final String VARILLA_X = "varillaX";
    public static final String NUM_PASOS_X = "numPasosX";
    public static final String VARILLA_Y = "varillaY";
    public static final String NUM_PASOS_Y = "numPasosY";
    public static final String VARILLA_Z = "varillaZ";
    public static final String NUM_PASOS_Z = "numPasosZ";

    public static final String INVERTIR_SENSORES = "invertirSensores";
    public static final String MOTORES_IGUALES = "motoresIguales";

    //Eje X
    public static final String STEP_X = "stepX";
    public static final String DIR_X = "dirX";
    public static final String FIN_MIN_X = "finMinX";
    public static final String FIN_MAS_X = "finMasX";
    public static final String ACTIVAR_X = "activarX";

    //Eje Y
    public static final String STEP_Y = "stepY";
    public static final String DIR_Y = "dirY";
    public static final String FIN_MIN_Y = "finMinY";
    public static final String FIN_MAS_Y = "finMasY";
    public static final String ACTIVAR_Y = "activarY";

    //Eje Z
    public static final String STEP_Z = "stepZ";
    public static final String DIR_Z = "dirZ";
    public static final String FIN_MIN_Z = "finMinZ";
    public static final String FIN_MAS_Z = "finMasZ";
    public static final String ACTIVAR_Z = "activarZ";

    //Enable Motores o Laser
    public static final String MOTOR = "motor";

    //Parada Emergencia
    public static final String PARADA_EMERGENCIA = "paradaEmergencia";

    //Termistor y Ventilador
    public static final String TEMP = "temp";
    public static final String MIN_FAN_SPEED = "minFanSpeed";
    public static final String MAS_FAN_SPEED = "masFanSpeed";
    public static final String MAS_TEMP = "masTemp";
    public static final String START_TEMP = "starTemp";
    public static final String FAN_PIN = "fanPin";

    //Lcd Display
    public static final String LCD = "lcd";
    public static final String LCD_PIN = "lcdPin";

    //Idioma
    public static final String IDIOMA = "idioma";

    //Temporización
    public static final String ACTUALIZAR_TEMPERATURA = "actualizarTemperatura";

    //Cambio de material
    public static final String SONDA_CONTACTO = "sondaContacto";
    public static final String GROSOR_PLACA = "grosorPlaca";
    public static final String VELOCIDAD_CARGA = "velocidadCarga";
    public static final String PLACA_ARDUINO = "placaArduino";
    public static final String MOVIMIENTO_MANUAL = "movimiento_manual";

    //medidas de material por defecto
    public static final String LARGO_MATERIAL_DEFECTO = "largoMaterialDefecto";
    public static final String ANCHO_MATERIAL_DEFECTO = "anchoMaterialDefecto";
    public static final String ALTO_MATERIAL_DEFECTO = "altoMaterialDefecto";

    //archivos path
    public static final String ARCHIVOS_PATH = "archivosPath";

    //base de trabajo
    public static final String LARGO_BASE = "largoBase";
    public static final String ANCHO_BASE = "anchoBase";
    public static final String ALTO_BASE = "altoBase";

    //previsualizacion
    public static final String PREVISUALIZACION = "previsualizacion";

    //zona cambio de fresa
    public static final String CAMBIO_FRESA_X = "cambioFresaX";
    public static final String CAMBIO_FRESA_Y = "cambioFresaY";
    public static final String CAMBIO_FRESA_Z = "cambioFresaZ";

    //zona muerta
    public static final String ZONA_MUERTA_X_SUPERIOR = "zonaMuertaXSuperior";
    public static final String ZONA_MUERTA_X_INFERIOR = "zonaMuertaXInferior";
    public static final String ZONA_MUERTA_Y_SUPERIOR = "zonaMuertaYSuperior";
    public static final String ZONA_MUERTA_Y_INFERIOR = "zonaMuertaYInferior";

    //colores
    public static final String COLOR_G0 = "colorG0";
    public static final String COLOR_G1 = "colorG1";
    public static final String COLOR_G2 = "colorG2";
    public static final String COLOR_G3 = "colorG3";
    public static final String COLOR_DEFECTO = "colorDefecto";
    public static final String COLOR_MATERIAL = "colorMaterial";
    public static final String COLOR_BASE = "colorBase";
    public static final String COLOR_FRESADO = "colorFresado";
    public static final String COLOR_MAQUINA = "colorMaquina";
    public static final String COLOR_LIMITE = "colorLimite";

    public static final String DIBUJAR_MATERIAL = "dibujarMaterial";
    public static final String DIBUJAR_BASE = "dibujarBase";
    public static final String DIBUJAR_G0 = "dibujarG0";
    public static final String DIBUJAR_DIRECCION = "dibujarDireccion";
    public static final String DIBUJAR_MAQUINA = "dibujarMaquina";
    public static final String DIBUJAR_LIMITE = "dibujarLimite";

    //Posición del origen de la pieza
    public static final String POSICION_ORIGEN_PIEZA = "posicionOrigenPieza";
    public static final String POSICION_X_MATERIAL = "posicionMaterialX";
    public static final String POSICION_Y_MATERIAL = "posicionMaterialY";
    public static final String POSICION_Z_MATERIAL = "posicionMaterialZ";

    public static final String USAR_SONDA_CAMBIO_FRESA = "usarSondaCambioFresa";
    public static final String USAR_BASE_LIMITE = "usarBaseComoLimite";

    public static final String TEMP_SISTEMA="tempSistemaPin";
    public static final String TEMP_MOTORX="tempMotorXPin";
    public static final String TEMP_MOTORY="tempMotorYPin";
    public static final String TEMP_MOTORZ="tempMotorZPin";

    /**
     * algunas otras configuraciones
     */
    public static final String ID_FRESA = "idFresa";
    public static final String DIAMETRO_LASER = "diametroLaser";
    public static final String SONIDO = "sonido";

    /**
     * Stays null until the first getInstance call; from then on every call returns this same
     * object.
     */
    private static Configuracion INSTANCE;

    /**
     * metodo utilizado para saber si existe el fichero de configuración
     *
     * @return si o no
     */
    public static boolean hayFicheroConfig() {
        // A relative name resolves against the process working directory, so the result depends on
        // where the application was started.
        File config = new File("cnc.properties");
        // A zero-length file counts as absent, so right after creaFicheroConfig this still returns
        // false. It becomes true once graba has run, because Properties.store always writes a
        // timestamp comment line.
        if (config.exists() && config.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * metodo utilizado para la creación del fichero de configuración
     */
    public static boolean creaFicheroConfig() {
        try {
            // FileWriter creates the file, or truncates an existing one to zero length, and close
            // releases it at once without writing anything. Calling this on an existing file
            // therefore empties the settings on disk, although an instance that is already loaded
            // keeps its values in memory.
            new FileWriter("cnc.properties").close();
            return true;
        } catch (IOException ex) {
            // On failure the caller gets false, and the cause goes only to the global logger.
            Logger.getGlobal().log(Level.SEVERE, "Error al crear archivo de configuración", ex);
            return false;
        }
    }

    /**
     * constructor por defecto de la clase configuración
     */
    private Configuracion() {
        // The Properties object is created before loading, so a failed load still leaves a usable
        // empty object whose getters return their defaults.
        properties = new Properties();
        // try-with-resources closes the stream on both the success path and the failure path.
        try (FileInputStream is = new FileInputStream("cnc.properties")) {
            // The InputStream overload of load decodes the file as ISO 8859-1 and parses key=value
            // or key:value lines, skipping lines that start with # or !.
            properties.load(is);
        } catch (IOException ex) {
            // The exception is not rethrown, so the constructor completes and the caller cannot
            // tell a failed load from an empty file except through the log.
            Logger.getGlobal().log(Level.SEVERE, "Error al crear objeto configuracion", ex);
        }
    }

    /**
     * metodo static para devolver la instancia de la clase
     */
    public static Configuracion getInstance() {
        // The file is read only here, on the first call, so later changes made to cnc.properties
        // by other means are not seen by the running instance.
        if (INSTANCE == null) {
            INSTANCE = new Configuracion();
        }
        return INSTANCE;
    }

    /**
     * leemos una entrada String de la configuracion
     *
     * @return devuelve configuracion
     */
    public String getProperty(String key) {
        String dato;
        // Passing "" as the default means a missing key yields "" instead of null. A key stored
        // with an empty value also yields "", so callers never receive null.
        dato = properties.getProperty(key, "");
        if (dato.isEmpty()) {
            dato = "";
        }
        return dato;
    }

    /**
     * metodo que devuelve un flotante que hay en la configuracion
     */
    public float getPropertyFloat(String key) {

        // A missing key gives "0" and a key with an empty value gives "0.00", and both parse to
        // 0.0f. Other non-numeric text, such as "abc", makes parseFloat throw
        // NumberFormatException to the caller, although surrounding spaces are trimmed first.
        String dato = properties.getProperty(key, "0");
        if (dato.isEmpty()) {
            dato = "0.00";
        }
        return Float.parseFloat(dato);
    }

    /**
     * metodo que devuelve un entero que hay en la configuracion
     */
    public int getPropertyInteger(String key) {

        // A missing or empty entry gives 0. parseInt accepts only an optional sign and digits, so
        // "12.5", " 7" or a value beyond the int range such as "3000000000" throws
        // NumberFormatException.
        String dato = properties.getProperty(key, "0");
        if (dato.isEmpty()) {
            dato = "0";
        }
        return Integer.parseInt(dato);
    }

    /**
     * metodo que devuelve un boolean que hay en la configuracion
     */
    public boolean getPropertyBoolean(String key) {

        // The default "0" is not "true", so a missing or empty entry gives false. parseBoolean
        // returns true only for "true" in any letter case, never throws, and turns "1" or "yes"
        // into false.
        String dato = properties.getProperty(key, "0");
        if (dato.isEmpty()) {
            dato = "0";
        }
        return Boolean.parseBoolean(dato);
    }

    /**
     * guardar cadena en la configuracion
     */
    public void setProperty(String key, String valor) {
        // Properties is a Hashtable, so a null key or value throws NullPointerException before
        // anything is saved. Each call rewrites the whole file, so setting ten keys in a row
        // writes the file ten times.
        properties.setProperty(key, valor);
        this.graba();
    }

    /**
     * guardar entero en la configuracion
     */
    public void setPropertyInteger(String key, int valor) {
        // The value is stored as decimal text, for example -5 becomes "-5", which
        // getPropertyInteger parses back unchanged.
        properties.setProperty(key, Integer.toString(valor));
        this.graba();
    }

    /**
     * guardar boolean en la configuracion
     */
    public void setPropertyBoolean(String key, boolean valor) {
        // The value is stored as "true" or "false", which getPropertyBoolean reads back. Reading
        // the same key through getPropertyInteger or getPropertyFloat would throw
        // NumberFormatException.
        properties.setProperty(key, Boolean.toString(valor));
        this.graba();
    }

    /**
     * metodo para grabar la configuracion en el fichero
     */
    public void graba() {
        // Opening the stream truncates cnc.properties before anything is written; the stream is
        // closed after each save.
        try (FileOutputStream os = new FileOutputStream("cnc.properties")) {
            // store writes every entry in memory, escaping special characters, with no comment
            // text beyond the timestamp line. Key order follows the hash table, not the order in
            // which keys were set.
            properties.store(os, null);
        } catch (IOException ioe) {
            // Only the log records the failure. The value already put in properties stays changed,
            // so the getters return it for the rest of the run even though the file does not
            // contain it.
            Logger.getGlobal().log(Level.SEVERE, "Error al grabar en el archivo de configuración", ioe);
        }
    }
}
