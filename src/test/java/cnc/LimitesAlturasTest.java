package cnc;

import static cnc.PrincipalTest.campo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cnc.controles.PanelCoordenadas;
import cnc.eventos.ControlManualListenerCollection;
import cnc.eventos.RespuestaFirmwareListener;
import cnc.pantallas.DialogosPrincipalTest;
import cnc.pantallas.PantallaConexion;
import cnc.pantallas.PantallaConfiguracionLimitesAlturas;
import cnc.pantallas.PantallaConfigurarAlturas;
import cnc.pantallas.PantallaConfigurarLimites;
import cnc.pantallas.PantallaMaterial;
import cnc.pantallas.PantallaSeleccionFresa;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.text.ParseException;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * La pantalla de límites y alturas (Ctrl+L) con la placa simulada GRBL conectada: sus dos
 * asistentes cancelados y un informe de estado mientras está abierta. Y la de material (Ctrl+M):
 * su rejilla de alturas y la medición con la sonda, con GRBL y con CNCController.
 */
public class LimitesAlturasTest {

    private static final String[] LIMITAR = {Configuracion.LIMITAR_INFERIOR_EJEX, Configuracion.LIMITAR_SUPERIOR_EJEX,
        Configuracion.LIMITAR_INFERIOR_EJEY, Configuracion.LIMITAR_SUPERIOR_EJEY,
        Configuracion.LIMITAR_INFERIOR_EJEZ, Configuracion.LIMITAR_SUPERIOR_EJEZ};
    private static PlacaSimulada placa;
    private static Maquina maquina;
    private Window pantalla;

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
        maquina = conecta(placa, "GRBL");
    }

    /** Elige la placa y el firmware en la pantalla de conexión, pulsa Conectar y da la máquina. */
    private static Maquina conecta(PlacaSimulada placa, String firmware) throws Exception {
        Configuracion.getInstance().setProperty(Configuracion.PUERTO, placa.getPuerto());
        Configuracion.getInstance().setProperty(Configuracion.FIRMWARE, firmware);
        PantallaConexion conexion = abre(new PantallaConexion(null, true));
        SwingUtilities.invokeAndWait(() -> pulsa(conexion, "conectar"));
        Maquina maquina = new Maquina();
        maquina.setFirmware(conexion.getFirmware());
        return maquina;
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

    /**
     * Asistente de alturas: Mover no para el hilo de eventos mientras va a la esquina; un paso de Z
     * que supera el límite deja los controles de Z y Continuar activos; Cancelar deja de escuchar
     * el gamepad.
     */
    @Test
    public void alturasPasoZ() throws Exception {
        Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR, true);
        Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEZ, true);
        try {
            pantalla = abre(new PantallaConfiguracionLimitesAlturas(null, true, maquina, new PanelCoordenadas(), new JTextArea()));
            SwingUtilities.invokeLater(() -> pulsa(pantalla, "configAlturas"));
            PantallaConfigurarAlturas alturas = (PantallaConfigurarAlturas) espera(PantallaConfigurarAlturas.class::isInstance);
            SwingUtilities.invokeLater(() -> pulsa(alturas, "mover"));
            long inicio = System.nanoTime();
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue("el hilo de eventos espera a la máquina", System.nanoTime() - inicio < 800_000_000L);
            TrabajoTest.espera(() -> ((AbstractButton) campo(alturas, "continuarXY")).isEnabled(), "no llega a la esquina");
            SwingUtilities.invokeAndWait(() -> {
                pulsa(alturas, "continuarXY");
                ((JComboBox<?>) campo(alturas, "avance")).setSelectedItem("150");
            });
            SwingUtilities.invokeLater(() -> pulsa(alturas, "botonZMas"));
            // el aviso del límite superado (JOptionPane)
            Window aviso = espera(w -> w.getClass() == JDialog.class);
            SwingUtilities.invokeAndWait(aviso::dispose);
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(((AbstractButton) campo(alturas, "botonZMas")).isEnabled());
                assertTrue(((AbstractButton) campo(alturas, "continuarZ")).isEnabled());
                pulsa(alturas, "cancelar");
            });
            Field joy = Joystick.class.getDeclaredField("joy");
            joy.setAccessible(true);
            assertFalse(((Joystick) joy.get(null)).listeners.contains(alturas));
        } finally {
            Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR, false);
        }
    }

    /** Un movimiento del gamepad que supera un límite no deja bloqueados el teclado ni Asignar. */
    @Test
    public void gamepadRechazadoPorLimite() throws Exception {
        Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR, true);
        Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR_SUPERIOR_EJEZ, true);
        try {
            pantalla = abre(new PantallaConfiguracionLimitesAlturas(null, true, maquina, new PanelCoordenadas(), new JTextArea()));
            Object mando = campo(pantalla, "panelControlManual");
            SwingUtilities.invokeLater(() -> ((ControlManualListenerCollection) campo(mando, "listeners")).fireGamepad(0, 0, -150, 1000));
            Window aviso = espera(w -> w.getClass() == JDialog.class);
            SwingUtilities.invokeAndWait(aviso::dispose);
            SwingUtilities.invokeAndWait(() -> {
                assertFalse((Boolean) campo(pantalla, "moverEjes"));
                assertTrue(((AbstractButton) campo(pantalla, "asignar")).isEnabled());
            });
        } finally {
            Configuracion.getInstance().setPropertyBoolean(Configuracion.LIMITAR, false);
        }
    }

    /** Reiniciar en el paso 2 vuelve al paso 1: tras mover un eje se activa el paso 1, no el 2. */
    @Test
    public void reiniciarLimitesVuelveAlPaso1() throws Exception {
        pantalla = abre(new PantallaConfiguracionLimitesAlturas(null, true, maquina, new PanelCoordenadas(), new JTextArea()));
        SwingUtilities.invokeLater(() -> pulsa(pantalla, "configLimites"));
        PantallaConfigurarLimites limites = (PantallaConfigurarLimites) espera(PantallaConfigurarLimites.class::isInstance);
        try {
            SwingUtilities.invokeAndWait(() -> pulsa(limites, "paso1"));
            Object mando = campo(limites, "panelControlManual");
            SwingUtilities.invokeAndWait(() -> {
                pulsa(limites, "reset");
                ((ControlManualListenerCollection) campo(mando, "listeners")).fireBotonXMas(1);
            });
            // recibeOk escribe "ok" tras activar los botones del paso
            TrabajoTest.espera(() -> ((JTextArea) campo(limites, "respuesta")).getText().endsWith("ok"), "el movimiento no acaba");
            SwingUtilities.invokeAndWait(() -> {
                assertTrue(((AbstractButton) campo(limites, "paso1")).isEnabled());
                assertFalse(((AbstractButton) campo(limites, "paso2")).isEnabled());
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> pulsa(limites, "cancelar"));
        }
    }

    /** En una fresadora sin fresa, medir el margen izquierdo pide la fresa y suma su radio. */
    @Test
    public void margenSinFresaPideFresa() throws Exception {
        BaseDatos baseDatos = new BaseDatos();
        byte id = baseDatos.insertarFresa(new Fresa((byte) 0, 6f, "margen"));
        int idFresa = Configuracion.getInstance().getPropertyInteger("idFresa");
        try {
            pantalla = abre(new PantallaConfiguracionLimitesAlturas(null, true, new MaquinaFresadora(),
                    new PanelCoordenadas(), new JTextArea()));
            SwingUtilities.invokeLater(() -> pulsa(pantalla, "jButton2"));
            JOptionPane pregunta = DialogosPrincipalTest.busca(espera(w -> w.getClass() == JDialog.class && DialogosPrincipalTest.busca(w, JOptionPane.class) != null), JOptionPane.class);
            SwingUtilities.invokeAndWait(() -> {
                pregunta.setInputValue("5");
                pregunta.setValue(JOptionPane.OK_OPTION);
            });
            Window fresas = espera(PantallaSeleccionFresa.class::isInstance);
            SwingUtilities.invokeAndWait(() -> {
                JTable tabla = campo(fresas, "datos");
                for (int fila = 0; fila < tabla.getRowCount(); fila++) {
                    if (Byte.valueOf(id).equals(tabla.getValueAt(fila, 0))) {
                        tabla.setRowSelectionInterval(fila, fila);
                    }
                }
                pulsa(fresas, "seleccionar");
            });
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(8f, ((Number) ((JFormattedTextField) campo(pantalla, "diferenciaIzquierda")).getValue()).floatValue(), 0.001f);
        } finally {
            Configuracion.getInstance().setPropertyInteger("idFresa", idFresa);
            baseDatos.eliminarFresa(id);
            baseDatos.desconectar();
        }
    }

    /** Espera una ventana visible que cumpla la condición. */
    private static Window espera(java.util.function.Predicate<Window> condicion) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && condicion.test(w)) {
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No se abre la ventana");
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

    /** Un largo tecleado (el campo da un Long) y la distancia hacen la rejilla de ese largo. */
    @Test
    public void rejillaConLargoTecleado() throws Exception {
        PantallaMaterial material = abreMaterial(maquina);
        SwingUtilities.invokeAndWait(() -> {
            JFormattedTextField largo = campo(material, "largoMaterial");
            largo.setText("80");
            confirma(largo);
            ((JFormattedTextField) campo(material, "campoDistancia")).setText("20");
        });
        // 80×40 cada 20: 5×3 puntos (con el largo inicial, 60, serían 4×3)
        assertEquals("15", ((JLabel) campo(material, "mediciones")).getText());
    }

    /** La misma distancia tecleada tras cambiar el tamaño rehace la rejilla con el tamaño nuevo. */
    @Test
    public void rejillaSigueAlCambioDeTamano() throws Exception {
        PantallaMaterial material = abreMaterial(maquina);
        SwingUtilities.invokeAndWait(() -> {
            JFormattedTextField largo = campo(material, "largoMaterial");
            JFormattedTextField ancho = campo(material, "anchoMaterial");
            JFormattedTextField distancia = campo(material, "campoDistancia");
            for (String[] medidas : new String[][]{{"100", "60"}, {"50", "30"}}) {
                largo.setText(medidas[0]);
                confirma(largo);
                ancho.setText(medidas[1]);
                confirma(ancho);
                distancia.setText("20");
            }
        });
        // 50×30 cada 20: 3×2 puntos, el último en (50,30)
        PuntoAltura[][] puntos = material.getMatrizPuntos();
        assertEquals("6", ((JLabel) campo(material, "mediciones")).getText());
        assertEquals(50f, puntos[2][1].getPosX(), 0.001f);
        assertEquals(30f, puntos[2][1].getPosY(), 0.001f);
    }

    /** Un material de más de 500 de ancho da su rejilla en sus posiciones: 800×600 cada 200, el último punto en (800,600). */
    @Test
    public void rejillaDeMaterialAncho() throws Exception {
        PantallaMaterial material = abreMaterial(maquina);
        SwingUtilities.invokeAndWait(() -> {
            for (String[] medida : new String[][]{{"largoMaterial", "800"}, {"anchoMaterial", "600"}}) {
                JFormattedTextField campo = campo(material, medida[0]);
                campo.setText(medida[1]);
                confirma(campo);
            }
            ((JFormattedTextField) campo(material, "campoDistancia")).setText("200");
        });
        PuntoAltura[][] puntos = material.getMatrizPuntos();
        assertEquals(800f, puntos[4][3].getPosX(), 0.001f);
        assertEquals(600f, puntos[4][3].getPosY(), 0.001f);
    }

    /** Iniciar pulsado nada más teclear la distancia: al perder el foco el campo no borra lo medido. */
    @Test
    public void medicionSeQuedaTrasFormatearLaDistancia() throws Exception {
        try (PlacaSimulada grbl = new PlacaSimulada("grbl", "--superficie", "-3")) {
            PantallaMaterial material = abreMaterial(conecta(grbl, "GRBL"));
            JFormattedTextField distancia = campo(material, "campoDistancia");
            SwingUtilities.invokeAndWait(() -> {
                distancia.setText("20");
                pulsa(material, "iniciar");
            });
            TrabajoTest.espera(() -> ((AbstractButton) campo(material, "borrar")).isEnabled(), "la medición no acaba");
            SwingUtilities.invokeAndWait(() -> confirma(distancia));
            assertEquals(-3f, material.getMatrizPuntos()[3][2].getAltura(), 0.001f);
        }
    }

    /** Con CNCController la sonda llega como texto: la medición acaba con la Z de la superficie. */
    @Test
    public void medicionConCncController() throws Exception {
        try (PlacaSimulada cnc = new PlacaSimulada("cnccontroller", "--superficie", "-3")) {
            PantallaMaterial material = abreMaterial(conecta(cnc, "CNCController"));
            SwingUtilities.invokeLater(() -> {
                ((JFormattedTextField) campo(material, "campoDistancia")).setText("20");
                pulsa(material, "iniciar");
            });
            try {
                TrabajoTest.espera(() -> ((AbstractButton) campo(material, "borrar")).isEnabled(), "la medición no acaba");
            } finally {
                // si se ha quedado esperando a la sonda, libera el hilo de eventos
                pulsa(material, "cancelarMedidas");
            }
            assertEquals(-3f, material.getMatrizPuntos()[3][2].getAltura(), 0.001f);
        }
    }

    /** Cancelar (en el hilo de eventos) para la medición: borra lo medido y vuelve a activar el buffer. */
    @Test
    public void cancelarMedicion() throws Exception {
        try (PlacaSimulada grbl = new PlacaSimulada("grbl")) {
            Maquina conectada = conecta(grbl, "GRBL");
            PantallaMaterial material = abreMaterial(conectada);
            JProgressBar progreso = campo(material, "progreso");
            SwingUtilities.invokeLater(() -> {
                ((JFormattedTextField) campo(material, "campoDistancia")).setText("4");
                pulsa(material, "iniciar");
            });
            try {
                TrabajoTest.espera(() -> progreso.getValue() > 0, "la medición no empieza");
                SwingUtilities.invokeLater(() -> pulsa(material, "cancelarMedidas"));
                TrabajoTest.espera(() -> ((AbstractButton) campo(material, "iniciar")).isEnabled(), "la medición no acaba");
            } finally {
                // si el hilo de eventos sigue midiendo, lo libera
                pulsa(material, "cancelarMedidas");
            }
            for (PuntoAltura[] columna : material.getMatrizPuntos()) {
                for (PuntoAltura punto : columna) {
                    assertEquals(0f, punto.getAltura(), 0f);
                }
            }
            assertTrue(conectada.getFirmware().isBuffer());
        }
    }

    /** Abre la pantalla de material como la ventana principal sin archivo: material de 60×40. */
    private PantallaMaterial abreMaterial(Maquina maquina) throws Exception {
        Configuracion.getInstance().setProperty("largoMaterialDefecto", "60");
        Configuracion.getInstance().setProperty("anchoMaterialDefecto", "40");
        Configuracion.getInstance().setPropertyBoolean("sondaContacto", true);
        Configuracion.getInstance().setProperty("velocidadCarga", "100");
        PantallaMaterial material = abre(new PantallaMaterial(null, true, maquina, null));
        pantalla = material;
        return material;
    }

    /** Lo que hace el campo al perder el foco: confirma el texto y vuelve a formatear su valor. */
    private static void confirma(JFormattedTextField campo) {
        try {
            campo.commitEdit();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
        campo.setValue(campo.getValue());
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
