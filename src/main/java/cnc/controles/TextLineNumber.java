package cnc.controles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Columna con los números de línea de un componente de texto, para ponerla como cabecera de fila
 * de su JScrollPane. Delante de cada número pinta las marcas de la línea: inicio (triángulo verde),
 * fin (cuadrado rojo), pausa (dos barras azules) y alarma (círculo naranja). Las líneas se indican
 * por su índice desde 0; el número que se ve es el índice más uno.
 */
public class TextLineNumber extends JPanel implements DocumentListener, PropertyChangeListener {

    /** Ancho de cada una de las dos columnas de marcas. */
    private static final int ANCHO_MARCA = 10;
    /** Margen a cada lado de los números. */
    private static final int MARGEN = 4;

    private final JTextComponent componente;
    private int minimumDisplayDigits = 1;
    private int numLineaInicio = -1;
    private int numLineaFin = -1;
    private final Set<Integer> pausas = new HashSet<Integer>();
    private final Set<Integer> alarmas = new HashSet<Integer>();

    /**
     * Crea la columna de números del componente de texto. Sigue los cambios de su documento, también
     * cuando el componente cambia de documento.
     * @param componente el componente de texto cuyas líneas se numeran
     */
    public TextLineNumber(JTextComponent componente) {
        this.componente = componente;
        componente.getDocument().addDocumentListener(this);
        componente.addPropertyChangeListener("document", this);
    }

    /**
     * Fija el mínimo de cifras para el que se reserva ancho.
     */
    public void setMinimumDisplayDigits(int minimumDisplayDigits) {
        this.minimumDisplayDigits = minimumDisplayDigits;
        revalidate();
    }

    /** Marca la línea de inicio; -1 la quita. */
    public void setNumLineaInicio(int numLinea) {
        numLineaInicio = numLinea;
    }

    /** Marca la línea de fin; -1 la quita. */
    public void setNumLineaFin(int numLinea) {
        numLineaFin = numLinea;
    }

    public void setNumLineaPausa(int numLinea) {
        pausas.add(numLinea);
    }

    public void deleteNumLineaPausa(int numLinea) {
        pausas.remove(numLinea);
    }

    public void setNumLineaAlarma(int numLinea) {
        alarmas.add(numLinea);
    }

    public void deleteNumLineaAlarma(int numLinea) {
        alarmas.remove(numLinea);
    }

    public void deleteAllAlarma() {
        alarmas.clear();
    }

    /**
     * El ancho da cabida a las marcas y a las cifras del número de líneas (al menos el mínimo
     * fijado); el alto es el del texto.
     */
    @Override
    public Dimension getPreferredSize() {
        Insets insets = getInsets();
        int lineas = componente.getDocument().getDefaultRootElement().getElementCount();
        int digitos = Math.max(minimumDisplayDigits, String.valueOf(lineas).length());
        int ancho = insets.left + insets.right + 2 * ANCHO_MARCA + 2 * MARGEN
                + digitos * getFontMetrics(getFont()).charWidth('0');
        return new Dimension(ancho, componente.getPreferredSize().height);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        FontMetrics fmTexto = componente.getFontMetrics(componente.getFont());
        Insets insets = getInsets();
        Rectangle clip = g.getClipBounds();
        Element root = componente.getDocument().getDefaultRootElement();
        int primera = root.getElementIndex(componente.viewToModel2D(new Point(0, clip.y)));
        int ultima = root.getElementIndex(componente.viewToModel2D(new Point(0, clip.y + clip.height)));
        for (int linea = primera; linea <= ultima; linea++) {
            Rectangle2D fila;
            try {
                fila = componente.modelToView2D(root.getElement(linea).getStartOffset());
            } catch (BadLocationException ex) {
                continue;
            }
            if (fila == null) {
                continue;
            }
            Rectangle r = fila.getBounds();
            // Misma línea base que el texto de la fila.
            int base = r.y + r.height - fmTexto.getDescent();
            String numero = String.valueOf(linea + 1);
            g.setColor(getForeground());
            g.drawString(numero, getWidth() - insets.right - MARGEN - fm.stringWidth(numero), base);
            dibujaMarcas(g, linea, insets.left, r.y, r.height);
        }
    }

    private void dibujaMarcas(Graphics g, int linea, int x, int y, int alto) {
        int lado = Math.min(ANCHO_MARCA - 2, alto - 2);
        int arriba = y + (alto - lado) / 2;
        int x1 = x + 1;
        int x2 = x + ANCHO_MARCA + 1;
        if (linea == numLineaInicio) {
            g.setColor(new Color(0, 153, 0));
            g.fillPolygon(new int[]{x1, x1 + lado, x1}, new int[]{arriba, arriba + lado / 2, arriba + lado}, 3);
        }
        if (linea == numLineaFin) {
            g.setColor(Color.RED);
            g.fillRect(x1 + 1, arriba + 1, lado - 2, lado - 2);
        }
        if (pausas.contains(linea)) {
            g.setColor(Color.BLUE);
            g.fillRect(x2, arriba, lado / 3, lado);
            g.fillRect(x2 + lado - lado / 3, arriba, lado / 3, lado);
        }
        if (alarmas.contains(linea)) {
            g.setColor(Color.ORANGE);
            g.fillOval(x2 + 1, arriba + 1, lado - 2, lado - 2);
        }
    }

    private void cambioDocumento() {
        revalidate();
        repaint();
    }

    public void insertUpdate(DocumentEvent e) {
        cambioDocumento();
    }

    public void removeUpdate(DocumentEvent e) {
        cambioDocumento();
    }

    public void changedUpdate(DocumentEvent e) {
        cambioDocumento();
    }

    /**
     * El componente ha cambiado de documento: se deja de seguir el anterior y se sigue el nuevo.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getOldValue() instanceof Document) {
            ((Document) evt.getOldValue()).removeDocumentListener(this);
        }
        if (evt.getNewValue() instanceof Document) {
            ((Document) evt.getNewValue()).addDocumentListener(this);
        }
        cambioDocumento();
    }
}
