/*
 * Enumerates five edit actions; the enum carries no fields or behaviour.
 */
package app.command.edit;

public enum EditAction
{

	DISPLAY_ATTRIBUTE,
	CHANGE_R_VALUE,
	CHANGE_G_VALUE,
	CHANGE_B_VALUE,
	CHANGE_A_VALUE;

	private EditAction()
	{
	}
}
