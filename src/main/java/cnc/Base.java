/*
 * Holds the working envelope of a CNC machine bed and checks G-code elements against it. The
 * constructor loads the bed size, physical axis ranges, logical (piece-relative) ranges, dead
 * zones and origin code from the Configuracion singleton. The configuraLimite methods shift an
 * axis range by a machine or piece position and write the result back to that configuration.
 * compruebaLimite then tests each ElementoGcode against the physical ranges or, once
 * piezaReferenciada is set, the logical ones. setMaterial turns a material's corner and position
 * into a machine coordinate using the physical ranges and dead zones in force at the moment it is
 * called.
 */
package cnc;

import cnc.Excepciones.SuperaLimiteException;
import cnc.Excepciones.SuperaLimiteInferiorException;
import cnc.Excepciones.SuperaLimiteSuperiorException;

import java.util.Iterator;

public class Base {

    /**
     * Bed size, read from the largoBase, anchoBase and altoBase properties; it is separate from
     * the axis ranges, which getDimensionLimite measures on its own.
     */
    private Dimension dimension;
    /**
     * Physical range per axis (this field and the next two). configuraLimiteX/Y/Z shift these, and
     * compruebaLimite checks against them while no piece is referenced. The logical ranges are
     * also rebuilt from these.
     */
    private Limite limiteEjeX;
    private Limite limiteEjeY;
    private Limite limiteEjeZ;
    /**
     * Piece-relative ranges (this field and the next two). compruebaLimite consults them only when
     * piezaReferenciada is true, and configuraLimiteLogicoX/Y/Z rebuild them from the physical
     * ranges plus the piece position.
     */
    private Limite limiteLogicoX;
    private Limite limiteLogicoY;
    private Limite limiteLogicoZ;
    /**
     * Dead-zone bands for X and Y, read only by setMaterial to measure how far the material sits
     * from the edge of the reachable area.
     */
    private Limite zonaMuertaX;
    private Limite zonaMuertaY;
    private Material material;
    /**
     * Origin code matched by the inner switches of setMaterial, cases 1 to 5; any other value
     * leaves the material's X and Y at 0.
     */
    private byte posicionOrigenMaquina;
    /**
     * Defaults to false, so a new Base checks against the physical ranges until
     * setPiezaReferenciada(true) is called.
     */
    private boolean piezaReferenciada;
    /**
     * Result of the last setMaterial call; before that it is a default-constructed Coordenada and
     * material is null.
     */
    private Coordenada coordenadaMaterialMaquina;

    /**
     * Every value comes from the Configuracion singleton, with no defaults applied here, so the
     * instance reflects the configuration as it stands at construction time.
     */
    public Base() {
        dimension = new Dimension();
        dimension.setLargo(Configuracion.getInstance().getPropertyFloat("largoBase"));
        dimension.setAncho(Configuracion.getInstance().getPropertyFloat("anchoBase"));
        dimension.setAlto(Configuracion.getInstance().getPropertyFloat("altoBase"));
        //Inicializo los limites fisicos
        limiteEjeX = new Limite();

        // These keys are the same ones configuraLimiteX/Y/Z write back, so a Base built after a
        // shift starts from the shifted range rather than the original one.
        limiteEjeX.setInferior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_X));
        limiteEjeX.setSuperior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_X));
        limiteEjeY = new Limite();
        limiteEjeY.setInferior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_Y));
        limiteEjeY.setSuperior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_Y));
        limiteEjeZ = new Limite();
        limiteEjeZ.setInferior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_Z));
        limiteEjeZ.setSuperior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_Z));
        //Inicializo los limites lógicos que serán los que se usen siempre que haya una pieza referenciada
        
        limiteLogicoX=new Limite();
        // Loaded from the keys written by configuraLimiteLogicoX/Y/Z, so until those run in this
        // session the logical ranges hold whatever the configuration held.
        limiteLogicoX.setInferior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_LOGICO_INFERIOR_EJE_X));
        limiteLogicoX.setSuperior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_LOGICO_SUPERIOR_EJE_X));
        limiteLogicoY=new Limite();
        limiteLogicoY.setInferior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_LOGICO_INFERIOR_EJE_Y));
        limiteLogicoY.setSuperior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_LOGICO_SUPERIOR_EJE_Y));
        limiteLogicoZ=new Limite();
        limiteLogicoZ.setInferior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_LOGICO_INFERIOR_EJE_Z));
        limiteLogicoZ.setSuperior(Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_LOGICO_SUPERIOR_EJE_Z));
       

        // Dead-zone bounds use literal key names rather than Configuracion constants and are never
        // written back by this class.
        zonaMuertaX = new Limite();
        zonaMuertaX.setInferior(Configuracion.getInstance().getPropertyFloat("zonaMuertaXInferior"));
        zonaMuertaX.setSuperior(Configuracion.getInstance().getPropertyFloat("zonaMuertaXSuperior"));
        zonaMuertaY = new Limite();
        zonaMuertaY.setInferior(Configuracion.getInstance().getPropertyFloat("zonaMuertaYInferior"));
        zonaMuertaY.setSuperior(Configuracion.getInstance().getPropertyFloat("zonaMuertaYSuperior"));
        // Integer.valueOf(...).byteValue() keeps only the low 8 bits. The origin codes 1 to 5 pass
        // through unchanged, whereas 257 would become 1.
        posicionOrigenMaquina = Integer.valueOf(Configuracion.getInstance().getPropertyInteger("posicionOrigen")).byteValue();
        coordenadaMaterialMaquina = new Coordenada();
    }

    /**
     * Only later setMaterial calls see the new code; the coordinate already stored is not
     * recomputed.
     */
    public void setPosicionOrigenMaquina(byte posicion) {
        this.posicionOrigenMaquina = posicion;
    }

    public Limite getZonaMuertaY() {
        return zonaMuertaY;
    }

    /**
     * A replaced dead zone takes effect on the next setMaterial call only.
     */
    public void setZonaMuertaY(Limite zonaMuertaY) {
        this.zonaMuertaY = zonaMuertaY;
    }

    public Limite getZonaMuertaX() {
        return zonaMuertaX;
    }

    public void setZonaMuertaX(Limite zonaMuertaX) {
        this.zonaMuertaX = zonaMuertaX;
    }

    public Limite getLimiteEjeZ() {
        return limiteEjeZ;
    }

    /**
     * Replaces the physical Z range object. compruebaLimite and later configuraLimiteZ calls use
     * the new object, while the configuration keys keep their previous values because this setter
     * does not write them.
     */
    public void setLimiteEjeZ(Limite limiteEjeZ) {
        this.limiteEjeZ = limiteEjeZ;
    }

    public Limite getLimiteEjeY() {
        return limiteEjeY;
    }

    public void setLimiteEjeY(Limite limiteEjeY) {
        this.limiteEjeY = limiteEjeY;
    }

    public Limite getLimiteEjeX() {
        return limiteEjeX;
    }

    public void setLimiteEjeX(Limite limiteEjeX) {
        this.limiteEjeX = limiteEjeX;
    }

    
    public Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    /**
     * Configura el limite X máquina en función de la nueva posición de la
     * máquina
     *
     * @param posicion
     */
    public void configuraLimiteX(Posicion posicion) {

        // Reads the current range, so repeated calls accumulate. With [-10, 300] and xMaquina 50
        // the result is [-60, 250], and a second call with 50 gives [-110, 200].
        float limiteSuperiorX = limiteEjeX.getSuperior();
        float limiteInferiorX = limiteEjeX.getInferior();

        // Math.abs makes the sign of the stored lower bound irrelevant: an inferior of 10 or -10
        // both give -(10 + 50) = -60. The lower bound therefore never ends up positive for a
        // non-negative position, and both bounds move down by that position.
        Limite nuevoLimiteX = new Limite((Math.abs(limiteInferiorX) + posicion.getxMaquina()) * (-1), (limiteSuperiorX - posicion.getxMaquina()));

        // The shifted bounds are written back as strings under the keys the constructor reads,
        // before the in-memory range changes.
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_X, Float.toString(nuevoLimiteX.getInferior()));
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_X, Float.toString(nuevoLimiteX.getSuperior()));
        // setLimite is applied to the existing Limite object, so the field keeps its reference
        // instead of pointing at nuevoLimiteX.
        limiteEjeX.setLimite(nuevoLimiteX);
    }
    /**
     * Configura el limite X lógico. El que se usa cuando hay una pieza referenciada.
     * @param posicion 
     */

    public void configuraLimiteLogicoX(Posicion posicion) {

        // The base is the physical X range, not limiteLogicoX. Repeating the call with the same
        // piece position therefore gives the same logical range, but any earlier configuraLimiteX
        // call changes the outcome.
        float limiteSuperiorX = limiteEjeX.getSuperior();
        float limiteInferiorX = limiteEjeX.getInferior();

        // Example: a physical range of [-60, 250] and a piece X of 20 give a logical range of
        // [-80, 230].
        Limite nuevoLimiteX = new Limite((Math.abs(limiteInferiorX) + posicion.getPosicionPiezaX()) * (-1), (limiteSuperiorX - posicion.getPosicionPiezaX()));

        // Stored under the logical keys, leaving the physical X keys untouched.
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_LOGICO_INFERIOR_EJE_X, Float.toString(nuevoLimiteX.getInferior()));
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_LOGICO_SUPERIOR_EJE_X, Float.toString(nuevoLimiteX.getSuperior()));
        limiteLogicoX.setLimite(nuevoLimiteX);
    }

    /**
     * Configura el limite Y máquina en función de la nueva posición de la
     * máquina
     *
     * @param posicion
     */
    public void configuraLimiteY(Posicion posicion) {

        float limiteSuperiorY = limiteEjeY.getSuperior();
        float limiteInferiorY = limiteEjeY.getInferior();
        // Same shift as X. Example: [-5, 400] with yMaquina 30 becomes [-35, 370], and the result
        // feeds the next call.
        Limite nuevoLimiteY = new Limite((Math.abs(limiteInferiorY)+posicion.getyMaquina())*(-1), (limiteSuperiorY - posicion.getyMaquina()));
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Y, Float.toString(nuevoLimiteY.getInferior()));
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Y, Float.toString(nuevoLimiteY.getSuperior()));
        limiteEjeY.setLimite(nuevoLimiteY);
    }
    
    /**
     * Configura el limite Y lógico en función de la nueva posición de la pieza
     *
     * @param posicion
     */
    public void configuraLimiteLogicoY(Posicion posicion) {

        float limiteSuperiorY = limiteEjeY.getSuperior();
        float limiteInferiorY = limiteEjeY.getInferior();
        // Built from the physical Y range with the piece Y. Example: [-35, 370] and piece Y 10
        // give [-45, 360].
        Limite nuevoLimiteY = new Limite((Math.abs(limiteInferiorY)+posicion.getPosicionPiezaY())*(-1), (limiteSuperiorY - posicion.getPosicionPiezaY()));
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_LOGICO_INFERIOR_EJE_Y, Float.toString(nuevoLimiteY.getInferior()));
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_LOGICO_SUPERIOR_EJE_Y, Float.toString(nuevoLimiteY.getSuperior()));
        limiteLogicoY.setLimite(nuevoLimiteY);
    }

    /**
     * Same shift as X and Y, except that when usarBaseComoLimite is true the lower bound is pinned
     * at 0, whatever it was before.
     */
    public void configuraLimiteZ(Posicion posicion) {

        float limiteSuperiorZ = limiteEjeZ.getSuperior();
        float limiteInferiorZ = limiteEjeZ.getInferior();
        Limite nuevoLimiteZ;
        if (Configuracion.getInstance().getPropertyBoolean("usarBaseComoLimite")) {

            // Example: an upper bound of 100 and zMaquina 20 give [0, 80]. Without the flag and
            // with an inferior of -5, the else branch gives [-25, 80].
            nuevoLimiteZ = new Limite(0, limiteSuperiorZ - posicion.getzMaquina());
        } else {
            nuevoLimiteZ = new Limite((Math.abs(limiteInferiorZ)+posicion.getzMaquina())*(-1), (limiteSuperiorZ - posicion.getzMaquina()));

        }
        // Written back in both branches, so a pinned 0 becomes the stored lower bound and the base
        // for later calls.
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Z, Float.toString(nuevoLimiteZ.getInferior()));
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Z, Float.toString(nuevoLimiteZ.getSuperior()));
        limiteEjeZ.setLimite(nuevoLimiteZ);
    }
     /**
     * Configura el limite Z máquina en función de un valor de z pasado como parametro
     * 
     *
     * @param nuevaZ
     */
    public void configuraLimiteZ(float nuevaZ) {

        // Identical to the Posicion overload, with nuevaZ in place of zMaquina, including the flag
        // check and the write-back. The flag is read on every call, so a configuration change
        // applies to the next call.
        float limiteSuperiorZ = limiteEjeZ.getSuperior();
        float limiteInferiorZ = limiteEjeZ.getInferior();
        Limite nuevoLimiteZ;
        if (Configuracion.getInstance().getPropertyBoolean("usarBaseComoLimite")) {

            nuevoLimiteZ = new Limite(0, limiteSuperiorZ - nuevaZ);
        } else {
            nuevoLimiteZ = new Limite((Math.abs(limiteInferiorZ)+nuevaZ)*(-1), (limiteSuperiorZ - nuevaZ));

        }
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_INFERIOR_EJE_Z, Float.toString(nuevoLimiteZ.getInferior()));
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Z, Float.toString(nuevoLimiteZ.getSuperior()));
        limiteEjeZ.setLimite(nuevoLimiteZ);
    }

   
    /**
     * Inicializa el limite lógico Z (Solo para pieza referenciada) en función de la posición de la pieza
     * @param posicion
     */
    public void configuraLimiteLogicoZ(Posicion posicion) {

        float limiteSuperiorZ = limiteEjeZ.getSuperior();
        float limiteInferiorZ = limiteEjeZ.getInferior();
        // Unlike configuraLimiteZ, this does not consult usarBaseComoLimite, so the logical lower
        // bound is always -(|inferior| + piece Z), taken from the physical Z range.
        Limite nuevoLimiteZ = new Limite((Math.abs(limiteInferiorZ)+posicion.getPosicionPiezaZ())*(-1), (limiteSuperiorZ - posicion.getPosicionPiezaZ()));
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_LOGICO_INFERIOR_EJE_Z, Float.toString(nuevoLimiteZ.getInferior()));
        Configuracion.getInstance().setProperty(Configuracion.LIMITE_LOGICO_SUPERIOR_EJE_Z, Float.toString(nuevoLimiteZ.getSuperior()));
        limiteLogicoZ.setLimite(nuevoLimiteZ);
    }
    /**
     * Comprueba que cada elemento del código gcode/cnc está dentro de los límites
     * @param lineas
     * @throws SuperaLimiteException 
     */
    public void compruebaLimite(LineasGcode lineas) throws SuperaLimiteException {
       // Elements are checked in iteration order, and the first one that exceeds a limit ends the
       // loop because its exception propagates. Later elements are not checked, and an empty list
       // passes.
       Iterator<ElementoGcode> it = lineas.iterator();
       while (it.hasNext()) {
           ElementoGcode elemento = it.next();
           this.compruebaLimite(elemento);
       }
    }

    public void compruebaLimite(ElementoGcode elemento) throws SuperaLimiteException {

        // Created on every call, even when nothing is exceeded. It gathers one flag per axis side,
        // so a single throw can report several violations of the same element.
        SuperaLimiteException sL = new SuperaLimiteException();         //Excepcion que se lanzará si supera los límites

        // With LIMITAR false the method returns without checking anything, regardless of the
        // per-axis flags.
        if (Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR)) { //Si limitar hay que comprobar 

            //Si el elemento contiene X y el eje x está limitado
            if (elemento.isX() && (Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEX) || Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEX))) {
                // An axis is tested only when the element carries that coordinate and at least one
                // of its two side flags is on. Inside each catch the matching side flag is read
                // again, so a violation on a disabled side is swallowed. Example: X = 500 against
                // an upper bound of 250, with only LIMITAR_INFERIOR_EJEX on, is caught and
                // ignored.
                try {

                    // The referenced-piece state picks the range: logical when true, physical
                    // otherwise. The same choice is made for Y and Z below.
                    if (piezaReferenciada) {
                        limiteLogicoX.comprueba(elemento.getNumeroX());
                    } else {
                        limiteEjeX.comprueba(elemento.getNumeroX());
                    }

                } catch (SuperaLimiteInferiorException ex) {
                    if (Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEX)) {
                        sL.setLimiteInferiorEjeX(true);
                    }
                } catch (SuperaLimiteSuperiorException ex) {
                    if (Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEX)) {
                        sL.setLimiteSuperiorEjeX(true);
                    }
                }
            }

            // Same pattern as X: a Y coordinate is tested only if one of the Y side flags is on,
            // and only an enabled side marks the exception.
            if (elemento.isY() && (Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEY) || Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEY))) {
                try {
                    if (piezaReferenciada) {
                        limiteLogicoY.comprueba(elemento.getNumeroY());
                    } else {
                        limiteEjeY.comprueba(elemento.getNumeroY());
                    }
                } catch (SuperaLimiteInferiorException ex) {
                    if (Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEY)) {
                        sL.setLimiteInferiorEjeY(true);
                    }
                } catch (SuperaLimiteSuperiorException ex) {
                    if (Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEY)) {
                        sL.setLimiteSuperiorEjeY(true);
                    }
                }
            }

            // Same pattern for Z; any Z result is added to whatever X and Y already marked.
            if (elemento.isZ() && (Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEZ) || Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEZ))) {
                try {
                    if (piezaReferenciada) {
                        limiteLogicoZ.comprueba(elemento.getNumeroZ());
                    } else {
                        limiteEjeZ.comprueba(elemento.getNumeroZ());
                    }
                } catch (SuperaLimiteInferiorException ex) {
                    if (Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_INFERIOR_EJEZ)) {
                        sL.setLimiteInferiorEjeZ(true);
                    }
                } catch (SuperaLimiteSuperiorException ex) {
                    if (Configuracion.getInstance().getPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEZ)) {
                        sL.setLimiteSuperiorEjeZ(true);
                    }

                }
            }

            // Thrown only after all three axes are examined, so one element exceeding both X and Z
            // reports both sides in the same exception.
            if (sL.superaLimites()) {
                throw sL;
            }

        }

    }

    /**
     * @param material Establece el material de la base y calcula su
     * coordenada en el contexto de la máquina según la esquina del material,
     * la posición de origen de la máquina y las zonas muertas.
     */
    public void setMaterial(Material material) {
        // x and y stay 0 when the corner or origin code matches no case; only Z is always
        // computed.
        float x = 0;
        float y = 0;
        float diferenciaX = 0;
        float diferenciaY = 0;

        // The outer switch picks the material corner and the inner switch the machine origin code.
        // The corner sets the dead-zone reference edge: upper corners measure Y from the upper
        // bound of zonaMuertaY and lower corners from its lower bound. Left corners measure X from
        // the lower bound of zonaMuertaX, and right corners from its upper bound.
        switch (material.getEsquina()) {

            case Material.SUPERIOR_IZQUIERDA:
                switch (this.posicionOrigenMaquina) {

                    case 1: //UpperLeft
                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getSuperior();
                        // Example: posicionY 400, a zonaMuertaY upper bound of 420 and a
                        // limiteEjeY upper bound of 300 give diferenciaY = -20 and y = 300 - (-20)
                        // = 320.
                        y = limiteEjeY.getSuperior() - diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getInferior();
                        // Example: posicionX 30, a zonaMuertaX lower bound of 10 and a limiteEjeX
                        // lower bound of -50 give diferenciaX = 20 and x = -50 + 20 = -30.
                        x = limiteEjeX.getInferior() + diferenciaX;

                        break;

                    case 2: //UpperRight
                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getSuperior();
                        y = limiteEjeY.getSuperior() - diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getInferior();
                        // The origin code only adds or subtracts the material's full or half size.
                        // Here the full largo is added, so a largo of 100 moves the previous
                        // example's x from -30 to 70.
                        x = limiteEjeX.getInferior() + material.getLargo() + diferenciaX;

                        break;

                    case 3: //Centered

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getSuperior();

                        // Code 3 offsets by half the material size. An ancho of 200 lowers y by
                        // 100 on top of the dead-zone difference.
                        y = limiteEjeY.getSuperior() - (material.getAncho() / 2) - diferenciaY;
                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getInferior();

                        x = limiteEjeX.getInferior() + (material.getLargo() / 2) + diferenciaX;

                        break;

                    case 4: //LowerRight

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getSuperior();

                        y = limiteEjeY.getSuperior() - material.getAncho() - diferenciaY;
                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getInferior();

                        x = limiteEjeX.getInferior() + diferenciaX;

                        break;

                    case 5: //LowerLeft

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getSuperior();
                        y = limiteEjeY.getSuperior() - material.getAncho() - diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getInferior();
                        x = limiteEjeX.getInferior() + material.getLargo() + diferenciaX;

                        break;
                    default:
                        break;
                }
                break;
            case Material.SUPERIOR_DERECHA:

                switch (this.posicionOrigenMaquina) {

                    case 1: //UpperLeft
                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getSuperior();
                        y = limiteEjeY.getSuperior() - diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getSuperior();
                        // For right corners X starts at the physical upper bound and moves left.
                        // Example: upper bound 250, posicionX 600, a zonaMuertaX upper bound of
                        // 590 and largo 100 give x = 250 - 100 - 10 = 140.
                        x = limiteEjeX.getSuperior() - material.getLargo() - diferenciaX;

                        break;

                    case 2: //UpperRight
                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getSuperior();
                        y = limiteEjeY.getSuperior() - diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getSuperior();
                        x = limiteEjeX.getSuperior() - diferenciaX;

                        break;

                    case 3: //Centered

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getSuperior();

                        y = limiteEjeY.getSuperior() - (material.getAncho() / 2) - diferenciaY;
                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getSuperior();

                        x = limiteEjeX.getSuperior() - (material.getLargo() / 2) - diferenciaX;

                        break;

                    case 4: //LowerRight

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getSuperior();

                        y = limiteEjeY.getSuperior() - material.getAncho() - diferenciaY;
                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getSuperior();

                        x = limiteEjeX.getSuperior() - material.getLargo() - diferenciaX;

                        break;

                    case 5: //LowerLeft

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getSuperior();
                        y = limiteEjeY.getSuperior() - material.getAncho() - diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getSuperior();
                        x = limiteEjeX.getSuperior() - diferenciaX;

                        break;
                    default:
                        break;
                }
                break;

            case Material.INFERIOR_IZQUIERDA:
                switch (this.posicionOrigenMaquina) {

                    case 1: //UpperLeft
                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getInferior();
                        // For lower corners Y starts at the physical lower bound and moves up.
                        // Example: inferior -20, ancho 200, posicionY 15 and a zonaMuertaY lower
                        // bound of 5 give y = -20 + 200 + 10 = 190.
                        y = limiteEjeY.getInferior() + (material.getAncho() + diferenciaY);

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getInferior();
                        x = limiteEjeX.getInferior() + diferenciaX;

                        break;

                    case 2: //UpperRight
                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getInferior();
                        y = limiteEjeY.getInferior() + material.getAncho() + diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getInferior();
                        x = limiteEjeX.getInferior() + material.getLargo() + diferenciaX;

                        break;

                    case 3: //Centered

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getInferior();

                        y = limiteEjeY.getInferior() + (material.getAncho() / 2) + diferenciaY;
                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getInferior();

                        x = limiteEjeX.getInferior() + (material.getLargo() / 2) + diferenciaX;

                        break;

                    case 4: //LowerRight

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getInferior();

                        // Codes 4 and 5 add no width here, so y is just the lower bound plus the
                        // dead-zone difference, e.g. -20 + 10 = -10.
                        y = limiteEjeY.getInferior() + diferenciaY;
                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getInferior();

                        x = limiteEjeX.getInferior() + diferenciaX;

                        break;

                    case 5: //LowerLeft

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getInferior();
                        y = limiteEjeY.getInferior() + diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getInferior();
                        x = limiteEjeX.getInferior() + material.getLargo() + diferenciaX;

                        break;
                    default:
                        break;
                }
                break;

            case Material.INFERIOR_DERECHA:
                switch (this.posicionOrigenMaquina) {

                    case 1: //UpperLeft
                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getInferior();
                        y = limiteEjeY.getInferior() + (material.getAncho() + diferenciaY);

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getSuperior();
                        // Combines the lower-corner Y rule with the right-corner X rule; the
                        // parentheses around the Y sum do not change the result compared with the
                        // unbracketed form used for code 2.
                        x = limiteEjeX.getSuperior() - material.getLargo() - diferenciaX;

                        break;

                    case 2: //UpperRight
                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getInferior();
                        y = limiteEjeY.getInferior() + material.getAncho() + diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getSuperior();
                        x = limiteEjeX.getSuperior() - diferenciaX;

                        break;

                    case 3: //Centered

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getInferior();

                        y = limiteEjeY.getInferior() + (material.getAncho() / 2) + diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getSuperior();

                        x = limiteEjeX.getSuperior() - (material.getLargo() / 2) - diferenciaX;

                        break;

                    case 4: //LowerRight

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getInferior();

                        y = limiteEjeY.getInferior() + diferenciaY;
                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getSuperior();

                        x = limiteEjeX.getSuperior() - material.getLargo() - diferenciaX;

                        break;

                    case 5: //LowerLeft

                        //Cálculo zona muerta Y
                        diferenciaY = material.getPosicionY() - zonaMuertaY.getInferior();
                        y = limiteEjeY.getInferior() + diferenciaY;

                        //Calculo zona muerta X
                        diferenciaX = material.getPosicionX() - zonaMuertaX.getSuperior();
                        x = limiteEjeX.getSuperior() - diferenciaX;

                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // The material is stored only after the coordinate has been worked out. A null material
        // fails at getEsquina before any field changes.
        this.material = material;
        // Z is the material's base height plus its thickness, e.g. posicionZ 5 and alto 12 give
        // 17, whatever the corner and origin. The coordinate uses the limits in force now and is
        // not refreshed by later configuraLimite calls.
        this.coordenadaMaterialMaquina = new Coordenada(x, y, material.getPosicionZ() + material.getAlto());
    }

    public Material getMaterial() {
        return material;
    }

    /**
     *
     * @return Coordenada del material en el contexto de la máquina
     */
    public Coordenada getCoordenadaMaterialMaquina() {
        return coordenadaMaterialMaquina;
    }

    public Dimension getDimensionLimite() {
        // Measured from the physical ranges only, so it reflects configuraLimiteX/Y/Z shifts but
        // not the logical ranges; distancia is read at call time.
        return new Dimension(limiteEjeX.distancia(), limiteEjeY.distancia(), limiteEjeZ.distancia());
    }

    public Limite getLimiteLogicoX() {
        return limiteLogicoX;
    }

    public Limite getLimiteLogicoY() {
        return limiteLogicoY;
    }

    public Limite getLimiteLogicoZ() {
        return limiteLogicoZ;
    }

    public boolean isPiezaReferenciada() {
        return piezaReferenciada;
    }

    public void setLimiteLogicoX(Limite limiteLogicoX) {
        this.limiteLogicoX = limiteLogicoX;
    }

    public void setLimiteLogicoY(Limite limiteLogicoY) {
        this.limiteLogicoY = limiteLogicoY;
    }

    public void setLimiteLogicoZ(Limite limiteLocigoZ) {
        this.limiteLogicoZ = limiteLocigoZ;
    }
    public void setPiezaReferenciada (boolean referenciada){
        // Switches compruebaLimite between logical and physical ranges from the next check on. The
        // logical ranges are not rebuilt here, so without configuraLimiteLogicoX/Y/Z they keep the
        // values loaded at construction.
        piezaReferenciada=referenciada;
    }

    public boolean isLimites() {
        // Returns true only when both the X and Y physical ranges have a positive distancia. For
        // example, an X distance of 310 with a Y distance of 0 returns false.
        boolean hayLimitesX=false;
        boolean hayLimitesY=false;
        boolean hayLimitesZ=false;
       
        
        if(limiteEjeX.distancia()>0){
            hayLimitesX=true;
        }
        if(limiteEjeY.distancia()>0){
            hayLimitesY=true;
        }
        if(limiteEjeZ.distancia()>0){
            hayLimitesZ=true;
        }
        
        if((hayLimitesX==true)&&(hayLimitesY==true)){
            return true;
        }
        return false;
    }
}
