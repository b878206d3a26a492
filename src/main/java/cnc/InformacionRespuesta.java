/*
 * Event that carries a response text together with the object that raised it.
 */
package cnc;

import java.util.EventObject;

public class InformacionRespuesta extends EventObject{

	private String respuesta;
	
	public InformacionRespuesta(Object source, String res) {
		super(source);
		respuesta = res;
	}
	
	public String getRespuesta() {
		return respuesta;
	}
}
