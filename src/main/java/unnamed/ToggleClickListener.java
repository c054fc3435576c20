/*
 * Forwards an album arrow click to the target ArrowListener: index 0 requests the previous item
 * and index 1 the next. Any other index throws a NullPointerException.
 */
package unnamed;

import android.view.View;

import app.ui.arrows.AlbumArrows;

public final class ToggleClickListener implements View.OnClickListener {
    // 0 for the previous arrow, 1 for the next arrow.
    public final int index;
    public final Object target;

    public ToggleClickListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            ((AlbumArrows.ArrowListener) this.target).onPreviousRequested();
        } else if (i == 1) {
            ((AlbumArrows.ArrowListener) this.target).onNextRequested();
        } else {
            throw null;
        }
    }
}
