package cnc;

/**
 *
 * Información de las métricas para el paso de rosca
 */
public class Metrica {
	/**
	 * Holds a metric size, a pitch and a type for thread pitches, built from untyped values.
	 */
	private int metrica ;
	private String tipo;
        private float paso;
	
	
	
	/**
	 * The arguments must be an Integer, a numeric String and a String. Other types throw
	 * ClassCastException, and a non-numeric pitch throws NumberFormatException.
	 */
	public Metrica (Object metrica, Object paso, Object tipo) {
		
		this.metrica = (Integer)metrica;
		this.paso = Float.parseFloat((String)paso);
		this.tipo = (String)tipo;
        
         
		
	}
	
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public int getMetrica() {
		return metrica;
	}
	public void setMetrica(int metrica) {
		this.metrica = metrica;
	}
	public float getPaso() {
		return paso;
	}
	public void setPaso(float paso) {
		this.paso = paso;
	}
	@Override
	public  String toString () {
		
		// Takes the first letter of tipo and appends the size, so tipo "Fina" with metrica 8 gives
		// "F8". An empty tipo throws StringIndexOutOfBoundsException.
		return tipo.substring(0, 1) + getMetrica();
	}

}
