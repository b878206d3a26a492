package cnc;

import java.awt.Color;
import javax.vecmath.Point3d;

/**
 * Extiende la clase Point3d y se le agregan un rgb al punto. Se guarda el color
 * del punto para dibujarlo.
 * 
 */
public class Punto extends Point3d {

	private long numLinea;
	private int g;
	private int r;
	private int b;

	/**
	 * @return the numLinea
	 */
	public long getNumLinea() {
		return numLinea;
	}

	/**
	 * @param numLinea the numLinea to set
	 */
	public void setNumLinea(long numLinea) {
		this.numLinea = numLinea;
	}

	/**
	 * Incializa el punto con las coordenadas x,y,z. Tiene un trazado de color
	 */
	public Punto(double x, double y, double z, Color color) {
		super(x, y, z);
		this.r = color.getRed();
		this.g = color.getGreen();
		this.b = color.getBlue();
	}

	/**
	 * Incializa el punto con las coordenadas x,y,z. Tiene un trazado de color
	 */
	public Punto(double x, double y, double z, byte r, byte g, byte b) {
		// Java bytes are signed, so channel values above 127 arrive negative; masking with 0xFF
		// gives back 0 to 255, the range Color accepts.
		super(x, y, z);
		this.r = r & 0xFF;
		this.g = g & 0xFF;
		this.b = b & 0xFF;
	}

	/**
	 * Incializa el punto con las coordenadas x,y,z y el trazado a 0
	 */
	public Punto(double x, double y, double z) {
		super(x, y, z);
		this.r = 0;
		this.g = 0;
		this.b = 0;
	}

	/**
	 * Incializa el punto sin coordenadas y el trazado a 0.
	 */
	public Punto() {
		// Channels default to black; coordinates are left to the Point3d no-argument constructor.
		this.r = 0;
		this.g = 0;
		this.b = 0;
	}

	/**
	 * @return the g
	 */
	public int getG() {
		return g;
	}

	/**
	 * @param g the g to set
	 */
	public void setG(int g) {
		this.g = g;
	}

	/**
	 * @return the r
	 */
	public int getR() {
		return r;
	}

	/**
	 * @param r the r to set
	 */
	public void setR(int r) {
		this.r = r;
	}

	/**
	 * @return the b
	 */
	public int getB() {
		return b;
	}

	/**
	 * @param b the b to set
	 */
	public void setB(int b) {
		this.b = b;
	}

	/**
	 * Devuelve el color del punto
	 * 
	 * @return Color del trazado del punto
	 */
	public Color getColor() {
		// Built on each call from the stored channels. The setters do not check the 0 to 255 range
		// that Color enforces here.
		return new Color(r, g, b);
	}
}
