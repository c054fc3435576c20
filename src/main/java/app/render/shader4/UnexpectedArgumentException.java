/*
 * Unchecked exception reporting that a class got an argument of the wrong type.
 */
package app.render.shader4;

public class UnexpectedArgumentException extends RuntimeException
{
	public UnexpectedArgumentException(Class<?> where, Class<?> what)
	{
		// For example, where = String and what = Integer gives "[ java.lang.String ] : Non
		// java.lang.Integer passed argument".
		super("[ " + where.getName() + " ] : Non " + what.getName() + " passed argument");
	}
}
