/*
 * Runs a project deletion step for the project shown by a ProjectDetailsFragment when given the
 * clicked View. Index 0 calls askDeleteProject and index 1 calls onProjectDeleteClicked. Both
 * cases cast the fragment's controller to ProjectControllerImpl and fetch the project through the
 * fragment's static getProject. A null View, a null controller or any other index throws a
 * NullPointerException, and each completed case returns Unit.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.view.View;

import app.fields.switches.AppProjectController;
import app.catalog.controller.ProjectControllerImpl;
import com.talrerel.osmose.android.activities.fragments.projects.ProjectDetailsFragment;
import com.talrerel.osmose.core.model.objects.runtime.Project;

public final class ProjectActionFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    // Selects which project action runs.
    public final int index;
    public final Object owner;

    public ProjectActionFunction(int index, Object owner) {
        super(1);
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj) {
        View view = (View) obj;
        switch (this.index) {
            case 0:
                if (view != null) {
                    ProjectDetailsFragment projectDetailsFragment = ((ProjectDetailsFragment) this.owner);
                    AppProjectController appProjectController = projectDetailsFragment.controller;
                    // The controller is read at click time, so it must already be set on the
                    // fragment when the view is clicked.
                    if (appProjectController != null) {
                        Project project = ProjectDetailsFragment.getProject(projectDetailsFragment);
                        ((ProjectControllerImpl) appProjectController).askDeleteProject(project, 0);
                        return kotlin.Unit.INSTANCE;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwJavaNpe("it");
                throw null;
            case 1:
                if (view != null) {
                    ProjectDetailsFragment projectDetailsFragment2 = ((ProjectDetailsFragment) this.owner);
                    AppProjectController appProjectController2 = projectDetailsFragment2.controller;
                    if (appProjectController2 != null) {
                        Project project2 = ProjectDetailsFragment.getProject(projectDetailsFragment2);
                        ((ProjectControllerImpl) appProjectController2).onProjectDeleteClicked(project2, 0);
                        // kotlin.Unit.INSTANCE is the Unit value this function type returns.
                        return kotlin.Unit.INSTANCE;
                    }
                    Intrinsics.throwNpe();
                    throw null;
                }
                Intrinsics.throwJavaNpe("it");
                throw null;
            default:
                throw null;
        }
    }
}
