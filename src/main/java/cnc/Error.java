package cnc;

/**
 * Error de una línea de G-code en el editor.
 */
public class Error {

    private final int linea;
    private final String descripcion;

    /**
     * @param linea índice de la línea, empezando en 0
     * @param descripcion texto que se muestra en la marca
     */
    public Error(int linea, String descripcion) {
        this.linea = linea;
        this.descripcion = descripcion;
    }

    public int getLinea() {
        return linea;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
