package unnamed;

import android.view.View;

import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.util.Iterator;

import app.photo.adapter.ProjectItem;
import app.catalog.controller.ProjectControllerImpl;

/**
 * Forwards a delete action for this item's project to every registered button listener, passing
 * the mode unchanged.
 */
public final class ProjectNotifyClickListener implements View.OnClickListener {
    public final int index;
    public final int mode;
    public final Object holder;

    /**
     * The argument order is index, then mode, then holder.
     */
    public ProjectNotifyClickListener(int i, int i2, Object obj) {
        this.index = i;
        this.mode = i2;
        this.holder = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            // Every listener in buttonsListeners is cast to ProjectControllerImpl, so any other
            // listener type throws here.
            Iterator it = ((ProjectItem) this.holder).owner.buttonsListeners.iterator();
            while (it.hasNext()) {
                ((ProjectControllerImpl) it.next()).askDeleteProject((Project) ((ProjectItem) this.holder).content(), this.mode);
            }
        } else if (i == 1) {
            Iterator it2 = ((ProjectItem) this.holder).owner.buttonsListeners.iterator();
            while (it2.hasNext()) {
                ((ProjectControllerImpl) it2.next()).onProjectDeleteClicked((Project) ((ProjectItem) this.holder).content(), this.mode);
            }
        } else {
            throw null;
        }
    }
}
