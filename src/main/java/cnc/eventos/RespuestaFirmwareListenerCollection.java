/*
 * Fans out firmware reply events to RespuestaFirmwareListener objects stored in a raw Vector. Each
 * fire method iterates in insertion order and calls the single matching callback with its
 * arguments unchanged, so no parsing or filtering happens here. Iteration is unsynchronized, so
 * changing the list during delivery throws ConcurrentModificationException. An exception from one
 * listener also skips all the listeners after it. An element that is not a
 * RespuestaFirmwareListener fails with ClassCastException only when an event is fired.
 */
package cnc.eventos;

import cnc.Coordenada;

import java.util.Iterator;
import java.util.Vector;

public class RespuestaFirmwareListenerCollection extends Vector {
    /**
     * Starts empty; listeners are registered through Vector's own add and removed with remove.
     */
    public RespuestaFirmwareListenerCollection() {
        
    }

    /**
     * Takes no arguments, so listeners learn only that an acknowledgement arrived.
     */
    public void fireRecibeOk() {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeOk();
        }
    }

    public void fireRecibeInformacionFirmware(String infoFw) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeInformacionFirmware(infoFw);
        }
    }

    /**
     * The collection does not track motor state, so repeated ON or OFF notifications are all
     * forwarded as they arrive.
     */
    public void fireRecibeMotorON() {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeMotorON();
        }
    }

    public void fireRecibeMotorOFF() {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeMotorOFF();
        }
    }

    /**
     * The temperature stays text; converting it to a number is up to each listener.
     */
    public void fireRecibeTemperatura(String temperatura) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeTemperatura(temperatura);
        }
    }

    public void fireRecibeParada(String descripcionParada) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeParada(descripcionParada);
        }
    }

    /**
     * Text form of the probe position; the compiler chooses between this and the Coordenada
     * overload below from the argument's static type.
     */
    public void fireRecibePosicionSonda(String coordenada) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibePosicionSonda(coordenada);
        }
    }

    public void fireRecibeEmergencia(String msgEmergencia) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeEmergencia(msgEmergencia);
        }
    }

    /**
     * The error code is forwarded as a String exactly as received, including null.
     */
    public void fireRecibeError(String codigoError) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeError(codigoError);
        }
    }

    public void fireRecibeOtros(String otros) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeOtros(otros);
        }
    }

    /**
     * A bare null argument does not compile unless it is cast, because both overloads accept a
     * reference type.
     */
    public void fireRecibePosicionSonda(Coordenada coordenada) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibePosicionSonda(coordenada);
        }
    }
    
    /**
     * Forwards resp, coordenada and lineas unchanged as estado, posicion and lineasCola.
     */
    public void fireRecibeEstado(String resp, Coordenada coordenada, int lineas) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeEstado(resp,coordenada, lineas);
        }
    }
    
    /**
     * The index comes first and the value text second; the value is not converted here.
     */
    public void fireRecibeParametroConfig(int indiceParametro, String valorParametro) {
        Iterator it = this.iterator();
        while (it.hasNext()) {
            RespuestaFirmwareListener aL = (RespuestaFirmwareListener) it.next();
            aL.recibeParametroConfig(indiceParametro, valorParametro);
        }
    }

}
