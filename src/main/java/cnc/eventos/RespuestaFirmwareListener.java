/*
 * One callback per kind of firmware reply: acknowledgement, firmware info, motor on or off,
 * temperature, stop, probe position, emergency, error, other text, status and configuration
 * parameter.
 */
package cnc.eventos;

import cnc.Coordenada;

public interface RespuestaFirmwareListener{
    void recibeOk();
    void recibeInformacionFirmware(String infoFw);
    void recibeMotorON();
    void recibeMotorOFF();
    void recibeTemperatura(String temperatura);
    void recibeParada(String descripcionParada);
    void recibePosicionSonda(String coordenada);
    void recibeEmergencia(String msgEmergencia);
    void recibeError(String codigoError);
    void recibeOtros(String otros);
    /**
     * Overloads the String form of recibePosicionSonda: the String form takes text, and this form
     * takes a Coordenada.
     */
    void recibePosicionSonda(Coordenada c);
    void recibeEstado(String estado, Coordenada posicion, int lineasCola);
    void recibeParametroConfig(int idParametro, String valorParametro);
}
