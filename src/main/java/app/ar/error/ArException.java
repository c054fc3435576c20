/*
 * Unchecked exception that carries no message or cause.
 */
package app.ar.error;

public class ArException extends RuntimeException
{
	public ArException()
	{
		super();
	}
}
