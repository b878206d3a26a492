package cnc;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Para las pruebas: arranca el sustituto de la placa (stubs/placa_cnc.py) para un firmware en un
 * pseudo-terminal nuevo, deja su ruta en gnu.io.rxtx.SerialPorts para que Conexion.getPuertos() la
 * liste, y lo para al cerrarse.
 */
public class PlacaSimulada implements AutoCloseable {

    private final Process proceso;
    private final String puerto;
    private final File registro;

    /**
     * @param firmware "grbl", "marlin", "cnccontroller" o "txapuzas"
     * @param opciones más argumentos del sustituto, p. ej. "--superficie", "-5"
     */
    public PlacaSimulada(String firmware, String... opciones) throws IOException, InterruptedException {
        File ruta = File.createTempFile("ttyCNC", "");
        ruta.delete();
        puerto = ruta.getPath();
        registro = File.createTempFile("placaCNC", ".txt");
        registro.deleteOnExit();
        String[] orden = {"python3", new File(System.getProperty("basedir", "."), "stubs/placa_cnc.py").getPath(),
            "--firmware", firmware, "--puerto", puerto, "--registro", registro.getPath()};
        String[] todo = java.util.Arrays.copyOf(orden, orden.length + opciones.length);
        System.arraycopy(opciones, 0, todo, orden.length, opciones.length);
        proceso = new ProcessBuilder(todo).redirectOutput(ProcessBuilder.Redirect.INHERIT)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        for (int i = 0; !ruta.exists(); i++) {
            if (i == 500 || !proceso.isAlive()) {
                close();
                throw new IOException("La placa simulada no ha creado " + puerto);
            }
            Thread.sleep(10);
        }
        System.setProperty("gnu.io.rxtx.SerialPorts", puerto);
    }

    /** Ruta del puerto serie de la placa */
    public String getPuerto() {
        return puerto;
    }

    /** Líneas que la placa ha recibido del programa hasta ahora, en orden */
    public List<String> recibidas() throws IOException {
        return Files.readAllLines(registro.toPath());
    }

    /** Envía una línea al programa como si la mandara la placa, p. ej. "ALARM: Hard limit" */
    public void inyecta(String linea) throws IOException {
        OutputStream entrada = proceso.getOutputStream();
        entrada.write((linea + "\n").getBytes(StandardCharsets.UTF_8));
        entrada.flush();
    }

    @Override
    public void close() throws InterruptedException {
        proceso.destroy();
        proceso.waitFor();
    }
}
