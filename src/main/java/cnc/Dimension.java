package cnc;

/**
 * Tamaño de un objeto: largo (eje X), ancho (eje Y) y alto (eje Z).
 */
public class Dimension {

    private float largo;
    private float ancho;
    private float alto;

    /**
     * constructor por defecto, todo a 0
     */
    public Dimension() {
    }

    public Dimension(float largo, float ancho, float alto) {
        this.largo = largo;
        this.ancho = ancho;
        this.alto = alto;
    }

    public float getLargo() {
        return largo;
    }

    public void setLargo(float largo) {
        this.largo = largo;
    }

    public float getAncho() {
        return ancho;
    }

    public void setAncho(float ancho) {
        this.ancho = ancho;
    }

    public float getAlto() {
        return alto;
    }

    public void setAlto(float alto) {
        this.alto = alto;
    }
}
