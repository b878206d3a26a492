package cnc.controles;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Fábrica de vistas del documento del editor. Es la de un documento con estilos, salvo que el texto
 * cuyos atributos llevan "error-color" se subraya en rojo.
 */
public class NewViewFactory implements ViewFactory {

    @Override
    public View create(Element elem) {
        String nombre = elem.getName();
        if (nombre != null) {
            if (nombre.equals(AbstractDocument.ContentElementName)) {
                return new ErrorLabelView(elem);
            } else if (nombre.equals(AbstractDocument.ParagraphElementName)) {
                return new ParagraphView(elem);
            } else if (nombre.equals(AbstractDocument.SectionElementName)) {
                return new BoxView(elem, View.Y_AXIS);
            } else if (nombre.equals(StyleConstants.ComponentElementName)) {
                return new ComponentView(elem);
            } else if (nombre.equals(StyleConstants.IconElementName)) {
                return new IconView(elem);
            }
        }
        return new ErrorLabelView(elem);
    }

    /**
     * Vista de texto que, además del texto, pinta un subrayado rojo cuando sus atributos llevan
     * "error-color".
     */
    private static class ErrorLabelView extends LabelView {

        ErrorLabelView(Element elem) {
            super(elem);
        }

        @Override
        public void paint(Graphics g, Shape a) {
            super.paint(g, a);
            if (getAttributes().getAttribute("error-color") != null) {
                Rectangle r = a.getBounds();
                int y = r.y + r.height - 1;
                g.setColor(Color.RED);
                g.drawLine(r.x, y, r.x + r.width, y);
            }
        }
    }
}
