/*
 * Maquina models a machine through three collaborators: a Base that checks limits, a Posicion that
 * tracks coordinates, and a Firmware that talks to the controller, with most methods forwarding to
 * the firmware. Query methods return false or an empty string when the firmware is null, but
 * command methods such as apagar or enviaGcode call it directly. The manual jog methods move the
 * tracked position first and build an ElementoGcode from it. If the machine is connected, they
 * check limits and send the element, and on SuperaLimiteException they restore the position and
 * rethrow. The zeroing methods combine limit configuration, the position reset and a firmware
 * notification in a fixed order.
 */
package cnc;

import cnc.Excepciones.SuperaLimiteException;
import cnc.eventos.RespuestaFirmwareListener;

public class Maquina {


    /**
     * Labels for the machine type and for whether it is free or busy.
     */
    public static final String LASER = "Laser";
    public static final String FRESADORA = "Fresadora";
    public static final String LIBRE = "Libre";
    public static final String OCUPADO = "Ocupado";

    /**
     * Values kept in estado. The machine starts in ESPERANDO_ORDENES and changes only through
     * setEstado.
     */
    public static final int EJECUTANDO_TRABAJO = 1;
    public static final int ESPERANDO_ORDENES = 0;


    private Base base;
    private Posicion posicion;
    private Firmware firmware;

    private int estado = ESPERANDO_ORDENES;

    /**
     * Each collaborator is created here, so a new Maquina starts with a default Firmware until
     * setFirmware replaces it.
     */
    public Maquina() {

        base = new Base();
        posicion = new Posicion();
        firmware = new Firmware();
    }


    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    /**
     * Returns false when no firmware is set, so the jog methods then skip the limit check and the
     * send.
     */
    public boolean isConectado() {

        if (firmware != null) {

            return firmware.isConectado();

        }

        return false;
    }

    public void enviaSinBloqueo(ElementoGcode elementoGcode) {
        if (firmware != null) {
            firmware.enviaSinBloqueo(elementoGcode);

        }
    }

    public void removeListener(RespuestaFirmwareListener listener) {

        if (firmware != null) {
            firmware.removeRespuestaFirmwareListener(listener);

        }

    }

    /**
     * A null argument is accepted. The guarded methods then return false or "" or do nothing,
     * while the unguarded ones would fail on the null firmware.
     */
    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }

    public void addListener(RespuestaFirmwareListener listener) {
        if (firmware != null) {
            firmware.addRespuestaFirmwareListener(listener);

        }
    }

    public boolean isM115() {

        if (firmware != null) {

            return firmware.isM115();

        }

        return false;
    }

    public boolean isG92() {
        if (firmware != null) {
            return firmware.isG92();

        }

        return false;
    }

    /**
     * Returns an empty string rather than null when there is no firmware.
     */
    public String getVersionFirmware() {

        if (firmware != null) {
            return firmware.getVersion();
        }

        return "";
    }

    public String getInformacionFirmware() {
        if (firmware != null) {
            return firmware.getInformacion();
        }

        return "";
    }


    public boolean isM105() {

        if (firmware != null) {
            return firmware.isM105();
        }

        return false;
    }

    public void desconecta() {
        if (firmware != null) {
            firmware.desconecta();
        }

    }

    public boolean isDisponible() {

        if (firmware != null) {


            return firmware.isDisponible();
        }

        return false;
    }

    public void libera() {
        if (firmware != null) {
            firmware.libera();

        }

    }


    /**
     * Jogs X by avance. The new coordinate is committed to posicion before anything is sent, so
     * when the machine is not connected the method returns null but the position stays moved.
     */
    public ElementoGcode mueveEjeX(String comandosVisualizar, int velocidadFinal, int velocidadActual, float avance) throws SuperaLimiteException {

        String velocidad = "";


        posicion.setxMaquina(posicion.getxMaquina() + avance);

        // A feed word is added only in G1 manual mode and only when the speed changes. For
        // example, final 1200 and current 800 give " F1200", and equal speeds give "".
        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G1")) {

            if (velocidadFinal != velocidadActual) {
                velocidad = " F" + Integer.toString(velocidadFinal);
            }
        }

        ElementoGcode elemento = new ElementoGcode(posicion.getPosicion(), velocidad);
        // The display text carries the same feed suffix as the element, so the view and the
        // command stay consistent.
        elemento.setMantisa(comandosVisualizar.concat(velocidad));

        if (this.isConectado()) {

            try {
                // The referenced flag is cleared before the limit check, so compruebaLimite tests
                // the element against the machine limits. The flag is restored from posicion only
                // after the check passes.
                base.setPiezaReferenciada(false);
                base.compruebaLimite(elemento);

                base.setPiezaReferenciada(posicion.isPosicionPieza());
                firmware.enviaGcode(elemento);

                return elemento;

            } catch (SuperaLimiteException ex) {
                // Subtracting the same avance undoes the move. For example, x=10 with avance 5
                // goes to 15 and back to 10 before the exception reaches the caller.
                posicion.setxMaquina(posicion.getxMaquina() + (avance * (-1)));
                throw ex;
            }

        }

        return null;
    }

    /**
     * Same flow as mueveEjeX, applied to the Y coordinate.
     */
    public ElementoGcode mueveEjeY(String comandosVisualizar, int velocidadFinal, int velocidadActual, float avance) throws SuperaLimiteException {
        String velocidad = "";


        posicion.setyMaquina(posicion.getyMaquina() + avance);

        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G1")) {

            if (velocidadFinal != velocidadActual) {
                velocidad = " F" + Integer.toString(velocidadFinal);
            }
        }

        ElementoGcode elemento = new ElementoGcode(posicion.getPosicion(), velocidad);
        elemento.setMantisa(comandosVisualizar.concat(velocidad));
        if (this.isConectado()) {

            try {
                base.setPiezaReferenciada(false);
                base.compruebaLimite(elemento);

                base.setPiezaReferenciada(posicion.isPosicionPieza());
                firmware.enviaGcode(elemento);

                return elemento;
            } catch (SuperaLimiteException ex) {
                posicion.setyMaquina(posicion.getyMaquina() + (avance * (-1)));
                throw ex;
            }

        }

        return null;

    }

    /**
     * Same flow as mueveEjeX, applied to the Z coordinate.
     */
    public ElementoGcode mueveEjeZ(String comandosVisualizar, int velocidadFinal, int velocidadActual, float avance) throws SuperaLimiteException {
        String velocidad = "";


        posicion.setzMaquina(posicion.getzMaquina() + avance);

        if (Configuracion.getInstance().getProperty("movimiento_manual").equals("G1")) {
            if (velocidadFinal != velocidadActual) {
                velocidad = " F" + Integer.toString(velocidadFinal);
            }
        }


        ElementoGcode elemento = new ElementoGcode(posicion.getPosicion(), velocidad);
        elemento.setMantisa(comandosVisualizar.concat(velocidad));

        if (this.isConectado()) {

            try {
                base.setPiezaReferenciada(false);
                base.compruebaLimite(elemento);

                base.setPiezaReferenciada(posicion.isPosicionPieza());

                firmware.enviaGcode(elemento);


                return elemento;

            } catch (SuperaLimiteException ex) {
                posicion.setzMaquina(posicion.getzMaquina() + (avance * (-1)));
                throw ex;
            }

        }

        return null;

    }

    /**
     * Movimiento simultaneo con GamePad
     */
    public void mueveEjesGamePad(String comandosVisualizar, int velocidad, float x, float y, float z) throws SuperaLimiteException {

        // Unlike the single-axis jogs, this always sends a feed word, with no leading space and
        // without checking the movement mode. For example, velocidad 500 gives "F500".
        String v = "";

        // The previous coordinates are saved so a rejected move can be restored exactly, instead
        // of undone with arithmetic.
        float xAnterior = posicion.getxMaquina();
        float yAnterior = posicion.getyMaquina();
        float zAnterior = posicion.getzMaquina();

        // X is added while Y and Z are subtracted. A pad input of y=1 from y=20 therefore moves to
        // y=19.
        posicion.setxMaquina(posicion.getxMaquina() + x);
        posicion.setyMaquina(posicion.getyMaquina() - y);
        posicion.setzMaquina(posicion.getzMaquina() - z);

        v = "F" + Integer.toString(velocidad);

        ElementoGcode elemento = new ElementoGcode(posicion.getPosicion(), v);

        elemento.setMantisa(comandosVisualizar.concat(v));

        // Nothing is returned. When the machine is not connected the moved position is kept and no
        // command is sent.
        if (this.isConectado()) {

            try {
                base.setPiezaReferenciada(false);
                base.compruebaLimite(elemento);

                base.setPiezaReferenciada(posicion.isPosicionPieza());
                firmware.enviaGcode(elemento);

            } catch (SuperaLimiteException ex) {
                posicion.setxMaquina(xAnterior);
                posicion.setyMaquina(yAnterior);
                posicion.setzMaquina(zAnterior);
                throw ex;
            }

        }


    }


    public Posicion getPosicion() {

        return posicion;
    }

    public Base getBase() {
        return base;
    }


    /**
     * Configures each axis from the current posicion, one after another.
     */
    public void configuraLimites() {
        this.configuraLimiteX();
        this.configuraLimiteY();
        this.configuraLimiteZ();
    }

    public void configuraLimitesLogicos() {
        base.configuraLimiteLogicoX(posicion);
        base.configuraLimiteLogicoY(posicion);
        base.configuraLimiteLogicoZ(posicion);
    }

    public void configuraLimiteX() {

        base.configuraLimiteX(posicion);
    }

    public void configuraLimiteY() {

        base.configuraLimiteY(posicion);
    }

    public void configuraLimiteZ() {

        base.configuraLimiteZ(posicion);
    }


    /**
     * Limits are configured while posicion still holds the pre-zero coordinates. Only then is the
     * position reset, the referenced flag synced and the firmware told.
     */
    public void setCeroCasa() {
        this.configuraLimites();
        posicion.setCeroCasa();
        base.setPiezaReferenciada(posicion.isPosicionPieza());
        firmware.setCeroCasa();
    }

    /**
     * The order is the reverse of setCeroCasa: the part zero is set first, so the logical limits
     * are configured from the updated position.
     */
    public void setCeroPieza() {
        posicion.setCeroPieza();
        base.setPiezaReferenciada(posicion.isPosicionPieza());
        this.configuraLimitesLogicos();
    }

    public void setCeroPieza(Coordenada coordenada) {
        posicion.setCeroPieza(coordenada);
        base.setPiezaReferenciada(posicion.isPosicionPieza());
        this.configuraLimitesLogicos();
    }


    /**
     * The same ordering as setCeroCasa, for one axis. After zeroing, the firmware receives the
     * whole current coordinate.
     */
    public void setCeroX() {

        this.configuraLimiteX();

        posicion.setCeroX();
        firmware.setCeroX(posicion.getPosicion());
    }

    public void setCeroY() {
        this.configuraLimiteY();
        posicion.setCeroY();
        firmware.setCeroY(posicion.getPosicion());
    }

    public void setCeroZ() {
        this.configuraLimiteZ();
        posicion.setCeroZ();
        firmware.setCeroZ(posicion.getPosicion());
    }

    public void configuraLimiteZ(float nuevaZ) {
        base.configuraLimiteZ(nuevaZ);

    }

    /**
     * Replaces the Base with a fresh one, discarding its configured limits and referenced flag
     * until they are configured again.
     */
    public void actualizaBase() {
        base = new Base();
    }

    public void apagar() {
        firmware.apaga();
    }

    public void getTemperatura() {

        firmware.getTemperatura();
    }

    public void setPosicion() {
        Coordenada pos = posicion.getPosicion();

        firmware.setPosicion(pos);

    }

    public void pideInformacion() {
        firmware.pideInformacion();
    }

    public void enciendeFresadora(int velocidadGiro) {
        firmware.enciendeFresadora(velocidadGiro);
    }

    public void paraFresadora() {

        firmware.paraFresadora();
    }

    /**
     * A FirmwareCNCController receives the position's altura, and every other firmware receives
     * the machine Z coordinate.
     */
    public void buscaPosicionSonda(boolean fijar) {
        if (firmware instanceof FirmwareCNCController) {
            firmware.buscaPosicionSonda(posicion.getAltura(), fijar);
        } else {
            firmware.buscaPosicionSonda(posicion.getzMaquina(), fijar);
        }

    }

    public void enviaGcode(ElementoGcode elemento) {
        firmware.enviaGcode(elemento);
    }

    public void goPosicion() {
        Coordenada pos = posicion.getPosicion();
        firmware.goPosicion(pos);

    }

    public void buscaInicioEjeXY() {
        firmware.buscaInicioEjeXY();
    }

    public void buscaFinEjeX() {

        firmware.buscaFinEjeX();
    }

    public void buscaFinEjeY() {

        firmware.buscaFinEjeY();
    }

    public void buscaFinEjeZ() {
        firmware.buscaFinEjeZ();
    }

    public boolean isSondaContacto() {

        if (firmware != null) {

            return firmware.isSondaContacto();

        }

        return false;

    }

    boolean isActualizarPosiciones() {

        if (firmware != null) {
            return firmware.isActualizarPosiciones();
        }

        return false;
    }

    void actualizaPosicion() {

        firmware.actualizaPosicion();
    }

    void pausar() {
        firmware.pausar();
    }

    void continuar() {
        firmware.continuar();
    }

    public Firmware getFirmware() {
        return firmware;
    }

    void setMilimetros() {
        firmware.setMilimetros();
    }

    void setInches() {
        firmware.setInches();
    }

    /**
     * The flag getters below have no null guard, unlike isM115 or isM105.
     */
    public boolean isM91() {
        return firmware.isM91();
    }

    public boolean getM92() {
        return firmware.isM92();
    }

    public boolean isM93() {
        return firmware.isM93();
    }

    public boolean isM94() {
        return firmware.isM94();
    }

    /**
     * The height-point grid is stored on posicion, not on the machine.
     */
    void setPuntosMaterial(PuntoAltura[][] puntos) {
        posicion.setPuntos(puntos);
    }
}
