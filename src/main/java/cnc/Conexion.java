/*
 * Opens a serial port through the gnu.io library at a given speed, 8 data bits, 1 stop bit and no
 * parity, and attaches a SerialListener to its input to receive responses. Sending goes three
 * ways: envia(String) and enviaSinBloqueo write straight to the output stream on the caller's
 * thread, while envia(ElementoGcode) queues the text for an Envio on a background thread. conecta
 * must run before any send, since it creates the streams and the Envio. isDisponible and libera
 * pass through to the listener's free state.
 */
package cnc;

import cnc.eventos.RecibeRespuestaListener;
import cnc.eventos.SerialListener;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("unchecked")
public class Conexion {
    private CommPort commPort;
    private OutputStream out;
    private  SerialPort serialPort;    
    private InputStream in;
    /**
     * Set only through setConectado and cleared by desconecta; conecta does not change it.
     */
    private boolean conectado=false;    
    private SerialListener serialListener;
    private Envio envio;   
    /** A single thread, ended after a second without sends, that sends the elements in order. */
    private final ExecutorService envios = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    
    public Conexion() {         
        conectado = false;        
        serialListener = new SerialListener();  
    }

    public void reset() {
        // A single byte written with no line end; it goes straight to the stream, ahead of
        // anything still queued for the send thread.
        final byte GRBL_RESET_COMMAND = 0x18;
        try {
            out.write(GRBL_RESET_COMMAND);
        } catch (IOException ex) {
            Logger.getGlobal().log(Level.SEVERE, "Error al resetear el arduino", ex);             
        }
    }
    
    public static ArrayList<String> getPuertos() {
        ArrayList <String> puertos = new ArrayList();
        Enumeration ports = CommPortIdentifier.getPortIdentifiers();
        while (ports.hasMoreElements()) {
            CommPortIdentifier port = (CommPortIdentifier) ports.nextElement();
            puertos.add(port.getName());
        }
        return puertos;
    }
    
    public void conecta(String portName, int velocidad) throws NoSuchPortException, PortInUseException, IOException, UnsupportedCommOperationException {        
        CommPortIdentifier.getPortIdentifiers();
        CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(portName);				
        // A port that is already owned is reported as NoSuchPortException, not PortInUseException;
        // open then waits up to 2000 ms for the port.
        if (portIdentifier.isCurrentlyOwned())  throw new NoSuchPortException();
        commPort = portIdentifier.open(this.getClass().getName(), 2000);                        
        // A port that is not a SerialPort is opened but gets no streams, listener or Envio.
        if ( commPort instanceof SerialPort ) {
            serialPort = (SerialPort) commPort;
            serialPort.setSerialPortParams(velocidad,
                                    SerialPort.DATABITS_8,
                                    SerialPort.STOPBITS_1,
                                    SerialPort.PARITY_NONE);         
            //wait 2 seconds
            try {
                // An interrupt during the wait is logged and the setup goes on.
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                Logger.getGlobal().log(Level.SEVERE, "Error al crear hilo de espera", ex);                         
            }        
            in = serialPort.getInputStream();
            out = serialPort.getOutputStream();       
            // Add the listener to receive the serial response.
            serialListener.setStream(in);
            // Lee ya lo que la placa envió al arrancar (la línea de inicio de GRBL), para que la
            // información del firmware esté lista al volver de conecta.
            serialListener.serialEvent(null);
            try {
                serialPort.addEventListener(serialListener);
            } catch (TooManyListenersException ex) {
                Logger.getGlobal().log(Level.SEVERE, "Error al asiganar el serialListener al puerto", ex); 
            }
            // From here the port calls the listener whenever data arrives.
            serialPort.notifyOnDataAvailable(true);  
            envio = new Envio(out,serialListener);
        }
    }
    
    public void desconecta() {
        if (serialPort != null) {
            try {
                out.close();
                in.close();
                serialPort.close();
                commPort.close();                
                // conectado is cleared only if every close succeeds; an IOException leaves the
                // remaining closes undone.
                conectado=false;
            } catch (IOException ex) {
                Logger.getGlobal().log(Level.SEVERE, "Error al cerrar la conexion", ex);                        
            }
        }    
    }
    
    public boolean isConectado() {
        return conectado;
    }
    
    public void setConectado(boolean estado) {
        conectado=estado;
    }
        
    public boolean isDisponible() {
        return serialListener.isLibre();
    }
    
    public void libera() {                
        serialListener.libera();
    }
    
    /**
     * Writes on the caller's thread without waiting for any response, and echoes the text to
     * standard output.
     */
    public void envia(String datos) {
        // The PrintStream is flushed, not closed: closing it would close the port's output stream.
        PrintStream printStream = new PrintStream(out);
        printStream.print(datos);
        printStream.flush();
        System.out.println("Envia: "+datos);
    }
    
    /**
     * Returns at once; the data is sent on another thread, one element after another in the order
     * of the calls.
     */
    public synchronized void envia(ElementoGcode dato) {
        synchronized (this) {
            // The text is taken from dato on the caller's thread, so later changes to dato do not
            // alter what is sent; locking envio keeps a send from overlapping other code that
            // holds the same lock.
            final String msg = dato.envia();
            envios.execute(() -> {
                synchronized (envio) {
                    envio.enviar(msg, true);
                }
            });
        }
    }
        
    public void enviaSinBloqueo(String dato) {
        try {
            // getBytes uses the platform default charset.
            out.write(dato.getBytes());
        } catch (IOException ex) {
            Logger.getLogger(Principal.class.getName()).log(Level.SEVERE, "error al enviar datos bombeo", ex); 
        }        
    }
    
    /**
     * Listeners are kept by the SerialListener made in the constructor, so they can be added
     * before conecta.
     */
    public void addListener(RecibeRespuestaListener listener) {
        serialListener.addRecibeRespuestaListener(listener);
    }

    public void removeListener(RecibeRespuestaListener listener) {
        serialListener.removeRecibeRespuestaListener(listener);
    }

}
