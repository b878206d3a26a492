package cnc;

/**
 * clase que crea un objeto Coordenadas que composto por x,y,z
 */
public class Coordenada {

    /**
     * Values are float, so digits beyond about seven significant places are lost before any of the
     * rounding below.
     */
    private float z;
    private float y;
    private float x;

    /**
     * constructor por defecto
     */
    public Coordenada() {
        this.setCero();
    }

    /**
     * constructor de la clase coordenada utilizando flotantes
     */
    public Coordenada(float x, float y, float z) {
        setXYZ(x, y, z);
    }

    /**
     * constructor de la clase coordenada utilizando cadenas
     */
    public Coordenada(String x, String y, String z) {
        setXYZ(x, y, z);
    }

    /**
     * constructor para copiar un objeto coordenada dentro de otro
     */
    public Coordenada(Coordenada coordenada) {
        // A null argument throws NullPointerException.
        setXYZ(coordenada.getX(), coordenada.getY(), coordenada.getZ());
    }

    public float getZ() {
        return z;
    }

    public void setZ(float z) {
        this.z = z;
    }

    public void setZ(String z) {
        // Empty text sets 0. Null throws NullPointerException and text that is not a number throws
        // NumberFormatException. setY and setX with a String follow the same rules.
        if (z.isEmpty()) {
            this.z = 0;
        } else {
            this.z = Float.parseFloat(z);
        }
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setY(String y) {
        if (y.isEmpty()) {
            this.y = 0;
        } else {
            this.y = Float.parseFloat(y);
        }
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setX(String x) {
        if (x.isEmpty()) {
            this.x = 0;
        } else {
            this.x = Float.parseFloat(x);
        }
    }

    /**
     * redondea valor y lo devuelve en cadena
     */
    public String toStringX() {
        // This rounds to four decimals: x = 1.23456 gives 12345.6, rint gives 12346, and the
        // result is "1.2346". Exact ties go to the even neighbour. Double.toString switches to E
        // notation below 0.001, so the value is written out in plain digits: 0.0001 gives "0.00010".
        return new java.math.BigDecimal(Double.toString(Math.rint(10000 * x) / 10000)).toPlainString();
    }

    public String toStringY() {
        return new java.math.BigDecimal(Double.toString(Math.rint(10000 * y) / 10000)).toPlainString();
    }

    public String toStringZ() {
        return new java.math.BigDecimal(Double.toString(Math.rint(10000 * z) / 10000)).toPlainString();
    }

    /**
     * si tiene un valor la coordenada actual devuelve verdadero
     */
    public boolean distintoCero() {
        // Negative zero compares equal to 0, so -0.0 on all three axes also counts as zero.
        if (this.x == 0 && this.y == 0 && this.z == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * establecemos a cero los valores x,y,z
     */
    public void setCero() {
        this.setX(0);
        this.setY(0);
        this.setZ(0);
    }
    

    /**
     * establecemos un valor en x,y,z
     */
    public void setXYZ(float x, float y, float z) {
        this.setX(x);
        this.setY(y);
        this.setZ(z);
    }

    /**
     * establecemos un valor con formato cadena en X,Y,Z
     */
    public void setXYZ(String x, String y, String z) {
        this.setX(x);
        this.setY(y);
        this.setZ(z);
    }

    /**
     * metodo para transferir valor entre dos coordenadas
     */
    public void setXYZ(Coordenada c) {
        this.setX(c.getX());
        this.setY(c.getY());
        this.setZ(c.getZ());
    }

    /**
     * devuelve tres valores formateados en una cadena
     */
    @Override
    public String toString() {
        return "x:" + Double.toString(Math.rint(1000 * x) / 1000) + " y: " + Double.toString(Math.rint(1000 * y) / 1000) + " z:" + Double.toString(Math.rint(1000 * z) / 1000);
    }

    /**
     * devuelve tres valores formateados para insertar en un fichero gcode
     */
    public String toStringGcode() {

        // This uses three decimals with axis letters, so (1.23456, 0, -2) gives "X1.235 Y0.0
        // Z-2.0".
        return "X" + Double.toString(Math.rint(1000 * x) / 1000) + " Y" + Double.toString(Math.rint(1000 * y) / 1000) + " Z" + Double.toString(Math.rint(1000 * z) / 1000);
    }

}
