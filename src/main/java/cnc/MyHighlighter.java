package cnc;

import javax.swing.text.DefaultHighlighter;

/**
 * Resaltador que usa el editor mientras se ejecuta un trabajo para marcar la línea que se está
 * enviando.
 */
public class MyHighlighter extends DefaultHighlighter {

    /**
     * Crea el resaltador. Los resaltados no se pintan por capas detrás del texto, sino sobre toda
     * la zona del componente, así que una línea resaltada con su salto de línea ocupa todo el ancho.
     */
    public MyHighlighter() {
        setDrawsLayeredHighlights(false);
    }
}
