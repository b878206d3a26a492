package cnc.controles;

import cnc.Webcam;

import java.awt.Component;

import javax.swing.JPanel;

public class PanelWebcam extends JPanel {

  public void cargaCamara()
  {
      Webcam webcam = new Webcam();
      Component componente = webcam.componente();
      // Without a camera component the panel stays empty and keeps its size.
      if(componente!=null)
      {
        // The picture takes the whole box and is fitted to it, not kept at its own size.
        setLayout(new java.awt.BorderLayout());
        add(componente);
        setSize(640,480);
      }
  }
}
