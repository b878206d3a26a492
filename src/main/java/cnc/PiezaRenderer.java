package cnc;

import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;
import javax.vecmath.Point3d;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.media.opengl.glu.GLU;

/**
 * Acts as its own GLEventListener, registered in both constructors, so JOGL calls init, reshape
 * and display on it. It is also its own motion, wheel and button listener, and activaEventosRaton
 * adds or removes those three together.
 */
public class PiezaRenderer extends GLJPanel implements GLEventListener, MouseListener, MouseMotionListener, MouseWheelListener {

    /**
     * Toolpath in machine coordinates. A null entry ends one line strip and starts the next, and
     * each point's line number, compared with numLinea, decides its colour.
     */
    List<Punto> listaPoligonos = null;

    private GLU glu;

    private Point3d centro;

    /**
     * Eye position for gluLookAt, aimed at the world origin with +Y up. Only the constructors set
     * it, so zooming narrows the field of view and the camera itself does not move.
     */
    private Point3d camara;

    /**
     * Tool position in machine coordinates as given to setPosicionMaquina, mapped like toolpath
     * points: x is mirrored, y becomes world z and z becomes the height.
     */
    private Point3d maquina;

    /**
     * Corner from which displayBase draws its outline toward −x, −y and −z; written by
     * calculaOrigenBase.
     */
    private Point3d origenBase = new Point3d();

    /**
     * Half the limit's size on each axis, so the limit box, drawn from here toward the negative
     * side, is centred on the world origin.
     */
    private Point3d origenLimite = new Point3d();

    /**
     * Corner the material outline is drawn from. calculaOrigenMaterial takes it from the limit
     * when one is drawn, otherwise from the base, otherwise from the material's own size.
     */
    private Point3d origenMaterial = new Point3d();

    /**
     * Material offset inside the limit: x runs along the length, y along the width, and z lifts
     * the material above the limit floor; setPosicionMaterial sets z to 0.
     */
    private Point3d posicionMaterial = new Point3d();

    /**
     * Which corner of the material the toolpath origin sits on; calculaOrigenPieza compares it
     * with the InformacionArchivo corner constants.
     */
    private int referenciaPieza = InformacionArchivo.ESQUINA_INFERIOR_IZQUIERDA;

    /**
     * Picks one of the branches 1 to 5 in calculaOrigenMaquina, calculaOrigenMaterial and the
     * height-compensated outlines; it starts at 4.
     */
    private int referenciaMaquina = 4;

    /**
     * World point that toolpath coordinates are offset from. calculaOrigenPieza refreshes it each
     * time the toolpath or its direction marks are drawn.
     */
    private Point3d origenPieza = new Point3d();

    /**
     * World point that the tool position is offset from, recomputed by calculaOrigenMaquina before
     * the tool and its holder are drawn.
     */
    private Point3d origenMaquina = new Point3d();

    /**
     * User rotation in degrees: x turns the scene about the world Y axis, y about X and z about Z.
     */
    private Point3d rotacion = new Point3d(0, 0, 0);

    /**
     * User pan. display negates x and y but not z before translating, so a right-button drag of 50
     * px to the right adds 5 to x and shifts the scene 5 units toward world −x.
     */
    private Point3d traslacion = new Point3d(0, 0, 0);

    /**
     * Drag anchors in panel pixels: x and y for the left button, while z holds the last y
     * coordinate for the middle button.
     */
    private Point3d referenciaBoton1 = new Point3d(0, 0, 0);

    /**
     * Drag anchor for right-button panning.
     */
    private Point3d referenciaBoton2 = new Point3d(0, 0, 0);

    /**
     * Size of the machine's work limit; it stays null until setLimite is called with no zero side.
     */
    private Dimension limite;

    /**
     * Stock size. The draw code uses getLargo as the x extent, getAncho as the z extent and
     * getAlto as the height.
     */
    private Dimension material;

    private Dimension base;

    /**
     * Toolpath size, used for the toolpath origin only when neither the material nor the limit
     * outline is drawn.
     */
    private Dimension pieza;

    /**
     * Degrees added to rotacion.x after each frame while rotar is on.
     */
    private float velRotacion = 2f;

    /**
     * Subtracted from the 45° field of view; the wheel and zoom buttons keep it between −133 and
     * 43.
     */
    private float zoom = 0;

    private boolean rotar = false;

    /**
     * Current program line. Toolpath points with a lower line number are painted in colorFresado.
     */
    private long numLinea = 0;

    /**
     * All colours start white. They are sent to glColor3ub as bytes, which GL reads as unsigned,
     * so every value from 0 to 255 keeps its meaning.
     */
    private Color colorMaterial = new Color(255, 255, 255);

    private Color colorBase = new Color(255, 255, 255);

    private Color colorFresado = new Color(255, 255, 255);

    private Color colorMaquina = new Color(255, 255, 255);

    private Color colorLimite = new Color(255, 255, 255);

    /**
     * dibujaMaterial and dibujaLimite also choose which branch computes the origins, not only what
     * gets drawn.
     */
    private boolean dibujaMaterial = false;

    private boolean dibujaBase = false;

    private boolean dibujaMaquina = false;

    private boolean dibujaDireccion = false;

    private boolean vistaArriba = false;

    private boolean dibujaLimite = false;

    /**
     * Offsets of the base from the limit corner. When a limit is drawn, calculaOrigenBase adds the
     * left one to x and the top one to z.
     */
    private float diferenciaBaseIzquierda = 0;

    private float diferenciaBaseDerecha = 0;

    private float diferenciaBaseArriba = 0;

    private float diferenciaBaseAbajo = 0;

    private float aumentoCamara = 100;

    /**
     * Radius of the tool cylinder. setDiametroMaquina maps a diameter d to 0.5 + d/10.
     */
    private float diametroMaquina = 0.5f;

    /**
     * Width over height from the last reshape, reused by display when it rebuilds the projection
     * for the current zoom.
     */
    private float aspect;

    /**
     * When set, outline vertices are raised by heights taken from AlturasLimites and
     * Posicion.interpolaZ, so the outlines no longer lie in flat planes.
     */
    private boolean compensarAltura = false;

    private PuntoAltura[][] puntos;

    /**
     * Last frame read back from the framebuffer; getImage hands it out once and then clears it.
     */
    private BufferedImage image;

    // <editor-fold defaultstate="collapsed" desc=" getters y setters ">
    public boolean isCompensarAltura() {
        return compensarAltura;
    }

    public void setCompensarAltura(boolean compensarAltura) {
        this.compensarAltura = compensarAltura;
    }

    public PuntoAltura[][] getPuntosAltura() {
        return puntos;
    }

    public void setPuntosAltura(PuntoAltura[][] puntos) {
        this.puntos = puntos;
    }
    // </editor-fold>

    public void setDiametroMaquina(float diametroMaquina) {
        // Example: a diameter of 3 gives a radius of 0.5 + 0.3 = 0.8 units, and a diameter of 0
        // still gives a visible cylinder of radius 0.5.
        this.diametroMaquina = 0.5f + (diametroMaquina / 10);
    }

    public void setReferenciaPieza(int referencia) {
        // Read when calculaOrigenPieza next runs, which happens each time the toolpath is drawn.
        this.referenciaPieza = referencia;
    }

    public void setReferenciaMaquina(int referencia) {
        // The tool origin is recomputed at once, so the tool moves to the new corner on the next
        // frame. The material origin also depends on this value; it changes only when
        // calculaOrigenMaterial next runs.
        this.referenciaMaquina = referencia;
        calculaOrigenMaquina();
    }

    /**
     * A zero side turns the limit outline off and keeps the previous size. Otherwise the size is
     * stored but dibujaLimite is left as it was, so setDibujaLimite(true) is still needed to show
     * the limit.
     */
    public void setLimite(float largo, float ancho, float alto) {
        if (largo == 0 || ancho == 0 || alto == 0) {
            this.dibujaLimite = false;
        } else {
            // Reuses the existing Dimension, so one passed earlier through the other overload is
            // changed in place.
            if (limite == null) {
                limite = new Dimension();
            }
            limite.setLargo(largo);
            limite.setAncho(ancho);
            limite.setAlto(alto);
            calculaOrigenLimite();
        }
    }

    /**
     * Stores the caller's Dimension itself, so later edits to that object resize the limit the
     * next time an origin is computed.
     */
    public void setLimite(Dimension dimension) {
        if (dimension.getLargo() == 0 || dimension.getAncho() == 0 || dimension.getAlto() == 0) {
            this.dibujaLimite = false;
        } else {
            this.limite = dimension;
            calculaOrigenLimite();
        }
    }

    public boolean isDibujaLimite() {
        return dibujaLimite;
    }

    public void setDibujaLimite(boolean dibujaLimites) {
        // Turning the flag on switches the material, base, tool and toolpath origins to their
        // limit-based branches. Only the limit's own origin is recomputed here; the others follow
        // when their calcula methods next run.
        this.dibujaLimite = dibujaLimites;
        calculaOrigenLimite();
    }

    /**
     * Returns zoom, rotation and pan to zero and clears the drag anchors, then redraws. The camera
     * position and the rotar flag are left unchanged.
     */
    public void reset() {
        new Point3d(0, 150, -250);
        centro = new Point3d(0, 0, 0);
        zoom = 0;
        rotacion = new Point3d(0, 0, 0);
        traslacion = new Point3d(0, 0, 0);
        referenciaBoton1 = new Point3d(0, 0, 0);
        referenciaBoton2 = new Point3d(0, 0, 0);
        display();
    }

    public boolean isVistaArriba() {
        return vistaArriba;
    }

    /**
     * The top view fixes rotacion.y at −60° and removes the mouse listeners, so dragging cannot
     * change the view. Leaving it sets rotacion.y back to 0 and adds the listeners again, while
     * rotacion.x and rotacion.z keep their values.
     */
    public void setVistaArriba(boolean vistaArriba) {
        this.vistaArriba = vistaArriba;
        if (vistaArriba) {
            rotacion.y = -60;
            activaEventosRaton(false);
        } else {
            rotacion.y = 0;
            activaEventosRaton(true);
        }
        display();
    }

    /**
     * Registers for GL callbacks only. Mouse control stays off until activaEventosRaton(true),
     * setRotar(true) or leaving the top view turns it on.
     */
    public PiezaRenderer() {
        addGLEventListener(this);
        camara = new Point3d(0, 150, -250);
        centro = new Point3d(0, 0, 0);
        maquina = new Point3d(0, 0, 0);
        zoom = 0;
    }

    /**
     * Keeps the given list itself and builds the material size. Unlike the no-argument
     * constructor, it also turns on mouse control.
     */
    public PiezaRenderer(List<Punto> lista, float largo, float ancho, float alto) {
        addGLEventListener(this);
        camara = new Point3d(0, 150, -250);
        centro = new Point3d(0, 0, 0);
        maquina = new Point3d(0, 0, 0);
        zoom = 0;
        listaPoligonos = lista;
        material = new Dimension(largo, ancho, alto);
        activaEventosRaton(true);
    }

    // <editor-fold defaultstate="collapsed" desc=" calculo de origenes ">
    private void calculaOrigenMaquina() {
        // With a drawn limit, the tool origin sits on the limit floor, y = −alto/2, at a corner
        // chosen by flipping the signs of origenLimite.x and z, or at x = z = 0 for 3. For
        // example, a 300×200×50 limit gives (150, −25, −100) for 4 and (−150, −25, −100) for 5.
        // Without a limit, origenMaterial is copied as it stands, without being recomputed.
        if (limite != null && dibujaLimite) {
            calculaOrigenLimite();
            if (referenciaMaquina == 4) { // borde sup. izquierdo
                origenMaquina.x = origenLimite.x;
                origenMaquina.y = origenLimite.y - limite.getAlto();
                origenMaquina.z = origenLimite.z * -1;
            }
            if (referenciaMaquina == 1) { // borde sup. derecho
                origenMaquina.x = origenLimite.x;
                origenMaquina.y = origenLimite.y - limite.getAlto();
                origenMaquina.z = origenLimite.z;
            }
            if (referenciaMaquina == 2) { // borde inf. izquierdo
                origenMaquina.x = origenLimite.x * -1;
                origenMaquina.y = origenLimite.y - limite.getAlto();
                origenMaquina.z = origenLimite.z;
            }
            if (referenciaMaquina == 5) { // borde inf. derecho
                origenMaquina.x = origenLimite.x * -1;
                origenMaquina.y = origenLimite.y - limite.getAlto();
                origenMaquina.z = origenLimite.z * -1;
            }
            if (referenciaMaquina == 3) { // centro de la mesa
                origenMaquina.x = 0;
                origenMaquina.y = origenLimite.y - limite.getAlto();
                origenMaquina.z = 0;
            }
        } else {
            origenMaquina.x = origenMaterial.x;
            origenMaquina.y = origenMaterial.y;
            origenMaquina.z = origenMaterial.z;
        }
    }

    /**
     * Needs material to be set, because every branch reads its size. The chosen branch decides
     * where the material corner sits in world space, and displayMaterial then draws the box from
     * that corner.
     */
    private void calculaOrigenMaterial() {
        if (limite != null && dibujaLimite) {
            calculaOrigenLimite();
            // For 4, x steps in from the limit corner by pos.x, y keeps the material's bottom on
            // the limit floor raised by pos.z, and z is measured from the far z edge. Example: a
            // 300×200×50 limit, 100×80×10 material and pos (0,0,0) give (150, −15, −100), so the
            // outline spans x 150 to 50, y −15 to −25 and z −100 to −20.
            if (referenciaMaquina == 4) { // borde sup. izquierdo
                origenMaterial.x = (float) origenLimite.x - posicionMaterial.x;
                origenMaterial.y = (float) origenLimite.y - (limite.getAlto() - material.getAlto() - posicionMaterial.z);
                origenMaterial.z = (float) (origenLimite.z - (limite.getAncho() - posicionMaterial.y));
            }
            // Branches 4 and 5 measure pos.y from the limit's far z edge, while 1 and 2 measure it
            // from the material's own width. Branches 2 and 5 measure x from the far x end, adding
            // the material length back on.
            if (referenciaMaquina == 1) { // borde sup. derecho
                origenMaterial.x = (float) origenLimite.x - posicionMaterial.x;
                origenMaterial.y = (float) origenLimite.y - (limite.getAlto() - material.getAlto() - posicionMaterial.z);
                origenMaterial.z = (float) (origenLimite.z - (material.getAncho() - posicionMaterial.y));
            }
            if (referenciaMaquina == 2) { // borde inf. izquierdo
                origenMaterial.x = (float) (origenLimite.x - (posicionMaterial.x + limite.getLargo())) + material.getLargo();
                origenMaterial.y = (float) origenLimite.y - (limite.getAlto() - material.getAlto() - posicionMaterial.z);
                origenMaterial.z = (float) (origenLimite.z - (material.getAncho() - posicionMaterial.y));
            }
            if (referenciaMaquina == 5) { // borde inf. derecho
                origenMaterial.x = (float) (origenLimite.x - (posicionMaterial.x + limite.getLargo())) + material.getLargo();
                origenMaterial.y = (float) origenLimite.y - (limite.getAlto() - material.getAlto() - posicionMaterial.z);
                origenMaterial.z = (float) (origenLimite.z - (limite.getAncho() - posicionMaterial.y));
            }
            if (referenciaMaquina == 3) { // centro de la mesa
                // Centred table: pos (0,0) with a 100×80 material gives x = 50 and z = −40, so the
                // outline spans x 50 to −50 and z −40 to 40, centred on the origin.
                origenMaterial.x = (float) (posicionMaterial.x - (material.getLargo() / 2)) * -1;
                origenMaterial.y = (float) origenLimite.y - (limite.getAlto() - material.getAlto() - posicionMaterial.z);
                origenMaterial.z = (float) posicionMaterial.y - (material.getAncho() / 2);
            }
        } else {
            // Without a limit, the material sits on the base corner with z mirrored. It is raised
            // by the toolpath height when pieza is known.
            if (base != null && dibujaBase) {
                origenMaterial.x = origenBase.x;
                if (pieza != null) {
                    origenMaterial.y = origenBase.y + pieza.getAlto();
                } else {
                    origenMaterial.y = origenBase.y;
                }
                origenMaterial.z = origenBase.z * -1;
            } else {
                // With neither a limit nor a base, the material is centred on the origin in x and
                // z and spans heights alto/2 to 1.5·alto. For example, 100×80×10 gives the corner
                // (50, 15, −40) and an outline over x 50 to −50, y 15 to 5 and z −40 to 40.
                origenMaterial.x = (material.getLargo() / 2);
                origenMaterial.y = (material.getAlto() / 2) + material.getAlto();
                origenMaterial.z = (material.getAncho() / 2) - material.getAncho();
            }
        }
    }

    /**
     * When the material or limit outline is drawn, the toolpath origin is a corner of the
     * material, so material must be set. Without either, the origin comes from pieza, which must
     * then be set.
     */
    private void calculaOrigenPieza() {
        if (material != null && dibujaMaterial || limite != null && dibujaLimite) {
            calculaOrigenMaterial();
            // This starting value, the material's x/z centre, is kept only when referenciaPieza
            // matches none of the four corner constants below.
            origenPieza.x = origenMaterial.x - (material.getLargo() / 2);
            origenPieza.y = origenMaterial.y;
            origenPieza.z = origenMaterial.z + (material.getAncho() / 2);
            // Each corner constant moves the origin by either 0 or a full length on x, and by
            // either 0 or a full width on z. For example, material corner (150, −15, −100) with
            // size 100×80 gives (50, −15, −20) for ESQUINA_SUPERIOR_DERECHA.
            if (referenciaPieza == InformacionArchivo.ESQUINA_INFERIOR_IZQUIERDA) {
                origenPieza.x = (float) (origenMaterial.x);
                origenPieza.y = (float) (origenMaterial.y);
                origenPieza.z = (float) (origenMaterial.z);
            }
            if (referenciaPieza == InformacionArchivo.ESQUINA_SUPERIOR_DERECHA) {
                origenPieza.x = (float) origenMaterial.x - material.getLargo();
                origenPieza.y = (float) (origenMaterial.y);
                origenPieza.z = (float) origenMaterial.z + material.getAncho();
            }
            if (referenciaPieza == InformacionArchivo.ESQUINA_SUPERIOR_IZQUIERDA) {
                origenPieza.x = (float) (origenMaterial.x);
                origenPieza.y = (float) (origenMaterial.y);
                origenPieza.z = (float) origenMaterial.z + material.getAncho();
            }
            if (referenciaPieza == InformacionArchivo.ESQUINA_INFERIOR_DERECHA) {
                origenPieza.x = (float) origenMaterial.x - material.getLargo();
                origenPieza.y = (float) (origenMaterial.y);
                origenPieza.z = (float) (origenMaterial.z);
            }
        } else {
            // Only two corner constants are handled here; any other value keeps the last origin.
            // For ESQUINA_INFERIOR_IZQUIERDA, a 100×80×10 toolpath gets (50, 15, −40), the same
            // centring used for the material fallback.
            if (this.referenciaPieza == InformacionArchivo.ESQUINA_INFERIOR_IZQUIERDA) {
                origenPieza.x = (pieza.getLargo() / 2);
                origenPieza.y = (pieza.getAlto() / 2) + pieza.getAlto();
                origenPieza.z = (pieza.getAncho() / 2) - pieza.getAncho();
            }
            if (this.referenciaPieza == InformacionArchivo.ESQUINA_SUPERIOR_DERECHA) {
                origenPieza.x = (pieza.getLargo() / 2) * -1;
                origenPieza.y = (pieza.getAlto() / 2) + pieza.getAlto();
                origenPieza.z = ((pieza.getAncho() / 2) - pieza.getAncho()) * -1;
            }
        }
    }

    /**
     * Updates only while the limit is drawn. Otherwise the last values stay in place, and the
     * height-compensated outlines still read them. Example: 300×200×50 gives (150, 25, 100).
     */
    private void calculaOrigenLimite() {
        if (limite != null && dibujaLimite) {
            origenLimite.x = (limite.getLargo() / 2);
            origenLimite.y = (limite.getAlto() / 2);
            origenLimite.z = (limite.getAncho() / 2);
        }
    }

    /**
     * With a limit, the base corner is the limit corner shifted by the left and top offsets and
     * lowered to the limit floor. For example, 300×200×50 with offsets 10 and 5 gives (160, −25,
     * 105). Without a limit, the base is centred on the origin, which needs base to be set.
     */
    private void calculaOrigenBase() {
        if (limite != null && dibujaLimite) {
            calculaOrigenLimite();
            origenBase.x = origenLimite.x + diferenciaBaseIzquierda;
            origenBase.y = origenLimite.y - limite.getAlto();
            origenBase.z = origenLimite.z + diferenciaBaseArriba;
        } else {
            origenBase.x = (base.getLargo() / 2);
            origenBase.y = (base.getAlto() / 2);
            origenBase.z = (base.getAncho() / 2);
        }
    }
    // </editor-fold>

    public void setPosicionMaquina(float x, float y, float z) {
        // Only stores the position and requests no redraw; the tool moves on the next frame.
        maquina.x = x;
        maquina.y = y;
        if (base != null && dibujaBase) {
            maquina.z = z;
        } else {
            maquina.z = z;
        }
    }

    /**
     * Changing this flag can switch the tool off through setDibujaMaquina(). Recomputing the
     * material origin reads material when neither the limit nor the base is drawn, so the material
     * must be set first.
     */
    public void setDibujaMaterial(boolean valor) {
        this.dibujaMaterial = valor;
        setDibujaMaquina();
        calculaOrigenMaterial();
    }

    /**
     * The base origin is recomputed only when the base is turned on, and that needs base to be set
     * if no limit is drawn.
     */
    public void setDibujaBase(boolean valor) {
        this.dibujaBase = valor;
        setDibujaMaquina();

        if (valor) {
            calculaOrigenBase();
        }
    }

    /**
     * Redraws at once, so the marks appear or disappear without waiting for another change.
     */
    public void setDibujaDireccion(boolean valor) {
        this.dibujaDireccion = valor;
        display();
    }

    /**
     * The request is turned back to false when neither material nor base is drawn, so call this
     * after enabling one of them.
     */
    public void setDibujaMaquina(boolean valor) {
        this.dibujaMaquina = valor;
        setDibujaMaquina();
    }

    /**
     * Only ever turns the tool off. Turning material or base back on later leaves the tool hidden
     * until setDibujaMaquina(true) is called.
     */
    public void setDibujaMaquina() {
        if (!dibujaMaterial && !dibujaBase) {
            dibujaMaquina = false;
        }
    }

    /**
     * Keeps the list itself without redrawing; a null entry in it splits the toolpath into
     * separate strips.
     */
    public void setPuntos(List<Punto> lista) {
        this.listaPoligonos = lista;
    }

    /**
     * Reuses the existing Dimension, so one given earlier through setMaterial(Dimension) is
     * changed in place, and then recomputes the material origin.
     */
    public void setMaterial(float largo, float ancho, float alto) {
        if (material == null) {
            material = new Dimension();
        }
        material.setLargo(largo);
        material.setAncho(ancho);
        material.setAlto(alto);
        if (posicionMaterial.x == 0 && posicionMaterial.y == 0 && limite != null) {
            posicionMaterial.x = 0;
            posicionMaterial.y = 0;
            posicionMaterial.z = 0;
        }
        calculaOrigenMaterial();
    }

    /**
     * Keeps the caller's Dimension, so later edits to it move the outline on the next origin
     * recompute.
     */
    public void setMaterial(Dimension dimension) {
        this.material = dimension;
        if (posicionMaterial.x == 0 && posicionMaterial.y == 0) {
            posicionMaterial.x = 0;
            posicionMaterial.y = 0;
            posicionMaterial.z = 0;
        }
        calculaOrigenMaterial();
    }

    /**
     * The offsets are stored before calculaOrigenBase runs, because it reads the left and top ones
     * when a limit is drawn.
     */
    public void setBase(float largo, float ancho, float alto, float diferenciaIzquierda, float diferenciaDerecha, float diferenciaArriba, float diferenciaAbajo) {
        if (base == null) {
            base = new Dimension();
        }
        base.setLargo(largo);
        base.setAncho(ancho);
        base.setAlto(alto);
        diferenciaBaseIzquierda = diferenciaIzquierda;
        diferenciaBaseDerecha = diferenciaDerecha;
        diferenciaBaseArriba = diferenciaArriba;
        diferenciaBaseAbajo = diferenciaAbajo;
        calculaOrigenBase();
    }

    public void setBase(Dimension dimension, float diferenciaIzquierda, float diferenciaDerecha, float diferenciaArriba, float diferenciaAbajo) {
        this.base = dimension;
        diferenciaBaseIzquierda = diferenciaIzquierda;
        diferenciaBaseDerecha = diferenciaDerecha;
        diferenciaBaseArriba = diferenciaArriba;
        diferenciaBaseAbajo = diferenciaAbajo;
        calculaOrigenBase();
    }

    /**
     * Recomputing the toolpath origin reads material when the material or limit outline is drawn,
     * so material has to be set before this is called in that state.
     */
    public void setPieza(float largo, float ancho, float alto) {
        if (pieza == null) {
            pieza = new Dimension();
        }
        pieza.setLargo(largo);
        pieza.setAncho(ancho);
        pieza.setAlto(alto);
        calculaOrigenPieza();
    }

    public void setPieza(Dimension dimension) {
        this.pieza = dimension;
        calculaOrigenPieza();
    }

    /**
     * Colours take effect on the next frame, since no redraw is requested here.
     */
    public void setColorMaterial(Color color) {
        this.colorMaterial = color;
    }

    public void setColorBase(Color color) {
        this.colorBase = color;
    }

    public void setColorFresado(Color color) {
        this.colorFresado = color;
    }

    public void setColorMaquina(Color color) {
        this.colorMaquina = color;
    }

    public void setColorLimite(Color color) {
        this.colorLimite = color;
    }

    /**
     * The three listeners are handled together, so the panel ends up either fully mouse-driven or
     * not reacting to the mouse at all.
     */
    public void activaEventosRaton(boolean valor) {
        if (!valor) {
            removeMouseMotionListener(this);
            removeMouseWheelListener(this);
            removeMouseListener(this);
        } else {
            // Removed first, so turning it on again does not register the panel twice.
            activaEventosRaton(false);
            addMouseMotionListener(this);
            addMouseWheelListener(this);
            addMouseListener(this);
        }
    }

    /**
     * Returns true for any non-null list, including an empty one; display checks separately for an
     * empty list before drawing.
     */
    public boolean hayPuntos() {
        if (listaPoligonos == null) {
            return false;
        }
        return true;
    }

    public void setNumLinea(long num) {
        this.numLinea = num;
        display();
    }

    /**
     * Runs on the GL thread when the context is created. It builds the GLU helper that reshape and
     * display use, sets a black clear colour, and enables depth testing with GL_LEQUAL so a line
     * at equal depth still passes.
     */
    public void init(GLAutoDrawable drawable) {
        GL2 gl = drawable.getGL().getGL2();
        glu = new GLU();

        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glClearDepth(1.0f);
        gl.glEnable(GL2.GL_DEPTH_TEST);
        gl.glDepthFunc(GL2.GL_LEQUAL);
        gl.glHint(GL2.GL_PERSPECTIVE_CORRECTION_HINT, GL2.GL_NICEST);
        // Flat shading when the configured tipoMaquina equals "Laser", smooth shading otherwise;
        // this decides whether a toolpath segment blends between its two point colours.
        if (Configuracion.getInstance().getProperty("tipoMaquina").equals("Laser")) {
            gl.glShadeModel(GL2.GL_FLAT);
        } else {
            gl.glShadeModel(GL2.GL_SMOOTH);
        }

    }

    /**
     * Enabling rotation also turns on mouse control, and disabling it removes the mouse listeners.
     * The turning itself happens in display, velRotacion degrees per frame, and only while frames
     * are being drawn.
     */
    public void setRotar(boolean valor) {
        activaEventosRaton(valor);
        this.rotar = valor;
    }

    /**
     * A zero height is raised to 1 so the aspect ratio never divides by zero. display rebuilds the
     * projection set here on every frame with the current zoom.
     */
    public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
        final GL2 gl = drawable.getGL().getGL2();
        if (height == 0) {
            height = 1;
        }

        aspect = (float) width / (float) height;

        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();

        glu.gluPerspective(45.0f, aspect, 1.0f, 10000.0f);

        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();

    }

    /**
     * Both matrices are reset with glLoadIdentity and the user transform sits inside one push/pop,
     * so nothing builds up from frame to frame.
     */
    public void display(GLAutoDrawable drawable) {
        // Get the GL object
        final GL2 gl = drawable.getGL().getGL2();
        GLUT glut = new GLUT();

        // Clear the drawing area
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        // Reset the current matrix to the "identity"
        gl.glLoadIdentity();

        // <editor-fold defaultstate="collapsed" desc=" Resetting perspective ">
        gl.glMatrixMode(GL2.GL_PROJECTION);
        gl.glLoadIdentity();
        // The field of view narrows as zoom grows: zoom 43 gives 2° and zoom −133 gives 178°.
        // The near plane must be above 0 for the depth test to sort what is drawn; the far plane
        // holds the whole scene, which sits some 290 units from the camera.
        glu.gluPerspective(45.0f - zoom, aspect, 1.0f, 10000.0f);
        // Switches back to the model-view matrix so the look-at and all drawing below do not end
        // up in the projection.
        gl.glMatrixMode(GL2.GL_MODELVIEW);
        gl.glLoadIdentity();
        // </editor-fold>

        glu.gluLookAt(
                camara.x, camara.y, camara.z,
                0, 0, 0,
                0, 1, 0);

        // glPushMatrix saves only the matrix, so the line width of 1 set between this push and pop
        // stays in force for everything drawn after it.
        gl.glPushMatrix();
        gl.glLineWidth(1.0f);
        gl.glPopMatrix();
        // Use a "push" to save this current setting
        gl.glPushMatrix();
        // GL applies these to vertices in reverse order: each vertex is turned about Z, then X,
        // then Y, and only then shifted by the pan. The pan therefore moves along the fixed world
        // axes whatever the rotation.
        gl.glTranslatef((float) traslacion.x * -1, (float) traslacion.y * -1, (float) traslacion.z);
        gl.glRotatef((float) rotacion.x, 0.0f, 1.0f, 0.0f);
        gl.glRotatef((float) rotacion.y, 1.0f, 0.0f, 0.0f);
        gl.glRotatef((float) rotacion.z, 0.0f, 0.0f, 1.0f);
        // <editor-fold defaultstate="collapsed" desc=" Dibuja la maquina ">
        if (dibujaMaquina) {
            // displayFresa translates and rotates without restoring the matrix, so it gets its own
            // push/pop here; displayMaquina saves and restores around each of its parts itself.
            gl.glPushMatrix();
            displayFresa(gl);
            gl.glPopMatrix();
            displayMaquina(gl);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" displayBase ">
        if (dibujaBase && base != null) {
            displayBase(gl);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" displayLimite ">
        if (dibujaLimite && limite != null) {
            displayLimite(gl);
        }
        // </editor-fold>

        // <editor-fold defaultstate="collapsed" desc=" displayMaterial ">
        if (dibujaMaterial && material != null) {
            displayMaterial(gl);
        }
        // </editor-fold>

        if (listaPoligonos != null && !listaPoligonos.isEmpty()) {
            dibujaPieza(gl);
            if (dibujaDireccion) {
                dibujaDireccion(gl);
            }
        }

        // Use "pop" to get back the last model settings
        gl.glPopMatrix();
        gl.glFlush();

        // Auto-rotation advances after the frame is drawn, so the new angle shows on the next
        // frame.
        if (rotar) {
            rotacion.x += velRotacion;
        }

        // <editor-fold defaultstate="collapsed" desc=" imagen ">
        AWTGLReadBufferUtil glReadBufferUtil = new AWTGLReadBufferUtil(drawable.getGLProfile(), false);
        // Every frame is read back into image, and true asks for AWT top-to-bottom row order so
        // getImage returns what is on screen.
        image = glReadBufferUtil.readPixelsToBufferedImage(drawable.getGL(), true);
        // </editor-fold>
    }

    /**
     * Draws the material as four line loops (front, back and the two sides), which together trace
     * all twelve box edges. The box runs from origenMaterial toward −x and −y by largo and alto,
     * but toward +z by ancho, while the limit and base extend toward −z.
     */
    private void displayMaterial(GL2 gl) {
        float x1 = (float) origenMaterial.x;
        float x2 = (float) origenMaterial.x + (material.getLargo() * -1);
        float y1 = (float) origenMaterial.y;
        float y2 = (float) origenMaterial.y + (material.getAlto() * -1);
        float z1 = (float) origenMaterial.z;
        float z2 = (float) origenMaterial.z - (material.getAncho() * -1);
        // Material
        gl.glColor3ub((byte) colorMaterial.getRed(), (byte) colorMaterial.getGreen(), (byte) colorMaterial.getBlue());
        gl.glBegin(GL.GL_LINE_LOOP); // frente
        // With height compensation, each vertex's y gets Posicion.interpolaZ of its table
        // position, and each referenciaMaquina branch derives that position from world x and z and
        // origenLimite. For 4 the table point is (origenLimite.x − x, origenLimite.z + z), so with
        // a 300×200 limit the world point (150, −100) becomes (0, 0). Values outside 1–5 emit no
        // vertices.
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            if (referenciaMaquina == 4) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z2, alturas)), z2);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z2, alturas)), z2);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z2, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z2, alturas)), z2);
            }
            // Table positions for the other branches: 1 uses (origenLimite.x − x, z −
            // origenLimite.z); 2 uses (−(origenLimite.x + x), z − origenLimite.z); 5 uses
            // (−(origenLimite.x + x), origenLimite.z + z); and 3 uses (−x, z) relative to the
            // centre.
            if (referenciaMaquina == 1) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 2) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 5) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z2), alturas)), z2);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z2), alturas)), z2);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z2), alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z2), alturas)), z2);
            }
            if (referenciaMaquina == 3) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ(x1 * -1, z2, alturas)), z2);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ(x1 * -1, z2, alturas)), z2);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ(x2 * -1, z2, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ(x2 * -1, z2, alturas)), z2);
            }
        } else {
            gl.glVertex3f(x1, y1, z1);
            gl.glVertex3f(x1, y2, z1);
            gl.glVertex3f(x2, y2, z1);
            gl.glVertex3f(x2, y1, z1);
        }
        gl.glEnd();
        gl.glBegin(GL.GL_LINE_LOOP); // atras
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            if (referenciaMaquina == 4) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z1, alturas)), z1);
            }
            if (referenciaMaquina == 1) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z1) * -1, alturas)), z1);
            }
            if (referenciaMaquina == 2) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
            }
            if (referenciaMaquina == 5) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z1), alturas)), z1);
            }
            if (referenciaMaquina == 3) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ(x1 * -1, z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ(x1 * -1, z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ(x2 * -1, z1, alturas)), z1);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ(x2 * -1, z1, alturas)), z1);
            }
        } else {
            gl.glVertex3f(x1, y1, z2);
            gl.glVertex3f(x1, y2, z2);
            gl.glVertex3f(x2, y2, z2);
            gl.glVertex3f(x2, y1, z2);
        }
        gl.glEnd();
        // The side loops reuse the same per-branch table positions as the front and back, so a
        // shared corner gets the same height offset in every loop that touches it.
        gl.glBegin(GL.GL_LINE_LOOP); // derecha
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            if (referenciaMaquina == 4) {
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z2, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z2, alturas)), z2);
            }
            if (referenciaMaquina == 1) {
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 2) {
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 5) {
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z2), alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z2), alturas)), z2);
            }
            if (referenciaMaquina == 3) {
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ(x2 * -1, z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ(x2 * -1, z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ(x2 * -1, z2, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ(x2 * -1, z2, alturas)), z2);
            }
        } else {
            gl.glVertex3f(x2, y1, z1);
            gl.glVertex3f(x2, y2, z1);
            gl.glVertex3f(x2, y2, z2);
            gl.glVertex3f(x2, y1, z2);
        }
        gl.glEnd();
        gl.glBegin(GL.GL_LINE_LOOP); // izquierda
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            if (referenciaMaquina == 4) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z2, alturas)), z2);
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z2, alturas)), z2);
            }
            if (referenciaMaquina == 1) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 2) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 5) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z2), alturas)), z2);
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z2), alturas)), z2);
            }
            if (referenciaMaquina == 3) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ(x1 * -1, z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ(x1 * -1, z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ(x1 * -1, z2, alturas)), z2);
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ(x1 * -1, z2, alturas)), z2);
            }
        } else {
            gl.glVertex3f(x1, y1, z1);
            gl.glVertex3f(x1, y2, z1);
            gl.glVertex3f(x1, y2, z2);
            gl.glVertex3f(x1, y1, z2);
        }
        gl.glEnd();
    }

    /**
     * Draws the limit box from origenLimite toward −x, −y and −z with dashed lines. Stipple is
     * switched on here and off at the end so the other outlines stay solid.
     */
    private void displayLimite(GL2 gl) {
        float x1 = (float) origenLimite.x;
        float x2 = (float) origenLimite.x + (limite.getLargo() * -1);
        float y1 = (float) origenLimite.y;
        float y2 = (float) origenLimite.y + (limite.getAlto() * -1);
        float z1 = (float) origenLimite.z;
        float z2 = (float) origenLimite.z + (limite.getAncho() * -1);
        // Limite
        gl.glColor3ub((byte) colorLimite.getRed(), (byte) colorLimite.getGreen(), (byte) colorLimite.getBlue());
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        short patern = 0x5555; // 0101010101010101
        gl.glLineStipple(1, patern);
        gl.glBegin(GL.GL_LINE_LOOP); // frente
        // Compensation here uses one fixed height per vertical corner edge: edge x1,z1 uses
        // getAlturaX0, x2,z1 uses getAlturaY, x1,z2 uses getAltura00 and x2,z2 uses getAlturaX.
        // Every face that shares an edge uses the same value, so the faces meet.
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            gl.glVertex3f(x1, (y1 + alturas.getAlturaX0()), z1);
            gl.glVertex3f(x1, (y2 + alturas.getAlturaX0()), z1);
            gl.glVertex3f(x2, (y2 + alturas.getAlturaY()), z1);
            gl.glVertex3f(x2, (y1 + alturas.getAlturaY()), z1);
        } else {
            gl.glVertex3f(x1, y1, z1);
            gl.glVertex3f(x1, y2, z1);
            gl.glVertex3f(x2, y2, z1);
            gl.glVertex3f(x2, y1, z1);
        }
        gl.glEnd();
        gl.glBegin(GL.GL_LINE_LOOP); // atras
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            gl.glVertex3f(x1, (y1 + alturas.getAltura00()), z2);
            gl.glVertex3f(x1, (y2 + alturas.getAltura00()), z2);
            gl.glVertex3f(x2, (y2 + alturas.getAlturaX()), z2);
            gl.glVertex3f(x2, (y1 + alturas.getAlturaX()), z2);
        } else {
            gl.glVertex3f(x1, y1, z2);
            gl.glVertex3f(x1, y2, z2);
            gl.glVertex3f(x2, y2, z2);
            gl.glVertex3f(x2, y1, z2);
        }
        gl.glEnd();
        gl.glBegin(GL.GL_LINE_LOOP); // derecha
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            gl.glVertex3f(x2, (y1 + alturas.getAlturaY()), z1);
            gl.glVertex3f(x2, (y2 + alturas.getAlturaY()), z1);
            gl.glVertex3f(x2, (y2 + alturas.getAlturaX()), z2);
            gl.glVertex3f(x2, (y1 + alturas.getAlturaX()), z2);
        } else {
            gl.glVertex3f(x2, y1, z1);
            gl.glVertex3f(x2, y2, z1);
            gl.glVertex3f(x2, y2, z2);
            gl.glVertex3f(x2, y1, z2);
        }
        gl.glEnd();
        gl.glBegin(GL.GL_LINE_LOOP); // izquierda
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            gl.glVertex3f(x1, (y1 + alturas.getAlturaX0()), z1);
            gl.glVertex3f(x1, (y2 + alturas.getAlturaX0()), z1);
            gl.glVertex3f(x1, (y2 + alturas.getAltura00()), z2);
            gl.glVertex3f(x1, (y1 + alturas.getAltura00()), z2);
        } else {
            gl.glVertex3f(x1, y1, z1);
            gl.glVertex3f(x1, y2, z1);
            gl.glVertex3f(x1, y2, z2);
            gl.glVertex3f(x1, y1, z2);
        }
        gl.glEnd();
        gl.glDisable(GL2.GL_LINE_STIPPLE);
    }

    /**
     * Uses the same four-loop outline and the same compensation branches as displayMaterial, but
     * the box extends from origenBase toward −z.
     */
    private void displayBase(GL2 gl) {
        float x1 = (float) origenBase.x;
        float x2 = (float) origenBase.x + (base.getLargo() * -1);
        float y1 = (float) origenBase.y;
        float y2 = (float) origenBase.y + (base.getAlto() * -1);
        float z1 = (float) origenBase.z;
        float z2 = (float) origenBase.z + (base.getAncho() * -1);
        // Base
        gl.glColor3ub((byte) colorBase.getRed(), (byte) colorBase.getGreen(), (byte) colorBase.getBlue());
        gl.glBegin(GL.GL_LINE_LOOP); // frente
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            if (referenciaMaquina == 4) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z1, alturas)), z1);
            }
            if (referenciaMaquina == 1) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z1) * -1, alturas)), z1);
            }
            if (referenciaMaquina == 2) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
            }
            if (referenciaMaquina == 5) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z1), alturas)), z1);
            }
            if (referenciaMaquina == 3) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ(x1 * -1, z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ(x1 * -1, z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ(x2 * -1, z1, alturas)), z1);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ(x2 * -1, z1, alturas)), z1);
            }
        } else {
            gl.glVertex3f(x1, y1, z1);
            gl.glVertex3f(x1, y2, z1);
            gl.glVertex3f(x2, y2, z1);
            gl.glVertex3f(x2, y1, z1);
        }
        gl.glEnd();
        gl.glBegin(GL.GL_LINE_LOOP); // atras
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            if (referenciaMaquina == 4) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z2, alturas)), z2);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z2, alturas)), z2);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z2, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z2, alturas)), z2);
            }
            if (referenciaMaquina == 1) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 2) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 5) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z2), alturas)), z2);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z2), alturas)), z2);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z2), alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z2), alturas)), z2);
            }
            if (referenciaMaquina == 3) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ(x1 * -1, z2, alturas)), z2);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ(x1 * -1, z2, alturas)), z2);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ(x2 * -1, z2, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ(x2 * -1, z2, alturas)), z2);
            }
        } else {
            gl.glVertex3f(x1, y1, z2);
            gl.glVertex3f(x1, y2, z2);
            gl.glVertex3f(x2, y2, z2);
            gl.glVertex3f(x2, y1, z2);
        }
        gl.glEnd();
        gl.glBegin(GL.GL_LINE_LOOP); // derecha
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            if (referenciaMaquina == 4) {
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z2, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) origenLimite.z + z2, alturas)), z2);
            }
            if (referenciaMaquina == 1) {
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) origenLimite.x - x2, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 2) {
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 5) {
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z2), alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x2) * -1, (float) (origenLimite.z + z2), alturas)), z2);
            }
            if (referenciaMaquina == 3) {
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ(x2 * -1, z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ(x2 * -1, z1, alturas)), z1);
                gl.glVertex3f(x2, (y2 + Posicion.interpolaZ(x2 * -1, z2, alturas)), z2);
                gl.glVertex3f(x2, (y1 + Posicion.interpolaZ(x2 * -1, z2, alturas)), z2);
            }
        } else {
            gl.glVertex3f(x2, y1, z1);
            gl.glVertex3f(x2, y2, z1);
            gl.glVertex3f(x2, y2, z2);
            gl.glVertex3f(x2, y1, z2);
        }
        gl.glEnd();
        gl.glBegin(GL.GL_LINE_LOOP); // izquierda
        if (compensarAltura) {
            AlturasLimites alturas = new AlturasLimites();
            if (referenciaMaquina == 4) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z2, alturas)), z2);
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) origenLimite.z + z2, alturas)), z2);
            }
            if (referenciaMaquina == 1) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) origenLimite.x - x1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 2) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z1) * -1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z - z2) * -1, alturas)), z2);
            }
            if (referenciaMaquina == 5) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z1), alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z2), alturas)), z2);
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ((float) (origenLimite.x + x1) * -1, (float) (origenLimite.z + z2), alturas)), z2);
            }
            if (referenciaMaquina == 3) {
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ(x1 * -1, z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ(x1 * -1, z1, alturas)), z1);
                gl.glVertex3f(x1, (y2 + Posicion.interpolaZ(x1 * -1, z2, alturas)), z2);
                gl.glVertex3f(x1, (y1 + Posicion.interpolaZ(x1 * -1, z2, alturas)), z2);
            }
        } else {
            gl.glVertex3f(x1, y1, z1);
            gl.glVertex3f(x1, y2, z1);
            gl.glVertex3f(x1, y2, z2);
            gl.glVertex3f(x1, y1, z2);
        }
        gl.glEnd();
    }

    /**
     * Draws three 20-unit axis lines from the point (160, 65, 100), turned by the same rotacion as
     * the scene. It changes the current matrix and leaves the line width at 2 without restoring
     * either, so a caller needs its own push/pop.
     */
    private void dibujaReferencia(GL2 gl) {
        gl.glTranslatef(160f, 65, 100);
        gl.glRotatef((float) rotacion.x, 0.0f, 1.0f, 0.0f);
        gl.glRotatef((float) rotacion.y, 1.0f, 0.0f, 0.0f);
        gl.glRotatef((float) rotacion.z, 0.0f, 0.0f, 1.0f);
        gl.glColor3ub((byte) Color.red.getRed(), (byte) Color.red.getGreen(), (byte) Color.red.getBlue());
        gl.glLineWidth(2.0f);
        gl.glBegin(GL.GL_LINES);//...start drawing a line from here...
        gl.glVertex3f(0, 0, 0);
        gl.glVertex3f(-20, 0, 0);//...and continue drawing a line till here.
        gl.glEnd();
        gl.glColor3ub((byte) Color.green.getRed(), (byte) Color.green.getGreen(), (byte) Color.green.getBlue());
        gl.glBegin(GL.GL_LINES);//y verde.
        gl.glVertex3f(0, 0, 0);//...start drawing a line from here...
        gl.glVertex3f(0, 0, 20);//...and continue drawing a line till here.
        gl.glEnd();
        gl.glColor3ub((byte) Color.blue.getRed(), (byte) Color.blue.getGreen(), (byte) Color.blue.getBlue());
        gl.glBegin(GL.GL_LINES); //z azul.
        gl.glVertex3f(0, 0, 0);//...start drawing a line from here...
        gl.glVertex3f(0, 20, 0);//...and continue drawing a line till here.
        gl.glEnd();
        
    }

    /**
     * Needs the caller's push/pop, because the translation and rotation below stay on the matrix.
     * The tool origin is recomputed first, so the tool follows the latest limit or material
     * origin.
     */
    private void displayFresa(GL2 gl) {
        GLUT glut = new GLUT();
        calculaOrigenMaquina();
        // Example: a 300×200×50 limit with reference 4 puts origenMaquina at (150, −25, −100), and
        // a tool at (10, 20, 5) is translated to world (140, −20, −80). The local z holds the
        // height, which is why it is passed as the second glTranslatef argument.
        float x = (float) (origenMaquina.x + (maquina.x * -1));
        float y = (float) (origenMaquina.z + maquina.y);
        float z = (float) (origenMaquina.y + maquina.z);
        if (compensarAltura) {
            z = (float) (origenMaquina.y + maquina.z);
        }
        gl.glTranslatef(x, z, y);
        // GLUT builds the cylinder along +Z from its base. Turning it −90° about X makes it stand
        // upward along +Y, so it spans 10 units up from the tool point.
        gl.glRotatef(-90f, 1f, 0f, 0f);
        // Fresa
        gl.glColor3ub((byte) colorMaquina.getRed(), (byte) colorMaquina.getGreen(), (byte) colorMaquina.getBlue());
        // diametroMaquina is passed as the radius; 8 slices and 4 stacks keep the mesh coarse.
        glut.glutSolidCylinder(diametroMaquina, 10.0, 8, 4);
    }

    /**
     * Two grey holder cylinders stacked on the tool, each in its own push/pop. The tool spans
     * heights 0–10 above its point, the first holder 10–13 with radius 3, and the second 13–19
     * with radius 5.
     */
    private void displayMaquina(GL2 gl) {
        GLUT glut = new GLUT();
        calculaOrigenMaquina();
        float x = (float) (origenMaquina.x + (maquina.x * -1));
        float y = (float) (origenMaquina.z + maquina.y);
        float z = (float) (origenMaquina.y + maquina.z);
        if (compensarAltura) {
            z = (float) (origenMaquina.y + maquina.z);
        }
        gl.glPushMatrix();
        gl.glTranslatef(x, z + 10, y);
        gl.glRotatef(-90f, 1f, 0f, 0f);
        // Sujeta el cilindro a la maquina
        gl.glColor3ub((byte) 125, (byte) 125, (byte) 125);
        glut.glutSolidCylinder(3.0, 3.0, 8, 4);
        gl.glPopMatrix();
        gl.glPushMatrix();
        gl.glTranslatef(x, z + 13, y);
        gl.glRotatef(-90f, 1f, 0f, 0f);
        gl.glColor3ub((byte) 125, (byte) 125, (byte) 125);
        glut.glutSolidCylinder(5.0, 6.0, 8, 4);
        gl.glPopMatrix();
    }

    /**
     * Recomputes the toolpath origin first, so changes to the material and limit origins reach the
     * screen on every frame that has points.
     */
    private void dibujaPieza(GL2 gl) {
        calculaOrigenPieza();
        Iterator itPoligono = listaPoligonos.iterator();
        Punto coordenada;
        gl.glBegin(GL.GL_LINE_STRIP);
        while (itPoligono.hasNext()) {
            coordenada = (Punto) itPoligono.next();
            if (coordenada == null) {
                // Un punto nulo separa trazos
                gl.glEnd();
                gl.glBegin(GL.GL_LINE_STRIP);
            } else {
                // Colour is set per vertex. Under smooth shading a segment blends from one point's
                // colour to the next; under flat shading it takes the colour of the segment's
                // second vertex.
                if (coordenada.getNumLinea() < numLinea) {
                    gl.glColor3ub((byte) colorFresado.getRed(), (byte) colorFresado.getGreen(), (byte) colorFresado.getBlue());
                } else {
                    gl.glColor3ub((byte) coordenada.getR(), (byte) coordenada.getG(), (byte) coordenada.getB());
                }
                // Example: origin (50, −15, −20) and point (10, 5, −2) give the world vertex (40,
                // −17, −15).
                gl.glVertex3f((float) (origenPieza.x + (coordenada.getX() * -1)), (float) (origenPieza.y + coordenada.getZ()), (float) (origenPieza.z + (coordenada.getY())));
            }
        }
        gl.glEnd();
    }

    /**
     * Walks consecutive point pairs and marks the direction of travel with small chevrons.
     * Segments longer than 20 units in XY get marks spread along them by insertaPuntoMedio, while
     * shorter ones get a mark at their end point every few segments.
     */
    private void dibujaDireccion(GL2 gl) {
        calculaOrigenPieza();
        Iterator itPoligono = listaPoligonos.iterator();
        Punto origen = null;
        Punto destino;
        if (itPoligono.hasNext()) {
            origen = (Punto) itPoligono.next();
        }
        float pendiente;
        float distanciaLinea;
        int numPuntos = 0;
        while (itPoligono.hasNext()) {
            destino = (Punto) itPoligono.next();
            // A null entry breaks the line (hidden G0, moves above Z0): no mark across it.
            if (destino == null || origen == null) {
                origen = destino;
                continue;
            }
            // Moves in Z only are skipped, but origen still advances to destino at the bottom of
            // the loop.
            if (destino.getX() != origen.getX() || destino.getY() != origen.getY()) {
            distanciaLinea = (float) Math.sqrt(Math.pow(destino.x - origen.x, 2) + Math.pow(destino.y - origen.y, 2));
            pendiente = (float) ((float) (destino.y - origen.y) / (destino.x - origen.x));
            // A vertical segment divides by zero and gives an infinite slope; it is zeroed, and
            // the axis-aligned branches below set the angle for that case. Float.compare treats
            // NaN as equal to NaN, so the third test catches 0/0.
            if (pendiente == Float.NEGATIVE_INFINITY || pendiente == Float.POSITIVE_INFINITY || Float.compare(pendiente, Float.NaN) == 0) {
                pendiente = 0;
            }

                if (distanciaLinea > 20) {
                    insertaPuntoMedio(gl, origen, destino);
                    origen = destino;
                } else {
                    // Dibuja una marca de direccion cada cuatro puntos
                    if (numPuntos > 3) {
                        double angulo = 0;
                        // The angle puts the two strokes at ±45° about the reverse of the travel
                        // direction in machine X/Y, forming an arrowhead at destino. For a move
                        // along +X the angle is 1.75π, giving strokes at 315° and 45°; because
                        // world x = origin − X, both point back toward −X and out ±Y by 0.707.
                        if (destino.x > origen.x && destino.y > origen.y) {
                            angulo = (1.75 * Math.PI) - Math.atan(pendiente);
                        }
                        if (destino.x > origen.x && destino.y < origen.y) {
                            angulo = (1.75 * Math.PI) - Math.atan(pendiente);
                        }
                        if (destino.x < origen.x && destino.y < origen.y) {
                            angulo = (Math.PI / 2) + Math.PI / 4 - Math.atan(pendiente);
                        }
                        if (destino.x < origen.x && destino.y > origen.y) {
                            angulo = (Math.PI / 2) + Math.PI / 4 - Math.atan(pendiente);
                        }
                        // Lineas perpendiculares
                        if (destino.x == origen.x && destino.y > origen.y) {
                            angulo = (1.25 * Math.PI);
                        }
                        if (destino.x > origen.x && destino.y == origen.y) {
                            angulo = (1.75 * Math.PI);
                        }
                        if (destino.x == origen.x && destino.y < origen.y) {
                            angulo = Math.PI / 4;
                        }
                        if (destino.x < origen.x && destino.y == origen.y) {
                            angulo = ((Math.PI / 2) + Math.PI / 4);
                        }

                        // Unit offsets added to world x and world z correspond to −X and +Y in
                        // machine terms, so each stroke is 1 unit long.
                        float x = (float) Math.cos(angulo) * 1;
                        float y = (float) Math.sin(angulo) * 1;
                        gl.glBegin(GL.GL_LINES);
                        gl.glColor3ub((byte) colorFresado.getRed(), (byte) colorFresado.getGreen(), (byte) colorFresado.getBlue());

                        gl.glVertex3f((float) (origenPieza.x + (destino.getX() * -1)), (float) (origenPieza.y + destino.getZ()), (float) (origenPieza.z + destino.getY()));
                        gl.glVertex3f((float) (origenPieza.x + x + (destino.getX() * -1)), (float) (origenPieza.y + destino.getZ()), (float) (origenPieza.z + y + destino.getY()));
                        gl.glEnd();
                        // The second stroke, 90° from the first, completes the chevron.
                        double angulo2 = angulo + (Math.PI / 2);
                        x = (float) Math.cos(angulo2) * 1f;
                        y = (float) Math.sin(angulo2) * 1f;
                        gl.glBegin(GL.GL_LINES);
                        gl.glColor3ub((byte) colorFresado.getRed(), (byte) colorFresado.getGreen(), (byte) colorFresado.getBlue());

                        gl.glVertex3f((float) (origenPieza.x + (destino.getX() * -1)), (float) (origenPieza.y + destino.getZ()), (float) (origenPieza.z + destino.getY()));
                        gl.glVertex3f((float) (origenPieza.x + x + (destino.getX() * -1)), (float) (origenPieza.y + destino.getZ()), (float) (origenPieza.z + y + destino.getY()));
                        gl.glEnd();
                        numPuntos = 0;
                    }
                    numPuntos++;
                }
            }
            origen = destino;

        }
    }

    /**
     * Draws a mark at the segment's midpoint, and while the segment is longer than 20 it first
     * recurses on both halves; lengths halve at each level, so the recursion ends. Example: a
     * 50-unit segment gets marks at 6.25, 12.5, 18.75, 25, 31.25, 37.5 and 43.75 from its start.
     */
    private void insertaPuntoMedio(GL2 gl, Punto origen, Punto destino) {
        float distanciaLinea = (float) Math.sqrt(Math.pow(destino.x - origen.x, 2) + Math.pow(destino.y - origen.y, 2));
        float pendiente = (float) ((float) (destino.y - origen.y) / (destino.x - origen.x));
        // The midpoint takes destino's colour and the average Z, so marks on a ramp sit at the
        // height of the path.
        Punto medio = new Punto((origen.x + destino.x) / 2, (origen.y + destino.y) / 2, (origen.z + destino.z) / 2, destino.getColor());
        // Subdivide los tramos largos para repartir las marcas de direccion
        if (distanciaLinea > 20) {
            insertaPuntoMedio(gl, origen, medio);
            insertaPuntoMedio(gl, medio, destino);
        }
        gl.glBegin(GL.GL_LINES);
        gl.glColor3ub((byte) colorFresado.getRed(), (byte) colorFresado.getGreen(), (byte) colorFresado.getBlue());
        gl.glVertex3f((float) (origenPieza.x + (medio.getX() * -1)), (float) (origenPieza.y + medio.getZ()), (float) (origenPieza.z + medio.getY()));
        double angulo = 0;
        double angulo2 = 0;
        // Uses the same angle rules as dibujaDireccion, measured on the whole segment, which
        // points the same way as each of its halves.
        if (destino.x > origen.x && destino.y > origen.y) {
            angulo = (1.75 * Math.PI) - Math.atan(pendiente);
        }
        if (destino.x > origen.x && destino.y < origen.y) {
            angulo = (1.75 * Math.PI) - Math.atan(pendiente);
        }
        if (destino.x < origen.x && destino.y < origen.y) {
            angulo = (Math.PI / 2) + Math.PI / 4 - Math.atan(pendiente);
        }
        if (destino.x < origen.x && destino.y > origen.y) {
            angulo = (Math.PI / 2) + Math.PI / 4 - Math.atan(pendiente);
        }
        // Lineas perpendiculares
        if (destino.x == origen.x && destino.y > origen.y) {
            angulo = (1.25 * Math.PI);
        }
        if (destino.x > origen.x && destino.y == origen.y) {
            angulo = (1.75 * Math.PI);
        }
        if (destino.x == origen.x && destino.y < origen.y) {
            angulo = Math.PI / 4;
        }
        if (destino.x < origen.x && destino.y == origen.y) {
            angulo = ((Math.PI / 2) + Math.PI / 4);
        }
        angulo2 = angulo + (Math.PI / 2);

        float x = (float) Math.cos(angulo) * 1;
        float y = (float) Math.sin(angulo) * 1;
        gl.glVertex3f((float) (origenPieza.x + x + (medio.getX() * -1)), (float) (origenPieza.y + medio.getZ()), (float) (origenPieza.z + y + medio.getY()));
        gl.glEnd();
        gl.glBegin(GL.GL_LINES);
        gl.glColor3ub((byte) colorFresado.getRed(), (byte) colorFresado.getGreen(), (byte) colorFresado.getBlue());
        gl.glVertex3f((float) (origenPieza.x + (medio.getX() * -1)), (float) (origenPieza.y + medio.getZ()), (float) (origenPieza.z + medio.getY()));
        x = (float) Math.cos(angulo2) * 1f;
        y = (float) Math.sin(angulo2) * 1f;
        gl.glVertex3f((float) (origenPieza.x + x + (medio.getX() * -1)), (float) (origenPieza.y + medio.getZ()), (float) (origenPieza.z + y + medio.getY()));
        gl.glEnd();
    }

    // <editor-fold defaultstate="collapsed" desc=" eventos ">
    public void rotaXMas() {
        // Each button step changes one rotacion component by 10° and redraws at once; rotacion.x
        // turns the scene about the vertical Y axis.
        rotacion.x += 10;
        display();
    }

    public void rotaXMenos() {
        rotacion.x -= 10;
        display();
    }

    public void rotaYMas() {
        rotacion.y += 10;
        display();
    }

    public void rotaYMenos() {
        rotacion.y -= 10;
        display();
    }

    public void rotaZMas() {
        rotacion.z += 10;
        display();
    }

    public void rotaZMenos() {
        rotacion.z -= 10;
        display();
    }

    /**
     * Nothing is released here; init runs again for a new context and builds a fresh GLU helper.
     */
    public void dispose(GLAutoDrawable drawable) {

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" mouse ">
    @Override
    public void mouseDragged(MouseEvent e) {
        // The mask is compared for equality, so a drag acts only with that one button and no
        // modifier key; Shift plus a left drag does nothing. A left drag of 50 px to the right
        // adds 5° to rotacion.x, and dividing against the double anchor keeps fractions, so 7 px
        // gives 0.7°.
        if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
            rotacion.x += (e.getX() - referenciaBoton1.x) / 10;
            rotacion.y -= (e.getY() - referenciaBoton1.y) / 10;
            referenciaBoton1.x = e.getX();
            referenciaBoton1.y = e.getY();
        }
        if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
            traslacion.x += (e.getX() - referenciaBoton2.x) / 10;
            traslacion.y += (e.getY() - referenciaBoton2.y) / 10;
            referenciaBoton2.x = e.getX();
            referenciaBoton2.y = e.getY();
        }
        // A middle drag uses only the vertical motion and keeps its anchor in referenciaBoton1.z.
        if (e.getModifiers() == InputEvent.BUTTON2_MASK) {
            rotacion.z -= (e.getY() - referenciaBoton1.z) / 10;
            referenciaBoton1.z = e.getY();
        }
        display();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * The step is applied only while zoom is strictly between −134 and 44, and the result is then
     * clamped to 43 or −133, which keeps the guard open for the next notch. For example, zoom 40
     * and a 5-notch turn give 45, which is requested for display before being clamped to 43.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (zoom < 44 && zoom > -134) {
            zoom += e.getWheelRotation();
            display();
        }
        if (zoom >= 44) {
            zoom = 43;
        }
        if (zoom <= -134) {
            zoom = -133;
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * The press stores the anchors that the first drag step measures from, so a rotation or pan
     * starts where the button went down and not where the last drag ended.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.getModifiers() == InputEvent.BUTTON1_MASK) {
            referenciaBoton1.x = e.getX();
            referenciaBoton1.y = e.getY();
        }
        if (e.getModifiers() == InputEvent.BUTTON3_MASK) {
            referenciaBoton2.x = e.getX();
            referenciaBoton2.y = e.getY();
        }
        if (e.getModifiers() == InputEvent.BUTTON2_MASK) {
            referenciaBoton1.z = e.getY();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
    // </editor-fold>

    public void setPosicionMaterial(Coordenada coordenada) {
        // Machine X runs along the length and Y along the width, and the lift is reset to 0.
        // Example with reference 4 and a 300×200×50 limit: X = 20 moves the material corner from
        // world x 150 to 130.
        posicionMaterial.x = coordenada.getX();
        posicionMaterial.y = coordenada.getY();
        posicionMaterial.z = 0;
        calculaOrigenMaterial();
    }

    /**
     * The guard here is inclusive, unlike the wheel handler, and the result is clamped to 43 or
     * −133 afterwards, so repeated clicks stop at the ends.
     */
    public void zoomMas() {
        if (zoom <= 44 && zoom >= -134) {
            zoom += 1;
            display();
        }
        if (zoom >= 44) {
            zoom = 43;
        }
        if (zoom <= -134) {
            zoom = -133;
        }
    }

    public void zoomMenos() {
        if (zoom <= 44 && zoom >= -134) {
            zoom -= 1;
            display();
        }
        if (zoom >= 44) {
            zoom = 43;
        }
        if (zoom <= -134) {
            zoom = -133;
        }
    }

    /**
     * Returns the panel-sized top-left part of the last frame once and then clears the field, so a
     * second call before another frame returns null. getSubimage shares pixels with the captured
     * frame and throws if the panel is larger than that frame.
     */
    public BufferedImage getImage() {
        if (image != null) {
            BufferedImage nuevaImagen = image.getSubimage(0, 0, this.getWidth(), this.getHeight());
            image = null;
            return nuevaImagen;
        }
        return image;
    }
}
