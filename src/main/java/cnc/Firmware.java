/*
 * Base driver that turns ElementoGcode commands into text sent over a Conexion, with flow control
 * against the machine's receive buffer. envia blocks until the free count can hold the send, then
 * charges it and records the charge in a FIFO. recibeRespuesta, which setConexion registers with
 * the connection, returns the oldest charge on each ok, error or ALARM reply and tells the
 * RespuestaFirmwareListener collection about ok replies. Subclasses override recibeRespuesta and
 * the command methods, and the listener collection only exists once addRespuestaFirmwareListener
 * has been called.
 */
package cnc;

import cnc.eventos.RecibeRespuestaListener;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.eventos.RespuestaFirmwareListenerCollection;
import cnc.eventos.SourcesRespuestaFirmwareEvents;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Firmware extends Operaciones implements RecibeRespuestaListener, SourcesRespuestaFirmwareEvents {

    private String informacion;
    private String version;
    private Conexion conexion;

    protected RespuestaFirmwareListenerCollection listeners;
    /**
     * Size charged per send when the character-buffer mode is off.
     */
    private int tamBuffer = 127;
    /**
     * Free space left in the machine buffer, shared between the sending thread and the reply
     * handler, so it is only touched in synchronized methods.
     */
    private int buffer;
    /**
     * Charges of the sends still waiting for a reply, oldest first, so each reply gives back
     * exactly what its own send took.
     */
    private Vector datosBuffer = new Vector();

    public Firmware() {
        informacion = "";
        version = "";
        buffer = tamBuffer;
        datosBuffer = new Vector();
    }

    public Conexion getConexion() {
        return conexion;
    }

    /**
     * Registers this driver as a reply listener, so every reply from the connection reaches
     * recibeRespuesta.
     */
    public void setConexion(Conexion conexion) {
        this.conexion = conexion;
        this.conexion.addListener(this);
    }

    public String getInformacion() {
        return informacion;
    }

    public void setInformacion(String info) {
        informacion = info;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isConectado() {
        if (conexion != null) {
            return conexion.isConectado();
        }
        return false;
    }

    /**
     * Polls every millisecond until the send fits, then reserves space before writing, so the free
     * count already covers this line when its reply comes back.
     */
    protected void envia(String dato) {

        // espera hasta que haya sitio en el buffer de la máquina
        while (isBufferLleno(dato.length())) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException ex) {
                Logger.getLogger(Firmware.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        asignaBuffer(dato.length());
        if (conexion != null) {
            conexion.envia(dato);
        }

    }

    public void envia(ElementoGcode elemento) {
        envia(elemento.envia());
    }

    public boolean isBufferLleno(ElementoGcode elemento) {
        return isBufferLleno(elemento.envia().length());
    }

    protected synchronized boolean isBufferLleno(int tamEnvio) {
        // A send fits when the free count holds what asignaBuffer reserves for it, one more than
        // its size in character-buffer mode.
        if (buffer >= (isBuffer() ? tamEnvio + 1 : tamEnvio)) {
            return false;
        } else {
            return true;
        }
    }

    public synchronized int getBuffer() {
        return buffer;
    }

    private synchronized void asignaBuffer(int tam) {

        // sin buffer de caracteres cada envío ocupa el buffer completo
        if (isBuffer()) {
            // Sending "G1X10" with 127 free charges 6, leaving 121, and queues 6 to be given back
            // on its reply.
            buffer -= (tam + 1);
            datosBuffer.add(tam + 1);
        } else {
            // One send takes the whole size, so with the free count at that size the next send
            // waits for this one's reply.
            buffer -= tamBuffer;
            datosBuffer.add(tamBuffer);
        }
    }

    /**
     * Sends enviaComando() straight to the connection without waiting or charging the buffer, so
     * its replies must not be ones that free a charge.
     */
    public void enviaSinBloqueo(ElementoGcode elemento) {

        if (conexion != null) {
            conexion.enviaSinBloqueo(elemento.enviaComando());
        }
    }

    public void removeListener(RecibeRespuestaListener listener) {

    }

    public void addListener(RecibeRespuestaListener listener) {

    }

    public void desconecta() {
        if (conexion != null) {
            conexion.desconecta();
        }
    }

    public boolean isDisponible() {
        if (conexion != null) {
            return conexion.isDisponible();
        }
        return false;

    }

    public void libera() {
        if (conexion != null) {
            conexion.libera();
        }
    }

    void apaga() {

    }

    /**
     * Any reply containing ok, error or ALARM, anywhere in the text, frees the oldest charge.
     */
    @Override
    public void recibeRespuesta(InformacionRespuesta e) {

        String res = e.getRespuesta();
        if (res.indexOf("ok") != -1 || res.indexOf("error") != -1 || res.indexOf("ALARM") != -1) {
            liberaBuffer();
            libera();
        }

        if (res.indexOf("ok") != -1) {
            libera();
            listeners.fireRecibeOk();
        }

    }

    private synchronized void liberaBuffer() {
        int tam = 0;
        if (datosBuffer.size() > 0) {
            tam = (Integer) datosBuffer.get(0);
            datosBuffer.remove(0);
            buffer += tam;
        }
    }

    @Override
    public void addRespuestaFirmwareListener(RespuestaFirmwareListener listener) {
        if (listeners == null) {
            listeners = new RespuestaFirmwareListenerCollection();
        }
        listeners.add(listener);
    }

    @Override
    public void removeRespuestaFirmwareListener(RespuestaFirmwareListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    void setCeroCasa() {
        envia(new ElementoGcode("G92"));
    }

    void setCeroX(Coordenada posicion) {
        envia(new ElementoGcode(posicion, "G92 X0"));
    }

    void setCeroY(Coordenada posicion) {
        envia(new ElementoGcode(posicion, "G92 Y0"));
    }

    void setCeroZ(Coordenada posicion) {
        envia(new ElementoGcode(posicion, "G92 Z0"));
    }

    void setPosicion(Coordenada posicion) {
        envia(new ElementoGcode("G92 " + posicion.toStringGcode()));
    }

    /**
     * A speed of 0 sends a bare M3 with no S word.
     */
    void enciendeFresadora(int velocidadGiro) {

        if (velocidadGiro == 0) {
            envia(new ElementoGcode("M3"));
        } else {
            envia(new ElementoGcode("M3 S" + velocidadGiro));
        }
    }

    void paraFresadora() {
        envia(new ElementoGcode("M5 S0"));
    }

    void muevePosicion(Coordenada posicion) {

        envia(new ElementoGcode(posicion));
    }

    void enviaGcode(ElementoGcode elemento) {
        envia(elemento);
    }

    void goPosicion(Coordenada pos) {
        envia(new ElementoGcode(pos));
    }

    /**
     * These capability methods throw here; FirmwareCNCController, FirmwareGRBL and FirmwareMarlin
     * override the ones their firmware supports.
     */
    void pideInformacion() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    void buscaPosicionSonda(float altura, boolean fijar) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    void buscaInicioEjeXY() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    void getTemperatura() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    void buscaFinEjeX() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    void buscaFinEjeY() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    void buscaFinEjeZ() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    void actualizaPosicion() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    void reset() {
        conexion.reset();
    }

    /**
     * Without a feed hold in the firmware, the pause is the program stopping and restarting the
     * stream, so there is nothing to send.
     */
    void pausar() {
    }

    void continuar() {
    }

    void setMilimetros() {

        envia(new ElementoGcode("G21"));
    }

    void setInches() {
        envia(new ElementoGcode("G20"));
    }

    /**
     * Changes only the size charged per send when the character-buffer mode is off; the free count
     * keeps the value set in the constructor.
     */
    public void setTamBuffer(int tamBuffer) {
        this.tamBuffer = tamBuffer;
    }
}
