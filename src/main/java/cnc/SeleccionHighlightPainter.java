package cnc;

import java.awt.Color;

import javax.swing.text.DefaultHighlighter;

/**
 * Clase que extiende la clase DefaultHighlightPainter de javax.swing.text.
 * 
 */
public class SeleccionHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
	/**
	 * Construye un SeleccionHighlightPainter que usa el color como fondo
	 * 
	 * @param color
	 *            Color de fodo del resaltado
	 */
	public SeleccionHighlightPainter(Color color) {
		// Only forwards the color; painting is left to DefaultHighlightPainter.
		super(color);
	}
}
