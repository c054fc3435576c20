package unnamed;

import android.view.View;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.util.Iterator;

import app.photo.adapter.ProjectAdapter.ProjectItem;
import app.ui.callbacks.OnProjectButtonClicked;

/**
 * Forwards the remove (index 0) or visualize (index 1) click on this item's project to every
 * registered button listener, passing the row position unchanged.
 */
public final class ProjectNotifyClickListener implements View.OnClickListener {
    public final int index;
    public final int position;
    public final Object holder;

    /**
     * The argument order is index, then position, then holder.
     */
    public ProjectNotifyClickListener(int index, int position, Object holder) {
        this.index = index;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            // The remove button: every listener is asked to delete this item's project.
            Iterator<OnProjectButtonClicked> it = ((ProjectItem) this.holder).getOwner().getButtonsListeners().iterator();
            while (it.hasNext()) {
                it.next().onProjectDeleteClicked((Project) ((ProjectItem) this.holder).content(), this.position);
            }
        } else if (i == 1) {
            // The visualize button: every listener is asked to show this item's project.
            Iterator<OnProjectButtonClicked> it = ((ProjectItem) this.holder).getOwner().getButtonsListeners().iterator();
            while (it.hasNext()) {
                it.next().onProjectVisualizeClicked((Project) ((ProjectItem) this.holder).content(), this.position);
            }
        } else {
            throw null;
        }
    }
}
