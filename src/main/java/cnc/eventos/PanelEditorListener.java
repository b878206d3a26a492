/*
 * Editor callbacks: a changed program start or end line, start switched on or off, and a new
 * program.
 */
package cnc.eventos;

import java.util.EventListener;

public interface PanelEditorListener extends EventListener {
    void cambiaInicioPrograma(int numLinea);
    void cambiaFinPrograma(int numLinea);
    void activaInicio(boolean activa);
    void nuevo();
}
