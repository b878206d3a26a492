package cnc;

import cnc.Excepciones.SuperaLimiteInferiorException;
import cnc.Excepciones.SuperaLimiteSuperiorException;

/**
 * Clase que modela el limite minimo/maximo de cada eje del CNC.
 *
 */
public class Limite {

    /** Limite superior. */
    private float superior;

    /** Limite inferior. */
    private float inferior;

    /**
     * Constructor
     */
    public Limite() {
    }

    /**
     * Constructor.
     *
     * @param inferior límite inferior
     * @param superior límite superior
     */
    public Limite(final float inferior,
            final float superior) {
        // The comparison with 0 is also true for -0.0f, so a negative zero is stored as positive
        // zero. The setters follow the same rule.
        if (superior == 0) {
            this.superior = 0;
        } else {
            this.superior = superior;
        }
        if (inferior == 0) {
            this.inferior = 0;
        } else {
            this.inferior = inferior;
        }
    }

    /**
     * Obtiene el límite inferior.
     *
     * @return límite inferior
     */
    public float getInferior() {
        return inferior;
    }

    /**
     * Asigna el límite inferior
     *
     * @param inferior límite inferior
     */
    public void setInferior(final float inferior) {
        if (inferior == 0) {
            this.inferior = 0;
        } else {
            this.inferior = inferior;
        }
    }

    /**
     * Obtiene el límite superior.
     *
     * @return límite superior
     */
    public float getSuperior() {
        return superior;
    }

    /**
     * Asigna el límite superior.
     *
     * @param superior límite superior
     */
    public void setSuperior(final float superior) {
        if (superior == 0) {
            this.superior = 0;
        } else {
            this.superior = superior;
        }
    }

    /**
     * Asigna un nuevo límite.
     *
     * @param nuevoInferior nuevo límite inferior
     * @param nuevoSuperior nuevo límite superior
     */
    void setLimite(final float nuevoInferior,
            final float nuevoSuperior) {
        if (nuevoInferior == 0) {
            inferior = 0;
        } else {
            inferior = nuevoInferior;
        }
        if (nuevoSuperior == 0) {
            superior = 0;
        } else {
            superior = nuevoSuperior;
        }
    }

    /**
     * Obtiene la distancia de recorrido entre los dos límites.
     *
     * @return la distancia entre los límites.
     */
    public float distancia() {
        // An inferior of -100 and a superior of 200 give 300.
        return superior - inferior;
    }

    /**
     * Comprueba las cordenadas con el límite.
     *
     * @param posicion la posición a contrastar
     * @throws SuperaLimiteInferiorException si está por debajo del límite
     * inferior
     * @throws SuperaLimiteSuperiorException si está por encima del límite
     * superior
     */
    public void comprueba(final float posicion)
            throws SuperaLimiteInferiorException, SuperaLimiteSuperiorException {
        // Both limits are inclusive, so a position equal to either one passes. NaN also passes,
        // because every comparison with it is false.
        if (posicion < inferior) {
            throw new SuperaLimiteInferiorException();
        } else if (posicion > superior) {
            throw new SuperaLimiteSuperiorException();
        }
    }

    /**
     * Asigna un nuevo límite.
     * @param nuevoLimite el nuevo límite
     */
    void setLimite(final Limite nuevoLimite) {
        // Copies the fields as they are. Every path that sets them has already turned a negative
        // zero into positive zero.
        inferior = nuevoLimite.inferior;
        superior = nuevoLimite.superior;
    }

}
