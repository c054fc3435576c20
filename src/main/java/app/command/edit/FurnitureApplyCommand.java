/*
 * Hands the furniture TextStyle to the arranger's highlighter as its target when performed; undo
 * is empty and the constructor sets no label.
 */
package app.command.edit;

import app.command.Command;
import app.layout.arranger.SceneController;
import dimension.TextStyle;

/**
 * Command for furniture style application
 */
public class FurnitureApplyCommand extends Command
{
	public TextStyle furniture;
	
	public FurnitureApplyCommand(SceneController manager)
	{
		super(manager);
	}
	
	@Override
	public void perform()
	{
		manager.arranger.highlighter.setTarget(furniture);
	}
		
	@Override
	public void undo()
	{
		
	}
}
