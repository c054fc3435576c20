/*
 * Hands the editor's points to its listener as a LineEditorResult, together with the path
 * PathUtils builds from index 0; with no listener set, nothing happens.
 */
package app.command.edit;

import app.command.Command;
import app.draw.canvas.AbstractEditorScreen;
import app.editor.line.LineEditorResult;
import app.editor.path.PathUtils;
import app.layout.arranger.SceneController;

public class LineEditorValidateCommand extends Command
{
	
	public LineEditorValidateCommand(SceneController manager)
	{
		super(manager);
		label = "CmdLineEditorValidate";
	}

	@Override
	public void perform()
	{
		AbstractEditorScreen lineEditor = manager.editorScreen;
		if (lineEditor.listener != null)
		{
			// points are used in pairs, drop an unpaired last point
			if (lineEditor.points.size() % 2 != 0)
				lineEditor.points.remove(lineEditor.points.size() - 1);
			// For example, five points become four before the result is built, and the removal is
			// made on the editor's own list.
			lineEditor.listener.accept(new LineEditorResult(lineEditor.points, PathUtils.fromIndex(lineEditor.points, 0)));
		}

	}
	
	@Override
	public void undo()
	{

	}
}
