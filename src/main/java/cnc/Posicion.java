package cnc;

/**
 * Clase que almacena la posicion de la máquina.
 */
public class Posicion {
	// Marca donde se encuentra la máquina en el terreno
	private Coordenada actual = new Coordenada();
	// Marca la posición anterior de la máquina
	private Coordenada anterior = new Coordenada();
	// Marca el cero de la máquina
	private Coordenada maquina = new Coordenada();
	// Marca el cero de la pieza
	private Coordenada posicionPieza = new Coordenada();
	// Guarda la altura calculada a partir del panel de altura
	private float altura;
	// Elemento del fichero Gcode que indica que hay que movese a una
	// posición nueva
	private ElementoGcode elemento;
	/**
	 * Grid of measured heights used for interpolation. Null means no grid, and interpolaZ then
	 * works from a freshly built AlturasLimites. The array is kept by reference, not copied.
	 */
	private PuntoAltura[][] puntos;

	public float getAltura() {
		return altura;
	}

	/**
	 * Inicializa los valores a partir de las configuraciones guardades
	 */
	public Posicion() {
		altura = Configuracion.getInstance().getPropertyFloat("alturaInterpolada");
		anterior.setX(Configuracion.getInstance().getPropertyFloat("posicionAnteriorX"));
		anterior.setY(Configuracion.getInstance().getPropertyFloat("posicionAnteriorY"));
		anterior.setZ(Configuracion.getInstance().getPropertyFloat("posicionAnteriorZ"));
		posicionPieza.setX(Configuracion.getInstance().getPropertyFloat("posicionPiezaX"));
		posicionPieza.setY(Configuracion.getInstance().getPropertyFloat("posicionPiezaY"));
		posicionPieza.setZ(Configuracion.getInstance().getPropertyFloat("posicionPiezaZ"));
		// The posicionActual keys hold the machine coordinate, because every setter writes maquina
		// under them.
		maquina.setX(Configuracion.getInstance().getPropertyFloat("posicionActualX"));
		maquina.setY(Configuracion.getInstance().getPropertyFloat("posicionActualY"));
		maquina.setZ(Configuracion.getInstance().getPropertyFloat("posicionActualZ"));
		// actual is always derived as maquina minus posicionPieza. For example, machine X 25 with
		// work zero X 10 gives X 15.
		actual.setX(maquina.getX() - posicionPieza.getX());
		actual.setY(maquina.getY() - posicionPieza.getY());
		actual.setZ(maquina.getZ() - posicionPieza.getZ());
	}

	/**
	 * Inicializa la posición de máquina con x,y,z y pone a 0 la posición
	 * anterior y el cero de pieza
	 */
	public Posicion(String x, String y, String z) {
		// Nothing from this constructor is written to the configuration; only the setters and the
		// zeroing methods persist.
		altura = 0;
		anterior.setX(0);
		anterior.setY(0);
		anterior.setZ(0);
		posicionPieza.setX(0);
		posicionPieza.setY(0);
		posicionPieza.setZ(0);
		maquina.setX(x);
		maquina.setY(y);
		maquina.setZ(z);
		actual.setX(maquina.getX() - posicionPieza.getX());
		actual.setY(maquina.getY() - posicionPieza.getY());
		actual.setZ(maquina.getZ() - posicionPieza.getZ());
	}

	/**
	 * Inicializa la posición de máquina con la coordenada y pone a 0 la
	 * posición anterior y el cero de pieza
	 */
	public Posicion(Coordenada posicion) {
		altura = 0;
		anterior.setX(0);
		anterior.setY(0);
		anterior.setZ(0);
		posicionPieza.setX(0);
		posicionPieza.setY(0);
		posicionPieza.setZ(0);
		maquina.setX(posicion.getX());
		maquina.setY(posicion.getY());
		maquina.setZ(posicion.getZ());
		actual.setX(maquina.getX() - posicionPieza.getX());
		actual.setY(maquina.getY() - posicionPieza.getY());
		actual.setZ(maquina.getZ() - posicionPieza.getZ());
	}

	/**
	 * Método para clonar un objeto.
	 */
	public Posicion(Posicion posicion) {
		// Copies the values of the other instance. actual is recomputed rather than copied, and
		// puntos and elemento are not carried over, so the copy interpolates without a height grid
		// until setPuntos is called.
		altura = posicion.altura;
		anterior.setX(posicion.getxAnterior());
		anterior.setY(posicion.getyAnterior());
		anterior.setZ(posicion.getzAnterior());
		posicionPieza.setX(posicion.getPosicionPiezaX());
		posicionPieza.setY(posicion.getPosicionPiezaY());
		posicionPieza.setZ(posicion.getPosicionPiezaZ());
		maquina.setX(posicion.getxMaquina());
		maquina.setY(posicion.getyMaquina());
		maquina.setZ(posicion.getzMaquina());
		actual.setX(maquina.getX() - posicionPieza.getX());
		actual.setY(maquina.getY() - posicionPieza.getY());
		actual.setZ(maquina.getZ() - posicionPieza.getZ());
	}

	/**
	 * Método para indicar el cambio de posición de la máquina. Actualiza la
	 * posición actual, anterior y la posición de máquina. Si hay que mirar las
	 * alturas, calcula la altura en la posición actual. Si hay posición de
	 * pieza, cambia la posición de máquina sumando la posición de la pieza. La
	 * posición anterior se queda con el último valor.
	 * 
	 * @param e
	 *            Elemento Gcode con las nuevas coordenadas
	 */
	public void setPosicion(ElementoGcode e) {
		// Axes absent from the element keep their value. G-code coordinates are relative to the
		// work zero: with work zero X 10, X5 moves the machine to 15 and actual shows 5.
		elemento = e;
		if (elemento.isX()) {
			if (isPosicionPieza()) {
				// Si hay posición, se cambia la posición de la máquina
				// sumándole la posición de la pieza
				setxMaquina(posicionPieza.getX() + elemento.getNumeroX());
			}
			else {
				setxMaquina(elemento.getNumeroX());
			}
			// Se actualiza la posición actual de la máquina con el cambio
			actual.setX(maquina.getX() - posicionPieza.getX());
		}
		if (elemento.isY()) {
			if (isPosicionPieza()) {
				// Si hay posición, se cambia la posición de la máquina
				// sumándole la posición de la pieza
				setyMaquina(posicionPieza.getY() + elemento.getNumeroY());
			}
			else {
				setyMaquina(elemento.getNumeroY());
			}
			// Se actualiza la posición actual de la máquina con el cambio
			actual.setY(maquina.getY() - posicionPieza.getY());
		}
		if (elemento.isZ()) {
			if (isPosicionPieza()) {
				// Si hay posición Z, se cambia la posición de la máquina
				// sumándole la posición de la pieza
				setzMaquina(posicionPieza.getZ() + elemento.getNumeroZ());
			}
			else {
				setzMaquina(elemento.getNumeroZ());
			}
			// Se actualiza la posición actual de la máquina con el cambio
			actual.setZ(maquina.getZ() - posicionPieza.getZ());
		}
		// The setters above already interpolated after each axis. This final pass makes the stored
		// height match the final X and Y.
		if (activarAlturas()) {
			altura = interpolaZ();
			Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
		}
		else {
			altura = 0;
		}
	}

	/**
	 * Pone la posición de la máquina, la posición de la pieza y la posición
	 * actual a 0. Pone la altura también a 0.
	 */
	public void setCeroCasa() {
		// anterior takes the machine position before it is zeroed. All nine coordinates and the
		// height are written back so the no-argument constructor restores this state.
		anterior.setXYZ(maquina);
		actual.setCero();
		maquina.setCero();
		posicionPieza.setCero();
		altura = 0;
		// With heights enabled, the offset is taken at machine 0,0 rather than left at zero.
		if (activarAlturas()) {
			altura = interpolaZ();
			Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
		}
		Configuracion.getInstance().setProperty("posicionAnteriorX", anterior.toStringX());
		Configuracion.getInstance().setProperty("posicionAnteriorY", anterior.toStringY());
		Configuracion.getInstance().setProperty("posicionAnteriorZ", anterior.toStringZ());
		Configuracion.getInstance().setProperty("posicionActualX", maquina.toStringX());
		Configuracion.getInstance().setProperty("posicionActualY", maquina.toStringY());
		Configuracion.getInstance().setProperty("posicionActualZ", maquina.toStringZ());
		Configuracion.getInstance().setProperty("posicionPiezaX", posicionPieza.toStringX());
		Configuracion.getInstance().setProperty("posicionPiezaY", posicionPieza.toStringY());
		Configuracion.getInstance().setProperty("posicionPiezaZ", posicionPieza.toStringZ());
		Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
	}

	/**
	 * Pone la posición de la máquina, la posición de la pieza y la posición
	 * actual a 0 en el eje X. Pone la altura también a 0.
	 */
	public void setCeroX() {
		// Only this axis is cleared; the work zero on Y and Z is kept.
		anterior.setX(maquina.getX());
		actual.setX(0);
		maquina.setX(0);
		posicionPieza.setX(0);
		altura = 0;
		if (activarAlturas()) {
			altura = interpolaZ();
			Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
		}
		Configuracion.getInstance().setProperty("posicionAnteriorX", anterior.toStringX());
		Configuracion.getInstance().setProperty("posicionActualX", maquina.toStringX());
		Configuracion.getInstance().setProperty("posicionPiezaX", posicionPieza.toStringX());
		Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
	}

	/**
	 * Pone la posición de la máquina, la posición de la pieza y la posición
	 * actual a 0 en el eje Y. Pone la altura también a 0.
	 */
	public void setCeroY() {
		anterior.setY(maquina.getY());
		actual.setY(0);
		maquina.setY(0);
		posicionPieza.setY(0);
		altura = 0;
		if (activarAlturas()) {
			altura = interpolaZ();
			Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
		}
		Configuracion.getInstance().setProperty("posicionAnteriorY", anterior.toStringY());
		Configuracion.getInstance().setProperty("posicionActualY", maquina.toStringY());
		Configuracion.getInstance().setProperty("posicionPiezaY", posicionPieza.toStringY());
		Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
	}

	/**
	 * Pone la posición de la máquina, la posición de la pieza y la posición
	 * actual a 0 en el eje Z. Pone la altura también a 0.
	 */
	public void setCeroZ() {
		anterior.setZ(maquina.getZ());
		actual.setZ(0);
		maquina.setZ(0);
		posicionPieza.setZ(0);
		altura = 0;
		if (activarAlturas()) {
			altura = interpolaZ();
			Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
		}
		Configuracion.getInstance().setProperty("posicionAnteriorZ", anterior.toStringZ());
		Configuracion.getInstance().setProperty("posicionActualZ", maquina.toStringZ());
		Configuracion.getInstance().setProperty("posicionPiezaZ", posicionPieza.toStringZ());
		Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
	}

	/**
	 * Pone la posición de la máquina como nuevo cero de pieza y la posición
	 * actual a 0
	 */
	public void setCeroPieza() {
		// The machine does not move; only the work zero moves to it, so actual becomes 0,0,0.
		// Machine and previous positions are not persisted here.
		actual.setCero();    	
		posicionPieza.setXYZ(maquina);

		Configuracion.getInstance().setProperty("posicionPiezaX", posicionPieza.toStringX());
		Configuracion.getInstance().setProperty("posicionPiezaY", posicionPieza.toStringY());
		Configuracion.getInstance().setProperty("posicionPiezaZ", posicionPieza.toStringZ());
	}

	/**
	 * Pone la posición parámetro como nuevo cero de pieza y calcula la
	 * posición actual relativa a ese cero.
	 * 
	 * @param coordenada
	 */
	public void setCeroPieza(Coordenada coordenada) {
		// borrarPieza persists a zero work offset first, and the new offset overwrites those keys
		// right after.
		borrarPieza();
		actual.setX(maquina.getX() - coordenada.getX());
		actual.setY(maquina.getY() - coordenada.getY());
		actual.setZ(maquina.getZ() - coordenada.getZ());
		posicionPieza.setXYZ(coordenada);
		Configuracion.getInstance().setProperty("posicionPiezaX", posicionPieza.toStringX());
		Configuracion.getInstance().setProperty("posicionPiezaY", posicionPieza.toStringY());
		Configuracion.getInstance().setProperty("posicionPiezaZ", posicionPieza.toStringZ());
	}

	/**
	 * Obtiene la posición X de la máquina
	 */
	public String getStringxActual() {
		return (actual.toStringX());
	}

	/**
	 * Obtiene la posición Y de la máquina
	 */
	public String getStringyActual() {
		return (actual.toStringY());
	}

	/**
	 * Obtiene la posición Z de la máquina
	 */
	public String getStringzActual() {
		return (actual.toStringZ());
	}

	/**
	 * Obtiene la posición X relativa al cero de la máquina
	 */
	public String getStringxMaquina() {
		return (maquina.toStringX());
	}

	/**
	 * Obtiene la posición Y relativa al cero de la máquina
	 */
	public String getStringyMaquina() {
		return (maquina.toStringY());
	}

	/**
	 * Obtiene la posición Z relativa al cero de la máquina
	 */
	public String getStringzMaquina() {
		return (maquina.toStringZ());
	}

	/**
	 * Obtiene la altura calculada a partir de las alturas a partir del panel de
	 * configuración
	 */
	public String getStringAltura() {
		return (Float.toString(altura));
	}

	/**
	 * Obtiene la posición total de la máquina x,y,z
	 */
	public Coordenada getPosicion() {
		// A new object is returned, so callers cannot change the stored machine position through
		// it. Z includes the height offset when heights are enabled: machine Z -2 with altura 0.3
		// sends -1.7.
		Coordenada coordenadaEnviar = new Coordenada();
		coordenadaEnviar.setX(maquina.getX());
		coordenadaEnviar.setY(maquina.getY());
		if (activarAlturas()) {
			coordenadaEnviar.setZ(maquina.getZ() + altura);
		}
		else {
			// When heights are disabled, this call also clears the stored offset.
			altura = 0;
			coordenadaEnviar.setZ(maquina.getZ());
		}
		return coordenadaEnviar;
	}

	/**
	 * Mira en las configuraciones si se deben mirar las alturas para mover la
	 * máquina
	 * 
	 * @return Devuelve true si se quiere activar las alturas. False en otro
	 *         caso
	 */
	public boolean activarAlturas() {
		// Read from configuration on every call, so a change applies to the next movement without
		// rebuilding this object.
		return Configuracion.getInstance().getPropertyBoolean("activarAlturas");
	}

	/**
	 * Mira cuales son los límites del rectángulo en los que se encuentran las
	 * coordenadas X e Y relativas al cero de máquina. El método busca los
	 * límites inferiores y superior para X e Y para saber las alturas de las 4
	 * esquinas, y asi calcular después la altura interpolada. Las esquinas no
	 * pueden ser las mismas porque se estaría dividiendo entre cero.
	 * 
	 * @return float con la altura interpolada en esa coordenada
	 */
	private float interpolaZ() {
		// Uses machine X and Y, not work-relative ones, so the height grid is tied to the machine
		// zero.
		float x = getxMaquina();
		float y = getyMaquina();
		AlturasLimites alturasLimites = new AlturasLimites();
		if (puntos != null)
			alturasLimites.buscaAlturasLimites(puntos,maquina);
		return interpolaZ(x, y, alturasLimites);
	}
	
	/**
	 * Interpola la altura en x,y a partir de las alturas de las 4 esquinas
	 * @param x
	 * @param y
	 * @param alturasLimites
	 * @return
	 */
	public static float interpolaZ(float x, float y, AlturasLimites alturasLimites) {
		// Interpolación en el eje Y para los dos límites de X y después en el
		// eje X entre los dos resultados
		float limiteInferiorY = alturasLimites.getLimiteInferiorY();
		float limiteSuperiorY = alturasLimites.getLimiteSuperiorY();
		// Corner roles as used below: altura00 at lower X and lower Y, alturaX0 at lower X and
		// upper Y, alturaX at upper X and lower Y, alturaY at upper X and upper Y.
		float altura00 = alturasLimites.getAltura00();
		float alturaX0 = alturasLimites.getAlturaX0();
		float alturaEje0Y = interpolacionLineal(y, limiteInferiorY, altura00,
				limiteSuperiorY, alturaX0);
		float alturaX = alturasLimites.getAlturaX();
		float alturaY = alturasLimites.getAlturaY();
		float alturaEjeXY = interpolacionLineal(y, limiteInferiorY, alturaX,
				limiteSuperiorY, alturaY);
		float limiteInferiorX = alturasLimites.getLimiteInferiorX();
		float limiteSuperiorX = alturasLimites.getLimiteSuperiorX();
		// Worked example: limits 0..10 on both axes, corners 0, 1, 2, 3 in the order above, point
		// 5,5. The two Y passes give 0.5 and 2.5, and the X pass gives 1.5.
		float alturaZ = interpolacionLineal(x, limiteInferiorX, alturaEje0Y,
				limiteSuperiorX, alturaEjeXY);
		return alturaZ;
	}

	
	/**
	 * Calcula la altura en función de un x,y entre dos puntos x1,y1 y x2,y2
	 * 
	 * @param x
	 *            Coordenada X
	 * @param x1
	 *            Coordenada X inferior
	 * @param y1
	 *            Coordenada Y inferior
	 * @param x2
	 *            Coordenada X superior
	 * @param y2
	 *            Coordenada Y superioe
	 * @return Devueve la coordenada Y, del punto interpolado en la x del primer
	 *         parámetro
	 */
	private static float interpolacionLineal(float x, float x1, float y1,
			float x2, float y2) {
		// The result is not clamped, so points outside x1..x2 are extrapolated. In float
		// arithmetic, x1 equal to x2 gives NaN or infinity instead of an exception, and that value
		// flows into altura and the configuration. Example: x 2.5 between 0 (height 1) and 10
		// (height 3) gives 1.5.
		return (((x - x1) / (x2 - x1)) * (y2 - y1) + y1);
	}

	/**
	 * Se mueve al 0,0,0
	 */
	public void goCasa() {
		// Machine coordinates, not the work zero. Each axis is set separately, so anterior and the
		// height are updated three times.
		setxMaquina(0);
		setyMaquina(0);
		setzMaquina(0);
	}

	/**
	 * Se mueve a la casa en x,y
	 */
	public void goCasaXY() {
		setxMaquina(0);
		setyMaquina(0);

	}

	/**
	 * Se mueve a Z cambiofresaZ de la configuración
	 */
	public void goCambioFresaZ() {
		// Machine coordinate, read from configuration at call time.
		setzMaquina(Configuracion.getInstance().getPropertyFloat("cambioFresaZ"));
	}

	/**
	 * Se mueve a la posición guardad como cambioFresa en los ejes x,y,z
	 */
	public void goCambioFresa() {
		setxMaquina(Configuracion.getInstance().getPropertyFloat("cambioFresaX"));
		setyMaquina(Configuracion.getInstance().getPropertyFloat("cambioFresaY"));
		setzMaquina(Configuracion.getInstance().getPropertyFloat("cambioFresaZ"));
	}

	/**
	 * True si hay alguna coordenada en las configuraciones distinta de cero
	 * 
	 * @return Devuelve un boolean que indica si hay cambio de fresa
	 */
	public boolean isCambioFresa() {
		boolean hay=true;
		// Exact float comparison. A tool change counts as configured when any axis is nonzero, so
		// a change position of exactly 0,0,0 reads as none.
		if ((Configuracion.getInstance().getPropertyFloat("cambioFresaX")==0.0f)
				&& (Configuracion.getInstance().getPropertyFloat("cambioFresaY")==0.0f)
		&& (Configuracion.getInstance().getPropertyFloat("cambioFresaZ")==0.0f))
			hay=false;
		return (hay);
	}

	/**
	 * Se mueve a la posición de la pieza en x,y,z
	 */
	public void goPosicionPieza() {
		// Moves the machine to the work zero, where actual becomes 0 on every axis.
		setxMaquina(posicionPieza.getX());
		setyMaquina(posicionPieza.getY());
		setzMaquina(posicionPieza.getZ());
	}

	/**
	 * Borra la posición de la pieza. Pone en 0 las coordenadas y modifica la
	 * posición actual para que coincida con la posición de la máquina.
	 */
	void borrarPieza() {
		// With a zero offset, the work-relative position equals the machine position.
		actual.setXYZ(maquina);
		posicionPieza.setCero();

		Configuracion.getInstance().setProperty("posicionPiezaX", posicionPieza.toStringX());
		Configuracion.getInstance().setProperty("posicionPiezaY", posicionPieza.toStringY());
		Configuracion.getInstance().setProperty("posicionPiezaZ", posicionPieza.toStringZ());
	}

	/**
	 * Chequea si existe posición de la pieza
	 * 
	 * @return Devuelve true si exta posición de la pieza
	 */
	public boolean isPosicionPieza() {
		return posicionPieza.distintoCero();
	}

	/**
	 * Devuelve la posición X de la máquina
	 * 
	 * @return Devuelve la posición X de la máquina
	 */
	public float getxMaquina() {
		return maquina.getX();
	}

	/**
	 * Modifica la coordenada X que indica la posición de la máquina. Modifica
	 * las coordenadas anteriores
	 * 
	 * @param xMaquina
	 */
	public void setxMaquina(float xMaquina) {
		// The old value must be read before maquina is overwritten, or anterior would equal the
		// new position. The result is persisted at once so the no-argument constructor restores
		// it.
		anterior.setX(maquina.getX());
		maquina.setX(xMaquina);
		actual.setX(xMaquina - posicionPieza.getX());
		Configuracion.getInstance().setProperty("posicionAnteriorX", anterior.toStringX());
		Configuracion.getInstance().setProperty("posicionActualX", maquina.toStringX());
		if (activarAlturas()) {
			altura = interpolaZ();
			Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
		}
		else {
			altura = 0;
		}
	}

	/**
	 * Devuelve la posición Y de la máquina
	 * 
	 * @return Devuelve la posición Y de la máquina
	 */
	public float getyMaquina() {
		return maquina.getY();
	}

	/**
	 * Modifica la coordenada Y que indica la posición de la máquina. Modifica
	 * las coordenadas anteriores
	 * 
	 * @param yMaquina
	 */
	public void setyMaquina(float yMaquina) {
		// Same order and persistence as setxMaquina.
		anterior.setY(maquina.getY());
		maquina.setY(yMaquina);
		actual.setY(yMaquina - posicionPieza.getY());
		Configuracion.getInstance().setProperty("posicionAnteriorY", anterior.toStringY());
		Configuracion.getInstance().setProperty("posicionActualY", maquina.toStringY());
		if (activarAlturas()) {
			altura = interpolaZ();
			Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
		}
		else {
			altura = 0;
		}
	}

	/**
	 * Devuelve la posición Z de la máquina
	 * 
	 * @return Devuelve la posición Z de la máquina
	 */
	public float getzMaquina() {
		return maquina.getZ();
	}

	/**
	 * Modifica la coordenada Z que indica la posición de la máquina. Modifica
	 * las coordenadas anteriores
	 * 
	 * @param zMaquina
	 */
	public void setzMaquina(float zMaquina) {
		// Same order and persistence as setxMaquina.
		anterior.setZ(maquina.getZ());
		maquina.setZ(zMaquina);
		actual.setZ(zMaquina - posicionPieza.getZ());
		Configuracion.getInstance().setProperty("posicionAnteriorZ", anterior.toStringZ());
		Configuracion.getInstance().setProperty("posicionActualZ", maquina.toStringZ());
		if (activarAlturas()) {
			altura = interpolaZ();
			Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
		}
		else {
			altura = 0;
		}
	}

	/**
	 * Si están activadas las alturas en las configuraciones, calcula y guarda
	 * la altura en la posición x,y actual
	 */
	public void calculaAltura() {
		// Refreshes altura without moving, for example after setPuntos or after heights are
		// toggled.
		if (activarAlturas()) {
			altura = interpolaZ();
			Configuracion.getInstance().setProperty("alturaInterpolada", Float.toString(altura));
		}
		else {
			altura = 0;
		}
	}

	/**
	 * Da la posición actual relativa al cero de pieza de la máquina
	 * 
	 * @return Devuelve la posición X de la máquina
	 */
	public float getxActual() {
		return actual.getX();
	}

	/**
	 * Da la posición actual relativa al cero de pieza de la máquina
	 * 
	 * @return Devuelve la posición Y de la máquina
	 */
	public float getyActual() {
		return actual.getY();
	}

	/**
	 * Da la posición actual relativa al cero de pieza de la máquina
	 * 
	 * @return Devuelve la posición Z de la máquina
	 */
	public float getzActual() {
		return actual.getZ();
	}

	/**
	 * Da la posición anterior relativa al cero de máquina
	 * 
	 * @return Devuelve la posición X anterior de la máquina
	 */
	public float getxAnterior() {
		// anterior holds a machine coordinate updated per axis, so its axes may come from
		// different moves.
		return anterior.getX();
	}

	/**
	 * Da la posición anterior relativa al cero de máquina
	 * 
	 * @return Devuelve la posición Y anterior de la máquina
	 */
	public float getyAnterior() {
		return anterior.getY();
	}

	/**
	 * Da la posición anterior relativa al cero de máquina
	 * 
	 * @return Devuelve la posición Z anterior de la máquina
	 */
	public float getzAnterior() {
		return anterior.getZ();
	}

	/**
	 * Obtiene la coordenada X de la posición de la pieza
	 * 
	 * @return Coordenada X de la posición de la pieza
	 */
	public float getPosicionPiezaX() {
		return posicionPieza.getX();
	}

	/**
	 * Obtiene la coordenada Y de la posición de la pieza
	 * 
	 * @return Coordenada Y de la posición de la pieza
	 */
	public float getPosicionPiezaY() {
		return posicionPieza.getY();

	}

	/**
	 * Obtiene la coordenada Z de la posición de la pieza
	 * 
	 * @return Coordenada Z de la posición de la pieza
	 */
	public float getPosicionPiezaZ() {
		return posicionPieza.getZ();
	}

	/**
	 * Calcula y devuelve la posición del cambio de fresa
	 * 
	 * @return Posición parámetro de cambio de fresa
	 */
	public Posicion getPosicionCambioFresa() {
		// Starts from the state saved in configuration. Only the work-relative coordinate is
		// replaced with the tool-change values; machine position and work zero keep the loaded
		// ones.
		Posicion posicionCambioFresa = new Posicion();
		posicionCambioFresa.actual.setX(Configuracion.getInstance().getPropertyFloat("cambioFresaX"));
		posicionCambioFresa.actual.setY(Configuracion.getInstance().getPropertyFloat("cambioFresaY"));
		posicionCambioFresa.actual.setZ(Configuracion.getInstance().getPropertyFloat("cambioFresaZ"));
		return (posicionCambioFresa);
	}

	/**
	 * Mueve a la posición de la pieza en X Y
	 */
	public void goPosicionPiezaXY() {
		setxMaquina(posicionPieza.getX());
		setyMaquina(posicionPieza.getY());
	}

	/**
	 * Pone los ejes x,y,z en las coordenadas parámetro
	 */
	void goPosicion(Coordenada coordenadas) {
		setxMaquina(coordenadas.getX());
		setyMaquina(coordenadas.getY());
		setzMaquina(coordenadas.getZ());
	}

	/**
	 * @return the puntos
	 */
	public PuntoAltura[][] getPuntos() {
		// Returns the stored array itself, so changes to it affect later interpolation.
		return puntos;
	}

	/**
	 * @param puntos the puntos to set
	 */
	public void setPuntos(PuntoAltura[][] puntos) {
		this.puntos = puntos;
	}	
}
