/*
 * Checked exception with no fields or constructors beyond the default.
 */
package cnc.Excepciones;

public class SuperaLimiteInferiorException extends Exception 
{
}
