package cnc;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Clase que muestra una cuenta atras de 10 segundos para confirmar el apagado;
 * si no se cancela antes de que termine, se confirma el apagado.
 */
public class CuentaAtras {

    Timer timer;
    JProgressBar progressBar;
    private boolean apagar;

    /**
     *  Se crea una barra con la cuenta atras de 10 segundos
     */
    CuentaAtras() {
        apagar = false;
        // This is a horizontal bar from 0 to 10 that starts full; each tick removes one step.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 10);
        progressBar.setValue(10);

        ActionListener countdown = new ActionListener() {

            // costruimos un contador
            int counter = 10;

            @Override
            public void actionPerformed(ActionEvent ae) {

                counter--;

                progressBar.setValue(counter);

                if (counter < 1) {
                    // Disposing the shared root frame closes the dialog, which makes
                    // showConfirmDialog return.
                    JOptionPane.getRootFrame().dispose();
                    apagar = true;
                    timer.stop();
                }

            }

        };
        // The Swing Timer ticks on the event thread, which keeps running while the modal dialog
        // below waits, so the bar updates and the timeout fires after about 10 seconds.
        timer = new javax.swing.Timer(1000, countdown);
        timer.start();

        int confirmado = JOptionPane.showConfirmDialog(null, progressBar, ResourceBundle.getBundle("lang/Lang").getString("APAGAR_ORDENADOR"), JOptionPane.OK_CANCEL_OPTION);
        timer.stop();
        // A timeout wins over whatever showConfirmDialog returned. Otherwise only OK (0) confirms;
        // Cancel or closing the window does not.
        if (!apagar) {
            if (JOptionPane.OK_OPTION == confirmado) {
                apagar = true;
            } else {
                apagar = false;
            }
        }
    }

    public boolean getApagar() {
        return this.apagar;
    }
}
