/*
 * Sets image as the editor screen's texture and then loads name as string content; with a null
 * image neither step runs, and undo does nothing.
 */
package app.command.edit;

import com.badlogic.gdx.graphics.Pixmap;

import app.command.Command;
import app.layout.arranger.SceneController;

public class LineEditorLoadCommand extends Command
{
	
	public Pixmap image;
	public String name;
	
	public LineEditorLoadCommand(SceneController manager)
	{
		super(manager);
		label = "CmdLineEditorLoad";
	}

	@Override
	public void perform()
	{
		if (image != null)
		{
			manager.editorScreen.setTexture(image);
			manager.editorScreen.loadFromString(name);
		}
	}
	
	@Override
	public void undo()
	{
		
	}
}
