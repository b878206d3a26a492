package cnc;

import java.util.Vector;

/**
 * Clase para gestionar un tipo de fresa de CNC.
 */
public class Fresa {

    /** Identificador de la fresa. */
    private byte id;

    /** Tamaño del diámetro de la fresa. */
    private float diametro;

    /** Descripción del tipo de fersa. */
    private String descripcion;

    /**
     * Constructor vacio de la fresa.
     */
    public Fresa() {
        // Unlike the other constructor, this one leaves descripcion as an empty string rather than
        // null, so a fresh object prints '' and not 'null' in getInsert.
        this.id = 0;
        this.diametro = 0;
        this.descripcion = "";
    }

    /**
     * Constructor
     * @param id identificador de la fresa
     * @param diametro diámetro de la fresa
     * @param descripcion información de la fresa.
     */
    public Fresa(
            final byte id,
            final float diametro,
            final String descripcion) {
        this.id = id;
        this.diametro = diametro;
        this.descripcion = descripcion;
    }

    /**
     * Método para obtener la descripcion de la fresa.
     * @return la descripcion de la fresa
     */
    public String getDescripcion() {
        return this.descripcion;
    }

    /**
     * Método para asignar la descripcion de la fresa
     * @param descripcion informacion de la fresa.
     */
    public void setDescripcion(final String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Obtiene el diámetro de la fresa.
     * @return el diámetro de la fresa
     */
    public float getDiametro() {
        return this.diametro;
    }

    /**
     * Método para asignar el diámetro de la fresa
     * @param diametro el diámetro de la fresa
     */
    public void setDiametro(final float diametro) {
        this.diametro = diametro;
    }

    /**
     * Obtiene el identificador de la fresa.
     * @return el identificador de la fresa
     */
    public byte getId() {
        return this.id;
    }

    /**
     * Asigna el identificador de la fresa.
     * @param id identificador de la fresa
     */
    public void setId(final byte id) {
        this.id = id;
    }

    /**
     * Método para obtener el la fresa en formato insert para alimentar
     * la base de datos.
     * @return un string con el código insert
     */
    public String getInsert() {
        // Builds only a value list, without the INSERT keyword or parentheses. The id is unquoted
        // while diametro and descripcion are quoted. Example: id 3, diametro 6.0 and descripcion
        // plana give 3,'6.0','plana'.
        return getId() + ",'" + getDiametro() + "','"
                        + getDescripcion() + "'";
    }

    /**
     * Método que obtiene un vector que contiene los datos de la fresa.
     *
     * @return un vector con los datos de la fresa
     */
    public Vector getVector() {
        // The order is id, diametro, descripcion, boxed as Byte, Float and String. Callers that
        // read by index depend on this order.
        Vector v = new Vector();
        v.add(id);
        v.add(diametro);
        v.add(descripcion);
        return v;
    }


}
