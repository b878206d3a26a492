package cnc;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Clase que almacena los datos de una ejecución del programa. Los datos son la
 * fecha, el fichero, el número de líneas, el tiempo, el material y si ha
 * terminado.
 */
public class Proceso {
	private Date fecha;
	private String fichero;
	private int numLineas;
	private String material;
	private long tiempo;
	private boolean terminado;

	/**
	 * @return the terminado
	 */
	public boolean isTerminado() {
		return terminado;
	}

	/**
	 * @param terminado the terminado to set
	 */
	public void setTerminado(boolean terminado) {
		this.terminado = terminado;
	}

	/**
	 * Devuelve el tiempo de proceso
	 */
	public long getTiempo() {
		return tiempo;
	}

	/**
	 * Modifica tiempo de proceso
	 */
	public void setTiempo(long tiempo) {
		this.tiempo = tiempo;
	}

	/**
	 * Devuelve el material
	 */
	public String getMaterial() {
		return material;
	}

	/**
	 * Modifica el material
	 */
	public void setMaterial(String material) {
		this.material = material;
	}

	/**
	 * Devuelve el número de líneas del proceso
	 */
	public int getNumLineas() {
		return numLineas;
	}

	/**
	 * Modifica el número de líneas del proceso
	 */
	public void setNumLineas(int numLineas) {
		this.numLineas = numLineas;
	}

	/**
	 * Devuelve el fichero del proceso
	 */
	public String getFichero() {
		return fichero;
	}

	/**
	 * Modifica el fichero del proceso
	 */
	public void setFichero(String fichero) {
		this.fichero = fichero;
	}

	/**
	 * Devuelve la fecha del proceso
	 */
	public Date getFecha() {
		return fecha;
	}

	/**
	 * Modifica la fecha del proceso
	 */
	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	/**
	 * Devuelve un vector de los datos del proceso
	 */
	public Vector getVector() {
		// Element order is fixed: date, file, line count, duration, material, finished flag.
		// Consumers read these by position.
		Vector v = new Vector();
		// Se formatea la fecha
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		// fecha must be set before this call; formatting a null date throws NullPointerException.
		v.add(sdf.format(fecha));
		v.add(fichero);
		v.add(Integer.valueOf(numLineas));
		// Se formatea el tiempo
		DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, new Locale("ES"));
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		v.add(df.format(tiempo));
		v.add(material);
		v.add(isTerminado());
		return (v);
	}
}
