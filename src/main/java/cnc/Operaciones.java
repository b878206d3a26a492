/*
 * Operaciones holds a set of boolean status flags, all false after construction because the
 * constructor calls inicializaParametros. The setters for M115, G92, sondaContacto and M91 to M94
 * are protected, so only subclasses or classes in the same package can change them. The setters
 * for M105, actualizarPosiciones, reset, pausar, continuar and buffer are public. Calling
 * inicializaParametros again clears every flag at once.
 */
package cnc;

public class Operaciones {


    private boolean M115;
    private boolean G92;
    private boolean sondaContacto;
    private boolean M91;
    private boolean M92, M93, M94;
    private boolean M105;
    private boolean actualizarPosiciones;
    private boolean reset;
    private boolean pausar;
    private boolean continuar;
    private boolean buffer;

    public Operaciones() {

        inicializaParametros();

    }

    public boolean isM105() {
        return M105;
    }

    public void setM105(boolean m105) {
        M105 = m105;
    }

    public boolean isActualizarPosiciones() {
        return actualizarPosiciones;
    }

    public void setActualizarPosiciones(boolean actualizarPosiciones) {
        this.actualizarPosiciones = actualizarPosiciones;
    }

    /**
     * Every flag is reset here, so a new flag must be added to this list or it will survive a
     * reset.
     */
    protected void inicializaParametros() {
        M105 = false;
        M115 = false;
        G92 = false;
        sondaContacto = false;
        M91 = false;
        M92 = false;
        M93 = false;
        M94 = false;
        actualizarPosiciones = false;
        reset = false;
        pausar = false;
        continuar = false;
        buffer = false;
    }

    public boolean isPausar() {
        return pausar;
    }

    public void setPausar(boolean pausar) {
        this.pausar = pausar;
    }

    public boolean isContinuar() {
        return continuar;
    }

    public void setContinuar(boolean continuar) {
        this.continuar = continuar;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public boolean isM115() {
        return M115;
    }

    /**
     * Protected, so these flags are set from within the package or a subclass rather than through
     * the public API.
     */
    protected void setM115(boolean m115) {
        M115 = m115;
    }

    public boolean isG92() {
        return G92;
    }

    protected void setG92(boolean g92) {
        G92 = g92;
    }

    public boolean isSondaContacto() {
        return sondaContacto;
    }

    protected void setSondaContacto(boolean sondaContacto) {
        this.sondaContacto = sondaContacto;
    }

    public boolean isM91() {
        return M91;
    }

    protected void setM91(boolean m91) {
        M91 = m91;
    }

    public boolean isM92() {
        return M92;
    }

    protected void setM92(boolean m92) {
        M92 = m92;
    }

    public boolean isM93() {
        return M93;
    }

    protected void setM93(boolean m93) {
        M93 = m93;
    }

    public boolean isM94() {
        return M94;
    }

    protected void setM94(boolean m94) {
        M94 = m94;
    }

    public boolean isBuffer() {
        return buffer;
    }

    public void setBuffer(boolean buffer) {
        this.buffer = buffer;
    }


}
