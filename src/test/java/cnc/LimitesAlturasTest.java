package cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cnc.controles.PanelCoordenadas;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.pantallas.PantallaConexion;
import cnc.pantallas.PantallaConfiguracionLimitesAlturas;
import cnc.pantallas.PantallaConfigurarAlturas;
import cnc.pantallas.PantallaConfigurarLimites;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * La pantalla de límites y alturas (Ctrl+L) con la placa simulada GRBL conectada: sus dos
 * asistentes cancelados y un informe de estado mientras está abierta.
 */
public class LimitesAlturasTest {

    private static final String[] LIMITAR = {Configuracion.LIMITAR_INFERIOR_EJEX, Configuracion.LIMITAR_SUPERIOR_EJEX,
        Configuracion.LIMITAR_INFERIOR_EJEY, Configuracion.LIMITAR_SUPERIOR_EJEY,
        Configuracion.LIMITAR_INFERIOR_EJEZ, Configuracion.LIMITAR_SUPERIOR_EJEZ};
    private static PlacaSimulada placa;
    private static Maquina maquina;
    private PantallaConfiguracionLimitesAlturas pantalla;

    @BeforeClass
    public static void conecta() throws Exception {
        Properties p = new Properties();
        p.setProperty("path", new File(".").getAbsolutePath());
        p.setProperty(Configuracion.LIMITE_SUPERIOR_EJE_X, "200");
        p.setProperty(Configuracion.LIMITE_SUPERIOR_EJE_Y, "150");
        try (FileOutputStream os = new FileOutputStream("cnc.properties")) {
            p.store(os, null);
        }
        placa = new PlacaSimulada("grbl");
        Configuracion.getInstance().setProperty(Configuracion.PUERTO, placa.getPuerto());
        Configuracion.getInstance().setProperty(Configuracion.FIRMWARE, "GRBL");
        PantallaConexion conexion = abre(new PantallaConexion(null, true));
        SwingUtilities.invokeAndWait(() -> pulsa(conexion, "conectar"));
        maquina = new Maquina();
        maquina.setFirmware(conexion.getFirmware());
    }

    @AfterClass
    public static void desconecta() throws Exception {
        placa.close();
    }

    @After
    public void cierra() throws Exception {
        SwingUtilities.invokeAndWait(pantalla::dispose);
    }

    /** Cancelar el asistente de límites deja los límites como estaban. */
    @Test
    public void cancelarLimitesRestauraLimitar() throws Exception {
        for (String clave : LIMITAR) {
            Configuracion.getInstance().setPropertyBoolean(clave, true);
        }
        abreConfiguracion("configLimites", PantallaConfigurarLimites.class);
        for (int i = 0; i < 50 && !Configuracion.getInstance().getPropertyBoolean(LIMITAR[5]); i++) {
            Thread.sleep(50);
        }
        for (String clave : LIMITAR) {
            assertEquals(clave, true, Configuracion.getInstance().getPropertyBoolean(clave));
        }
    }

    /** Cancelar el asistente de alturas deja activarAlturas como estaba. */
    @Test
    public void cancelarAlturasRestauraActivarAlturas() throws Exception {
        Configuracion.getInstance().setPropertyBoolean("activarAlturas", true);
        abreConfiguracion("configAlturas", PantallaConfigurarAlturas.class);
        assertEquals(true, Configuracion.getInstance().getPropertyBoolean("activarAlturas"));
    }

    /** Un informe de estado (el temporizador de posiciones) pasa por la pantalla sin excepción. */
    @Test
    public void informeDeEstadoConLaPantallaAbierta() throws Exception {
        pantalla = abre(new PantallaConfiguracionLimitesAlturas(null, true, maquina, new PanelCoordenadas(), new JTextArea()));
        // escucha detrás de la pantalla: si ella lanza, el aviso no llega aquí
        BlockingQueue<Object> estados = new LinkedBlockingQueue<>();
        maquina.addListener((RespuestaFirmwareListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RespuestaFirmwareListener.class}, (p, m, a) -> {
                    if (m.getName().equals("recibeEstado")) {
                        estados.add(a[0]);
                    }
                    return null;
                }));
        maquina.actualizaPosicion();
        assertEquals("Libre", estados.poll(5, TimeUnit.SECONDS));
    }

    /** Abre la pantalla, pulsa el botón del asistente y lo cancela. */
    private void abreConfiguracion(String boton, Class<? extends Window> asistente) throws Exception {
        pantalla = abre(new PantallaConfiguracionLimitesAlturas(null, true, maquina, new PanelCoordenadas(), new JTextArea()));
        SwingUtilities.invokeLater(() -> pulsa(pantalla, boton));
        Window ventana = null;
        for (int i = 0; i < 100 && ventana == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && asistente.isInstance(w)) {
                    ventana = w;
                }
            }
        }
        assertNotNull(ventana);
        Window cancela = ventana;
        SwingUtilities.invokeAndWait(() -> pulsa(cancela, "cancelar"));
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static <T extends Window> T abre(T dialogo) throws Exception {
        SwingUtilities.invokeLater(() -> dialogo.setVisible(true));
        for (int i = 0; i < 100 && !dialogo.isShowing(); i++) {
            Thread.sleep(50);
        }
        // windowOpened (campos y escucha) se encola al terminar de mostrarse: dos vueltas del hilo
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        return dialogo;
    }

    private static void pulsa(Object dialogo, String nombre) {
        try {
            Field f = dialogo.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            ((AbstractButton) f.get(dialogo)).doClick();
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }
}
