/*
 * Both perform and undo are empty. toString adds an empty bracket pair to the base description,
 * e.g. the base text followed by " []".
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;

public class ExplodeCommand extends Command
{

	public ExplodeCommand(SceneController manager)
	{
		super(manager);
		label = "CmdExplode";
	}

	/**
	 * @see Command#undo()
	 */
	@Override
	public void undo()
	{

	}

	
	/**
	 * @see Command#perform()
	 */
	@Override
	public void perform()
	{	
		
	}
	@Override
	public String toString()
	{
		StringBuilder buff = new StringBuilder(100);
		buff.append(super.toString()).append(" []");
		return buff.toString();
	}
}
