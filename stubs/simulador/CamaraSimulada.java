/*
 * SIMULADOR (stand-in) de una cámara web, para equipos sin cámara.
 * Es un controlador de captura de webcam-capture con una sola cámara, "Cámara simulada", que
 * entrega imágenes generadas: una carta de ajuste de 640x480 con la hora actual.
 * Su main lo registra como controlador de la librería y después arranca cnc.Principal, así que la
 * cámara existe antes de que se abra la ventana principal (la orden de arranque del README arranca
 * esta clase en lugar de cnc.Principal).
 */
package simulador;

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamDevice;
import com.github.sarxos.webcam.WebcamDriver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class CamaraSimulada implements WebcamDriver, WebcamDevice {

    private static final Dimension TAMANO = new Dimension(640, 480);
    private static final Color[] BARRAS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN,
        Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
    private boolean abierta = false;

    public static void main(String[] args) {
        Webcam.setDriver(new CamaraSimulada());
        cnc.Principal.main(args);
    }

    @Override
    public List<WebcamDevice> getDevices() {
        return List.of(this);
    }

    @Override
    public boolean isThreadSafe() {
        return true;
    }

    @Override
    public String getName() {
        return "Cámara simulada";
    }

    @Override
    public Dimension[] getResolutions() {
        return new Dimension[] {TAMANO};
    }

    @Override
    public Dimension getResolution() {
        return TAMANO;
    }

    @Override
    public void setResolution(Dimension size) {
    }

    /** Genera una imagen: barras de colores y la hora, unas 10 por segundo. */
    @Override
    public BufferedImage getImage() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
            return null;
        }
        BufferedImage imagen = new BufferedImage(TAMANO.width, TAMANO.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = imagen.createGraphics();
        int ancho = TAMANO.width / BARRAS.length;
        for (int i = 0; i < BARRAS.length; i++) {
            g.setColor(BARRAS[i]);
            g.fillRect(i * ancho, 0, ancho, TAMANO.height);
        }
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, TAMANO.width, 80);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 48));
        g.drawString(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.S")), 170, 57);
        g.dispose();
        return imagen;
    }

    @Override
    public void open() {
        abierta = true;
    }

    @Override
    public void close() {
        abierta = false;
    }

    @Override
    public void dispose() {
        close();
    }

    @Override
    public boolean isOpen() {
        return abierta;
    }
}
