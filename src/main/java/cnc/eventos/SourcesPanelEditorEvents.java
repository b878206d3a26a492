package cnc.eventos;

/**
 * Lets a source accept PanelEditorListener registrations and removals.
 */
public interface SourcesPanelEditorEvents {
    void addPanelEditorListener(PanelEditorListener listener);
    void removePanelEditorListener(PanelEditorListener listener);
}
