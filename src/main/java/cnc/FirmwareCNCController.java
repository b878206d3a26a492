/*
 * Driver for a firmware that names its version after a "VERSION:" token and signals events with
 * text markers in its replies. The version string turns on capability flags: M105 and M115 always,
 * G92 and probing with M91 to M94 from higher revisions. recibeRespuesta first lets Firmware free
 * the buffer, then checks each marker separately, so one reply can fire several events. It also
 * reads "C:" status lines into a coordinate.
 */
package cnc;

import java.util.StringTokenizer;

public class FirmwareCNCController extends Firmware {

    /**
     * Runs while the version is still empty, so only M105 and M115 are turned on here.
     */
    public FirmwareCNCController() {

        soportaFunciones();

    }

    @Override
    public void setInformacion(String info) {

        super.setInformacion(info);

        // For "FIRMWARE_NAME:CNC VERSION: 1.0.12" the token after "VERSION:" gives the version
        // "1.0.12".
        StringTokenizer tokens = new StringTokenizer(info);
        String cadena;
        while (tokens.hasMoreTokens()) {
            cadena = tokens.nextToken();
            if (cadena.equals("VERSION:")) {
                super.setVersion(tokens.nextToken());
            }
        }

        soportaFunciones();

    }

    /**
     * Splits the version on dots into version, subversion and revision, and turns on flags by
     * revision once version is at least 1.
     */
    private void soportaFunciones() {

        int version = 0;
        int subVersion = 0;
        int revision = 0;
        super.setM105(true);
        super.setM115(true);

        if (!super.getVersion().isEmpty()) {

            StringTokenizer tokens = new StringTokenizer(super.getVersion(), ".");
            int x = 0;
            System.out.println(version);
            // lee versión y subversión, dejando el último token para la revisión
            while (tokens.hasMoreTokens() && x < tokens.countTokens()) {
                if (x == 0) {
                    version = Integer.parseInt(tokens.nextToken());

                } else {
                    subVersion = Integer.parseInt(tokens.nextToken());
                }
                x++;
            }
            revision = Integer.valueOf(tokens.nextToken());

            if (version >= 1 && subVersion >= 0) {
                // Revision 10 or 11 turns on only G92; 12 or more also turns on probing and M91 to
                // M94.
                if (revision > 9) {
                    super.setG92(true);
                }
                if (revision > 11) {
                    super.setSondaContacto(true);
                    super.setM91(true);
                    super.setM92(true);
                    super.setM93(true);
                    super.setM94(true);

                }
            }
        }

    }

    @Override
    public void apaga() {

        envia(new ElementoGcode("M81"));
    }

    @Override
    public void recibeRespuesta(InformacionRespuesta e) {

        super.recibeRespuesta(e);

        String res = e.getRespuesta();

        // A firmware information reply also refreshes the version and the supported functions.
        if (res.indexOf("FIRMWARE") != -1) {
            setInformacion(res);
            listeners.fireRecibeInformacionFirmware(res);
        }

        if (res.indexOf("CNC:Motor ON") != -1) {
            listeners.fireRecibeMotorON();
        }
        if (res.indexOf("CNC:Motor OFF") != -1) {
            listeners.fireRecibeMotorOFF();
        }

        if (res.indexOf("T:") != -1) {
            listeners.fireRecibeTemperatura(res);
        }
        if (res.indexOf("STOP:") != -1) {
            listeners.fireRecibeParada(res);
        }

        if (res.indexOf("S:") != -1) {
            listeners.fireRecibePosicionSonda(res);
        }
        if (res.indexOf("EMER:") != -1) {
            listeners.fireRecibeEmergencia(res);
        }

        if (res.indexOf("Huh?") != -1 || res.indexOf("huh?") != -1) {
            listeners.fireRecibeOtros(res);
        }

        if (res.indexOf("error") != -1) {
            listeners.fireRecibeError(res);
        }

        // "CNC:" also contains "C:", so motor messages are kept out of the position parsing.
        if (res.indexOf("C:") != -1 && res.indexOf("CNC:") == -1) {

            String x = "0", y = "0", z = "0";
            String cadena;
            StringTokenizer tokens = new StringTokenizer(res);
            while (tokens.hasMoreTokens()) {
                cadena = tokens.nextToken();
                // A token such as "X:10.5" gives "10.5"; any axis missing from the reply stays at
                // "0".
                if (cadena.indexOf("X:") != -1) {
                    x = cadena.substring(2, cadena.length());
                }
                if (cadena.indexOf("Y:") != -1) {
                    y = cadena.substring(2, cadena.length());
                }
                if (cadena.indexOf("Z:") != -1) {
                    z = cadena.substring(2, cadena.length());
                }
            }

            // These status lines carry no state text or queue count, so an empty state and 0
            // queued lines are passed on.
            listeners.fireRecibeEstado("", new Coordenada(x, y, z), 0);

        }

    }

    @Override
    void buscaInicioEjeXY() {

        envia(new ElementoGcode("M91 "));
    }

    @Override
    void buscaPosicionSonda(float altura, boolean fijar) {
        String velocidad = " F" + Configuracion.getInstance().getProperty("velocidadCarga");
        ElementoGcode elemento;
        // With grosorPlaca 1.5 and altura 2, fijar sends "M90 H3.5" followed by the configured
        // velocidadCarga feed.
        if (fijar) {
            elemento = new ElementoGcode("M90 H" + (Configuracion.getInstance().getPropertyFloat("grosorPlaca") + altura) + velocidad);
        } else {
            elemento = new ElementoGcode("M90" + velocidad);
        }
        envia(elemento);
    }

    @Override
    void pideInformacion() {
        envia(new ElementoGcode("M115"));
    }

    @Override
    void getTemperatura() {
        envia(new ElementoGcode("M105"));

    }

    @Override
    void buscaFinEjeX() {
        envia(new ElementoGcode("M92 "));
    }

    @Override
    void buscaFinEjeY() {
        envia(new ElementoGcode("M93 "));
    }

    @Override
    void buscaFinEjeZ() {
        envia(new ElementoGcode("M94 "));
    }

}
