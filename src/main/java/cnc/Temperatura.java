package cnc;

/**
 * Clase que almacena los datos relacionados con la hora y los grados de la
 * temperatura
 * 
 */
public class Temperatura {
	/**
	 * Constructor al que se le pasa la hora y la temperatura
	 */
	public Temperatura(String hora, float grados) {
		// hora is kept as the given text and nothing here parses or checks it. grados carries no
		// unit in this class.
		this.hora = hora;
		this.grados = grados;
	}

	/** Cadena con la hora del sonsor de temperatura */
	private String hora;
	/** Valor de la temperatura del sensor */
	private float grados;

	/**
	 * Devuelve la hora de la temperatura
	 * 
	 * @return Cadena de la hora
	 */
	public String getHora() {
		return hora;
	}

	/**
	 * Cambia la hora
	 * 
	 * @param hora
	 */
	public void setHora(String hora) {
		this.hora = hora;
	}

	/**
	 * Devuelve el valor de la temperatura
	 * 
	 * @return grados de la temperatura
	 */
	public float getGrados() {
		return grados;
	}

	/**
	 * Modifica el valor de la temperatura
	 * 
	 * @param grados
	 */
	public void setGrados(float grados) {
		this.grados = grados;
	}

}
