package cnc;

import static org.junit.Assert.assertEquals;

import cnc.controles.PanelAlturas;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Compensación de alturas con la rejilla medida del material, como la deja PantallaMaterial y la
 * pasa la ventana principal a la máquina, también en un trabajo con la placa simulada GRBL.
 */
public class CompensacionAlturasTest {

    private static Principal principal;

    /** Abre la ventana conectada a la placa simulada GRBL, con alturas y una fresa elegida. */
    @BeforeClass
    public static void abre() throws Exception {
        Properties p = new Properties();
        p.setProperty("activarAlturas", "true");
        p.setProperty("idFresa", "1");
        principal = TrabajoTest.abreConectada("GRBL", p);
    }

    @AfterClass
    public static void cierra() throws Exception {
        TrabajoTest.cierra();
    }

    /** Rejilla de 3×2 puntos (material de 20×10, cada 10): Z bilineal en 15,5 y en 15,0 dentro de su celda. */
    @Test
    public void alturaInterpoladaEntrePuntos() throws Exception {
        Properties p = new Properties();
        p.setProperty("activarAlturas", "true");
        try (FileOutputStream os = new FileOutputStream("cnc.properties")) {
            p.store(os, null);
        }
        Maquina maquina = new Maquina();
        maquina.setPuntosMaterial(rejilla());
        maquina.getPosicion().setxMaquina(15);
        maquina.getPosicion().setyMaquina(5);
        // entre X 10 y 20: en Y 5 valen (2+5)/2 y (3+9)/2, y a mitad de camino 4.75
        assertEquals(4.75f, maquina.getPosicion().getPosicion().getZ(), 0.001f);
        // en la primera línea de Y, entre (10,0) = 2 y (20,0) = 3
        maquina.getPosicion().setyMaquina(0);
        assertEquals(2.5f, maquina.getPosicion().getPosicion().getZ(), 0.001f);
    }

    /** Un trabajo que pasa de la última línea de la rejilla acaba, compensado con la última celda. */
    @Test
    public void trabajoMasAllaDeLaUltimaLinea() throws Exception {
        ((Maquina) PrincipalTest.campo(principal, "maquina")).setPuntosMaterial(rejilla());
        TrabajoTest.abre("G21", "G1 X25 Y10");
        TrabajoTest.inicia();
        TrabajoTest.esperaFin();
        // en Y 10 la última celda va de 5 (X 10) a 9 (X 20): en X 25 sigue hasta 11
        assertEquals(Arrays.asList("G1X25.0Y10.0Z11.0F300"), TrabajoTest.movimientos(0));
    }

    /** La rejilla de 3×2 puntos del material de 20×10, cada 10, con sus alturas medidas */
    private static PuntoAltura[][] rejilla() {
        PanelAlturas panel = new PanelAlturas();
        panel.setDimension(20, 10);
        panel.setDistancia(10);
        float[][] alturas = {{0, 1}, {2, 5}, {3, 9}};
        PuntoAltura[][] puntos = panel.getMatrizPuntos();
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 2; y++) {
                puntos[x][y].setAltura(alturas[x][y]);
            }
        }
        return puntos;
    }
}
