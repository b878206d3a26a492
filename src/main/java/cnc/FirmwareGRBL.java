/*
 * Driver for Grbl, working in character-buffer mode, which charges each line's length plus one
 * against the free count. envia and isBufferLleno both pass the command through preparaEnvio and
 * strip spaces, so the length checked and charged matches the text written. recibeRespuesta
 * handles one kind of reply per call, in this order: status reports, probe results, errors, the
 * startup banner, the unlock prompt, "$" settings and alarms. Probing runs across two threads.
 * buscaPosicionSonda requests a status report and waits for it, and recibeRespuesta stores the
 * positions from it and later uses them to turn the probe result into work coordinates.
 */
package cnc;

import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirmwareGRBL extends Firmware {

    /**
     * Last feed rate known to be in force; 0 means unknown, so the next G1, G2 or G3 gets the
     * configured feedRate.
     */
    private float feedrate = 0;
    /**
     * Cleared by buscaPosicionSonda and set again by the status-report branch of recibeRespuesta,
     * which runs on another thread while the first one spins on it.
     */
    private volatile boolean procesarEventos = true;
    /**
     * Machine and work positions from the status report taken just before probing; their Z
     * difference is the offset applied to the probe result.
     */
    private Coordenada posicionMaquina;
    private Coordenada posicionTrabajo;
    private boolean fijarSonda = false;

    public FirmwareGRBL() {

        super.setG92(true);
        super.setSondaContacto(true);
        super.setM91(false);
        super.setM92(false);
        super.setM93(false);
        super.setM94(false);
        super.setM115(false);
        super.setM105(false);
        super.setActualizarPosiciones(true);
        super.setReset(true);
        // Turns on character-buffer mode and sets the size charged per send when that mode is off.
        super.setBuffer(true);
        setTamBuffer(120);
        posicionMaquina = new Coordenada();
        posicionTrabajo = new Coordenada();
    }

    @Override
    void reset() {
        super.getConexion().reset();
    }

    /**
     * The version is the second whitespace token, so the banner "Grbl 0.9j ['$' for help]" gives
     * "0.9j".
     */
    @Override
    public void setInformacion(String info) {

        super.setInformacion(info);

        StringTokenizer tokens = new StringTokenizer(info);
        String cadena;
        int x = 0;

        // la versión es el segundo token de la información
        while (tokens.hasMoreTokens()) {
            cadena = tokens.nextToken();
            if (x++ == 1) {
                super.setVersion(cadena);

            }
        }

    }

    @Override
    public void enviaSinBloqueo(ElementoGcode elemento) {
        super.enviaSinBloqueo(elemento);

    }

    /**
     * Brings a command into a form Grbl accepts, and tracks the feed rate as it goes.
     */
    private void preparaEnvio(ElementoGcode elemento) {

        // M2 ends the program, so the feed rate is no longer known.
        if (elemento.isM() && elemento.getNumeroM() == 2) {
            feedrate = 0;

        }

        if (elemento.isF()) {
            feedrate = elemento.getNumeroF();

        }
        // los movimientos G1, G2 y G3 necesitan una velocidad de avance
        if (elemento.isG() && (elemento.getNumeroG() == 1 || elemento.getNumeroG() == 2 || elemento.getNumeroG() == 3)) {

            if (feedrate == 0) {

                elemento.setF(Configuracion.getInstance().getProperty("feedRate"));
                feedrate = Configuracion.getInstance().getPropertyFloat("feedRate");
            }

        }
        // Missing axes are written out as 0, so "G92 X5" goes out as "G92 X5 Y0 Z0".
        if (elemento.isG() && elemento.getNumeroG() == 92) {
            if (!elemento.isX()) {
                elemento.setX("0");
            }
            if (!elemento.isY()) {
                elemento.setY("0");
            }
            if (!elemento.isZ()) {
                elemento.setZ("0");
            }
        }
    }

    @Override
    public void envia(ElementoGcode elemento) {
        preparaEnvio(elemento);
        String dato = elemento.envia();
        // "G1 X10 Y5" goes out as "G1X10Y5", seven characters charged as eight.
        dato = dato.replace(" ", "");
        super.envia(dato);

    }

    @Override
    public boolean isBufferLleno(ElementoGcode elemento) {

        preparaEnvio(elemento);
        String dato = elemento.envia();
        dato = dato.replace(" ", "");
        return super.isBufferLleno(dato.length());

    }

    @Override
    void setCeroCasa() {
        envia(new ElementoGcode("G92 X0 Y0 Z0"));
    }

    @Override
    void paraFresadora() {
        envia(new ElementoGcode("M5"));
    }

    /**
     * The probe always moves 10 past altura in Z; with altura 5 it sends "G38.2 Z-15.0" with the
     * configured velocidadCarga feed.
     */
    @Override
    void buscaPosicionSonda(float altura, boolean fijar) {

        procesarEventos = false;
        fijarSonda = fijar;
        // "?" goes without a buffer charge because Grbl answers it with a status report and no ok,
        // so no charge would ever be freed.
        enviaSinBloqueo(new ElementoGcode("?"));

        // espera al informe de estado con las posiciones de máquina y de trabajo
        while (!procesarEventos) {

            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        String velocidad = " F" + Configuracion.getInstance().getProperty("velocidadCarga");

        ElementoGcode elemento;

        elemento = new ElementoGcode("G38.2 Z-" + Float.toString(altura + 10) + velocidad);

        envia(elemento);
        System.out.println(elemento);
    }

    /**
     * Firmware handles the buffer first; the chain below then handles only the first kind of reply
     * that matches.
     */
    @Override
    public void recibeRespuesta(InformacionRespuesta e) {

        super.recibeRespuesta(e);

        String res = e.getRespuesta().trim();

        // A status report looks like
        // "<Idle,MPos:0.000,0.000,0.000,WPos:0.000,0.000,0.000,Buf:0,RX:0>".
        if (res.indexOf("WPos:") != -1) {

            String x = "", y = "", z = "";

            final String REGEX = "(?<=WPos:)(\\-?\\d*\\..\\d*),(\\-?\\d*\\..\\d*),(\\-?\\d*\\..\\d*)";
            Pattern pattern = Pattern.compile(REGEX);
            Matcher matcher = pattern.matcher(res);
            if (matcher.find()) {
                x = matcher.group(1);
                y = matcher.group(2);
                z = matcher.group(3);
            }
            Coordenada pos = new Coordenada(x, y, z);

            // The machine position is only taken when WPos follows it, and it is only used while
            // probing.
            final String REGEX2 = "(?<=MPos:)(-?\\d*\\..\\d*),(-?\\d*\\..\\d*),(-?\\d*\\..\\d*)(?=,WPos:)";
            pattern = Pattern.compile(REGEX2);
            matcher = pattern.matcher(res);
            if (matcher.find()) {
                x = matcher.group(1);
                y = matcher.group(2);
                z = matcher.group(3);
            }

            // Any state other than Idle or Run is passed on as an empty string.
            String estado = "";
            if (res.indexOf("Idle") != -1) {
                estado = "Libre";
            }
            if (res.indexOf("Run") != -1) {
                estado = "Ocupado";
            }
            int lineasCola = 0;

            if (res.indexOf("Buf") != -1) {

                // The +4 skips "Buf:", so ",Buf:3,RX:0>" and ",Buf:3>" give 3. The number ends at
                // the next comma or at the closing '>'.
                String cadenaDesdeBuf = res.substring(res.indexOf("Buf") + 4, res.length());
                lineasCola = Integer.parseInt(cadenaDesdeBuf.split("[,>]")[0]);
            }

            // durante la búsqueda de sonda solo se guardan las posiciones
            if (procesarEventos)
                listeners.fireRecibeEstado(estado, pos, lineasCola);
            else {
                posicionMaquina = new Coordenada(x, y, z);
                posicionTrabajo = new Coordenada(pos);
            }
            procesarEventos = true;
        } else {

            // Grbl reports the probe contact in machine coordinates; the work-minus-machine Z
            // offset from the earlier status report turns it into work Z. With work Z 2 and
            // machine Z -8 the offset is 10, so a probe Z of -13 becomes -3.
            if (res.indexOf("PRB:") != -1) {

                String x = "", y = "", z = "";
                final String REGEX = "(?<=PRB:)(\\-?\\d*\\..\\d*),(\\-?\\d*\\..\\d*),(\\-?\\d*\\..\\d*)";
                Pattern pattern = Pattern.compile(REGEX);
                Matcher matcher = pattern.matcher(res);
                if (matcher.find()) {
                    x = matcher.group(1);
                    y = matcher.group(2);
                    z = matcher.group(3);
                }

                Coordenada pos = new Coordenada(x, y, z);

                if (posicionMaquina.getZ() != posicionTrabajo.getZ()) {
                    pos.setZ(posicionTrabajo.getZ() - posicionMaquina.getZ() + pos.getZ());
                } else {
                    pos.setZ(pos.getZ());
                }
                // Sets the current position as the work X and Y saved before probing, and sets Z
                // to grosorPlaca.
                if (fijarSonda) {
                    float grosorPlaca = Configuracion.getInstance().getPropertyFloat("grosorPlaca");
                    envia(new ElementoGcode("G92 X" + posicionTrabajo.getX() + " Y" + posicionTrabajo.getY() + " Z" + grosorPlaca));
                }

                listeners.fireRecibePosicionSonda(pos);
            } else {

                if (res.indexOf("error:") != -1) {

                    listeners.fireRecibeError(res);
                } else {

                    if (res.indexOf("Grbl") != -1) {
                        // mensaje de arranque, con la versión
                        setInformacion(res);
                    } else {
                        // Grbl is locked after an alarm; "$X" unlocks it, sent as raw text so
                        // preparaEnvio does not touch it. The feed rate is reset so the next move
                        // states one again.
                        if (res.indexOf("['$H'|'$X' to unlock]") != -1) {
                            feedrate = 0;
                            envia("$X\n");

                        } else {

                            if (res.indexOf("$") != -1) {

                                int parametro = 0;
                                String REGEX = "\\$[0-9]*=";
                                Pattern pattern = Pattern.compile(REGEX);
                                Matcher matcher = pattern.matcher(res);
                                if (matcher.find()) {
                                    // "$12=" gives the parameter 12.
                                    parametro = Integer.parseInt(matcher.group(0).substring(1, matcher.group(0).length() - 1));
                                }

                                // The value needs trailing whitespace, so a space follows the
                                // trimmed reply: "$0=10 (step pulse)" and "$0=10" both give 0 and
                                // "10".
                                REGEX = "=[0-9]*.[0-9]*\\s";
                                pattern = Pattern.compile(REGEX);
                                matcher = pattern.matcher(res + " ");
                                String valor = "";
                                if (matcher.find()) {
                                    valor = matcher.group(0).substring(1, matcher.group(0).length() - 1);
                                }

                                listeners.fireRecibeParametroConfig(parametro, valor);

                            } else {
                                // Alarm replies have already freed a buffer charge in
                                // Firmware.recibeRespuesta.
                                if (res.indexOf("ALARM:") != -1) {

                                    listeners.fireRecibeParada(res);
                                }

                            }
                        }
                    }
                }
            }
        }

    }

    @Override
    void actualizaPosicion() {
        // The answer is a status report, which goes to listeners through fireRecibeEstado while
        // procesarEventos is set.
        enviaSinBloqueo(new ElementoGcode("?"));
    }

    @Override
    void pausar() {

        // "!" and "~" are Grbl real-time commands that hold and resume motion; they go without a
        // buffer charge, like "?".
        enviaSinBloqueo(new ElementoGcode("!"));
    }

    @Override
    void continuar() {
        enviaSinBloqueo(new ElementoGcode("~"));
    }

    @Override
    void setInches() {
        super.setInches();
    }

    @Override
    void setMilimetros() {
        super.setMilimetros();
    }

    /**
     * After homing the feed rate is treated as unknown, so the next move gets the configured
     * feedRate.
     */
    @Override
    void buscaInicioEjeXY() {
        envia(new ElementoGcode("$H"));
        feedrate = 0;
    }
}
