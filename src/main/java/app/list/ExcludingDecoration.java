/*
 * Decides, for each adapter position, whether a row gets decorated: rows whose layout resource is
 * listed in excludedLayouts are skipped. The adapter is read again from the RecyclerView each time
 * offsets are measured or a frame is drawn, so subclasses must call these super methods before
 * asking isDecoratable.
 */
package app.list;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;

import java.util.HashSet;
import java.util.Set;

public abstract class ExcludingDecoration extends RecyclerView.ItemDecoration {
    /**
     * Layout resource ids whose rows are never decorated.
     */
    public final Set<Integer> excludedLayouts = new HashSet();
    public Optional<HeaderFooterAdapter> adapter = Optional.absent();

    /**
     * Returns false until an adapter has been seen and for positions that resolve to no item.
     */
    public boolean isDecoratable(int position) {
        if (this.adapter.isPresent()) {
            eu.davidea.flexibleadapter.items.IFlexible item = this.adapter.get().getItem(position);
            if (item != null) {
                return !this.excludedLayouts.contains(Integer.valueOf(item.getLayoutRes()));
            }
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        this.adapter = Optional.fromNullable((HeaderFooterAdapter) recyclerView.getAdapter());
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDraw(canvas, recyclerView, state);
        this.adapter = Optional.fromNullable((HeaderFooterAdapter) recyclerView.getAdapter());
    }
}
