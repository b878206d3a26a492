/*
 * Extends a styled text pane with a custom view factory, line counting and highlighting of one
 * selected line. dibujaLineaSeleccionada swaps in a fresh highlighter and marks a single
 * newline-terminated line in pink; a negative line number puts back the highlighter the pane was
 * built with. A caret listener repaints the pane on every caret move.
 */
package cnc.controles;

import cnc.MyHighlighter;
import cnc.SeleccionHighlightPainter;

import java.awt.Color;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.ViewFactory;

public class TextEditor extends JTextPane implements Serializable {


  /**
   * Captured in the constructor before any highlighter swap, so that a negative line number can
   * restore it later.
   */
  private Highlighter defaultHighlighter;
  
  public TextEditor()
  {
      initComponents();
      defaultHighlighter = this.getHighlighter();
      setEditorKit(new StyledEditorKit(){
          @Override
          public ViewFactory getViewFactory() {
            return new NewViewFactory(); 
          }
      });  
  }
  /**
   * StringTokenizer skips empty tokens, so blank lines are not counted. "G0\n\nG1" gives 2, and a
   * last line without a trailing newline still counts. An empty document gives 0.
   */
  public long getNumLineas()
  {
      try
      {
        StringTokenizer tokens = new StringTokenizer(getDocument().getText(0, getDocument().getLength()),"\n");
        return tokens.countTokens();
      }
      catch(BadLocationException ex)
      {
          Logger.getGlobal().log(Level.SEVERE,"Error al obtener lineas en texteditor",ex);
          return 0;
      }
  }  
  /**
   * Stripes lines in turn by ending each highlight just after the newline. The flag is flipped
   * before use, so the first line is white and the second is gray. Text after the last newline
   * gets no stripe.
   */
  private void dibujaLineas() 
  {
      
      Highlighter hilite = new MyHighlighter();
      hilite.install(this);      
      setHighlighter(hilite);
      setSelectionColor(new Color(176,197,227));
      DefaultHighlighter.DefaultHighlightPainter whitePainter = new DefaultHighlighter.DefaultHighlightPainter(Color.WHITE);
      DefaultHighlighter.DefaultHighlightPainter grayPainter = new DefaultHighlighter.DefaultHighlightPainter(new Color(233,239,248));
      DefaultHighlighter.DefaultHighlightPainter selectPainter = new DefaultHighlighter.DefaultHighlightPainter(Color.PINK);
      DefaultHighlighter.DefaultHighlightPainter bluePainter = new DefaultHighlighter.DefaultHighlightPainter(Color.BLUE);
      try 
      {
        //Obtenemos el documento
        Document doc = this.getDocument();
        //obtenemos el texto
        String text = doc.getText(0,doc.getLength());
        int start = 0;
        int end = 0;
        int x = 0;
        boolean even = true;
        //Dibujamos alternativamente una línea blanca y una azul
        while ((end = text.indexOf(10,start))>=0) 
        {
            // The painter choice follows the order of lines, not their content.
            even = !even;
            DefaultHighlighter.DefaultHighlightPainter painter = even ? grayPainter : whitePainter;
            hilite.addHighlight(start,end+1,painter);
            start = end + 1;
            x++;
        }
      } 
      catch (BadLocationException e)
      {
        e.printStackTrace();
      }
  }
  
  /**
   * numLinea counts from 0 over lines that end in a newline. With text "G0\nG1\n" and numLinea 1,
   * characters 3 to 6 are highlighted. A final line without a newline can never be selected.
   */
  public void dibujaLineaSeleccionada(int numLinea)
  {
      Highlighter hilite = new MyHighlighter();
      hilite.install(this);      
      // Only highlights drawn with SeleccionHighlightPainter are removed from the current
      // highlighter, before it is replaced.
      removeHighlights(this);
      if(numLinea<0)
      {
        setHighlighter(defaultHighlighter);
        return;
      }
      setHighlighter(hilite);      
      SeleccionHighlightPainter selectPainter = new SeleccionHighlightPainter(Color.PINK);
      SeleccionHighlightPainter whitePainter = new SeleccionHighlightPainter(Color.WHITE);
      try 
      {
        //Obtenemos el documento
        Document doc = this.getDocument();
        //obtenemos el texto
        String text = doc.getText(0,doc.getLength());
        int start = 0;
        int end = 0;
        int x = 0;
        while ((end = text.indexOf(10,start))>=0) 
        {
            if(x==numLinea)
            {
                hilite.addHighlight(start,end+1,selectPainter);
                // Puts the caret at the line's start with an empty selection. The caret move fires
                // the listener's repaint, and the explicit repaint below covers the case where the
                // caret did not move.
                select(start,start);
            }
            start = end + 1;
            x++;
        }
      } 
      catch (BadLocationException e)
      {
        e.printStackTrace();
      }        
      repaint();
  }
    private void removeHighlights(JTextComponent textComp) {
        Highlighter hilite = textComp.getHighlighter();
        Highlighter.Highlight[] hilites = hilite.getHighlights();

        for (int i=0; i<hilites.length; i++) 
        {
            // Filtering by painter type leaves other highlights in place.
            if(hilites[i].getPainter() instanceof SeleccionHighlightPainter)
                hilite.removeHighlight(hilites[i]);
        }
    }  
  private void initComponents()
  {
      // Every caret move triggers a full repaint of the pane, so painting tied to the caret
      // position is redrawn.
      addCaretListener(new CaretListener() {
              @Override
              public void caretUpdate(CaretEvent e) {
                   repaint();                           
              }      
          });   
  }
  

  
}
