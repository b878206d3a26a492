/*
 * A milling machine that adds a tool (Fresa) to Maquina. A tool is considered present only when
 * one is set and the configured idFresa is non-zero.
 */
package cnc;

public class MaquinaFresadora extends Maquina {

    private Fresa fresa;

    public Fresa getFresa() {
        return fresa;
    }

    public void setFresa(Fresa fresa) {
        this.fresa = fresa;
    }

    public boolean isFresa() {
        if (fresa != null) {


            if (Configuracion.getInstance().getPropertyInteger("idFresa") != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isSondaContacto() {
        return super.isSondaContacto();
    }

}
