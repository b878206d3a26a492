/*
 * Panel that lays out a grid of small clickable point markers over a rectangle of given length and
 * width, scaled to about 250 pixels on the width side. setDimension stores the real size and
 * derives the pixel scale factor and panel size. setDistancia sets the point spacing and rebuilds
 * the grid through dibujaPuntos, reusing the stored size, so it relies on setDimension having run
 * first. Each marker is a PuntoAltura that holds its real X and Y and a running index. Callers
 * reach the markers through getPunto or getMatrizPuntos.
 */
package cnc.controles;

import cnc.PuntoAltura;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class PanelAlturas extends JPanel implements Serializable 
{
    /**
     * Target pixel extent for the width side; the scale factor is chosen to bring ancho close to
     * it.
     */
    private static int ANCHO = 250;
    private int distancia = 0;
    private float ancho = 0;
    private float largo = 0;
    private int factorProporcion = 0;
    private int puntosLargo = 0;
    private int puntosAncho = 0;
    /**
     * Starts as a zero-size array, so getMatrizPuntos returns an empty grid rather than null
     * before any grid is drawn.
     */
    private PuntoAltura[][] puntos=new PuntoAltura[0][0];
    /** Creates new form PanelAlturas */
    public PanelAlturas() 
    {
        initComponents();
    }

    /**
     * Total marker count, zero until dibujaPuntos has run.
     */
    public int getPuntos()
    {
        return puntosLargo*puntosAncho;
    }
    public int getPuntosLargo()
    {
        return puntosLargo;
    }
    public int getPuntosAncho()
    {
        return puntosAncho;
    }
    public int getDistancia()
    {
        return distancia;
    }
    public float getLargo()
    {
        return largo;
    }
    public float getAncho()
    {
        return ancho;
    }
    public void setDimension(float largo, float ancho) 
    {
        // Length-to-width ratio, used only when the width has to be capped below.
        float proporcion = largo / ancho;
        // Pixels per unit, rounded to an int after float division and at least 1. For example,
        // ancho 100 gives 250/100=2.5, which rounds to 3, and ancho 600 gives 1 instead of 0.
        this.factorProporcion = Math.max(1, Math.round(ANCHO / ancho));
        this.ancho=ancho;
        this.largo=largo;
        int nuevoLargo = Math.round(largo * this.factorProporcion);
        int nuevoAncho = Math.round(ancho * this.factorProporcion);
        // Caps the width at 250 pixels and rescales the length by the ratio; e.g. largo 200, ancho
        // 100 gives factor 3 and sizes 600x300, so width becomes 250, length 500 and factor
        // round(250/250)=1. The division is integer, so the factor here is always 1.
        if (nuevoAncho > PanelAlturas.ANCHO) 
        {
            nuevoAncho = PanelAlturas.ANCHO;
            nuevoLargo = Math.round(PanelAlturas.ANCHO * proporcion);
            this.factorProporcion = Math.round(PanelAlturas.ANCHO / nuevoAncho);
        }
        // Five extra pixels leave room for the 5x5 markers placed at the far edges.
        setSize(nuevoLargo+5, nuevoAncho+5);
    }        
    public void setDistancia(int distancia)
    {
        this.distancia=distancia;
        // Resets the panel to its full scaled size, because dibujaPuntos reads getWidth and
        // getHeight and then shrinks the panel to fit the grid.
        setDimension(largo, ancho);
        dibujaPuntos();
    }
    
    private void dibujaPuntos()
    {
        // Drops the markers of any previous grid before building the new one.
        removeAll();
        // Points per side are floor(size/distancia)+1, and the real spacing is then stretched so
        // the first and last points fall on the edges; e.g. ancho 100, distancia 30 gives 4 points
        // about 33.3 apart.
        puntosAncho=(int)(this.ancho/distancia)+1;
        puntosLargo=(int)(this.largo/distancia)+1;
        float distanciaLargo=this.largo/(puntosLargo-1);
        float distanciaAncho=this.ancho/(puntosAncho-1);
        puntos=new PuntoAltura[puntosLargo][puntosAncho];
        // Pixel spacing is the current panel size minus 5, divided by the point count, plus one.
        // It does not depend on the real spacing, so markers sit on an even integer grid.
        int distanciaX=(this.getWidth()-5)/puntosLargo+1;
        int distanciaY=(this.getHeight()-5)/puntosAncho+1;
        float posX=0;
        int posXPunto=0;
        int posYPunto=0;
        int posPanel=0;
        for (int x=0;x<puntosLargo;x++)
        {
            float posY=0;
            posYPunto=0;
            for (int i=0;i<puntosAncho;i++)
            {
                final PuntoAltura e=new PuntoAltura();
                e.setOpaque(true);
                e.setBackground(Color.red);
                e.setText("");
                // posX and posY advance in scaled units, so dividing by factorProporcion returns
                // them to the units passed to setDimension.
                e.setToolTipText((posX/factorProporcion)+","+(posY/factorProporcion));
                e.setBounds(posXPunto, posYPunto, 5, 5);
                e.addMouseListener(new java.awt.event.MouseListener()
                {
                    // Shows the marker's stored X, Y and altura in a message dialog whose title
                    // comes from the lang/Lang bundle.
                    public void mouseClicked(MouseEvent e) {
                        PuntoAltura lbl=(PuntoAltura)e.getSource();
                        JOptionPane.showMessageDialog(null,
                                "X:"+lbl.getPosX()+"\n"+
                                "Y:"+lbl.getPosY()+"\n"+
                                "Z:"+lbl.getAltura(),
                                ResourceBundle.getBundle("lang/Lang").getString("ERROR_CONECTAR"),
                                JOptionPane.INFORMATION_MESSAGE);
                    }

                    public void mousePressed(MouseEvent e) {
                    }

                    public void mouseReleased(MouseEvent e) {
                    }

                    public void mouseEntered(MouseEvent e) {
                    }

                    public void mouseExited(MouseEvent e) {
                    }
                });
                add(e);
                e.setPosX(posX/factorProporcion);
                e.setPosY(posY/factorProporcion);
                // Numbers markers in creation order, column by column: every point along the width
                // for x=0, then for x=1, and so on.
                e.setPosPanel(posPanel++);
                e.setAsignado(false);
                puntos[x][i]=e;
                posY+=(distanciaAncho*factorProporcion);
                posYPunto+=distanciaY;
            }
            posX+=(distanciaLargo*factorProporcion);
            posXPunto+=distanciaX;
        }
        // Shrinks the panel to end just past the last marker, taking back the extra step each loop
        // added after its final point.
        setSize(posXPunto-distanciaX+5, posYPunto-distanciaY+5);
        updateUI();
    }
    
        /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }//GEN-END:initComponents
    /**
     * x runs along largo and i along ancho; indices outside the grid throw
     * ArrayIndexOutOfBoundsException.
     */
    public PuntoAltura getPunto(int x, int i)
    {
        return puntos[x][i];
    }
    /**
     * Returns the grid array itself, so changes made through it reach the markers held by this
     * panel.
     */
    public PuntoAltura[][] getMatrizPuntos()
    {
        return puntos;
    }
    
}
