package cnc;

import java.awt.Color;
import javax.swing.JLabel;

/**
 * Punto de la rejilla de alturas del material. Se muestra como una marca en el
 * panel de alturas; guarda su posición sobre el material (mm) y la altura
 * medida con la sonda.
 */
public class PuntoAltura extends JLabel {

    private float posX;
    private float posY;
    private float altura;
    private int posPanel;

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public float getAltura() {
        return altura;
    }

    public void setAltura(float altura) {
        this.altura = altura;
    }

    public void setPosPanel(int posPanel) {
        this.posPanel = posPanel;
    }

    /**
     * Un punto medido se marca en verde, uno sin medir en rojo
     */
    public void setAsignado(boolean asignado) {
        setBackground(asignado ? Color.green : Color.red);
    }
}
