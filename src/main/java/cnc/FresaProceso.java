package cnc;

import java.util.Date;

/**
 * Información del proceso de la fresa.
 */
public class FresaProceso {

    /** Número de la fresa. */
    private int idFresa;

    /** Máxima velocidad que se puede aplicar a la fresa. */
    private int maxFeedRate;

    /** Material por el que se le ha ejecutado. */
    private String material;

    /** Fecha de la ejecución. */
    private Date fecha;

    /**
     * Obtiene el material por el que se ejecutó la fresa.
     * @return el material por el que se ejecutó la fresa
     */
    public String getMaterial() {
        // Until their setters run, material and fecha are null and the numeric fields are 0.
        return this.material;
    }

    /**
     * Asigna el material por el que se ejeuculo la fresa.
     * @param material el material por el que se ejecutó la fresa
     */
    public void setMaterial(final String material) {
        this.material = material;
    }

    /**
     * Obtiene la maxima velocidad a la que se le aplicó a la fresa.
     * @return la máxima velocidad a la que se le aplicó a la fresa
     */
    public int getMaxFeedRate() {
        return this.maxFeedRate;
    }

    /**
     * Asigna la maxima velocidad a la que se le aplicó a la fresa.
     * @param velocidad la máxima velocidad a la que se le aplicó a la fresa
     */
    public void setMaxFeedRate(final int velocidad) {
        // Stored as given, with no range check, so zero or negative values pass through.
        this.maxFeedRate = velocidad;
    }

    /**
     * Obtiene el número de la fresa.
     * @return el número de la fresa
     */
    public int getIdFresa() {
        return this.idFresa;
    }

    /**
     * Asigna el número de la fresa.
     * @param idFresa el número de la fresa.
     */
    public void setIdFresa(final int idFresa) {
        // Held as an int, while Fresa keeps its id as a byte.
        this.idFresa = idFresa;
    }

    /**
     * Obtiene la fecha de la ejecución.
     * @return la fecha de la ejecución
     */
    public Date getFecha() {
        return this.fecha;
    }

    /**
     * Asigna la fecha de la ejecución.
     * @param fecha la fecha de la ejecución.
     */
    public void setFecha(final Date fecha) {
        // Keeps the caller's Date reference, so later changes to that Date show up here too.
        this.fecha = fecha;
    }



}
