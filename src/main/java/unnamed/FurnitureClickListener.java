package unnamed;

import android.view.View;

import app.photo.adapter.CategoryChildAdapter;
import com.talrerel.osmose.core.model.objects.server.Furniture;

/**
 * One listener class serves two click handlers; the mode field picks the handler, and any
 * other value throws on click.
 */
public final class FurnitureClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers runs.
    public final int mode;
    public final int index;
    public final Object furniture;
    public final Object item;

    /**
     * The arguments are not stored in parameter order: item is stored before index.
     */
    public FurnitureClickListener(int mode, int index, Object item, Object furniture) {
        this.mode = mode;
        this.item = item;
        this.index = index;
        this.furniture = furniture;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // The item field must hold a CategoryChildItem and furniture a Furniture, otherwise
                // the casts fail with ClassCastException.
                CategoryChildAdapter.CategoryChildItem clickedItem = (CategoryChildAdapter.CategoryChildItem) this.item;
                CategoryChildAdapter.onFurnitureClicked(clickedItem.adapter, clickedItem, (Furniture) this.furniture, this.index);
                return;
            // Same arguments as case 0, but routed to the selection handler.
            case 1:
                CategoryChildAdapter.CategoryChildItem categoryChildItem = (CategoryChildAdapter.CategoryChildItem) this.item;
                int i = this.index;
                Furniture furniture = (Furniture) this.furniture;
                CategoryChildAdapter.handleFurnitureSelection(categoryChildItem.adapter, categoryChildItem, furniture, i);
                return;
            default:
                throw null;
        }
    }
}
