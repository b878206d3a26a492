/*
 * Swing panel for editing G-code in a styled text pane, with a line-number row header, a toolbar
 * and an error strip on the right. Document listeners recolor and check each touched line later on
 * the event thread, but only when the CORRECTOR property is on and corregir is true. They also
 * tell registered listeners when the text becomes non-empty or empty. Start, end, pause and alarm
 * marks are zero-based line indexes that are copied into the line-number header. Start and end
 * changes go out through the listener collection, which must exist before any edit or toolbar
 * action that fires events. Feed and spindle rewrites rebuild the whole text and put the caret
 * back, and typing G or M opens a popup of codes that Enter inserts.
 */
package cnc.controles;

import cnc.Archivo;
import cnc.Configuracion;
import cnc.ElementoGcode;
import cnc.Gcodes;
import cnc.LineasGcode;
import cnc.eventos.PanelEditorListenerCollection;
import cnc.eventos.PosicionaLineaErrorListener;
import cnc.eventos.SourcesPanelEditorEvents;
import cnc.pantallas.PantallaAbrirArchivo;
import cnc.pantallas.PantallaCambiaFeedrate;
import cnc.pantallas.PantallaCambiaVelocidadGiro;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ProgressMonitor;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class PanelEditor extends JPanel implements Serializable, SourcesPanelEditorEvents{
	// Atributos relacionados con el textArea
	private TextLineNumber lines;// Para los numeros de linea
	private TextEditor archivo;// El textArea de texto
	private Highlighter defaultHighlighter;
	/**
	 * Zero-based line index, as given by the root element's getElementIndex, of the start mark, or
	 * -1 when none is set. addInicioLinea toggles it and quitarPuntos clears it.
	 */
	private int inicio = -1;// Linea que tiene el punto de inicio
	/**
	 * Zero-based line index of the end mark, or -1 when none is set; it follows the same rules as
	 * inicio, through addFinalLinea.
	 */
	private int fin = -1;// Linea que tiene el punto de final
	
	/**
	 * Stays null until addPanelEditorListener creates it. Every fire call in this class
	 * dereferences it without a check.
	 */
	private PanelEditorListenerCollection listeners;

	/**
	 * File that the save button writes to. While it is null, saving first asks for a name; the new
	 * button sets it back to null.
	 */
	private Archivo archivoDisco;

	/**
	 * Holds boxed Integer line indexes. contains() with an int argument autoboxes, so it matches
	 * the stored values. Removal must pass Integer.valueOf, because remove(int) would remove by
	 * list position instead.
	 */
	private List pausas = new ArrayList();// Lineas donde hay pausas
	/**
	 * Alarm line indexes, kept under the same boxing rules as pausas and cleared all at once by
	 * the remove-alarms button.
	 */
	private List alarmas = new ArrayList();// Lineas donde hay alarmas

	/**
	 * Holds the undo listener and the undo and redo actions that the constructor connects to the
	 * document, the toolbar buttons and the Ctrl+Z and Ctrl+Y keys.
	 */
	private UndoRedo undoRedo = new UndoRedo();// Para deshacer.

	// Variables de estado.
	private boolean hayArchivo = false;
	/**
	 * When false, both document-listener callbacks skip the recoloring and also the enable/disable
	 * notification. setText turns it off only while the text is being replaced.
	 */
	private boolean corregir = true;
	// Para las busquedas.
	private List posicionesBusqueda = new ArrayList();
	/**
	 * Index into posicionesBusqueda of the match the next and previous buttons are on. A new
	 * search resets it to 0.
	 */
	private int posicionBusqueda = 0;
	/**
	 * Length of the last search text, added to a match start to get the offset just past the
	 * match.
	 */
	private int tamanoBusqueda = 0;

	/** Creates new form PanelEditor */
	public PanelEditor(){
		// Must run first, because every toolbar button and the scroll pane used below are created
		// there.
		initComponents();
		// The next and previous buttons stay off until a search finds at least one match.
		buscarSiguiente.setEnabled(false);
		buscarAnterior.setEnabled(false);

		archivo = new TextEditor();
		// Every edit of this document, whether typed or made by code such as the rewrite methods,
		// is reported to the listener held by undoRedo.
		archivo.getDocument().addUndoableEditListener(undoRedo.myundoable);
		undo.setAction(undoRedo.undoAction);
		redo.setAction(undoRedo.redoAction);
		// These key bindings apply only while the text pane has focus, and they use the same
		// action objects as the undo and redo buttons, so both paths share one enabled state.
		archivo.registerKeyboardAction(undoRedo.undoAction, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK),
										JComponent.WHEN_FOCUSED);
		archivo.registerKeyboardAction(undoRedo.redoAction, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK),
										JComponent.WHEN_FOCUSED);
		// The row header is built around the text pane and is later told which lines carry start,
		// end, pause and alarm marks.
		lines = new TextLineNumber(archivo);
		lines.setBackground(new Color(233,232,226));
		lines.setFont(new Font("Courier New",Font.PLAIN,13));

		// Wrapping the pane in a plain BorderLayout panel lets the viewport size it by its
		// preferred width, so long lines scroll sideways instead of wrapping.
		JPanel noWrapPanel = new JPanel(new BorderLayout());
		noWrapPanel.add(archivo);
		
		
		jScrollPane1.setViewportView(noWrapPanel);
		jScrollPane1.setRowHeaderView(lines);
		jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		
		archivo.setFont(new Font("Courier New",Font.PLAIN,13));

		// insertUpdate and removeUpdate share the same recoloring logic, and changedUpdate is left
		// empty. The attribute changes made by the recoloring arrive as change events, so this
		// arrangement keeps the recoloring from triggering itself.
		archivo.getDocument().addDocumentListener(new DocumentListener() {// Para que se pinten de colores las palabra clave
			public void changedUpdate(DocumentEvent de){ }
			public void insertUpdate(DocumentEvent de){
				
				if(Configuracion.getInstance().getPropertyBoolean(Configuracion.CORRECTOR) && corregir){
					Element root=archivo.getDocument().getDefaultRootElement();
					int posicionInicio=root.getElementIndex(de.getOffset());
					int posicionFin=root.getElementIndex(de.getOffset()+de.getLength());
					for(int x=posicionInicio; x<=posicionFin;x++){
						final int posicion=x;
						// The recoloring is deferred because a DocumentListener callback runs
						// while the document holds its write lock, and changing attributes from
						// inside the callback would throw.
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								try{
									Thread.sleep(0,5);
								}catch(InterruptedException ex){
									Logger.getLogger(PanelEditor.class.getName()).log(Level.SEVERE, null, ex);
								}
								// posicion is copied into a final local for each iteration so that
								// each queued task colors its own line, not the last value of the
								// loop variable.
								coloreaCorrigePalabrasClaveLinea(archivo.getStyledDocument(),posicion);
							}
						});
					}
				}
				// Told whether colouring is on or off, but not while setText replaces the text.
				if(corregir && archivo.getDocument().getLength()>0){
					// listeners is created only in addPanelEditorListener, so a listener must be
					// registered before the document is edited or any button that notifies is
					// used.
					listeners.fireActivaInicio(true);
					// Set only on this path and in setText or setArchivoDisco. isHayArchivo
					// reports it to other classes.
					hayArchivo=true;
				}
			}
			// Both offsets are mapped in the document after the removal, so the range can reach
			// lines after the one that lost text. Those lines are simply colored again.
			public void removeUpdate(DocumentEvent de){
				if(Configuracion.getInstance().getPropertyBoolean(Configuracion.CORRECTOR) && corregir){
					Element root=archivo.getDocument().getDefaultRootElement();
					int posicionInicio=root.getElementIndex(de.getOffset());
					int posicionFin=root.getElementIndex(de.getOffset()+de.getLength());
					for(int x=posicionInicio; x<=posicionFin;x++){
						final int posicion=x;
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								try{
									Thread.sleep(0,5);
								}catch(InterruptedException ex){
									Logger.getLogger(PanelEditor.class.getName()).log(Level.SEVERE, null, ex);
								}
								coloreaCorrigePalabrasClaveLinea(archivo.getStyledDocument(),posicion);
							}
						});
					}
				}
				// Listeners are told when the text becomes empty, like the enable on insert.
				if(corregir && archivo.getDocument().getLength()==0){
					listeners.fireActivaInicio(false);
					hayArchivo=false;
				}
			}
		});

		archivo.addCaretListener(new CaretListener() {// Para saber donde ha posicionado el cursor y ajustar los botones.
			public void caretUpdate(CaretEvent e){
				Element root=archivo.getDocument().getDefaultRootElement();
				int posicion=root.getElementIndex(e.getDot());
				if(getInicio()!=-1 && getFin()!=-1){
					if(posicion>getFin())
						fijarInicio.setEnabled(false);
					else
						fijarInicio.setEnabled(true);
					if(posicion<getInicio())
						fijarFin.setEnabled(false);
					else
						fijarFin.setEnabled(true);
				}
				// Only the end is set, so only the start button depends on the caret; the end
				// button keeps its current state.
				if(getInicio()==-1 && getFin()!=-1){
					if(posicion>getFin())
						fijarInicio.setEnabled(false);
					else
						fijarInicio.setEnabled(true);
				}
				// Only the start is set, so the end button is disabled on lines above the start,
				// and the start button keeps its state.
				if(getInicio()!=-1 && getFin()==-1){
					if(posicion<getInicio())
						fijarFin.setEnabled(false);
					else
						fijarFin.setEnabled(true);
				}
			}
		});

		archivo.addKeyListener(new KeyListener(){
			public void keyTyped(KeyEvent e){
				// Enter while the popup is open inserts the selected code instead of ending the
				// line, as long as insertSelection reports success.
				if(e.getKeyChar()=='\n' && suggestion!=null){
					if(suggestion.insertSelection()){
						e.consume();
						
						// With the standard Enter binding, the newline is already in the document
						// here, inserted on key press at the popup's insertion offset. For
						// example, with "G" typed at offset 10, Enter puts "\n" at 11 and the
						// caret at 12. Inserting "01" at 11 moves the newline to 13 and the caret
						// to 14, so the deferred remove(13,1) deletes that newline.
						final int position = archivo.getCaretPosition();
						SwingUtilities.invokeLater(new Runnable(){
							public void run(){
								try{
									archivo.getDocument().remove(position - 1, 1);
								}catch(BadLocationException e){
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
			
			public void keyReleased(KeyEvent e){
				// The arrow keys move the list selection while the keyboard focus stays in the
				// text pane.
				if(e.getKeyCode()==KeyEvent.VK_DOWN && suggestion!=null){
					suggestion.moveDown();
				}else if(e.getKeyCode()==KeyEvent.VK_UP && suggestion!=null){
					suggestion.moveUp();
				}else if(suggestion==null && (e.getKeyChar()=='G' || e.getKeyChar()=='M')){
					showSuggestionLater();
				}else if(
					Character.isWhitespace(e.getKeyChar())
					|| Character.isLetterOrDigit(e.getKeyChar())
				){
					// Space, Enter, letters and digits close the popup. For Enter, this runs after
					// keyTyped has already inserted the selection.
					hideSuggestion();
				}else if(e.getKeyCode()==KeyEvent.VK_BACK_SPACE){
					hideSuggestion();
				}
				
			}
			
			public void keyPressed(KeyEvent e){
			}
		});
		
		// The error strip reports zero-based line indexes, the same ones passed to setError, so
		// they index the root element directly. The caret is moved to the start of that line.
		errorPanel.addPosicionaLineaErrorListener(new PosicionaLineaErrorListener(){
			public void posicionaLinea(int numLinea){
				Element root=archivo.getDocument().getDefaultRootElement();
				Element linea=root.getElement(numLinea);
				archivo.requestFocus();
				archivo.setCaretPosition(linea.getStartOffset());
			}
		});
		
		// The error strip begins sized for a single line. setNumLineas changes this later.
		errorPanel.setNumLineas(1);
		
	}

	public boolean isCorregir(){
		return corregir;
	}

	/**
	 * Callers that pass false turn off coloring, error checking and the non-empty/empty
	 * notifications until they pass true again.
	 */
	public void setCorregir(boolean corregir){
		this.corregir=corregir;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents(){
		jToolBar1=new javax.swing.JToolBar();
		jButton5=new javax.swing.JButton();
		jButton11=new javax.swing.JButton();
		jButton9=new javax.swing.JButton();
		undo=new javax.swing.JButton();
		redo=new javax.swing.JButton();
		jButton8=new javax.swing.JButton();
		jButton6=new javax.swing.JButton();
		jButton7=new javax.swing.JButton();
		jButton10=new javax.swing.JButton();
		buscarSiguiente=new javax.swing.JButton();
		buscarAnterior=new javax.swing.JButton();
		fijarInicio=new javax.swing.JButton();
		fijarFin=new javax.swing.JButton();
		jButton16=new javax.swing.JButton();
		quitarPuntos=new javax.swing.JButton();
		jButton12=new javax.swing.JButton();
		jButton15=new javax.swing.JButton();
		jButton3=new javax.swing.JButton();
		jButton4=new javax.swing.JButton();
		jButton1=new javax.swing.JButton();
		jButton2=new javax.swing.JButton();
		jSpinner1=new javax.swing.JSpinner();
		jSpinner2=new javax.swing.JSpinner();
		jScrollPane1=new javax.swing.JScrollPane();
		errorPanel=new cnc.controles.ErrorPanel();

		setBackground(new java.awt.Color(233,232,226));

		jToolBar1.setFloatable(false);
		jToolBar1.setRollover(true);
		jToolBar1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEADING,0,0));

		jButton5.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/nuevo.png")));
		// Tooltips come from the lang/Lang bundle. A missing key throws MissingResourceException
		// while the panel is being built.
		ResourceBundle bundle=java.util.ResourceBundle.getBundle("lang/Lang");
		jButton5.setToolTipText(bundle.getString("EDITOR_NUEVO_AYUDA"));
		// The toolbar buttons are not focusable, so a click leaves the focus, caret and selection
		// in the text pane. The comment, cut, copy and mark handlers read those.
		jButton5.setFocusable(false);
		jButton5.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton5.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton5.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton5ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton5);

		jButton11.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/insert.png")));
		jButton11.setToolTipText(bundle.getString("EDITOR_ANADIR_AYUDA"));
		jButton11.setFocusable(false);
		jButton11.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton11.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton11.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton11ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton11);

		jButton9.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/guardar.png")));
		jButton9.setToolTipText(bundle.getString("EDITOR_GUARDAR_AYUDA"));
		jButton9.setFocusable(false);
		jButton9.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton9.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton9.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton9ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton9);

		// undo and redo get no ActionListener here. The constructor attaches the UndoRedo actions
		// to them with setAction.
		undo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/undo.png")));
		undo.setToolTipText(bundle.getString("EDITOR_DESHACER_AYUDA"));
		undo.setFocusable(false);
		undo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		undo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jToolBar1.add(undo);

		redo.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/redo.png")));
		redo.setToolTipText(bundle.getString("EDITOR_REHACER_AYUDA"));
		redo.setFocusable(false);
		redo.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		redo.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jToolBar1.add(redo);

		jButton8.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/cortar.png")));
		jButton8.setToolTipText(bundle.getString("EDITOR_CORTAR_AYUDA"));
		jButton8.setFocusable(false);
		jButton8.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton8.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton8.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton8ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton8);

		jButton6.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/copy.png")));
		jButton6.setToolTipText(bundle.getString("EDITOR_COPIA_AYUDA"));
		jButton6.setFocusable(false);
		jButton6.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton6.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton6.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton6ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton6);

		jButton7.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/paste.png")));
		jButton7.setToolTipText(bundle.getString("EDITOR_PEGAR_AYUDA"));
		jButton7.setFocusable(false);
		jButton7.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton7.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton7.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton7ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton7);

		jButton10.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscar.png")));
		jButton10.setToolTipText(bundle.getString("EDITOR_BUSCAR_AYUDA"));
		jButton10.setFocusable(false);
		jButton10.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton10.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton10.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton10ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton10);

		buscarSiguiente.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscarSiguiente.png")));
		buscarSiguiente.setToolTipText(bundle.getString("EDITOR_SIGUIENTE_AYUDA"));
		buscarSiguiente.setFocusable(false);
		buscarSiguiente.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		buscarSiguiente.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		buscarSiguiente.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				buscarSiguienteActionPerformed(evt);
			}
		});
		jToolBar1.add(buscarSiguiente);

		buscarAnterior.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/buscarAnterior.png")));
		buscarAnterior.setToolTipText(bundle.getString("EDITOR_ANTERIOR_AYUDA"));
		buscarAnterior.setFocusable(false);
		buscarAnterior.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		buscarAnterior.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		buscarAnterior.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				buscarAnteriorActionPerformed(evt);
			}
		});
		jToolBar1.add(buscarAnterior);

		fijarInicio.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/puntoInicioMenu.png")));
		fijarInicio.setToolTipText(bundle.getString("ANADIR_PUNTO_INICIO"));
		fijarInicio.setFocusable(false);
		fijarInicio.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		fijarInicio.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		fijarInicio.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				fijarInicioActionPerformed(evt);
			}
		});
		jToolBar1.add(fijarInicio);

		fijarFin.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/puntoFinMenu.png")));
		fijarFin.setToolTipText(bundle.getString("ANADIR_PUNTO_FINAL"));
		fijarFin.setFocusable(false);
		fijarFin.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		fijarFin.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		fijarFin.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				fijarFinActionPerformed(evt);
			}
		});
		jToolBar1.add(fijarFin);

		jButton16.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/pausaEditorMenu.png")));
		jButton16.setToolTipText(bundle.getString("EDITOR_PAUSA_AYUDA"));
		jButton16.setFocusable(false);
		jButton16.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton16.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton16.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton16ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton16);

		quitarPuntos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/quitarPuntosInicioFin.png")));
		quitarPuntos.setToolTipText(bundle.getString("EDITOR_QUITAR_PUNTOS_AYUDA"));
		// Starts disabled and is enabled once a start or end mark exists.
		quitarPuntos.setEnabled(false);
		quitarPuntos.setFocusable(false);
		quitarPuntos.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		quitarPuntos.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		quitarPuntos.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				quitarPuntosActionPerformed(evt);
			}
		});
		jToolBar1.add(quitarPuntos);

		jButton12.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/alarmaMenu.png")));
		jButton12.setToolTipText(bundle.getString("EDITOR_SONIDO_AYUDA"));
		jButton12.setFocusable(false);
		jButton12.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton12.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton12.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton12ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton12);

		jButton15.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/quitarAlarma.png")));
		jButton15.setToolTipText(bundle.getString("EDITOR_QUITAR_SONIDO_AYUDA"));
		jButton15.setFocusable(false);
		jButton15.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton15.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton15.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton15ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton15);

		jButton3.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/comentar.png")));
		jButton3.setToolTipText(bundle.getString("COMENTAR"));
		jButton3.setFocusable(false);
		jButton3.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton3.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton3.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton3ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton3);

		jButton4.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/descomentar.png")));
		jButton4.setToolTipText(bundle.getString("DESCOMENTAR"));
		jButton4.setFocusable(false);
		jButton4.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton4.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton4.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton4ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton4);

		jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/F.png")));
		jButton1.setToolTipText(bundle.getString("CAMBIAR_VELOCIDAD_AVANCE_CARGA"));
		jButton1.setFocusable(false);
		jButton1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton1.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton1.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton1ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton1);

		jButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/cnc/recursos/S.png")));
		jButton2.setToolTipText(bundle.getString("CAMBIAR_VELOCIDAD_GIRO"));
		jButton2.setFocusable(false);
		jButton2.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jButton2.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		jButton2.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt){
				jButton2ActionPerformed(evt);
			}
		});
		jToolBar1.add(jButton2);

		// The feed-rate percentage starts at 100, has a minimum of 0 and no maximum, and moves in
		// steps of 1. getPorcentajeFeedRate reads it.
		jSpinner1.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(100),Integer.valueOf(0),null,Integer.valueOf(1)));
		jSpinner1.setToolTipText(bundle.getString("EDITOR_CAMBIAR_FEEDRATE_AYUDA"));
		jSpinner1.setPreferredSize(new java.awt.Dimension(55,20));
		jSpinner1.addChangeListener(new javax.swing.event.ChangeListener(){
			public void stateChanged(javax.swing.event.ChangeEvent evt){
				jSpinner1StateChanged(evt);
			}
		});
		jToolBar1.add(jSpinner1);

		// The spindle percentage has the same model but no change listener; getPorcentajeGiro
		// reads it on demand.
		jSpinner2.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(100),Integer.valueOf(0),null,Integer.valueOf(1)));
		jSpinner2.setToolTipText(bundle.getString("EDITOR_CAMBIA_GIRO_AYUDA"));
		jSpinner2.setPreferredSize(new java.awt.Dimension(55,20));
		jToolBar1.add(jSpinner2);

		jScrollPane1.setBackground(new java.awt.Color(233,232,226));
		jScrollPane1.setBorder(null);
		jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jScrollPane1.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		jScrollPane1.setDoubleBuffered(true);

		// Horizontally, the toolbar spans the full width, above the scroll pane with the 15-pixel
		// error strip next to it.
		javax.swing.GroupLayout layout=new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(jToolBar1,0,625,Short.MAX_VALUE)
			.addGroup(
				layout.createSequentialGroup()
				.addComponent(jScrollPane1)
				.addGap(
					0,0,0
				)
				.addComponent(errorPanel,javax.swing.GroupLayout.PREFERRED_SIZE,15,javax.swing.GroupLayout.PREFERRED_SIZE)
			)
		);
		// Vertically, the toolbar has a fixed height of 60, and the scroll pane and error strip
		// below it share the remaining height.
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(
				layout.createSequentialGroup()
				.addComponent(jToolBar1,javax.swing.GroupLayout.PREFERRED_SIZE,60,javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGroup(
					layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane1,javax.swing.GroupLayout.DEFAULT_SIZE,304,Short.MAX_VALUE)
					.addComponent(errorPanel,javax.swing.GroupLayout.DEFAULT_SIZE,javax.swing.GroupLayout.DEFAULT_SIZE,Short.MAX_VALUE)
				)
			)
		);
	}// </editor-fold>

	private void fijarFinActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_fijarFinActionPerformed
		addFinalLinea();
	

	}// GEN-LAST:event_fijarFinActionPerformed

	private void fijarInicioActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_fijarInicioActionPerformed
		addInicioLinea();
	}// GEN-LAST:event_fijarInicioActionPerformed

	private void jButton3ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton3ActionPerformed
		Element root=archivo.getDocument().getDefaultRootElement();
		int numLineaInicio=root.getElementIndex(archivo.getSelectionStart());
		int numLineaFin=root.getElementIndex(archivo.getSelectionEnd());
		while(numLineaInicio<=numLineaFin){
			Element linea=root.getElement(numLineaInicio);
			try{
				// Each insert adds no newline, so the line count stays the same. Fetching the
				// element again by index on each pass keeps the offsets correct after the earlier
				// inserts.
				linea.getDocument().insertString(linea.getStartOffset(),"/",null);
			}catch(BadLocationException ex){
				Logger.getGlobal().log(Level.SEVERE,null,ex);
			}
			numLineaInicio++;
		}
	}// GEN-LAST:event_jButton3ActionPerformed

	/**
	 * Removes a leading "/" from each line the selection touches; lines that do not start with one
	 * are left as they are.
	 */
	private void jButton4ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton4ActionPerformed
		Element root=archivo.getDocument().getDefaultRootElement();
		int numLineaInicio=root.getElementIndex(archivo.getSelectionStart());
		int numLineaFin=root.getElementIndex(archivo.getSelectionEnd());
		while(numLineaInicio<=numLineaFin){
			Element linea=root.getElement(numLineaInicio);
			try{
				if(linea.getDocument().getText(linea.getStartOffset(),1).equals("/")){
					linea.getDocument().remove(linea.getStartOffset(),1);
				}
			}catch(BadLocationException ex){
				Logger.getGlobal().log(Level.SEVERE,null,ex);
			}
			numLineaInicio++;
		}
				
	}// GEN-LAST:event_jButton4ActionPerformed

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton1ActionPerformed
		String velocidadAvance;
		String velocidadCarga;

		// The dialog is modal, so setVisible blocks until it closes. Only then is getAccion read.
		PantallaCambiaFeedrate pantalla=new PantallaCambiaFeedrate((Frame)SwingUtilities.getWindowAncestor(this),true);
		pantalla.setVisible(true);

		if(pantalla.getAccion()==PantallaCambiaFeedrate.SIN_CAMBIOS){
			pantalla.dispose();
			return;
		}

		if(pantalla.getAccion()==PantallaCambiaFeedrate.CAMBIAR_VELOCIDAD_AVANCE){
			velocidadAvance=pantalla.getAvance();
			// The rewrite runs later on the event thread, so no edit comes between its reading and
			// its replacing of the text. The value is read first, so disposing the dialog
			// afterwards does not affect it.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					cambiaVelocidadAvance(velocidadAvance);
				}
			});
		}

		// The load-rate change reads its value and queues the rewrite the same way as the
		// feed-rate branch.
		if(pantalla.getAccion()==PantallaCambiaFeedrate.CAMBIAR_VELOCIDAD_CARGA){
			velocidadCarga=pantalla.getCarga();
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					cambiaVelocidadCarga(velocidadCarga);
				}
			});
		}

		pantalla.dispose();
	}// GEN-LAST:event_jButton1ActionPerformed

	private void jButton2ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton2ActionPerformed
		// Like the feed-rate dialog, this modal dialog blocks, and the chosen speed is read before
		// dispose. The rewrite is then queued on the event thread.
		PantallaCambiaVelocidadGiro pantalla=new PantallaCambiaVelocidadGiro((Frame)SwingUtilities.getWindowAncestor(this),true);
		pantalla.setVisible(true);

		if(pantalla.getAccion()==PantallaCambiaVelocidadGiro.SIN_CAMBIOS){
			pantalla.dispose();
			return;
		}

		if(pantalla.getAccion()==PantallaCambiaVelocidadGiro.CAMBIAR_VELOCIDAD_GIRO){
			String velocidadGiro=pantalla.getVelocidad();
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					cambiaVelocidadGiro(velocidadGiro);
				}
			});
		}
		pantalla.dispose();
			
	}// GEN-LAST:event_jButton2ActionPerformed

	/**
	 * Clears both marks and tells listeners -1 for each, first the end and then the start, the
	 * same value this class uses for "no mark".
	 */
	private void quitarPuntosActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_quitarPuntosActionPerformed
		setInicio(-1);
		lines.setNumLineaInicio(getInicio());
		setFin(-1);
		lines.setNumLineaFin(getFin());
		lines.repaint();
		
		listeners.fireCambioFinPrograma(getFin());
		listeners.fireCambioInicioPrograma(getInicio());
		quitarPuntos.setEnabled(false);
	}// GEN-LAST:event_quitarPuntosActionPerformed

	private void jButton5ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton5ActionPerformed
		// Emptying the text goes through the document listener with corregir true, so listeners
		// get fireActivaInicio(false) and hayArchivo turns false. On an already empty text the
		// call is skipped.
		if(archivo.getDocument().getLength()>0){
			archivo.setText("");
		}
		this.setEditable(true);
		archivo.getCaret().setVisible(true);
		archivo.requestFocus();
		// The change flag of the previous file is cleared before the reference to it is dropped.
		if(archivoDisco!=null){
			archivoDisco.setCambios(false);
		}
		
		listeners.fireNuevo();
		
		
		
		archivoDisco=null;
	}// GEN-LAST:event_jButton5ActionPerformed

	/**
	 * Pastes plain text from the system clipboard at the caret without replacing any selection.
	 * When the clipboard has no text, ret stays empty and the insert changes nothing.
	 */
	private void jButton7ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton7ActionPerformed
		String ret="";
		Clipboard sysClip=Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable clipTf=sysClip.getContents(null);
		if(clipTf!=null){
			if(clipTf.isDataFlavorSupported(DataFlavor.stringFlavor)){
				try{
					ret=(String)clipTf.getTransferData(DataFlavor.stringFlavor);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		try{
			archivo.getDocument().insertString(archivo.getCaretPosition(),ret,null);
		}catch(BadLocationException ex){
			Logger.getLogger(PanelEditor.class.getName()).log(Level.SEVERE,null,ex);
		}
	}// GEN-LAST:event_jButton7ActionPerformed

	private void jButton6ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton6ActionPerformed
		// Copying does nothing when there is no selection.
		if(archivo.getSelectedText()!=null){
			Clipboard clip=Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable tText=new StringSelection(archivo.getSelectedText());
			clip.setContents(tText,null);
		}
	}// GEN-LAST:event_jButton6ActionPerformed

	private void jButton8ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton8ActionPerformed
		if(archivo.getSelectedText()!=null){
			Clipboard clip=Toolkit.getDefaultToolkit().getSystemClipboard();
			Transferable tText=new StringSelection(archivo.getSelectedText());
			clip.setContents(tText,null);
			try{
				// The removed span starts at the selection start and has the length of the
				// selected text, so exactly the copied characters are deleted.
				archivo.getDocument().remove(archivo.getSelectionStart(),archivo.getSelectedText().length());
			}catch(BadLocationException ex){
				Logger.getLogger(PanelEditor.class.getName()).log(Level.SEVERE,null,ex);
			}
		}
	}// GEN-LAST:event_jButton8ActionPerformed

	private void jButton9ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton9ActionPerformed
		// Only the first save asks for a name. After it succeeds, archivoDisco is reused without
		// asking again.
		if(archivoDisco==null){
			JFileChooser fileChooser=new JFileChooser();
			int seleccion=fileChooser.showSaveDialog(this);
			if(seleccion!=JFileChooser.APPROVE_OPTION)
				return;
			try{
				File fichero=fileChooser.getSelectedFile();
				String nombre=fichero.toString();
				// The check is case-sensitive. "pieza" becomes "pieza.GC", and "pieza.gc" becomes
				// "pieza.gc.GC".
				if(!nombre.endsWith(".GC")){
					nombre+=".GC";
				}
				fichero=new File(nombre);
				
				// An existing readable file, under the name that is written, needs confirmation.
				// Only Yes saves; No or closing the dialog cancels the save.
				if(fichero.canRead()){
					int res=0;
					res=JOptionPane.showConfirmDialog(this,java.util.ResourceBundle.getBundle("lang/Lang").getString("GRABAR_ARCHIVO_EXISTE"),
														java.util.ResourceBundle.getBundle("lang/Lang").getString("CNC_CONTROL"),JOptionPane.YES_NO_OPTION);
					if(res!=JOptionPane.YES_OPTION)
						return;
				}
				
				archivoDisco=new Archivo(fichero,true);
			}catch(IOException ex){
				JOptionPane.showMessageDialog(this,java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LEER_FICHERO"),
											java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),JOptionPane.ERROR_MESSAGE);
				Logger.getGlobal().log(Level.SEVERE,"Error al grabar fichero desde boton guardar",ex);
				// After a failure, archivoDisco stays null, so the next save asks for a name
				// again.
				return;
			}
		}
		try{
			// The whole document goes to grabar, and an error is reported in a dialog and the log
			// without changing the text.
			archivoDisco.grabar(archivo.getDocument());
		}catch(IOException ex){
			JOptionPane.showMessageDialog(this,java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_GRABAR_FICHERO"),
										java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),JOptionPane.ERROR_MESSAGE);
			Logger.getGlobal().log(Level.SEVERE,"Error al grabar fichero desde boton guardar",ex);
			
		}
	}// GEN-LAST:event_jButton9ActionPerformed

	private void jButton11ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton11ActionPerformed
		File archivoGcode;
		// Picks a file with a modal dialog and inserts its contents at the caret, but only when
		// the file is recognised as G-code.
		PantallaAbrirArchivo abrirArchivo=new PantallaAbrirArchivo(null,true);
		abrirArchivo.setVisible(true);
		archivoGcode=abrirArchivo.getFichero();
		abrirArchivo.dispose();
		try{
			final Archivo archivoInsertado=new Archivo(archivoGcode);
			if(archivoInsertado.getInformacion().isGcode()){
				// The monitor covers a range of 0 to 5 and appears after 100 ms. leeFichero
				// receives it and reports its own progress.
				final ProgressMonitor pm=new ProgressMonitor(this,java.util.ResourceBundle.getBundle("lang/Lang").getString("ABRIENDO_ARCHIVO"),"",0,5);
				pm.setMillisToPopup(100);
				// Reading runs on a separate thread so the window keeps responding. Only the
				// change to the text goes back to the event thread.
				new Thread(){
					public void run(){
						try{
							
							LineasGcode lineasGcode=archivoInsertado.leeFichero(pm);
							// The text is read and replaced later on the event thread, so no edit comes
							// between the two.
							SwingUtilities.invokeLater(new Runnable(){
								public void run(){
									int posicionCursor=archivo.getCaretPosition();
									try{
										// The text is split at the caret and rebuilt with the
										// file's lines in between. For example, with the caret at
										// 4 in "G00\nG02\n", the result is "G00\n", then the
										// file's lines, then "G02\n".
										String textoAntesCursor=archivo.getText(0,archivo.getCaretPosition());
										String textoDespuesCursor=archivo.getText(archivo.getCaretPosition(),archivo.getDocument().getLength()-archivo.getCaretPosition());
								
										String texto="";
										for(int x=0;x<lineasGcode.size();x++){
											texto+=lineasGcode.getLinea(x);
										}
										archivo.setText(textoAntesCursor+texto+textoDespuesCursor);
								
										archivo.getCaret().setVisible(true);
										// The caret returns to its old offset, which is now just
										// before the inserted block.
										archivo.setCaretPosition(posicionCursor);
									}catch(BadLocationException ex){
										Logger.getLogger(PanelEditor.class.getName()).log(Level.SEVERE,null,ex);
									}
								}
							});
						}catch(FileNotFoundException ex){
							JOptionPane.showMessageDialog(null,java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_FICHERO_NO_EXISTE"),
											java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),JOptionPane.ERROR_MESSAGE);
							Logger.getGlobal().log(Level.SEVERE,"Error al leer archivo en boton abrir",ex);
						}catch(IOException ex){
							JOptionPane.showMessageDialog(null,java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LEER_FICHERO"),
										java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),JOptionPane.ERROR_MESSAGE);
							Logger.getGlobal().log(Level.SEVERE,"Error al leer archivo en boton abrir",ex);
						}
					}
				}.start();
				
			}else{
				JOptionPane.showMessageDialog(null,java.util.ResourceBundle.getBundle("lang/Lang").getString("FICHERO_NO_GCODE"),
											java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),JOptionPane.ERROR_MESSAGE);
			}
		}catch(FileNotFoundException ex){
			JOptionPane.showMessageDialog(this,java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_FICHERO_NO_EXISTE"),
										java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),JOptionPane.ERROR_MESSAGE);
			Logger.getGlobal().log(Level.SEVERE,"Error al abrir archivo en boton abrir",ex);
		}catch(IOException ex){
			JOptionPane.showMessageDialog(this,java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_LEER_FICHERO"),
										java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR"),JOptionPane.ERROR_MESSAGE);
			Logger.getGlobal().log(Level.SEVERE,"Error al abrir archivo en boton abrir",ex);
		}
	}// GEN-LAST:event_jButton11ActionPerformed

	private void jButton16ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton16ActionPerformed
		addPausaLinea();
	}// GEN-LAST:event_jButton16ActionPerformed

	private void jButton12ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton12ActionPerformed
		addAlarmaLinea();
	}// GEN-LAST:event_jButton12ActionPerformed

	private void jButton15ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton15ActionPerformed
		// Clears the list and the header marks together, so isAlarma and the header agree.
		alarmas.clear();
		lines.deleteAllAlarma();
		lines.repaint();
	}// GEN-LAST:event_jButton15ActionPerformed

	private void jSpinner1StateChanged(javax.swing.event.ChangeEvent evt){// GEN-FIRST:event_jSpinner1StateChanged
	}// GEN-LAST:event_jSpinner1StateChanged

	private void jButton10ActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_jButton10ActionPerformed
		// A null (cancelled) or empty answer leaves the earlier highlights and the match list as
		// they were.
		String texto=javax.swing.JOptionPane.showInputDialog(this,java.util.ResourceBundle.getBundle("lang/Lang").getString("TEXTO_BUSCAR"),"");
		if((texto==null) || texto.length()<1)
			return;

		// Se resalta en verde cada coincidencia de la busqueda.
		DefaultHighlighter.DefaultHighlightPainter highlightPainter=new DefaultHighlighter.DefaultHighlightPainter(Color.GREEN);
		Highlighter h=archivo.getHighlighter();
		// Highlights from the previous search are removed before the new matches are marked.
		h.removeAllHighlights();
		String text=archivo.getText();
		// Case-insensitive literal search. "g1" finds both "G1" and "g1", and a "." in the query
		// matches only a dot.
		Pattern p=Pattern.compile("(?i)"+Pattern.quote(texto));
		Matcher m=p.matcher(text);
		tamanoBusqueda=texto.length();
		// Se crea un array para indicar donde hay texto.
		posicionesBusqueda=new ArrayList();
		while(m.find()){
			try{
				h.addHighlight(m.start(),m.end(),highlightPainter);
				posicionesBusqueda.add(m.start());
			}catch(BadLocationException ex){
				Logger.getGlobal().log(Level.SEVERE,null,ex);
			}
		}
		posicionBusqueda=0;
		if(posicionesBusqueda.isEmpty()){
			buscarSiguiente.setEnabled(false);
			buscarAnterior.setEnabled(false);
			return;
		}
		// The caret is set at the first match and then moved to its end, which selects the match.
		archivo.setCaretPosition(((Integer)posicionesBusqueda.get(posicionBusqueda)).intValue()); // Posicionamos el cursor al principio.
		archivo.moveCaretPosition(((Integer)posicionesBusqueda.get(posicionBusqueda)).intValue()+tamanoBusqueda); // Seleccionamos la busqueda.
		buscarSiguiente.setEnabled(true);
		buscarAnterior.setEnabled(false);
	}// GEN-LAST:event_jButton10ActionPerformed

	private void buscarSiguienteActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_buscarSiguienteActionPerformed
		// Steps forward and puts the caret after the next match without selecting it. For example,
		// with matches at 3, 20 and 41, the first click moves to 20 plus the query length and the
		// second to 41, after which the next button is disabled.
		if(posicionBusqueda<posicionesBusqueda.size()-1){
			posicionBusqueda++;
			archivo.setCaretPosition(((Integer)posicionesBusqueda.get(posicionBusqueda)).intValue()+tamanoBusqueda);
			buscarAnterior.setEnabled(true);

			if(posicionBusqueda==posicionesBusqueda.size()-1){
				buscarSiguiente.setEnabled(false);
			}
		}else{
			buscarSiguiente.setEnabled(false);
		}
	}// GEN-LAST:event_buscarSiguienteActionPerformed

	private void buscarAnteriorActionPerformed(java.awt.event.ActionEvent evt){// GEN-FIRST:event_buscarAnteriorActionPerformed
		// The mirror of the next button: it moves to the earlier match and disables itself when it
		// reaches index 0.
		if(posicionBusqueda>0){
			posicionBusqueda--;
			archivo.setCaretPosition(((Integer)posicionesBusqueda.get(posicionBusqueda)).intValue()+tamanoBusqueda);
			buscarSiguiente.setEnabled(true);
			if(posicionBusqueda==0){
				buscarAnterior.setEnabled(false);
			}
		}else{
			buscarAnterior.setEnabled(false);
		}
	}// GEN-LAST:event_buscarAnteriorActionPerformed

	@SuppressWarnings("unchecked")
	protected void insertSpecs(DefaultStyledDocument doc, int offset, DefaultStyledDocument.ElementSpec[] specs){
		try{
			Method m=DefaultStyledDocument.class.getDeclaredMethod("insert",new Class[]{int.class,DefaultStyledDocument.ElementSpec[].class});
			m.setAccessible(true);
			m.invoke(doc,new Object[]{offset,specs});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the whole text line by line and replaces the F word in every line that has F and
	 * has X or Y or has no Z. Because the entire match, letter included, becomes velocidad, the
	 * value must carry the F itself. For example, "G01 X10 F200" with "F350" gives "G01 X10 F350".
	 */
	private void cambiaVelocidadAvance(String velocidad){
		ProgressMonitor pm=new ProgressMonitor(this,java.util.ResourceBundle.getBundle("lang/Lang").getString("REALIZANDO_CAMBIOS"),"",0,5);
		pm.setMillisToPopup(100);

		Element root=archivo.getDocument().getDefaultRootElement();
		int numLinea=0;
		// The progress maximum is the number of lines. The post-increment reports the index before
		// the count goes up, so the last value set is count minus 1, and close() dismisses the
		// monitor anyway.
		pm.setMaximum(root.getElementCount());
		pm.setProgress(0);
		Element linea;
		String texto;
		ElementoGcode gcode;
		String documento="";
		int posicionCursor=archivo.getCaretPosition();
		
		while(numLinea<root.getElementCount()){
			linea=root.getElement(numLinea);
			texto="";
			try{
				texto=archivo.getText(linea.getStartOffset(),linea.getEndOffset()-linea.getStartOffset());
			}catch(BadLocationException ex){
				Logger.getLogger(PanelEditor.class.getName()).log(Level.SEVERE,null,ex);
			}
			gcode=new ElementoGcode(texto);
			if(gcode.isF()){
				if(!gcode.isZ() || gcode.isX() || gcode.isY()){
					// velocidad is used as a replaceAll replacement, so "$" or "\" in it would be
					// read as group references or escapes. Every F number in the line is replaced,
					// not only the first.
					texto=texto.replaceAll("(F-?\\d+(\\.\\d+)?)",velocidad);
				}
			}
			documento+=texto;
			pm.setProgress(numLinea++);
		}
		// A single setText goes through the document listener, so with coloring on, every line is
		// checked and colored again.
		archivo.setText(documento);
		// The caret goes back to the same offset, which after a value of a different length can
		// fall on a different character.
		archivo.setCaretPosition(posicionCursor);
		pm.close();
	}

	/**
	 * Replaces the digits after the first S in each line that ElementoGcode flags with S. For
	 * example, "M03 S1200\n" splits into "M03 " and "S1200\n", and skipping the S and the digits
	 * leaves "\n", so velocidad "S1500" gives "M03 S1500\n". Only digits are skipped, so "S1200.5"
	 * keeps ".5" after the new value.
	 */
	private void cambiaVelocidadGiro(String velocidad){
		ProgressMonitor pm=new ProgressMonitor(this,java.util.ResourceBundle.getBundle("lang/Lang").getString("REALIZANDO_CAMBIOS"),"",0,5);
		pm.setMillisToPopup(100);

		Element root=archivo.getDocument().getDefaultRootElement();
		int numLinea=0;
		pm.setMaximum(root.getElementCount());
		pm.setProgress(0);
		Element linea;
		String texto,texto1,texto2;
		ElementoGcode gcode;
		String documento="";
		// Only this rewrite saves both scroll bar positions, and it puts them back after setText
		// so the view does not jump.
		int posicionCursor=archivo.getCaretPosition(),posicionscroolVertical=jScrollPane1.getVerticalScrollBar().getValue(),posicionscroolHorizontal=jScrollPane1
																																										.getHorizontalScrollBar()
																																										.getValue();
		int posicion;

		while(numLinea<root.getElementCount()){
			linea=root.getElement(numLinea);
			texto="";
			try{
				texto=archivo.getText(linea.getStartOffset(),linea.getEndOffset()-linea.getStartOffset());
			}catch(BadLocationException ex){
				Logger.getLogger(PanelEditor.class.getName()).log(Level.SEVERE,null,ex);
			}
			gcode=new ElementoGcode(texto);
			if(gcode.isS()){
				texto1=texto.substring(0,texto.indexOf('S'));// Dividimos la linea en dos partes: lo anterior a la S
																// y lo que va desde la S hasta el final.
				texto2=texto.substring(texto.indexOf('S'),texto.length());
				posicion=texto2.indexOf('S')+1;
				while(Character.isDigit(texto2.charAt(posicion))){// Igualamos texto2 a partir de donde terminan los numeros de s
					posicion++;
				}
				texto2=texto2.substring(posicion,texto2.length());
				texto=texto1.concat(velocidad).concat(texto2);
			}
			documento+=texto;
			pm.setProgress(numLinea++);
		}
		archivo.setText(documento);
		jScrollPane1.getVerticalScrollBar().setValue(posicionscroolVertical);
		jScrollPane1.getHorizontalScrollBar().setValue(posicionscroolHorizontal);
		archivo.setCaretPosition(posicionCursor);
		pm.close();
	}

	/**
	 * The complement of cambiaVelocidadAvance: only F lines with Z and neither X nor Y are
	 * changed. For example, "G01 Z-1 F80" is changed here and "G01 X5 Z-1 F80" is not, so each F
	 * line is handled by exactly one of the two methods.
	 */
	private void cambiaVelocidadCarga(String velocidad){
		ProgressMonitor pm=new ProgressMonitor(this,java.util.ResourceBundle.getBundle("lang/Lang").getString("REALIZANDO_CAMBIOS"),"",0,5);
		pm.setMillisToPopup(100);

		Element root=archivo.getDocument().getDefaultRootElement();
		int numLinea=0;
		pm.setMaximum(root.getElementCount());
		pm.setProgress(0);
		Element linea;
		String texto;
		ElementoGcode gcode;
		String documento="";
		int posicionCursor=archivo.getCaretPosition();
		
		while(numLinea<root.getElementCount()){
			linea=root.getElement(numLinea);
			texto="";
			try{
				texto=archivo.getText(linea.getStartOffset(),linea.getEndOffset()-linea.getStartOffset());
			}catch(BadLocationException ex){
				Logger.getLogger(PanelEditor.class.getName()).log(Level.SEVERE,null,ex);
			}
			gcode=new ElementoGcode(texto);
			if(gcode.isF()){
				if(gcode.isZ() && !gcode.isX() && !gcode.isY()){
					texto=texto.replaceAll("(F-?\\d+(\\.\\d+)?)",velocidad);
				}
			}

			documento+=texto;
			pm.setProgress(numLinea++);
		}
		archivo.setText(documento);
		archivo.setCaretPosition(posicionCursor);
		pm.close();
	}

	public int getPorcentajeFeedRate(){
		// Maps the spinner to an adjustment: 100 gives 0, 80 gives 80, 130 gives 130.
		if(((Integer)jSpinner1.getValue()).intValue()==100){// Si esta al 100% quitamos los 100
			return ((Integer)jSpinner1.getValue()).intValue()-100;
		}else if(((Integer)jSpinner1.getValue()).intValue()<100){// Si esta por debajo del 100% lo dejamos
			return ((Integer)jSpinner1.getValue()).intValue();
		}else{// Dejamos el valor por encima.
			return ((Integer)jSpinner1.getValue()).intValue();
		}
	}

	public int getPorcentajeGiro(){
		// Same mapping as the feed rate: 100 gives 0, 70 gives 70, 150 gives 150.
		if(((Integer)jSpinner2.getValue()).intValue()==100){// Si esta al 100% quitamos los 100
			return ((Integer)jSpinner2.getValue()).intValue()-100;
		}else if(((Integer)jSpinner2.getValue()).intValue()<100){// Si es menor del 100% lo dejamos.
			return ((Integer)jSpinner2.getValue()).intValue();
		}else{// Dejamos el valor por encima.
			return ((Integer)jSpinner2.getValue()).intValue();
		}
	}

	/**
	 * Gives callers the live document, so edits made through it pass through the same listeners as
	 * typing.
	 */
	public javax.swing.text.Document getDocument(){
		return archivo.getDocument();
	}

	public void setEditable(boolean editable){
		archivo.setEditable(editable);
	}

	public void setText(String string){
		// Coloring and the notifications are off during the replacement, and hayArchivo is then
		// set to true even when the string is empty.
		corregir=false;
		archivo.setText(string);
		corregir=true;
		hayArchivo=true;
	}

	public void setSelectionColor(Color color){
		archivo.setSelectionColor(color);
	}

	public StyledDocument getStyledDocument(){
		return archivo.getStyledDocument();
	}

	public void select(int start, int end){
		archivo.select(start,end);
	}
	
	/**
	 * The line index is passed directly to the text pane, which highlights it.
	 */
	public void dibujaLineaSeleccionada(int numLinea){
		archivo.dibujaLineaSeleccionada(numLinea);
	}

	public void setDocument(StyledDocument doc){
		Element root=doc.getDefaultRootElement();
		int lineas=root.getElementCount();
		// The row header gets the digit count minus 2. For example, 12345 lines give 3 and 50
		// lines give 0.
		int digits=String.valueOf(lineas).length();
		lines.setMinimumDisplayDigits(digits-2);
		archivo.setDocument(doc);
	}

	// Meter o quitar errores utilizando un panel en la parte derecha
	public void setError(int numLinea, String descripcion){

		// numLinea is the zero-based line index, the same value the error strip sends back through
		// posicionaLinea.
		cnc.Error e=new cnc.Error(numLinea,descripcion);
		errorPanel.setError(e);
	}

	public void deleteError(int numLinea){
		errorPanel.deleteError(numLinea);
	}

	public Archivo getArchivoDisco(){
		return archivoDisco;
	}

	public void setArchivoDisco(Archivo archivoDisco){
		this.archivoDisco=archivoDisco;
		// Marks that a file is present, so isHayArchivo returns true even before any text is set.
		hayArchivo=true;
	}

	/**
	 * Checks and colors one line. An invalid G or M code marks the whole line and records an error
	 * in the strip; otherwise any recorded error is removed and the line is reset to the default
	 * style. Colors are then layered, and later calls override earlier ones where they overlap.
	 * For example, in "G01 X5", the whole line turns green for G and then "X5" turns red.
	 */
	public void coloreaCorrigePalabrasClaveLinea(StyledDocument doc, int numLinea){
		// Pinta las palabras clave.
		
		boolean error=false;
		String descripcionError="";
		
		Element root=doc.getDefaultRootElement();
		Element linea=root.getElement(numLinea);
		String texto;
		try{
			texto=doc.getText(linea.getStartOffset(),linea.getEndOffset()-linea.getStartOffset());
			ElementoGcode elemento=new ElementoGcode(texto);
			
			SimpleAttributeSet colorComentario=new SimpleAttributeSet();
			StyleConstants.setForeground(colorComentario,Color.GRAY);
			
			SimpleAttributeSet colorM=new SimpleAttributeSet();
			StyleConstants.setForeground(colorM,Color.BLUE);
			StyleConstants.setBold(colorM,true);

			SimpleAttributeSet colorG=new SimpleAttributeSet();
			StyleConstants.setForeground(colorG,new Color(0,153,0));
			StyleConstants.setBold(colorG,true);

			SimpleAttributeSet colorX=new SimpleAttributeSet();
			StyleConstants.setForeground(colorX,Color.RED);
			StyleConstants.setBold(colorX,true);

			SimpleAttributeSet colorY=new SimpleAttributeSet();
			StyleConstants.setForeground(colorY,Color.GREEN);
			StyleConstants.setBold(colorY,true);

			SimpleAttributeSet colorZ=new SimpleAttributeSet();
			StyleConstants.setForeground(colorZ,Color.BLUE);
			StyleConstants.setBold(colorZ,true);

			SimpleAttributeSet colorI=new SimpleAttributeSet();
			StyleConstants.setForeground(colorI,Color.RED);
			StyleConstants.setBold(colorI,true);

			SimpleAttributeSet colorJ=new SimpleAttributeSet();
			StyleConstants.setForeground(colorJ,Color.RED);
			StyleConstants.setBold(colorJ,true);
			
			SimpleAttributeSet colorF=new SimpleAttributeSet();
			StyleConstants.setForeground(colorF,new Color(206,123,0));
			StyleConstants.setBold(colorF,true);
			
			SimpleAttributeSet colorLinea=new SimpleAttributeSet();
			StyleConstants.setForeground(colorLinea,Color.BLACK);
			StyleConstants.setBold(colorM,true);

			SimpleAttributeSet colorError=new SimpleAttributeSet();
			colorError.addAttribute("error-color",Color.red);
			

			// Ponemos los colores y los errores.
			if(!Gcodes.isGValido(elemento)){
				error=true;
				// When both codes are invalid, the M message replaces the G message, because it is
				// assigned last.
				descripcionError=java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_CODIGO_G");
			}
			
			if(!Gcodes.isMValido(elemento)){
				error=true;
				descripcionError=java.util.ResourceBundle.getBundle("lang/Lang").getString("ERROR_CODIGO_M");
			}
			
			if(error){
				// The error attribute is added without replacing the existing ones, so the letter
				// colors below still apply to the marked line.
				doc.setCharacterAttributes(linea.getStartOffset(),linea.getEndOffset()-linea.getStartOffset(),colorError,false);// Marcamos el error
				this.setError(numLinea,descripcionError);
			}else{
				if(this.isErrorLinea(numLinea)){
					this.deleteError(numLinea);
				}
				
				// Replacing the attributes with the default style removes colors and bold from
				// earlier passes. Without this, a word coloring would stay after the text under it
				// changed.
				Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
				doc.setCharacterAttributes(linea.getStartOffset(),linea.getEndOffset()-linea.getStartOffset(),defaultStyle, true);// Quitar
				
			}
			if(elemento.isN()){
				doc.setCharacterAttributes(linea.getStartOffset(),linea.getEndOffset()-linea.getStartOffset(),colorLinea,false);
			}

			if(elemento.isM()){
				doc.setCharacterAttributes(linea.getStartOffset(),linea.getEndOffset()-linea.getStartOffset(),colorM,false);
			}
			
			// A comment line is colored gray as a whole, and the G and per-letter coloring is
			// skipped.
			if(elemento.isComentario()){
				doc.setCharacterAttributes(linea.getStartOffset(),linea.getEndOffset()-linea.getStartOffset(),colorComentario,false);
			}else{ // Si no hay comentario, podemos pintar las G.
				if(elemento.isG()){
					doc.setCharacterAttributes(linea.getStartOffset(),linea.getEndOffset()-linea.getStartOffset(),colorG,false);
				}
				
				if(elemento.isX()){
					cambiaAtributo(doc,"X",linea.getStartOffset(),linea.getEndOffset(),colorX);
				}

				if(elemento.isY()){
					cambiaAtributo(doc,"Y",linea.getStartOffset(),linea.getEndOffset(),colorY);
				}

				if(elemento.isZ()){
					cambiaAtributo(doc,"Z",linea.getStartOffset(),linea.getEndOffset(),colorZ);
				}

				if(elemento.isR()){
					cambiaAtributo(doc,"R",linea.getStartOffset(),linea.getEndOffset(),colorLinea);
				}

				if(elemento.isA()){
					cambiaAtributo(doc,"A",linea.getStartOffset(),linea.getEndOffset(),colorLinea);
				}
				
			

				if(elemento.isI()){
					cambiaAtributo(doc,"I",linea.getStartOffset(),linea.getEndOffset(),colorLinea);
				}

				if(elemento.isJ()){
					cambiaAtributo(doc,"J",linea.getStartOffset(),linea.getEndOffset(),colorLinea);
				}

				if(elemento.isK()){
					cambiaAtributo(doc,"K",linea.getStartOffset(),linea.getEndOffset(),colorLinea);
				}
				
				if(elemento.isS()){
					cambiaAtributo(doc,"S",linea.getStartOffset(),linea.getEndOffset(),colorLinea);
				}
				
				if(elemento.isT()){
					cambiaAtributo(doc,"T",linea.getStartOffset(),linea.getEndOffset(),colorLinea);
				}
				
				if(elemento.isF()){
					cambiaAtributo(doc,"F",linea.getStartOffset(),linea.getEndOffset(),colorF);
				}
			}
		}catch(BadLocationException ex){
			Logger.getGlobal().log(Level.SEVERE,null,ex);
		}
	}

	/**
	 * Colors the first occurrence of cadena up to the next space, or to the end of the line. For
	 * example, at offset 100, "G01 X10.5 Y3\n" colors "X10.5" at 104–108 for "X". For "Y", no
	 * space follows, so "Y3\n" from 110 to 112, newline included, is colored.
	 */
	private void cambiaAtributo(StyledDocument doc, String cadena, int posicionInicial, int posicionFinal, SimpleAttributeSet atributo){
		String x="";
		try{
			x=doc.getText(posicionInicial,posicionFinal-posicionInicial);
		}catch(BadLocationException ex){
			Logger.getGlobal().log(Level.SEVERE,null,ex);
		}
		int posX=x.indexOf(cadena);
		int posFinalX=x.indexOf(" ",posX);
		if(posFinalX==-1)
			posFinalX=x.length();
		doc.setCharacterAttributes(posicionInicial+posX,posFinalX-posX,atributo,false);
	}

	/**
	 * Toggles the start mark on the caret's line. Pressing it again on the marked line clears the
	 * mark. The remove-points button is disabled only when the end mark is also absent.
	 */
	private void addInicioLinea(){
		Element root=archivo.getDocument().getDefaultRootElement();
		int posActual=archivo.getCaretPosition();
		int numLinea=root.getElementIndex(posActual);
		if(getInicio()==numLinea){
			
			setInicio(-1);
			if(getFin()==-1){
				quitarPuntos.setEnabled(false);
			}
		}else{
			
			setInicio(numLinea);
			quitarPuntos.setEnabled(true);
		}
		lines.setNumLineaInicio(getInicio());
		lines.repaint();
		
		
		// Listeners receive the new line index, or -1 when the mark was just cleared.
		listeners.fireCambioInicioPrograma(getInicio());
		
	
	}

	public boolean isPausa(int numLinea){
		return pausas.contains(numLinea);
	}

	private void addPausaLinea(){
		Element root=archivo.getDocument().getDefaultRootElement();
		int posActual=archivo.getCaretPosition();
		int numLinea=root.getElementIndex(posActual);
		if(pausas.contains(numLinea)){
			// The boxed form is required here; remove(int) would remove by position in the list
			// and not by line number.
			pausas.remove(Integer.valueOf(numLinea));
			lines.deleteNumLineaPausa(numLinea);
			
		}else{
			pausas.add(numLinea);
			System.out.println("Pausa: "+numLinea);
			lines.setNumLineaPausa(numLinea);
		}
		
		lines.repaint();
	}

	public boolean isAlarma(int numLinea){
		return alarmas.contains(numLinea);
	}

	/**
	 * Toggles an alarm on the caret's line with the same boxing rule as pauses, and keeps the list
	 * and the header marks matching.
	 */
	private void addAlarmaLinea(){
		Element root=archivo.getDocument().getDefaultRootElement();
		int posActual=archivo.getCaretPosition();
		int numLinea=root.getElementIndex(posActual);
		if(alarmas.contains(numLinea)){
			alarmas.remove(Integer.valueOf(numLinea));
			lines.deleteNumLineaAlarma(numLinea);
		}else{
			alarmas.add(numLinea);
			lines.setNumLineaAlarma(numLinea);
		}
		lines.repaint();
	}

	/**
	 * Toggles the end mark in the same way as addInicioLinea and then tells listeners the new end,
	 * or -1.
	 */
	private void addFinalLinea(){
		Element root=archivo.getDocument().getDefaultRootElement();
		int posActual=archivo.getCaretPosition();
		int numLinea=root.getElementIndex(posActual);
		if(getFin()==numLinea){
			
			setFin(-1);
			if(getInicio()==-1){
				quitarPuntos.setEnabled(false);
			}
		}else{
			
			setFin(numLinea);
			
			quitarPuntos.setEnabled(true);
			
		}
		lines.setNumLineaFin(getFin());
		lines.repaint();
		listeners.fireCambioFinPrograma(getFin());
	}

	public int getInicio(){
		return inicio;
	}

	/**
	 * Changes only the field. The callers update the header, the buttons and the listeners
	 * themselves.
	 */
	private void setInicio(int inicio){
		this.inicio=inicio;
	}

	public int getFin(){
		return fin;
	}

	private void setFin(int fin){
		this.fin=fin;
	}
	
	/**
	 * Add a PanelEditor listener
	 * @param listener the listener
	 */
	@Override
	public void addPanelEditorListener(cnc.eventos.PanelEditorListener listener) {
		// The collection is created by the first registration, and no fire method works before
		// then.
		if(listeners == null){
			listeners = new PanelEditorListenerCollection();
		}
		listeners.add(listener);
	}
	
	/**
	 * Remove a PanelEditor listener
	 * @param listener the listener
	 */
	@Override
	public void removePanelEditorListener(cnc.eventos.PanelEditorListener listener) {
		// Removing a listener before any has been added does nothing.
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
	private boolean isErrorLinea(int numLinea){
		return errorPanel.isErrorLinea(numLinea);
	}
	
	/**
	 * Passes the line count to the error strip, which the constructor starts at 1.
	 */
	public void setNumLineas(int size){
		errorPanel.setNumLineas(size);
		
	}
	
	public int getLength(){
		return archivo.getDocument().getLength();
	}

	/**
	 * Sets the spinner directly. The value is read back through getPorcentajeFeedRate, which turns
	 * 100 into 0.
	 */
	public void setPorcentajeFeedRate(int porcentaje){
		jSpinner1.setValue(porcentaje);
		
	}

	public void setPorcentajeGiro(int porcentaje){
		jSpinner2.setValue(porcentaje);
		
	}
	
	public void setVisibleText(boolean visible){
		archivo.setVisible(visible);
	}
	
	
	
	
	
	
	/**
	 * The popup that is currently open, or null. Key handling checks it to decide whether Enter
	 * and the arrow keys act on the list.
	 */
	private SuggestionPanel suggestion;

	
	/**
	 * Popup below the caret listing either G or M codes. The insertion offset is fixed when it is
	 * created, so the chosen code goes where the letter was typed.
	 */
	public class SuggestionPanel{
		private JList list;
		private JPopupMenu popupMenu;
		private String subWord;
		private final int insertionPosition;
		
		public SuggestionPanel(JTextPane textarea, int position, String subWord, Point location){
			this.insertionPosition = position;
			this.subWord = subWord;
			
			popupMenu = new JPopupMenu();
			popupMenu.setLayout(new FlowLayout());
			popupMenu.removeAll();
			popupMenu.setOpaque(false);
			popupMenu.setBorder(null);

			final JScrollPane scrollPane = new JScrollPane();  

			scrollPane.setPreferredSize(new Dimension(170,70));

			popupMenu.add(scrollPane);
			list=createSuggestionList(position,subWord);
			
			scrollPane.setViewportView(list);
			
			popupMenu.show(textarea, location.x, textarea.getBaseline(0,0) + location.y);
		}
		
		public void hide(){
			popupMenu.setVisible(false);
			
			// Clears the outer reference only if it still points to this popup, so hiding an older
			// popup does not lose a newer one.
			if(suggestion == this){
				suggestion = null;
			}
		}
		
		private JList createSuggestionList(int position, String subWord){
			JList list;
			
			// The character "G" shows the G-code list; any other character shows the M-code list.
			if(subWord.equals("G")){
				list = new JList(Gcodes.getGCodes());
			}
			
			else{
				list = new JList(Gcodes.getMCodes());
			}
			
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The first entry is preselected so that Enter inserts something without any
			// navigation.
			list.setSelectedIndex(0);
			
			list.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent e){
					// A double click inserts the selection but leaves the popup open.
					if(e.getClickCount()==2){
						insertSelection();
					}
				}
			});
			return list;
		}
		
		public boolean insertSelection(){
			if(list.getSelectedValue() != null){
				try{
					// Drops as many leading characters as the typed prefix has. For example, the
					// entry "G01" with "G" typed inserts "01".
					String selectedSuggestion = ((String) list.getSelectedValue()).substring(subWord.length());
					archivo.getDocument().insertString(insertionPosition, selectedSuggestion, null );
					return true;
				}catch(BadLocationException e1){
					e1.printStackTrace();
					
					hideSuggestion();
					return false;
				}
			}else{
				return false;
			}
		}
		
		
		public void moveUp(){
			// The index is clamped at 0, so Up on the first entry stays there.
			int index = Math.max(list.getSelectedIndex()-1, 0);
			selectIndex(index);
		}
		
		
		public void moveDown(){
			// The index is clamped at the last entry, so Down on the last entry stays there.
			int index = Math.min(list.getSelectedIndex()+1, list.getModel().getSize( )-1);
			selectIndex(index);
		}
		
		
		private void selectIndex(int index){
			// The caret offset is read before the selection changes and set again later on the
			// event queue.
			final int position = archivo.getCaretPosition();
			list.setSelectedIndex(index);
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					archivo.setCaretPosition(position);
				}
			});
		}
	}		
	protected void showSuggestionLater(){
		// Deferred so it runs after the key events of the letter just typed have been handled.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				showSuggestion();
			}
		});
	}
	
	
	protected void showSuggestion(){
		// Any open popup is closed first, so at most one is shown.
		hideSuggestion();
		
		// Show suggestion
		// Get location and start position of current word.
		final int position = archivo.getCaretPosition();
		Point location;
		try{
			// The popup is placed at the screen position of the caret. If that position cannot be
			// found, no popup is shown.
			location = archivo.modelToView(position).getLocation();
		}catch(BadLocationException e2){
			e2.printStackTrace();
			return;
		}
		
		if(archivo.getText().length() == 0){
			return;
		}
		
		String subWord="";
		try{
			// The character before the caret is the typed letter. With the caret at 0, this read
			// fails, subWord stays empty, and the check below returns.
			subWord=archivo.getStyledDocument().getText(position-1, 1);
		}catch(BadLocationException ex){
			Logger.getLogger(PanelEditor.class.getName()).log(Level.SEVERE,null,ex);
		}
		
		if(subWord.length()<1){
			return;
		}
		
		// Show suggestion under word.
		suggestion = new SuggestionPanel(archivo, position, subWord, location);
		
		// Focus goes back to the text pane, so typing continues there while the popup is visible.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				archivo.requestFocusInWindow();
			}
		});
		
		
	}
	
	private void hideSuggestion(){
		if(suggestion != null){
			suggestion.hide();
		}
	}

	/**
	 * True after text is inserted, after setText or after setArchivoDisco; false after the
	 * listener sees the text become empty.
	 */
	public boolean isHayArchivo(){
		return hayArchivo;
	}

	public void setHayArchivo(boolean hayArchivo){
		this.hayArchivo=hayArchivo;
	}
	
	// Variables Declaration
	private javax.swing.JButton buscarAnterior;
	private javax.swing.JButton buscarSiguiente;
	/**
	 * Strip to the right of the text that lists errors per line and sends a line index back when
	 * one is chosen.
	 */
	private cnc.controles.ErrorPanel errorPanel;
	private javax.swing.JButton fijarFin;
	private javax.swing.JButton fijarInicio;
	private javax.swing.JButton jButton1;
	private javax.swing.JButton jButton10;
	private javax.swing.JButton jButton11;
	private javax.swing.JButton jButton12;
	private javax.swing.JButton jButton15;
	private javax.swing.JButton jButton16;
	private javax.swing.JButton jButton2;
	private javax.swing.JButton jButton3;
	private javax.swing.JButton jButton4;
	private javax.swing.JButton jButton5;
	private javax.swing.JButton jButton6;
	private javax.swing.JButton jButton7;
	private javax.swing.JButton jButton8;
	private javax.swing.JButton jButton9;
	private javax.swing.JScrollPane jScrollPane1;
	/**
	 * Feed-rate percentage spinner read by getPorcentajeFeedRate.
	 */
	private javax.swing.JSpinner jSpinner1;
	/**
	 * Spindle-speed percentage spinner read by getPorcentajeGiro.
	 */
	private javax.swing.JSpinner jSpinner2;
	private javax.swing.JToolBar jToolBar1;
	/**
	 * Clears both marks; it is enabled only while at least one mark is set.
	 */
	private javax.swing.JButton quitarPuntos;
	private javax.swing.JButton redo;
	private javax.swing.JButton undo;
	// End of Variables Declaration
}
