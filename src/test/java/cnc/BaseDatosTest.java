package cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Fresas y procesos guardados en data.db y leídos de vuelta.
 */
public class BaseDatosTest {

    private BaseDatos baseDatos;

    @Before
    public void baseVacia() {
        new File("data.db").delete();
        baseDatos = new BaseDatos();
    }

    @After
    public void desconecta() {
        baseDatos.desconectar();
    }

    /** Las fresas nuevas reciben ids 1, 2... y se listan y se leen por id; un id sin fresa da null. */
    @Test
    public void guardaYListaFresas() {
        assertEquals(1, baseDatos.insertarFresa(new Fresa((byte) 0, 3.175f, "plana")));
        assertEquals(2, baseDatos.insertarFresa(new Fresa((byte) 0, 6f, "bola")));
        List<Fresa> fresas = baseDatos.getFresas();
        assertEquals(2, fresas.size());
        assertEquals("plana", fresas.get(0).getDescripcion());
        assertEquals(3.175f, fresas.get(0).getDiametro(), 0f);
        assertEquals("bola", baseDatos.getFresa(2).getDescripcion());
        assertNull(baseDatos.getFresa(5));
    }

    /** Tras eliminar una fresa, la siguiente que se añade se guarda con un id libre. */
    @Test
    public void anadeFresaTrasEliminarOtra() {
        baseDatos.insertarFresa(new Fresa((byte) 0, 3f, "plana"));
        baseDatos.insertarFresa(new Fresa((byte) 0, 6f, "bola"));
        baseDatos.eliminarFresa((byte) 1);
        assertEquals(3, baseDatos.insertarFresa(new Fresa((byte) 0, 2f, "grabado")));
        assertEquals(2, baseDatos.getFresas().size());
    }

    /** Los procesos se listan del más reciente al más antiguo, con la fresa usada si la hubo. */
    @Test
    public void guardaYListaProcesos() {
        baseDatos.insertarFresa(new Fresa((byte) 0, 3.175f, "plana"));
        Date fecha = new Date(1700000000000L);
        baseDatos.grabaProceso(proceso(new Date(fecha.getTime() - 60000), "laser.nc"));
        baseDatos.grabaProceso(proceso(fecha, "pieza.nc"));
        FresaProceso fresaProceso = new FresaProceso();
        fresaProceso.setFecha(fecha);
        fresaProceso.setIdFresa(1);
        fresaProceso.setMaterial("Madera");
        fresaProceso.setMaxFeedRate(800);
        baseDatos.grabaFresaProceso(fresaProceso);

        Vector procesos = baseDatos.getProcesos();
        assertEquals(2, procesos.size());
        String fechaTexto = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(fecha);
        assertEquals(Arrays.asList(fechaTexto, "pieza.nc", 120, "1:02:05", "Madera", true, 3.175f, "plana", 800),
                procesos.get(0));
        assertEquals("laser.nc", ((Vector) procesos.get(1)).get(1));
    }

    private static Proceso proceso(Date fecha, String fichero) {
        Proceso proceso = new Proceso();
        proceso.setFecha(fecha);
        proceso.setFichero(fichero);
        proceso.setMaterial("Madera");
        proceso.setNumLineas(120);
        proceso.setTiempo(3725000);
        proceso.setTerminado(true);
        return proceso;
    }
}
