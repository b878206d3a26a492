/*
 * Lets a source accept RespuestaFirmwareListener registrations and removals.
 */
package cnc.eventos;

public interface SourcesRespuestaFirmwareEvents{
    void addRespuestaFirmwareListener(RespuestaFirmwareListener listener);
    void removeRespuestaFirmwareListener(RespuestaFirmwareListener listener);
}
