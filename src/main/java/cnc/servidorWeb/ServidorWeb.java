package cnc.servidorWeb;

import cnc.Estado;
import cnc.InformacionArchivo;
import cnc.Maquina;
import cnc.controles.PanelRepresentacion3D;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Servidor Web en el que se alojará la aplicación que se visualizará del la Web.<br/>
 * Al iniciar este objeto hilo, se crea un socket servidor y un hilo para cada petición que se realise.
 */
public class ServidorWeb extends Thread {

    /**
     * Puerto HTTP del servidor
     */
    private static final int PUERTO = 8000;
    /**
     * Tiempo máximo que el servidor esperará para que un cliente solicite información, cuando ya se esta comunicando con el.
     */
    private static final int TIMEOUT_CLIENTES = 1000 * 30;
    /**
     * Representación de la máquina en la que se encuentra.
     */
    private Maquina maquina;
    /**
     * Referencia al panel de dibujo donde se muestra la representación 3D de la máquina.
     */
    private PanelRepresentacion3D panelRepresentacion3D;
    /**
     * Determina si se esta ejecutando o se tiene que parar.
     * true= se tiene que parar<br/>
     * false= continua
     */
    private volatile boolean parar = false;
    /**
     * Socket servidor que escucha en el puerto HTTP mientras el hilo se ejecuta.
     */
    private volatile ServerSocket socketServidor;
    /**
     * Estado de la simulación y del código que se esta simulando.
     */
    private Estado estado;
    /**
     * Información del archivo NC que se va a ejecutar o esta ejecutando.
     */
    private InformacionArchivo informacionArchivo;

    /**
     * Constructor en el que se copian las referencias de los elementos que formarán parte del servidor.
     * @param maquina La máquina que representa.
     * @param panelRepresentacion3D Panel de dibujo donde se muestra la representación 3D.
     * @param estado Estado de la ejecución de código NC.
     * @param inforArchivo Información del archivo a ejecutar.
     */
    public ServidorWeb(Maquina maquina, PanelRepresentacion3D panelRepresentacion3D, Estado estado, InformacionArchivo inforArchivo) {
        this.maquina = maquina;
        this.panelRepresentacion3D = panelRepresentacion3D;
        this.estado = estado;
        this.informacionArchivo = inforArchivo;
    }

    /**
     * Establece un nuevo objeto con información del archivo a ejecutar o está ejecutando.
     * @param informacionArchivo Información del archivo a ejecutar o está ejecutando.
     */
    public void setInformacionArchivo(InformacionArchivo informacionArchivo) {
        // Only connections accepted after this call receive the new object. Each Peticion gets the
        // reference that is current at accept time.
        this.informacionArchivo = informacionArchivo;
    }

    /**
     * Indica al hilo que se tiene que parar.
     */
    public void parar() {
        // Closing the server socket ends the wait in accept(), so the loop ends at once and the
        // port is free for a new server.
        parar = true;
        try {
            if (socketServidor != null) {
                socketServidor.close();
            }
        } catch (IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Método principal del hilo.<br/>
     * Se crea un socket servidor por el puerto HTTP.<br/>
     * Despues se crea un socket cliente cada vez que se conecta un cliente, y se crea un hilo que realiza las comunicaciones con ese cliente.
     */
    @Override
    public void run() {
        super.run();
        Socket socketCliente;
        // Binding fails if port 8000 is already in use. The exception is logged below and the
        // thread ends without serving. The socket is closed whenever the loop ends.
        try (ServerSocket socket = new ServerSocket(PUERTO)) {
            socketServidor = socket;
            while (!parar) {
                socketCliente = socketServidor.accept();
                // Each client gets its own thread, so a slow client does not hold up accept(). The
                // timeout is 1000 * 30 = 30000 ms, that is, 30 seconds.
                new Peticion(socketCliente, TIMEOUT_CLIENTES, maquina, panelRepresentacion3D, estado, informacionArchivo).start();
            }
        } catch (Exception ex) {
            // Any exception, from binding or from accept(), ends the loop, and the server is not
            // restarted here. The socket closed by parar() ends accept() without an error.
            if (!parar) {
                Logger.getGlobal().log(Level.SEVERE, null, ex);
                System.err.println("Error: " + ex.getMessage());
                System.err.println();
            }
        }
    }
}
