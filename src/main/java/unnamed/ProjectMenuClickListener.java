/*
 * Runs one project-menu action on click, chosen by the index fixed at construction. Indexes 0, 2,
 * 3 and 4 start a ToolProjectMenu action: duplicate, basic, from scratch, then duplicate again.
 * Indexes 1 and 6 ask the menu's project controller to delete the current project, and index 5
 * asks it to empty the project. The controller branches read the controller at click time and
 * throw a Kotlin null-pointer exception if it is unset.
 */
package unnamed;

import android.view.View;

import com.talrerel.osmose.android.activities.fragments.visualization.ToolProjectMenu;

import app.fields.switches.AppProjectController;
import kotlin.jvm.internal.Intrinsics;

public final class ProjectMenuClickListener implements View.OnClickListener {
    public final int index;
    public final Object holder;

    public ProjectMenuClickListener(int index, Object holder) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Cases 0 and 4 do the same thing, as do cases 1 and 6, so either index of a pair yields
        // that action.
        switch (this.index) {
            case 0:
                ToolProjectMenu.startAction(((ToolProjectMenu) this.holder), ToolProjectMenu.MenuAction.DUPLICATE);
                return;
            case 1:
                ToolProjectMenu toolProjectMenu = ((ToolProjectMenu) this.holder);
                AppProjectController appProjectController = toolProjectMenu.projectController;
                if (appProjectController != null) {
                    // The position argument is always 0 here, since no list row is involved.
                    appProjectController.onProjectDeleteClicked(toolProjectMenu.projectState().getProject(), 0);
                    return;
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            case 2:
                ToolProjectMenu.startAction(((ToolProjectMenu) this.holder), ToolProjectMenu.MenuAction.BASIC);
                return;
            case 3:
                ToolProjectMenu.startAction(((ToolProjectMenu) this.holder), ToolProjectMenu.MenuAction.FROM_SCRATCH);
                return;
            case 4:
                ToolProjectMenu.startAction(((ToolProjectMenu) this.holder), ToolProjectMenu.MenuAction.DUPLICATE);
                return;
            case 5:
                ToolProjectMenu toolProjectMenu2 = ((ToolProjectMenu) this.holder);
                AppProjectController appProjectController2 = toolProjectMenu2.projectController;
                if (appProjectController2 != null) {
                    // The true flag is passed unchanged to emptyProject.
                    appProjectController2.emptyProject(toolProjectMenu2.projectState().getProject(), true);
                    return;
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            case 6:
                ToolProjectMenu toolProjectMenu3 = ((ToolProjectMenu) this.holder);
                AppProjectController appProjectController3 = toolProjectMenu3.projectController;
                if (appProjectController3 != null) {
                    appProjectController3.onProjectDeleteClicked(toolProjectMenu3.projectState().getProject(), 0);
                    return;
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            default:
                // Indexes outside 0 to 6 throw NullPointerException.
                throw null;
        }
    }
}
