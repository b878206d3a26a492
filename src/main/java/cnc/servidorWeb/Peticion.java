package cnc.servidorWeb;

import cnc.Estado;
import cnc.InformacionArchivo;
import cnc.Maquina;
import cnc.Posicion;
import cnc.Principal;
import cnc.controles.PanelRepresentacion3D;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;

/**
 * Hilo que atiende la petición HTTP de un cliente del servidor web.<br/>
 * Devuelve una página de estado generada en código, o la representación 3D como imagen PNG en la
 * ruta /imagen.png. Responde a una sola petición y cierra la conexión, así cada página se genera
 * en una conexión nueva con la información del archivo que haya al aceptarla.
 */
public class Peticion extends Thread {

    /**
     * Última imagen obtenida del panel 3D. El panel entrega cada imagen una sola vez, así que se
     * guarda para las peticiones que lleguen antes de dibujarse otra.
     */
    private static volatile BufferedImage ultimaImagen;
    /**
     * Conexión con el cliente.
     */
    private Socket socket;
    /**
     * Tiempo máximo en milisegundos de espera a la petición del cliente.
     */
    private int timeout;
    private Maquina maquina;
    private PanelRepresentacion3D panelRepresentacion3D;
    private Estado estado;
    private InformacionArchivo informacionArchivo;

    /**
     * Constructor en el que se copian las referencias necesarias para responder al cliente.
     * @param socket Conexión con el cliente.
     * @param timeout Tiempo máximo de espera a la petición del cliente, en milisegundos.
     * @param maquina La máquina que representa.
     * @param panelRepresentacion3D Panel de dibujo donde se muestra la representación 3D.
     * @param estado Estado de la ejecución de código NC.
     * @param informacionArchivo Información del archivo a ejecutar, o null si no hay archivo.
     */
    public Peticion(Socket socket, int timeout, Maquina maquina, PanelRepresentacion3D panelRepresentacion3D, Estado estado, InformacionArchivo informacionArchivo) {
        this.socket = socket;
        this.timeout = timeout;
        this.maquina = maquina;
        this.panelRepresentacion3D = panelRepresentacion3D;
        this.estado = estado;
        this.informacionArchivo = informacionArchivo;
    }

    /**
     * Lee la petición del cliente, envía la respuesta y cierra la conexión.
     */
    @Override
    public void run() {
        try (Socket cliente = socket) {
            cliente.setSoTimeout(timeout);
            BufferedReader entrada = new BufferedReader(new InputStreamReader(cliente.getInputStream(), StandardCharsets.ISO_8859_1));
            String peticion = entrada.readLine();
            if (peticion == null) {
                return;
            }
            // Se descartan las cabeceras hasta la línea vacía
            String cabecera;
            while ((cabecera = entrada.readLine()) != null && !cabecera.isEmpty()) {
            }
            String[] partes = peticion.split(" ");
            if (partes.length > 1 && partes[1].equals("/imagen.png")) {
                enviaImagen(cliente.getOutputStream());
            } else {
                responde(cliente.getOutputStream(), "200 OK", "text/html; charset=UTF-8", generaPagina().getBytes(StandardCharsets.UTF_8));
            }
        } catch (SocketTimeoutException ex) {
            // El cliente no ha enviado la petición a tiempo: se cierra la conexión
        } catch (IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Envía la representación 3D en PNG, o 404 si todavía no se ha dibujado ninguna.
     */
    private void enviaImagen(OutputStream salida) throws IOException {
        BufferedImage imagen = panelRepresentacion3D.getImagen();
        if (imagen != null) {
            ultimaImagen = imagen;
        }
        imagen = ultimaImagen;
        if (imagen == null) {
            responde(salida, "404 Not Found", "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(imagen, "png", png);
        responde(salida, "200 OK", "image/png", png.toByteArray());
    }

    /**
     * Escribe una respuesta HTTP completa.
     */
    private void responde(OutputStream salida, String codigo, String tipo, byte[] cuerpo) throws IOException {
        String cabeceras = "HTTP/1.1 " + codigo + "\r\n"
                + "Content-Type: " + tipo + "\r\n"
                + "Content-Length: " + cuerpo.length + "\r\n"
                + "Cache-Control: no-cache\r\n"
                + "Connection: close\r\n\r\n";
        salida.write(cabeceras.getBytes(StandardCharsets.ISO_8859_1));
        salida.write(cuerpo);
        salida.flush();
    }

    /**
     * Genera la página de estado de la máquina y del trabajo, que se recarga cada 5 segundos.
     */
    private String generaPagina() {
        Posicion posicion = maquina.getPosicion();
        StringBuilder html = new StringBuilder();
        html.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta http-equiv=\"refresh\" content=\"5\">")
                .append("<title>Estado CNC</title></head><body><h1>Estado de la máquina</h1><table>");
        fila(html, "Conexión", estado.getEstadoConexion());
        fila(html, "Máquina", estado.getEstadoMaquina());
        fila(html, "Posición (X, Y, Z)", posicion.getStringxActual() + ", " + posicion.getStringyActual() + ", " + posicion.getStringzActual());
        fila(html, "Posición de máquina (X, Y, Z)", posicion.getStringxMaquina() + ", " + posicion.getStringyMaquina() + ", " + posicion.getStringzMaquina());
        fila(html, "Velocidad", estado.getVelocidadActual());
        fila(html, "Potencia", estado.getPotenciaActual());
        fila(html, "Total de líneas", estado.getTotalLineas());
        fila(html, "Líneas enviadas", estado.getLineasEnviadas());
        fila(html, "Líneas a procesar", estado.getLineasProcesar());
        fila(html, "Líneas restantes", estado.getLineasRestantes());
        fila(html, "Hora de comienzo", estado.getHoraComienzo() == null ? null
                : DateFormat.getTimeInstance(DateFormat.MEDIUM, new Locale("ES")).format(estado.getHoraComienzo()));
        fila(html, "Tiempo de proceso", Principal.formateaTiempo(estado.getTiempoProceso()));
        fila(html, "Tiempo restante", Principal.formateaTiempo(estado.getTiempoRestante()));
        fila(html, "En pausa", estado.isPausa() ? "Sí" : "No");
        html.append("</table>");
        // Sin archivo abierto no hay información, y el nombre es null hasta que termina de cargarse
        if (informacionArchivo != null && informacionArchivo.getNombreArchivo() != null) {
            html.append("<h2>Archivo</h2><table>");
            fila(html, "Nombre", informacionArchivo.getNombreArchivo());
            fila(html, "Líneas", informacionArchivo.getNumLineas());
            fila(html, "Tamaño (X, Y, Z)", informacionArchivo.getTamanoX() + ", " + informacionArchivo.getTamanoY() + ", " + informacionArchivo.getTamanoZ());
            fila(html, "Tiempo previsto", Principal.formateaTiempo(informacionArchivo.getTiempoEjecucion()));
            html.append("</table>");
        }
        html.append("<h2>Representación 3D</h2><img src=\"/imagen.png\" alt=\"Sin imagen\"></body></html>");
        return html.toString();
    }

    /**
     * Añade una fila de la tabla con su nombre y su valor; un valor null se muestra como "-".
     */
    private static void fila(StringBuilder html, String nombre, Object valor) {
        html.append("<tr><td>").append(nombre).append("</td><td>").append(valor == null ? "-" : valor).append("</td></tr>");
    }
}
