package cnc;

/**
 * Holds one grid cell around a position: its X/Y bounds and the heights at its four corners.
 * Values start from configuration and are replaced by buscaAlturasLimites.
 */
public class AlturasLimites {
    private float limiteInferiorY;
    private float limiteSuperiorY;
    private float altura00;
    private float alturaX0;
    private float alturaX;
    private float alturaY;
    private float limiteInferiorX;
    private float limiteSuperiorX;

    public AlturasLimites() {
        this.limiteInferiorY = Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_Y) ;
        this.limiteSuperiorY = Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_Y) ;
        this.altura00 = Configuracion.getInstance().getPropertyFloat("altura00") ;
        this.alturaX0 = Configuracion.getInstance().getPropertyFloat("alturaX0") ;
        this.alturaX = Configuracion.getInstance().getPropertyFloat("alturaX") ;
        this.alturaY = Configuracion.getInstance().getPropertyFloat("alturaY") ;
        this.limiteInferiorX = Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_INFERIOR_EJE_X) ;
        this.limiteSuperiorX = Configuracion.getInstance().getPropertyFloat(Configuracion.LIMITE_SUPERIOR_EJE_X) ;
    }
    
    public float getLimiteInferiorY() {
        return limiteInferiorY;
    }

    public void setLimiteInferiorY(float limiteInferiorY) {
        this.limiteInferiorY = limiteInferiorY;
    }

    public float getLimiteSuperiorY() {
        return limiteSuperiorY;
    }

    public void setLimiteSuperiorY(float limiteSuperiorY) {
        this.limiteSuperiorY = limiteSuperiorY;
    }

    public float getAltura00() {
        return altura00;
    }

    public void setAltura00(float altura00) {
        this.altura00 = altura00;
    }

    public float getAlturaX0() {
        return alturaX0;
    }

    public void setAlturaX0(float alturaX0) {
        this.alturaX0 = alturaX0;
    }

    public float getAlturaX() {
        return alturaX;
    }

    public void setAlturaX(float alturaX) {
        this.alturaX = alturaX;
    }

    public float getAlturaY() {
        return alturaY;
    }

    public void setAlturaY(float alturaY) {
        this.alturaY = alturaY;
    }

    public float getLimiteInferiorX() {
        return limiteInferiorX;
    }

    public void setLimiteInferiorX(float limiteInferiorX) {
        this.limiteInferiorX = limiteInferiorX;
    }

    public float getLimiteSuperiorX() {
        return limiteSuperiorX;
    }

    public void setLimiteSuperiorX(float limiteSuperiorX) {
        this.limiteSuperiorX = limiteSuperiorX;
    }
    
    /**
     * Keeps the last grid point that is strictly below the position on each axis. A point equal on
     * an axis does not count, but the first grid line of each axis always does, so on or before it
     * the first cell is used. The last grid line of each axis is not searched, so at or past it
     * the last cell is used.
     */
    void buscaAlturasLimites(PuntoAltura[][] puntos, Coordenada posicion) {
        int puntosX = puntos.length;
        int puntosY = puntos[puntosX-1].length;
        int posX = 0;
        int posY = 0;
        // Busca el ultimo punto de la malla situado por debajo de la posicion en cada eje.
        for(int x=0;x<puntosX-1;x++) {
            for(int y=0;y<puntosY-1;y++) {
                PuntoAltura punto = puntos[x][y];
                if((x==0 || punto.getPosX()<posicion.getX()) && (y==0 || punto.getPosY()<posicion.getY())) {
                    posX=x;
                    posY=y;
                }
            }
        }
        // The lower bounds come from that point and the upper bounds from the point one index
        // further on both axes. altura00, alturaX, alturaX0 and alturaY are the cell's four corner
        // heights.
        this.limiteInferiorX=puntos[posX][posY].getPosX();
        this.limiteInferiorY=puntos[posX][posY].getPosY();
        this.limiteSuperiorX=puntos[posX+1][posY+1].getPosX();
        this.limiteSuperiorY=puntos[posX+1][posY+1].getPosY();
        this.altura00=puntos[posX][posY].getAltura();
        this.alturaX=puntos[posX+1][posY].getAltura();
        this.alturaY=puntos[posX+1][posY+1].getAltura();
        this.alturaX0=puntos[posX][posY+1].getAltura();
    }
}
