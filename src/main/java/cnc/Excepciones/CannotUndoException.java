/*
 * Checked exception that carries no data beyond what Exception provides.
 */
package cnc.Excepciones;

public class CannotUndoException extends Exception 
{
}
