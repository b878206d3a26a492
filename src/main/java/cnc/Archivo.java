/*
 * Reads a text file line by line into a LineasGcode, optionally reporting to a Swing
 * ProgressMonitor, and writes a Swing Document back to the same file line by line. A
 * file-information object is built from the file when it is opened for reading and rebuilt after
 * each save; leeFichero uses its line count as the monitor's maximum. The cambios flag is only
 * stored here, through setCambios and hayCambios.
 */
package cnc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ProgressMonitor;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class Archivo {
    private File archivo;
    private InformacionArchivo informacion;
    private boolean cambios = false;    
    
    public Archivo(File archivoGcode) throws FileNotFoundException, IOException {
        this.archivo = archivoGcode;
        this.informacion = new InformacionArchivo(archivo);
    }
    
      /**
       * With grabar true only the file is kept, and informacion stays null until grabar has
       * written the file.
       */
      public Archivo(File archivoGcode, boolean grabar) throws FileNotFoundException, IOException {
        if(grabar) {
            this.archivo = archivoGcode;
        } else {
            this.archivo = archivoGcode;
            this.informacion = new InformacionArchivo(archivo);
        }
    }
    
    public LineasGcode leeFichero(ProgressMonitor monitor) throws FileNotFoundException, IOException {
        if(monitor!=null) {
            monitor.setNote(ResourceBundle.getBundle("lang/Lang").getString("LEYENDO_ARCHIVO")); 
        }                
        LineasGcode lineasGcode = new LineasGcode();
        if(monitor!=null) {
            monitor.setMaximum(informacion.getNumLineas());
        }
        FileInputStream fis = new FileInputStream(archivo);
        DataInputStream entrada = new DataInputStream(fis);
        BufferedReader buffer = new BufferedReader(new InputStreamReader(entrada));        
        String strLinea;  
        int linea=0;
        boolean salir=false;        
        // A cancel is seen only after a line has been read, so that line is still inserted before
        // the loop ends; progress counts from 0, one step per line.
        while ((strLinea = buffer.readLine()) != null && !salir) {
           if(monitor!=null && monitor.isCanceled()) {
               salir=true;
           }
           lineasGcode.insertaLinea(strLinea);  
           if(monitor!=null) {
                monitor.setProgress(linea++);
           }
        }
        buffer.close();
        entrada.close();
        fis.close();
        return lineasGcode;
    }
    
    public void grabar(Document doc) throws FileNotFoundException, IOException {
        FileOutputStream fos = new FileOutputStream(archivo);
        DataOutputStream salida = new DataOutputStream(fos);
        BufferedWriter buffer = new BufferedWriter(new OutputStreamWriter(salida));
        Element root = doc.getDefaultRootElement();        
        int numLineaInicio = root.getElementIndex(doc.getStartPosition().getOffset());
        int numLineaFin = root.getElementIndex(doc.getEndPosition().getOffset());
        // Each line is written without its last character, its terminating newline, and a line
        // break is added only between lines, so a document holding ab and cd on two lines is saved
        // as ab, one line break and cd, with nothing after it.
        while(numLineaInicio<=numLineaFin) {
            Element linea = root.getElement(numLineaInicio);            
            try {                
                buffer.write(doc.getText(linea.getStartOffset(),linea.getEndOffset()-1-linea.getStartOffset()));
            } catch (BadLocationException ex) {
                // A bad offset is logged and that line's text is left out, but the line break
                // after it is still written.
                Logger.getGlobal().log(Level.SEVERE, null, ex);
            }
            if(++numLineaInicio<=numLineaFin) buffer.newLine();
        }
        buffer.close();
        salida.close();
        fos.close();
        // Rebuilt from the saved file so that its information matches what is now on disk.
        this.informacion = new InformacionArchivo(archivo);
    }
    
    public String getNombre() {
        return archivo.getName();
    }
    
    public boolean hayCambios() {
        return cambios;
    }
    
    public void setCambios(boolean c) {
        this.cambios=c;
    }

    public InformacionArchivo getInformacion() {
        return informacion;
    }

}
