/*
 * Material holds a stock block's dimensions, its placement, a type label, a reference corner and a
 * grid of height points. It is a plain mutable holder with getters and setters and no validation,
 * so any float or byte value is accepted. The constructor fixes the dimensions, and position,
 * corner, type and grid are set afterwards.
 */
package cnc;

public class Material {


    /**
     * Suggested values for tipoMaterial. The setter does not restrict it to these.
     */
    public static final String DMF = "DMF";
    public static final String MADERA = "Madera";
    public static final String ALUMINIO = "Aluminio";

    /**
     * Codes for esquina, numbered 1 to 5. A fresh Material has esquina 0, which matches none of
     * them until setEsquina is called.
     */
    public static final byte SUPERIOR_IZQUIERDA = 1;
    public static final byte SUPERIOR_DERECHA = 2;
    public static final byte CENTRO = 3;
    public static final byte INFERIOR_IZQUIERDA = 4;
    public static final byte INFERIOR_DERECHA = 5;
    private float largo, ancho, alto;


    private float posicionX, posicionY, posicionZ;

    private String tipoMaterial;

    private byte esquina;

    private PuntoAltura puntos[][];

    public Material(float largo, float ancho, float alto) {
        this.largo = largo;
        this.ancho = ancho;
        this.alto = alto;
    }


    public byte getEsquina() {
        return esquina;
    }

    public void setEsquina(byte esquina) {
        this.esquina = esquina;
    }

    public String getTipoMaterial() {
        return tipoMaterial;
    }

    public void setTipoMaterial(String tipoMaterial) {
        this.tipoMaterial = tipoMaterial;
    }


    public float getPosicionZ() {
        return posicionZ;
    }

    public void setPosicionZ(float posicionZ) {
        this.posicionZ = posicionZ;
    }

    public float getPosicionY() {
        return posicionY;
    }

    public void setPosicionY(float posicionY) {

        this.posicionY = posicionY;
    }

    public float getPosicionX() {
        return posicionX;
    }

    public void setPosicionX(float posicionX) {
        this.posicionX = posicionX;
    }

    public float getAlto() {
        return alto;
    }

    public void setAlto(float alto) {

        this.alto = alto;
    }

    public float getAncho() {
        return ancho;
    }

    public void setAncho(float ancho) {
        this.ancho = ancho;
    }

    public float getLargo() {
        return largo;
    }

    public void setLargo(float largo) {
        this.largo = largo;
    }


    /**
     * Sets the three coordinates through the individual setters.
     */
    public void setPosicion(float x, float y, float z) {
        this.setPosicionX(x);
        this.setPosicionY(y);
        this.setPosicionZ(z);
    }


    public PuntoAltura[][] getPuntos() {
        return puntos;
    }

    /**
     * The array is stored as given, so the caller and this object share the same grid.
     */
    public void setPuntos(PuntoAltura puntos[][]) {
        this.puntos = puntos;
    }

}
