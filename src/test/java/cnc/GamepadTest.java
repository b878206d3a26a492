/*
 * End-to-end check that moving the simulated gamepad moves a machine connected to a simulated GRBL
 * board. The test writes gamepad.txt and the jinput plugin property, saves cnc.properties with the
 * board's port and firmware, and only then opens the main window on the event thread. It reads the
 * window's private maquina field, clicks Connect until the machine reports it is connected, and
 * registers a proxy listener that queues the positions from status reports. It then writes 0.5
 * into gamepad.txt and keeps asking for the position until the board reports X = 0.5.
 */
package cnc;

import static org.junit.Assert.assertTrue;

import cnc.eventos.JoystickListener;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.pantallas.PantallaConexion;
import java.awt.Component;
import java.awt.Window;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.junit.Test;

/**
 * Movimiento con el gamepad: con la ventana principal conectada a la placa simulada, mover un eje
 * del gamepad simulado mueve la máquina.
 */
public class GamepadTest {

    @Test
    public void elEjeXDelGamepadMueveLaMaquina() throws Exception {
        // The gamepad starts at "0 0 0", so the only change the test makes is the later write of
        // "0.5 0 0".
        Files.writeString(Path.of("gamepad.txt"), "0 0 0");
        System.setProperty("jinput.plugins", "simulador.GamepadSimulado");
        try (PlacaSimulada placa = new PlacaSimulada("grbl")) {
            Properties p = new Properties();
            p.setProperty("maxFeedRate", "1000");
            p.setProperty(Configuracion.PUERTO, placa.getPuerto());
            p.setProperty(Configuracion.FIRMWARE, "GRBL");
            p.setProperty(Configuracion.CONECTAR_ARRANCAR, "true");
            try (FileOutputStream os = new FileOutputStream("cnc.properties")) {
                p.store(os, null);
            }
            // Al abrirse, la ventana principal abre la pantalla de conexión; se pulsa Conectar.
            AtomicReference<Principal> principal = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                principal.set(new Principal());
                principal.get().setVisible(true);
            });
            // The maquina field is private, so it is read by reflection to poll isConectado and to
            // add a listener.
            Field campo = Principal.class.getDeclaredField("maquina");
            campo.setAccessible(true);
            Maquina maquina = (Maquina) campo.get(principal.get());
            String conectar = java.util.ResourceBundle.getBundle("lang/Lang").getString("CONECTAR");
            // Up to 100 tries of 100 ms, about 10 s. Each try clicks every visible button whose
            // text equals the localized CONECTAR label, because the connection screen may appear
            // late.
            for (int i = 0; i < 100 && !maquina.isConectado(); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        if (w instanceof PantallaConexion && w.isShowing()) {
                            for (Component c : ((PantallaConexion) w).getContentPane().getComponents()) {
                                if (c instanceof JButton && ((JButton) c).getText().equals(conectar)) {
                                    ((JButton) c).doClick();
                                }
                            }
                        }
                    }
                });
            }
            // This empty task runs only after the events already queued, so the last click has
            // been handled before the assertion.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(maquina.isConectado());
            BlockingQueue<Coordenada> posiciones = new LinkedBlockingQueue<>();
            // The proxy answers every listener method with null. For recibeEstado it queues the
            // second argument, the Coordenada, for the loop below.
            maquina.addListener((RespuestaFirmwareListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{RespuestaFirmwareListener.class}, (o, m, a) -> {
                        if (m.getName().equals("recibeEstado")) {
                            posiciones.add((Coordenada) a[1]);
                        }
                        return null;
                    }));

            // otra pantalla que escucha el gamepad y deja de escucharlo no para su lectura
            JoystickListener otra = new JoystickListener() {
                public void joystickAxisChanged(Joystick j) { }
                public void joystickButtonChanged(Joystick j) { }
            };
            Joystick.createInstance().addJoystickListener(otra);
            Joystick.createInstance().removeJoystickListener(otra);

            Files.writeString(Path.of("gamepad.txt"), "0.5 0 0");
            // La placa informa de su posición: el movimiento de 0.5 en X le ha llegado.
            float x = 0;
            // Up to 50 rounds, each asking for a status report and waiting up to 5 s for it. A
            // missing report counts as X = 0, so the loop continues. The exact comparison works
            // because 0.5 is exactly representable as a float.
            for (int i = 0; i < 50 && x != 0.5f; i++) {
                Thread.sleep(100);
                maquina.actualizaPosicion();
                Coordenada c = posiciones.poll(5, TimeUnit.SECONDS);
                x = c == null ? 0 : c.getX();
            }
            // The message carries the last X read, so a failure shows how far the board got.
            assertTrue("X de la placa: " + x, x == 0.5f);
        }
    }
}
