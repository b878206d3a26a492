package cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cnc.controles.PanelTemperatura;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.pantallas.PantallaConexion;
import java.awt.Component;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Conexión desde PantallaConexion con la placa simulada, como lo hace la ventana principal, y con
 * Marlin desde la propia ventana.
 */
public class ConexionTest {

    /** Eventos del firmware: nombre del método y sus argumentos */
    private final BlockingQueue<Object[]> eventos = new LinkedBlockingQueue<>();

    /** Ajustes iniciales, para que la ventana se abra con ellos y no con los que dejó otra prueba. */
    @BeforeClass
    public static void ajustes() throws Exception {
        Files.copy(Principal.class.getResourceAsStream("/cnc/configuracionInicial.properties"),
                Paths.get("cnc.properties"), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Elige puerto y firmware como últimas elecciones, pulsa Conectar y escucha al firmware. */
    private Maquina conecta(PlacaSimulada placa, String firmware) throws Exception {
        Configuracion.getInstance().setProperty(Configuracion.PUERTO, placa.getPuerto());
        Configuracion.getInstance().setProperty(Configuracion.FIRMWARE, firmware);
        PantallaConexion pantalla = new PantallaConexion(null, true);
        SwingUtilities.invokeLater(() -> pantalla.setVisible(true));
        while (!pantalla.isShowing()) {
            Thread.sleep(10);
        }
        String conectar = java.util.ResourceBundle.getBundle("lang/Lang").getString("CONECTAR");
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : pantalla.getContentPane().getComponents()) {
                if (c instanceof JButton && ((JButton) c).getText().equals(conectar)) {
                    ((JButton) c).doClick();
                }
            }
        });
        Maquina maquina = new Maquina();
        maquina.setFirmware(pantalla.getFirmware());
        maquina.addListener((RespuestaFirmwareListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RespuestaFirmwareListener.class}, (p, m, a) -> eventos.add(new Object[]{m.getName(), a})));
        return maquina;
    }

    /** Argumentos del siguiente evento con ese nombre */
    private Object[] espera(String nombre) throws InterruptedException {
        while (true) {
            Object[] evento = eventos.poll(5, TimeUnit.SECONDS);
            assertTrue("sin " + nombre, evento != null);
            if (evento[0].equals(nombre)) {
                return (Object[]) evento[1];
            }
        }
    }

    @Test
    public void conectaConGrbl() throws Exception {
        try (PlacaSimulada placa = new PlacaSimulada("grbl")) {
            Maquina maquina = conecta(placa, "GRBL");
            assertTrue(maquina.isConectado());
            // la ventana principal muestra la versión justo al conectar
            assertEquals("0.9j", maquina.getVersionFirmware());
            maquina.enviaGcode(new ElementoGcode("G1 X10 Y5 F6000"));
            espera("recibeOk");
            Object[] estado;
            do {
                Thread.sleep(100);
                maquina.actualizaPosicion();
                estado = espera("recibeEstado");
            } while (!estado[0].equals("Libre"));
            assertEquals(10, ((Coordenada) estado[1]).getX(), 0.001);
            assertEquals(5, ((Coordenada) estado[1]).getY(), 0.001);
            // un informe de estado sin el campo RX y un ajuste sin descripción tras el valor
            placa.inyecta("<Idle,MPos:10.000,5.000,0.000,WPos:10.000,5.000,0.000,Buf:0>");
            assertEquals(0, espera("recibeEstado")[2]);
            placa.inyecta("$0=10");
            assertEquals("10", espera("recibeParametroConfig")[1]);
            // elementos enviados seguidos por la conexión llegan a la placa en el orden de envío
            int antes = placa.recibidas().size();
            List<String> enviadas = new java.util.ArrayList<>();
            for (int i = 1; i <= 6; i++) {
                enviadas.add("G0 X" + i);
                maquina.getFirmware().getConexion().envia(new ElementoGcode("G0 X" + i));
            }
            TrabajoTest.espera(() -> placa.recibidas().size() >= antes + 6, "sin las líneas");
            assertEquals(enviadas, placa.recibidas().subList(antes, antes + 6));
        }
    }

    /** Una línea tan larga como el sitio libre del buffer de GRBL no cabe: reserva su largo más uno. */
    @Test
    public void lineaDelLargoDelSitioLibreNoCabe() {
        FirmwareGRBL firmware = new FirmwareGRBL();
        assertTrue(firmware.isBufferLleno(firmware.getBuffer()));
    }

    @Test
    public void conectaConCncController() throws Exception {
        try (PlacaSimulada placa = new PlacaSimulada("cnccontroller")) {
            Maquina maquina = conecta(placa, "CNCController");
            assertTrue(maquina.isConectado());
            maquina.pideInformacion();
            espera("recibeOk");
            assertEquals("1.0.12", maquina.getVersionFirmware());
            // la revisión 12 activa la búsqueda de inicio con M91
            assertTrue(maquina.isM91());
            maquina.enviaGcode(new ElementoGcode("G1 X10 Y5 F500"));
            espera("recibeOk");
        }
    }

    /** Con Marlin la ventana muestra la información del firmware al conectar y la temperatura de un M105 tecleado. */
    @Test
    public void conectaConMarlin() throws Exception {
        Principal principal = TrabajoTest.abreConectada("Marlin", new Properties());
        try {
            JTextArea informacion = PrincipalTest.campo(principal, "informacionFirmware");
            TrabajoTest.espera(() -> informacion.getText().startsWith("FIRMWARE_NAME:Marlin 1.0.0"), "sin información");
            SwingUtilities.invokeAndWait(() -> {
                ((JTextField) PrincipalTest.campo(principal, "instruccion")).setText("M105");
                ((JButton) PrincipalTest.campo(principal, "enviar")).doClick();
            });
            PanelTemperatura temperatura = PrincipalTest.campo(principal, "temperatura");
            List<Temperatura> lecturas = PrincipalTest.campo(temperatura, "sistema");
            TrabajoTest.espera(() -> !lecturas.isEmpty(), "sin temperatura");
            assertEquals(25f, lecturas.get(0).getGrados(), 0.001f);
        } finally {
            TrabajoTest.cierra();
        }
    }
}
