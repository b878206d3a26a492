/*
 * Checked exception that carries six boolean flags, one for each upper and lower bound of the X, Y
 * and Z axes. A new instance has every flag unset. Code sets the relevant flags through the
 * setters, and a catcher can read each flag or ask superaLimites whether any of them is set.
 */
package cnc.Excepciones;

public class SuperaLimiteException extends Exception 
{
    /**
     * Three flags get false here and the other three in the constructor; booleans default to false
     * anyway, so every new instance starts with all six unset.
     */
    private boolean limiteSuperiorEjeX=false;
    private boolean limiteInferiorEjeX=false;
    private boolean limiteInferiorEjeY;
    private boolean limiteSuperiorEjeY=false;
    private boolean limiteInferiorEjeZ;
    private boolean limiteSuperiorEjeZ;
    
    
    public SuperaLimiteException()
    {
        this.limiteInferiorEjeY=false;
        this.limiteSuperiorEjeZ=false;
        this.limiteInferiorEjeZ=false;
    }

    public boolean isLimiteSuperiorEjeZ()
    {
        return limiteSuperiorEjeZ;
    }

    public void setLimiteSuperiorEjeZ(boolean limiteSuperiorEjeZ)
    {
        this.limiteSuperiorEjeZ = limiteSuperiorEjeZ;
    }

    public boolean isLimiteInferiorEjeZ()
    {
        return limiteInferiorEjeZ;
    }

    public void setLimiteInferiorEjeZ(boolean limiteInferiorEjeZ)
    {
        this.limiteInferiorEjeZ = limiteInferiorEjeZ;
    }

    public boolean isLimiteSuperiorEjeY()
    {
        return limiteSuperiorEjeY;
    }

    public void setLimiteSuperiorEjeY(boolean limiteSuperiorEjeY)
    {
        this.limiteSuperiorEjeY = limiteSuperiorEjeY;
    }

    public boolean isLimiteInferiorEjeY()
    {
        return limiteInferiorEjeY;
    }

    public void setLimiteInferiorEjeY(boolean limiteInferiorEjeY)
    {
        this.limiteInferiorEjeY = limiteInferiorEjeY;
    }

    public boolean isLimiteInferiorEjeX()
    {
        return limiteInferiorEjeX;
    }

    public void setLimiteInferiorEjeX(boolean limiteInferiorEjeX)
    {
        this.limiteInferiorEjeX = limiteInferiorEjeX;
    }

    public boolean isLimiteSuperiorEjeX()
    {
        return limiteSuperiorEjeX;
    }

    public void setLimiteSuperiorEjeX(boolean limiteSuperiorEjeX)
    {
        this.limiteSuperiorEjeX = limiteSuperiorEjeX;
    }
    
    /**
     * True when at least one of the six flags is set, false only when all are unset; e.g. setting
     * just the lower Z flag makes it return true.
     */
    public boolean superaLimites()
    {
        if (!limiteSuperiorEjeX && !limiteInferiorEjeX && !limiteSuperiorEjeY && !limiteInferiorEjeY && !limiteSuperiorEjeZ && !limiteInferiorEjeZ)
        {
            return false;
        }
        
        return true;
    }
    
}
