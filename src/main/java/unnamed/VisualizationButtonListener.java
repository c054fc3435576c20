/*
 * Forwards a screenshot button click to the owner ScreenshotManager: index 0 calls clearScreenshot
 * and index 1 calls shareScreenshot. The owner must be a ScreenshotManager or the cast fails, and
 * any other index throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment;

public final class VisualizationButtonListener implements View.OnClickListener {
    // 0 clears the screenshot, 1 shares it.
    public final int index;
    public final Object owner;

    public VisualizationButtonListener(int index, Object owner) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            ((VisualizationMainFragment.ScreenshotManager) this.owner).clearScreenshot();
        } else if (i == 1) {
            ((VisualizationMainFragment.ScreenshotManager) this.owner).shareScreenshot();
        } else {
            throw null;
        }
    }
}
