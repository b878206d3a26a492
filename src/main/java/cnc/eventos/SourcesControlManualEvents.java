/*
 * Lets a source accept ControlManualListener registrations and removals.
 */
package cnc.eventos;

public interface SourcesControlManualEvents {
    
    void addControlManualListener(ControlManualListener listener);

    void removeControlManualListener(ControlManualListener listener);
}
