package cnc;

/**
 * A laser machine that adds a beam diameter. It always reports no probe contact, whatever the
 * firmware says.
 */
public class MaquinaLaser extends Maquina {

    private float diametroLaser;


    public float getDiametroLaser() {
        return diametroLaser;
    }

    public void setDiametroLaser(float diametroLaser) {
        this.diametroLaser = diametroLaser;
    }


    @Override
    public boolean isSondaContacto() {
        return false;
    }

}
