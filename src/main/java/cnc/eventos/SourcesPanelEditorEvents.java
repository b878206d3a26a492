package cnc.eventos;

/**
 * Lets a source accept PanelEditor registrations and removals.
 */
public interface SourcesPanelEditorEvents {
    void addPanelEditor(PanelEditor ip);
    void removePanelEditor(PanelEditor ip);
}
