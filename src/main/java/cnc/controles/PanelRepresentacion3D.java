/*
 * Shows a G-code program as a 3D toolpath inside a Swing panel with a toolbar of view buttons.
 * dibuja(LineasGcode) first runs the program through filtraCodigos, which keeps only motion, fills
 * in omitted coordinates and splits G2/G3 arcs into short straight steps. It then runs
 * buscaPuntos, which turns each move into a coloured Punto and hands the list to the PiezaRenderer
 * canvas. Most setters store a value and forward it to the canvas at once, but the G-code colours,
 * the G0 flag and the line range are read only when the points are rebuilt. Every forwarding
 * setter needs the canvas, which the constructor creates right after the generated components.
 */
package cnc.controles;

import cnc.AlturasLimites;
import cnc.Configuracion;
import cnc.Coordenada;
import cnc.Dimension;
import cnc.ElementoGcode;
import cnc.LineasGcode;
import cnc.PiezaRenderer;
import cnc.Posicion;
import cnc.Punto;
import cnc.PuntoAltura;

import com.jogamp.opengl.util.FPSAnimator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * The panel uses absolute positioning, so the overridden setSize and setBounds methods below
 * resize the drawing area by hand to follow the panel.
 */
public class PanelRepresentacion3D extends JPanel implements Serializable{

    /**
     * Colours for the four motion codes and for any other code. They are read only when
     * buscaPuntos builds points, so a change shows after the next dibuja(LineasGcode) call.
     */
    private Color colorG0, colorG1, colorG2, colorG3, colorDefault;
    /**
     * Colours for the stock, the base and the cut. Unlike the G-code colours, these are forwarded
     * to the canvas as soon as they are set.
     */
    private Color colorMaterial, colorBase,colorFresado;
    private Color colorMaquina;
    private boolean dibujaBase = false;
    private boolean dibujaMaterial = false;
    private boolean dibujaDireccion = false;
    /**
     * When false, rapid moves are left out of the point list and moves above Z 0 become null
     * entries. The flag is read only while points are built.
     */
    private boolean dibujaMovimientosG0 = false;
    private boolean mostrarBarra = true;
    private boolean activarRaton = false;
    private boolean dibujaMaquina = true;
    /**
     * Last machine position passed in. setPosicionMaquina forwards its three axes, so a null
     * coordinate throws there.
     */
    private Coordenada posicionMaquina;
    private boolean vistaArriba = false;
    /**
     * Tracks whether auto-rotation is on, so the next click on the rotate button can stop the
     * animator it started.
     */
    private boolean rotar = false;
    /**
     * Cached copy only; isDibujaLimite refreshes it from the canvas before returning it.
     */
    private boolean dibujaLimite;
    private Color colorLimite;
    private int referenciaPieza;
    private float diametroMaquina = 1.0F;
    private boolean compensarAltura=false;
    /**
     * Height grid kept here only to be returned; setPuntosAltura gives the same array to the
     * canvas.
     */
    private PuntoAltura puntos[][];
    private int referenciaMaquina;
    /**
     * Offset of the stock, added to X and Y before heights are interpolated. It starts at the
     * origin and is replaced by setPosicionMaterial.
     */
    private Coordenada posicionMaterial;
    /**
     * Redraws the canvas 30 times a second, but only while auto-rotation is on.
     */
    private FPSAnimator animator;
    private PiezaRenderer canvas;
    /**
     * Index, counted from 1, of the first G-code element to draw; -1 draws from the start of the
     * program.
     */
    private int lineaInicioPrograma=-1;
    /**
     * Element count at which drawing stops, counted the same way as the start; -1 draws to the
     * end.
     */
    private int lineaFinPrograma=-1;

    public int getReferenciaMaquina() {
        return referenciaMaquina;
    }

    public void setReferenciaMaquina(int referenciaMaquina) {
        this.referenciaMaquina = referenciaMaquina;
        canvas.setReferenciaMaquina(referenciaMaquina);
    }
    public boolean getCompensarAltura() {
        return compensarAltura;
    }

    public void setCompensarAltura(boolean compensarAltura) {
        this.compensarAltura = compensarAltura;
        canvas.setCompensarAltura(compensarAltura);
    }

    public PuntoAltura[][] getPuntosAltura() {
        return puntos;
    }

    public void setPuntosAltura(PuntoAltura[][] puntos) {
        this.puntos = puntos;
        canvas.setPuntosAltura(puntos);
    }
    
    public float getDiametroMaquina() {
        return diametroMaquina;
    }

    public void setDiametroMaquina(float diametroMaquina) {
        this.diametroMaquina = diametroMaquina;
        canvas.setDiametroMaquina(diametroMaquina);
    }

    public int getReferenciaPieza() {
        return referenciaPieza;
    }

    public void setReferenciaPieza(int referenciaPieza) {
        this.referenciaPieza = referenciaPieza;
        canvas.setReferenciaPieza(referenciaPieza);
    }

    public Color getColorLimite() {
        return colorLimite;
    }

    public void setColorLimite(Color colorLimite) {
        this.colorLimite = colorLimite;
        canvas.setColorLimite(colorLimite);
    }

    /**
     * Only forwarded: the panel keeps no copy of the limit, so there is no matching getter.
     */
    public void setLimite(Dimension dimension) {
        canvas.setLimite(dimension);
    }

    public boolean isDibujaLimite() {
        // The canvas is asked instead of trusting the field, so a value the canvas changed is
        // still what gets returned.
        dibujaLimite=canvas.isDibujaLimite();
        return dibujaLimite;
    }

    public void setDibujaLimite(boolean dibujaLimite) {
        this.dibujaLimite = dibujaLimite;
        canvas.setDibujaLimite(dibujaLimite);
    }
    
    public boolean isVistaArriba() {
        return vistaArriba;
    }

    public void setVistaArriba(boolean vistaArriba) {
        this.vistaArriba = vistaArriba;
        canvas.setVistaArriba(vistaArriba);
        // The icon shows the view the next click switches to: the front icon while the top view is
        // on, the top icon otherwise.
        if (vistaArriba){
            jButton9.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/front.png")));
        }else{
            jButton9.setIcon(new ImageIcon(getClass().getResource("/cnc/recursos/top.png")));
        }
    }

    public Color getColorMaquina() {
        return colorMaquina;
    }

    public void setColorMaquina(Color colorMaquina) {
        this.colorMaquina = colorMaquina;
        canvas.setColorMaquina(colorMaquina);
    }

    public Coordenada getPosicionMaquina() {
        return posicionMaquina;
    }

    public void setPosicionMaquina(Coordenada posicionMaquina) {
        this.posicionMaquina = posicionMaquina;
        // The canvas receives the axes as three separate values; a null coordinate throws at this
        // point.
        canvas.setPosicionMaquina(posicionMaquina.getX(),posicionMaquina.getY(), posicionMaquina.getZ());
    }

    public boolean isDibujaMaquina() {
        return dibujaMaquina;
    }

    public void setDibujaMaquina(boolean dibujaMaquina) {
        this.dibujaMaquina = dibujaMaquina;
        canvas.setDibujaMaquina(dibujaMaquina);
    }

    public boolean isActivarRaton() {
        return activarRaton;
    }

    public void setActivarRaton(boolean activarRaton) {
        this.activarRaton = activarRaton;
        // Mouse handling is switched on the canvas itself; the constructor applies the initial
        // false value the same way.
        canvas.activaEventosRaton(activarRaton);
    }

    public boolean isMostrarBarra() {
        return mostrarBarra;
    }

    public void setMostrarBarra(boolean mostrarBarra) {
        this.mostrarBarra = mostrarBarra;
        // Hiding the toolbar moves the drawing area up by 30 pixels, the toolbar's height, so it
        // starts at the panel's top edge. In both cases its height is that of the whole panel.
        jToolBar1.setVisible(mostrarBarra);
        if (mostrarBarra){
            dibujo.setBounds(0, 30, this.getBounds().width, this.getBounds().height);
        }else{
            dibujo.setBounds(0, 0, this.getBounds().width, this.getBounds().height);
        }
            
    }

    public boolean isDibujaMovimientosG0() {
        return dibujaMovimientosG0;
    }

    public void setDibujaMovimientosG0(boolean dibujaMovimientosG0) {
        // Only stored; the change takes effect when the next dibuja(LineasGcode) call rebuilds the
        // points.
        this.dibujaMovimientosG0 = dibujaMovimientosG0;
    }

    public boolean isDibujaDireccion() {
        return dibujaDireccion;
    }

    public void setDibujaDireccion(boolean dibujaDireccion) {
        this.dibujaDireccion = dibujaDireccion;
        canvas.setDibujaDireccion(dibujaDireccion);
    }

    public boolean isDibujaMaterial() {
        return dibujaMaterial;
    }

    public void setDibujaMaterial(boolean dibujaMaterial) {
        this.dibujaMaterial = dibujaMaterial;
        canvas.setDibujaMaterial(dibujaMaterial);
    }

    public boolean isDibujaBase() {
        return dibujaBase;
    }

    public void setDibujaBase(boolean dibujaBase) {
        this.dibujaBase = dibujaBase;
        canvas.setDibujaBase(dibujaBase);
    }

    public Color getColorFresado() {
        return colorFresado;
    }

    public void setColorFresado(Color colorFresado) {
        this.colorFresado = colorFresado;
        canvas.setColorFresado(colorFresado);
    }

    public Color getColorBase() {
        return colorBase;
    }

    public void setColorBase(Color colorBase) {
        this.colorBase = colorBase;
        canvas.setColorBase(colorBase);
    }

    public Color getColorMaterial() {
        return colorMaterial;
    }

    public void setColorMaterial(Color colorMaterial) {
        this.colorMaterial = colorMaterial;
        canvas.setColorMaterial(colorMaterial);
    }

    public Color getColorDefault() {
        return colorDefault;
    }

    public void setColorDefault(Color colorDefault) {
        // Like the G0 to G3 colour setters, this only stores the value; buscaPuntos reads it on
        // the next rebuild.
        this.colorDefault = colorDefault;
    }

    public Color getColorG3() {
        return colorG3;
    }

    public void setColorG3(Color colorG3) {
        this.colorG3 = colorG3;
    }

    public Color getColorG2() {
        return colorG2;
    }

    public void setColorG2(Color colorG2) {
        this.colorG2 = colorG2;
    }

    public Color getColorG1() {
        return colorG1;
    }

    public void setColorG1(Color colorG1) {
        this.colorG1 = colorG1;
    }

    public PanelRepresentacion3D() {
        // initComponents must run first, because setVistaArriba and setMostrarBarra use the
        // toolbar buttons and the drawing panel it creates.
        initComponents();
        // Every colour starts as white, so none is null if buscaPuntos or the canvas reads it
        // before the caller sets its own.
        colorG0 = new Color(255, 255, 255);
        colorG1 = new Color(255, 255, 255);
        colorG2 = new Color(255, 255, 255);
        colorG3 = new Color(255, 255, 255);
        colorDefault = new Color(255, 255, 255);
        colorMaterial = new Color(255, 255, 255);
        colorBase = new Color(255, 255, 255);
        colorFresado = new Color(255, 255, 255);
        colorMaquina = new Color(255, 255, 255);
        colorLimite = new Color(255,255,255);
        // The renderer is built with null and three zero values. Its points are supplied later
        // through setPuntos in dibuja(LineasGcode).
        canvas= new PiezaRenderer(null, 0F, 0F, 0F);
        // Schedules at a fixed rate of 30 frames per second; the animator is not started here.
        animator = new FPSAnimator(canvas, 30, true);
        canvas.activaEventosRaton(activarRaton);
        // With the material at the origin, height compensation uses the raw X and Y until
        // setPosicionMaterial is called.
        posicionMaterial = new Coordenada(0.0F, 0.0F, 0.0F);
    }

    public void setColorG0(Color color) {
        colorG0 = color;
    }

    public Color getColorG0() {
        return colorG0;
    }

    @Override
    public void setSize(int width, int height) {
        // The drawing area's width follows the panel, but it keeps its own height.
        super.setSize(width, height);
        dibujo.setSize(width, dibujo.getHeight());
    }

    @Override
    public void setSize(java.awt.Dimension d) {
        super.setSize(d);
        dibujo.setSize(d.width, dibujo.getHeight());
    }

    @Override
    public void setBounds(Rectangle r) {
        // The drawing area keeps its vertical offset (0 or 30, from setMostrarBarra), always
        // starts at x 0 and takes the panel's full width and height.
        super.setBounds(r);
        Rectangle rd = dibujo.getBounds();
        dibujo.setBounds(0, rd.y, r.width, r.height);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        Rectangle rd = dibujo.getBounds();
        dibujo.setBounds(0, rd.y, width, height);
    }

    public void dibuja(LineasGcode lineas) {
        this.setBackground(new Color(0, 0, 0));
        dibujo.setLayout(new BorderLayout());
        // Points are rebuilt from scratch on each call, using the current colours, G0 flag, height
        // compensation and line range.
        List<Punto> listaPuntos = buscaPuntos(lineas);
        canvas.setPuntos(listaPuntos);
        // Removing everything first keeps the canvas the only child of the drawing area, so
        // repeated calls do not add it twice.
        dibujo.removeAll();
        // Unlike dibuja(), this method does not ask the canvas to display a frame.
        dibujo.add(canvas);
    }

    private List<Punto> buscaPuntos(LineasGcode lineasGcode) {
        List<Punto> listaVertices = new ArrayList<Punto>();
        // Works on the filtered copy, where only G0 to G3 moves remain and arcs are already split
        // into straight steps.
        LineasGcode lineas = filtraCodigos(lineasGcode);
        Iterator<ElementoGcode> it = lineas.iterator();
        // With rapids shown, the path starts at the origin, so the first rapid to the program's
        // start is drawn too.
        if (dibujaMovimientosG0) {
            Punto p = new Punto(0, 0, 0, colorDefault);

            if (compensarAltura) {
                AlturasLimites alturas = new AlturasLimites();
                // At the origin, the compensated height is just the surface height under the
                // material's own position.
                p.setZ(Posicion.interpolaZ(posicionMaterial.getX() + 0F, posicionMaterial.getY() + 0F, alturas));
            }
            listaVertices.add(p);
        }
        // These hold modal values: an axis missing from an element keeps its previous value, and s
        // keeps the last S word.
        float x=0F;
        float y=0F;
        float z=0F;
        float s=0F;        
        while (it.hasNext()) {            
            ElementoGcode elemento = it.next();
            if(elemento.isX())
                x=elemento.getNumeroX();
            if(elemento.isY())
                y=elemento.getNumeroY();            
            if(elemento.isZ())
                z=elemento.getNumeroZ();            
            if(elemento.isS())
                s=elemento.getNumeroS();            
            Punto p;
            // byteValue truncates fractional G numbers, so a G value of 2.5 is coloured as G2.
            Float f = elemento.getNumeroG();
            switch (f.byteValue()) {
                case 0:
                    p = new Punto(x, y, z, colorG0);
                    break;
                case 1:
                    // Cutting moves are shaded by depth, or by S on a laser; rapids keep their
                    // flat colour.
                    p = new Punto(x, y, z, calculaColorProfundidad(colorG1, z, s));
                    break;
                case 2:
                    p = new Punto(x, y, z, calculaColorProfundidad(colorG2, z, s));
                    break;
                case 3:
                    p = new Punto(x, y, z, calculaColorProfundidad(colorG3, z, s));
                    break;
                default:
                    p = new Punto(x, y, z, colorDefault);
                    break;
            }
            // The surface height at the point, shifted by the material offset, is added to the
            // programmed Z. A cut at Z -1 over a spot interpolated at 0.4 is drawn at -0.6.
            if (compensarAltura) {
                AlturasLimites alturas = new AlturasLimites();
                p.setZ(z + Posicion.interpolaZ(x + posicionMaterial.getX(), y + posicionMaterial.getY(), alturas));
            }
            
            // Each point records the N number of the element it came from.
            p.setNumLinea(elemento.getNumeroN());
            
            // Points at or below Z 0 count as cutting positions: non-rapid moves are kept, and
            // rapids only when they are shown.
            if (z <= 0F) {
                if (elemento.getNumeroG() != 0F) {
                    listaVertices.add(p);
                } else if (dibujaMovimientosG0) {
                    listaVertices.add(p);
                }
            } else {
                // Above Z 0 the point is rebuilt in the rapid colour whatever its G code, so
                // lifted moves look like travel; its compensated height is recomputed the same
                // way.
                if (dibujaMovimientosG0) {
                    p = new Punto(x, y, z, colorG0);
                    p.setNumLinea(elemento.getNumeroN());
                    if (compensarAltura) {
                        AlturasLimites alturas = new AlturasLimites();
                        p.setZ(z + Posicion.interpolaZ(x + posicionMaterial.getX(), y + posicionMaterial.getY(), alturas));
                    }

                    listaVertices.add(p);
                } else if (z > 0F) {
                    // Without rapid display, a null is stored in place of the point for each move
                    // above Z 0.
                    listaVertices.add(null);
                }
            }
        }
        return listaVertices;
    }

    /**
     * Brightens or darkens a base colour by one offset applied to all three channels, clamping
     * each to 0..255. For a milling machine the offset is ten times the floor of the depth: Z -2.5
     * floors to -3, giving -30, so (100,100,100) becomes (70,70,70). When the tipoMaquina property
     * equals Laser, the offset is the floor of S instead. S 300 on (100,100,100) therefore clamps
     * every channel to 255.
     */
    private Color calculaColorProfundidad(Color color, float profundidad, float velocidad) {
        int colorProfundidad=0;
        if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Laser")){
            colorProfundidad=(int) Math.floor(velocidad);            
        }else{
            colorProfundidad=((int) Math.floor(profundidad)) * 10;
        }
        int colorR;
        int colorG;
        int colorB;
        colorR = color.getRed() + colorProfundidad;
        if (colorR > 255) {
            colorR = 255;
        }
        if (colorR < 0) {
            colorR = 0;
        }
        colorG = color.getGreen() + colorProfundidad;
        if (colorG > 255) {
            colorG = 255;
        }
        if (colorG < 0) {
            colorG = 0;
        }
        colorB = color.getBlue() + colorProfundidad;
        if (colorB > 255) {
            colorB = 255;
        }
        if (colorB < 0) {
            colorB = 0;
        }
        return (new Color(colorR, colorG, colorB));
    }

    /**
     * Builds a new list that holds only drawable motion. Elements are copied, and missing X, Y and
     * Z are taken from the previous element. Comments and M codes are dropped, elements with no G
     * word become G1, and other G numbers are dropped. G2 and G3 arcs are replaced by straight
     * steps. The walk starts and stops according to lineaInicioPrograma and lineaFinPrograma.
     */
    private LineasGcode filtraCodigos(LineasGcode lineasGcode) {
        LineasGcode lineas = new LineasGcode();
        
        // Current position used as the start of each arc. XY moves and every interpolated arc
        // point update it; Z-only moves do not.
        ElementoGcode posicion = new ElementoGcode();
        Iterator<ElementoGcode> it;
        float xAnterior=0F;
        float yAnterior=0F;
        float zAnterior=0F;
        it = lineasGcode.iterator();               
        // numLinea counts elements from 1. Skipped elements raise it whether or not they are null,
        // so after skipping to a start of 5 it reads 5.
        int numLinea=1;
        if(getLineaInicioPrograma()!=-1){
            int x=1;
            // next is called here without hasNext, so the program must hold at least
            // lineaInicioPrograma - 1 elements.
            for (x=1;x<getLineaInicioPrograma();x++){
                ElementoGcode elemento = it.next();
                 numLinea++;
            }
        }
        boolean salir=false;
        while (it.hasNext() && !salir) {            
            // Working on a copy keeps the fills below from changing the caller's elements.
            ElementoGcode elemento = new ElementoGcode(it.next());
            
            // Null elements are passed over entirely and do not advance numLinea.
            if (!elemento.isNull()) {
            // The fill runs before the comment and M-code checks, so the previous coordinates also
            // carry through elements that are later dropped.
            if (!elemento.isX()){
                elemento.setX(xAnterior);
            }
            if (!elemento.isY()){
                elemento.setY(yAnterior);
            }
            if (!elemento.isZ()){
                elemento.setZ(zAnterior);
            }
            xAnterior=elemento.getNumeroX();
            yAnterior=elemento.getNumeroY();
            zAnterior=elemento.getNumeroZ();
            
                if (!elemento.isComentario() && !elemento.isM()) { //Si no es un comentario ni código m
                    if (elemento.isG() && (elemento.getNumeroG() == 0F || elemento.getNumeroG() == 1F || elemento.getNumeroG() == 2F || elemento.getNumeroG() == 3F)) {//SI es un código G válido
                        if (elemento.getNumeroG() == 2F || elemento.getNumeroG() == 3F) { //si es un movimiento circular                            
                            //Divide el arco en segmentos
                            float centX = posicion.getNumeroX() + elemento.getNumeroI(), //centro
                            centY = posicion.getNumeroY() + elemento.getNumeroJ();        
                            float aX = posicion.getNumeroX() - centX, // anterior
                            aY = posicion.getNumeroY() - centY;
                            float bX = elemento.getNumeroX() - centX, // actual
                            bY = elemento.getNumeroY()- centY;
                            double angleA, angleB;
                            // For G2 the two angles are swapped, so both directions sweep
                            // counter-clockwise from angleA to angleB.
                            if (elemento.getNumeroG() == 2F) {
                                angleA = Math.atan2(bY, bX);
                                angleB = Math.atan2(aY, aX);
                            } else {
                                angleA = Math.atan2(aY, aX);
                                angleB = Math.atan2(bY, bX);
                            }
                            // Adding a full turn keeps the sweep positive. When start and end
                            // coincide, the arc becomes a full circle of 2π.
                            if (angleB <= angleA) {
                                angleB += 2*Math.PI;
                            }
                            double angle = angleB-angleA;
                            double radius = Math.sqrt(aX * aX + aY * aY);

                            double length = radius * angle;                                                        
                            // The step count is the arc length divided by the configured section
                            // length, rounded up. Example: G3 from (10,0) with I -10, J 0 to
                            // (0,10) has centre (0,0), angles 0 and π/2, radius 10 and length
                            // about 15.71, so a section of 1 gives 16 steps. A zero-length arc
                            // gives 0 steps and adds nothing.
                            int steps = (int) Math.ceil(length / Configuracion.getInstance().getPropertyFloat(Configuracion.CURVE_SECTION));
                            for (int s = 1; s <= steps; s++) {
                                int step;
                                if (elemento.getNumeroG() == 2F) {
                                    // G2 walks the swapped sweep backwards, from steps-1 down to
                                    // 0. The points still run from the start toward the end, and
                                    // the last one lands on angleA, the arc's end.
                                    step=(steps - s);
                                } else {
                                    // G3 walks forward from 1 to steps and ends at angleB, the
                                    // arc's end; the start point itself is not repeated.
                                    step=s;
                                }
                                double newX = centX + radius * Math.cos(angleA + (angle * ((float) step / steps)));
                                double newY = centY + radius * Math.sin(angleA + (angle * ((float) step / steps)));  
                                
                                //Añade el punto intermedio
                                ElementoGcode newElemento = new ElementoGcode();
                                // Coordinates are stored as text; only X, Y and the G word are set
                                // on each step.
                                newElemento.setX(Double.toString(newX));
                                newElemento.setY(Double.toString(newY));                               
                                
                                // Each step keeps the arc's G word, so buscaPuntos colours it as
                                // G2 or G3.
                                newElemento.setG(elemento.getG());
                                lineas.add(newElemento);
                                // After the loop, the position is the arc's last point, which the
                                // next arc uses as its start.
                                posicion = newElemento;
                            }                            
                        } else {
                            if (elemento.isX() || elemento.isY()) {
                                // A move to X0 Y0 also becomes the current position, so a
                                // following arc takes its centre from the origin.
                                if (elemento.getNumeroX() == 0 && elemento.getNumeroY() == 0) {   //si está en el origen                                
                                    lineas.add(elemento); //añade la linea normal
                                    posicion = elemento;
                                } else { //si no esta en el origen                                
                                    lineas.add(elemento); //Añade el elemento
                                    posicion = elemento; //y la posición actual
                                }
                            } else if (elemento.isZ()) {
                                if (elemento.getNumeroZ() < 0) {
                                    lineas.add(elemento);
                                } else {
                                    lineas.add(elemento);
                                }
                            }
                        }
                    } else {
                        // Elements without a G word are treated as G1 feed moves. Elements with a
                        // G number outside 0 to 3 fall through here and are dropped.
                        if (!elemento.isG()) {                            
                            elemento.setG("1");
                            lineas.add(elemento);
                            posicion = elemento;
                        }
                    }
                }
                // The check runs after the element is handled, so with an end of 10 the element
                // counted as 10 is the last one processed. A value of -1 means no end limit.
                if (getLineaFinPrograma()!=-1){                    
                    if (numLinea>= getLineaFinPrograma())
                        salir=true;
                }
                numLinea++;
            }
        }
        return (lineas);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        dibujo = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();
        jButton4 = new javax.swing.JButton();
        jButton5 = new javax.swing.JButton();
        jButton6 = new javax.swing.JButton();
        jButton7 = new javax.swing.JButton();
        jButton8 = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();
        jButton12 = new javax.swing.JButton();
        jButton9 = new javax.swing.JButton();
        jButton10 = new javax.swing.JButton();
        jButton11 = new javax.swing.JButton();

        // Null layout: the toolbar and the drawing area are placed by the absolute bounds set
        // below.
        setLayout(null);

        dibujo.setBackground(new java.awt.Color(0, 0, 0));
        dibujo.setFocusable(false);
        add(dibujo);
        // Starts 30 pixels down, under the 30-pixel toolbar; setMostrarBarra moves it to 0 when
        // the toolbar is hidden.
        dibujo.setBounds(0, 30, 620, 410);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);
        jToolBar1.setFocusable(false);

        jButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/rotar.png"))); // NOI18N
        // Tooltips come from the lang/Lang bundle for the default locale; a missing key throws
        // MissingResourceException while the panel is built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("lang/Lang");
        jButton2.setToolTipText(bundle.getString("ROTAR"));
        jButton2.setFocusable(false);
        jButton2.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton2.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton2);

        jButton3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/rotarXMas.png"))); // NOI18N
        jButton3.setToolTipText(bundle.getString("ROTAR_EJEX_MAS"));
        jButton3.setFocusable(false);
        jButton3.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton3.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton3);

        jButton4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/rotar xMenos.png"))); // NOI18N
        jButton4.setToolTipText(bundle.getString("ROTAR_EJEX_MENOS"));
        jButton4.setFocusable(false);
        jButton4.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton4.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton4ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton4);

        jButton5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/rotarYMas.png"))); // NOI18N
        jButton5.setToolTipText(bundle.getString("ROTAR_EJEY_MAS"));
        jButton5.setFocusable(false);
        jButton5.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton5.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton5.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton5ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton5);

        jButton6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/rotarYMenos.png"))); // NOI18N
        jButton6.setToolTipText(bundle.getString("ROTAR_EJEY_MENOS"));
        jButton6.setFocusable(false);
        jButton6.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton6.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton6.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton6ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton6);

        jButton7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/rotarZMas.png"))); // NOI18N
        jButton7.setToolTipText(bundle.getString("ROTAR_EJEZ_MAS"));
        jButton7.setFocusable(false);
        jButton7.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // The two Z rotation buttons are fixed at 31 by 31 pixels, unlike the other buttons.
        jButton7.setMaximumSize(new java.awt.Dimension(31, 31));
        jButton7.setMinimumSize(new java.awt.Dimension(31, 31));
        jButton7.setPreferredSize(new java.awt.Dimension(31, 31));
        jButton7.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton7ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton7);

        jButton8.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/rotarZMenos.png"))); // NOI18N
        jButton8.setToolTipText(bundle.getString("ROTAR_EJEZ_MENOS"));
        jButton8.setFocusable(false);
        jButton8.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton8.setMaximumSize(new java.awt.Dimension(31, 31));
        jButton8.setMinimumSize(new java.awt.Dimension(31, 31));
        jButton8.setPreferredSize(new java.awt.Dimension(31, 31));
        jButton8.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton8ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton8);

        jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/zoomMas.png"))); // NOI18N
        jButton1.setToolTipText(bundle.getString("ZOOM_MAS"));
        jButton1.setFocusable(false);
        jButton1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton1.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton1);

        jButton12.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/zoomMenos.png"))); // NOI18N
        jButton12.setToolTipText(bundle.getString("ZOOM_MENOS"));
        jButton12.setFocusable(false);
        jButton12.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton12.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton12.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton12ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton12);

        // Starts with the top-view icon, matching vistaArriba's initial false value.
        jButton9.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/top.png"))); // NOI18N
        jButton9.setToolTipText(bundle.getString("CAMBIA_VISTA"));
        jButton9.setFocusable(false);
        jButton9.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton9.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton9ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton9);

        jButton10.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/direccion.png"))); // NOI18N
        jButton10.setToolTipText(bundle.getString("MOSTRAR_DIRECCION"));
        jButton10.setFocusable(false);
        jButton10.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton10.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton10.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton10ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton10);

        jButton11.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/reset.png"))); // NOI18N
        jButton11.setToolTipText(bundle.getString("RESET_INFO"));
        jButton11.setFocusable(false);
        jButton11.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton11.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton11.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton11ActionPerformed(evt);
            }
        });
        jToolBar1.add(jButton11);

        add(jToolBar1);
        jToolBar1.setBounds(0, 0, 710, 30);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Toggles auto-rotation. The animator runs only while rotation is on, so otherwise the canvas
     * is redrawn only on demand.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        if (!rotar){
            canvas.setRotar(true);
            animator.start();
        }else{
            canvas.setRotar(false);
            animator.stop();
        }
        // Flipped after the branch, so the first click starts rotation.
        rotar=!rotar;
    }//GEN-LAST:event_jButton2ActionPerformed

    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        canvas.rotaXMas();
    }//GEN-LAST:event_jButton3ActionPerformed

    private void jButton4ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton4ActionPerformed
        canvas.rotaXMenos();
    }//GEN-LAST:event_jButton4ActionPerformed

    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        canvas.rotaYMas();
    }//GEN-LAST:event_jButton5ActionPerformed

    private void jButton6ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton6ActionPerformed
        canvas.rotaYMenos();
    }//GEN-LAST:event_jButton6ActionPerformed

    private void jButton7ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton7ActionPerformed
        canvas.rotaZMas();
    }//GEN-LAST:event_jButton7ActionPerformed

    private void jButton8ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton8ActionPerformed
       canvas.rotaZMenos();
    }//GEN-LAST:event_jButton8ActionPerformed

    private void jButton9ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton9ActionPerformed
        // Goes through the setter so that the canvas view and the button icon change together.
        setVistaArriba(!vistaArriba);
    }//GEN-LAST:event_jButton9ActionPerformed

    private void jButton10ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton10ActionPerformed
        // Goes through the setter so that the field and the canvas stay in step.
        setDibujaDireccion(!dibujaDireccion);
    }//GEN-LAST:event_jButton10ActionPerformed

    private void jButton11ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton11ActionPerformed
       canvas.reset();
    }//GEN-LAST:event_jButton11ActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        canvas.zoomMas();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jButton12ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton12ActionPerformed
        canvas.zoomMenos();
    }//GEN-LAST:event_jButton12ActionPerformed

    public void setNumLinea(long lineaEnviada) {
        // Passes the line number straight to the canvas; the panel keeps no copy.
        canvas.setNumLinea(lineaEnviada);
    }

    public void setBase(float largo, float ancho, float alto, float diferenciaIzquierda, float diferenciaDerecha, float diferenciaArriba, float diferenciaAbajo) {
        // Both setBase overloads only forward to the canvas; the panel stores nothing about the
        // base.
        canvas.setBase(largo, ancho, alto, diferenciaIzquierda, diferenciaDerecha, diferenciaArriba, diferenciaAbajo);
    }

    public void setBase(Dimension dimension, float diferenciaIzquierda, float diferenciaDerecha, float diferenciaArriba, float diferenciaAbajo) {
        canvas.setBase(dimension,diferenciaIzquierda, diferenciaDerecha, diferenciaArriba,diferenciaAbajo);
    }
    public void setMaterial(float largo, float ancho, float alto) {
        // The material overloads only forward to the canvas; the X and Y offset used for height
        // compensation comes from setPosicionMaterial instead.
        canvas.setMaterial(largo, ancho, alto);
    }

    public void setMaterial(Dimension dimension) {
        canvas.setMaterial(dimension);
    }
    
     public void setPieza(float largo, float ancho, float alto) {
        canvas.setPieza(largo, ancho, alto);
    }

    public void setPieza(Dimension dimension) {
        canvas.setPieza(dimension);
    }

    /**
     * Redraws with the current points without rebuilding them from G-code. The canvas is put into
     * the panel the first time, so the base, the limits and the machine show without a file.
     */
    public void dibuja() {
        this.setBackground(new Color(0, 0, 0));
        // The canvas is attached only if it is not already inside the drawing area, so calling
        // this after dibuja(LineasGcode) does not add it twice.
        if (canvas.getParent() != dibujo) {
            dibujo.setLayout(new BorderLayout());
            dibujo.add(canvas);
        }
        // Draws one frame now, because the animator runs only while rotating.
        canvas.display();        
        dibujo.setVisible(true);
    }

    public void setPosicionMaterial(Coordenada coordenada) {
        // Stored for height compensation in buscaPuntos and also forwarded to the canvas for
        // drawing.
        this.posicionMaterial = coordenada;
        canvas.setPosicionMaterial(coordenada);
    }
    
    public int getLineaInicioPrograma() {
        return lineaInicioPrograma;
    }

    public void setLineaInicioPrograma(int lineaInicioPrograma) {
        // Read by filtraCodigos on the next dibuja(LineasGcode); the points already drawn do not
        // change.
        this.lineaInicioPrograma = lineaInicioPrograma;
    }

    public int getLineaFinPrograma() {
        return lineaFinPrograma;
    }

    public void setLineaFinPrograma(int lineaFinPrograma) {
        // Like the start index, this applies only to the next rebuild of the points.
        this.lineaFinPrograma = lineaFinPrograma;
    }
    
    public BufferedImage getImagen(){
        // The image comes from the canvas; the panel adds nothing to it.
        return canvas.getImage();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel dibujo;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton10;
    private javax.swing.JButton jButton11;
    private javax.swing.JButton jButton12;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    private javax.swing.JButton jButton7;
    private javax.swing.JButton jButton8;
    private javax.swing.JButton jButton9;
    private javax.swing.JToolBar jToolBar1;
    // End of variables declaration//GEN-END:variables
}
