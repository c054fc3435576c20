/*
 * Adds a fixed gap around each decoratable row on the sides whose draw flag is set and, when
 * drawEnabled is on, fills that gap with dividerPaint. Both overrides call super first so the
 * adapter used by isDecoratable is current.
 */
package app.list;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends ExcludingDecoration {
    public boolean drawBottom = true;
    public Paint dividerPaint = new Paint(-1);
    /**
     * Off by default, so only the offsets are applied and nothing is painted.
     */
    public boolean drawEnabled;
    public boolean drawLeft = true;
    public boolean drawRight = true;
    public boolean drawTop = true;
    /**
     * Gap in pixels applied to each enabled side.
     */
    public final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        // Rows that are excluded or resolve to no item keep the offsets left by the base class.
        if (isDecoratable(recyclerView.getChildAdapterPosition(view))) {
            if (this.drawLeft) {
                rect.left = this.spacing;
            }
            if (this.drawRight) {
                rect.right = this.spacing;
            }
            if (this.drawTop) {
                rect.top = this.spacing;
            }
            if (this.drawBottom) {
                rect.bottom = this.spacing;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDraw(canvas, recyclerView, state);
        if (this.drawEnabled) {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                if (isDecoratable(recyclerView.getChildAdapterPosition(childAt))) {
                    int left = childAt.getLeft();
                    int top = childAt.getTop();
                    int right = childAt.getRight();
                    int bottom = childAt.getBottom();
                    if (this.drawTop) {
                        // Each strip covers the gap on one side and reaches spacing further into
                        // the corners, so neighbouring strips overlap there. With spacing 8 and a
                        // child at left 100, top 50, right 300, the top strip runs from (92, 42)
                        // to (308, 50).
                        canvas.drawRect((float) (left - this.spacing), (float) (top - this.spacing), (float) (this.spacing + right), (float) top, this.dividerPaint);
                    }
                    if (this.drawLeft) {
                        canvas.drawRect((float) (left - this.spacing), (float) (top - this.spacing), (float) left, (float) (bottom + this.spacing), this.dividerPaint);
                    }
                    if (this.drawBottom) {
                        canvas.drawRect((float) (left - this.spacing), (float) bottom, (float) (this.spacing + right), (float) (bottom + this.spacing), this.dividerPaint);
                    }
                    if (this.drawRight) {
                        canvas.drawRect((float) right, (float) (top - this.spacing), (float) (this.spacing + right), (float) (bottom + this.spacing), this.dividerPaint);
                    }
                }
            }
        }
    }
}
