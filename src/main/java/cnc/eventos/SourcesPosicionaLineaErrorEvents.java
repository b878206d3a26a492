package cnc.eventos;

/**
 * Lets a source accept PosicionaLineaError registrations and removals.
 */
public interface SourcesPosicionaLineaErrorEvents{
    void addPosicionaLineaError(PosicionaLineaError pe);
    void removePosicionaLineaError(PosicionaLineaError pe);
    
}
