/*
 * Sustituto propio y mínimo de la clase FileDrop (ningún repositorio la sirve):
 * sólo los miembros que usa el programa. Registra un DropTarget en el componente
 * y entrega al oyente los ficheros soltados sobre él.
 */
package net.iharder.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.List;

public class FileDrop {

    /** Recibe los ficheros soltados */
    public interface Listener {

        void filesDropped(File[] files);
    }

    public FileDrop(Component componente, final Listener listener) {
        new DropTarget(componente, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent evento) {
                if (!evento.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    evento.rejectDrop();
                    return;
                }
                evento.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    List<?> lista = (List<?>) evento.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    listener.filesDropped(lista.toArray(new File[0]));
                    evento.dropComplete(true);
                } catch (Exception ex) {
                    evento.dropComplete(false);
                }
            }
        });
    }
}
