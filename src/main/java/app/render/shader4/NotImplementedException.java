/*
 * Unchecked exception that names a class whose feature is not implemented.
 */
package app.render.shader4;

public class NotImplementedException extends RuntimeException
{
	public NotImplementedException(Class<?> clazz)
	{
		super("[ " + clazz.getName() + " ] : This feature is not implemented yet");
	}
}
