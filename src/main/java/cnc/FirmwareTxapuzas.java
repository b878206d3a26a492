/*
 * Driver that turns off G92 zeroing, contact probing, M91 to M94, M105 and M115, otherwise keeping
 * Firmware's behaviour.
 */
package cnc;

public class FirmwareTxapuzas extends Firmware {

    public FirmwareTxapuzas() {

        super.setG92(false);
        super.setSondaContacto(false);
        super.setM91(false);
        super.setM92(false);
        super.setM93(false);
        super.setM94(false);
        super.setM115(false);
        super.setM105(false);

    }

}
