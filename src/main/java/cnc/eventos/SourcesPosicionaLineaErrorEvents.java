package cnc.eventos;

/**
 * Lets a source accept PosicionaLineaErrorListener registrations and removals.
 */
public interface SourcesPosicionaLineaErrorEvents{
    void addPosicionaLineaErrorListener(PosicionaLineaErrorListener pe);
    void removePosicionaLineaErrorListener(PosicionaLineaErrorListener pe);
    
}
