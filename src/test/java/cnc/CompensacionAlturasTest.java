package cnc;

import static org.junit.Assert.assertEquals;

import cnc.controles.PanelAlturas;
import java.io.FileOutputStream;
import java.util.Properties;
import org.junit.Test;

/**
 * Compensación de alturas con la rejilla medida del material, como la deja PantallaMaterial y la
 * pasa la ventana principal a la máquina.
 */
public class CompensacionAlturasTest {

    /** Rejilla de 3×2 puntos (material de 20×10, cada 10): Z bilineal en 15,5 dentro de su celda. */
    @Test
    public void alturaInterpoladaEntrePuntos() throws Exception {
        Properties p = new Properties();
        p.setProperty("activarAlturas", "true");
        try (FileOutputStream os = new FileOutputStream("cnc.properties")) {
            p.store(os, null);
        }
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
        Maquina maquina = new Maquina();
        maquina.setPuntosMaterial(puntos);
        maquina.getPosicion().setxMaquina(15);
        maquina.getPosicion().setyMaquina(5);
        // entre X 10 y 20: en Y 5 valen (2+5)/2 y (3+9)/2, y a mitad de camino 4.75
        assertEquals(4.75f, maquina.getPosicion().getPosicion().getZ(), 0.001f);
    }
}
