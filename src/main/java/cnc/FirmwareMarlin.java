package cnc;

/**
 * Supports G92, M105 and M115. It has no probe, axis-end search, position polling or reset.
 */
public class FirmwareMarlin extends Firmware {

    public FirmwareMarlin() {

        super.setG92(true);
        super.setSondaContacto(false);
        super.setM91(false);
        super.setM92(false);
        super.setM93(false);
        super.setM94(false);
        super.setM115(true);
        super.setM105(true);
        super.setActualizarPosiciones(false);
        super.setReset(false);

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
    public void recibeRespuesta(InformacionRespuesta e) {

        // The base class handles ok, so "ok T:25.0 /0.0" still frees the buffer.
        super.recibeRespuesta(e);

        String res = e.getRespuesta();

        if (res.indexOf("FIRMWARE") != -1) {
            setInformacion(res);
            listeners.fireRecibeInformacionFirmware(res);
        }

        // The reading goes on without the leading "ok ", so it starts with "T:".
        if (res.startsWith("ok T:")) {
            listeners.fireRecibeTemperatura(res.substring(3));
        }
    }
}
