/*
 * Keeps G-code lines as parsed ElementoGcode objects in insertion order; each line is parsed when
 * inserted and rendered back as text singly or all joined.
 */
package cnc;

import java.util.ArrayList;
import java.util.Iterator;

public class LineasGcode extends ArrayList<ElementoGcode> {

    private long numLinea = 0;

    public void insertaLinea(String linea) {
        ElementoGcode elemento = new ElementoGcode(linea);
        add(elemento);
        numLinea++;
    }

    public String getLinea(int pos) {
        ElementoGcode elemento = get(pos);
        return elemento.toString();
    }

    @Override
    public String toString() {
        String cadena = "";
        Iterator<ElementoGcode> it = iterator();
        while (it.hasNext()) {
            // This loop adds no separator between the elements' texts.
            cadena += it.next().toString();
        }
        return cadena;
    }
}
