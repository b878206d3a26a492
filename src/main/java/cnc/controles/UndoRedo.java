package cnc.controles;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AbstractDocument;
import javax.swing.undo.UndoManager;

/**
 * Deshacer y rehacer del editor. El oyente se añade al documento y las acciones a los botones y a
 * las teclas Ctrl+Z y Ctrl+Y.
 */
public class UndoRedo {

    private final UndoManager undoManager = new UndoManager();

    /**
     * Acción de deshacer: solo está activa cuando hay algo que deshacer.
     */
    public final Action undoAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            undoManager.undo();
            actualizaAcciones();
        }
    };

    /**
     * Acción de rehacer: solo está activa cuando hay algo que rehacer.
     */
    public final Action redoAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            undoManager.redo();
            actualizaAcciones();
        }
    };

    /**
     * Oyente del documento. Guarda las ediciones de texto; los cambios que solo tocan atributos (el
     * coloreado de las líneas) no se guardan, así que deshacer devuelve el texto.
     */
    public final UndoableEditListener myundoable = new UndoableEditListener() {
        public void undoableEditHappened(UndoableEditEvent e) {
            if (e.getEdit() instanceof AbstractDocument.DefaultDocumentEvent
                    && ((AbstractDocument.DefaultDocumentEvent) e.getEdit()).getType() == DocumentEvent.EventType.CHANGE) {
                return;
            }
            undoManager.addEdit(e.getEdit());
            actualizaAcciones();
        }
    };

    public UndoRedo() {
        ResourceBundle bundle = ResourceBundle.getBundle("lang/Lang");
        undoAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/cnc/recursos/undo.png")));
        undoAction.putValue(Action.SHORT_DESCRIPTION, bundle.getString("EDITOR_DESHACER_AYUDA"));
        redoAction.putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/cnc/recursos/redo.png")));
        redoAction.putValue(Action.SHORT_DESCRIPTION, bundle.getString("EDITOR_REHACER_AYUDA"));
        actualizaAcciones();
    }

    private void actualizaAcciones() {
        undoAction.setEnabled(undoManager.canUndo());
        redoAction.setEnabled(undoManager.canRedo());
    }
}
