package unnamed;

import android.view.View;

import app.photo.adapter.CategoryChildAdapter;
import com.talrerel.osmose.core.model.objects.server.Furniture;

/**
 * One listener class serves two click handlers; the furniture field picks the handler, and any
 * other value throws on click.
 */
public final class FurnitureClickListener implements View.OnClickListener {
    // Selects which of the merged click handlers runs.
    public final int furniture;
    public final int index;
    public final Object owner;
    public final Object adapter;

    /**
     * The arguments are not stored in parameter order: obj goes to adapter and obj2 goes to owner.
     */
    public FurnitureClickListener(int i, int i2, Object obj, Object obj2) {
        this.furniture = i;
        this.adapter = obj;
        this.index = i2;
        this.owner = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.furniture) {
            case 0:
                // The adapter field must hold a CategoryChildItem and owner a Furniture, otherwise
                // the casts fail with ClassCastException.
                CategoryChildAdapter.CategoryChildItem clickedItem = (CategoryChildAdapter.CategoryChildItem) this.adapter;
                CategoryChildAdapter.onFurnitureClicked(clickedItem.adapter, clickedItem, (Furniture) this.owner, this.index);
                return;
            // Same arguments as case 0, but routed to the selection handler.
            case 1:
                CategoryChildAdapter.CategoryChildItem categoryChildItem = (CategoryChildAdapter.CategoryChildItem) this.adapter;
                int i = this.index;
                Furniture furniture = (Furniture) this.owner;
                CategoryChildAdapter.handleFurnitureSelection(categoryChildItem.adapter, categoryChildItem, furniture, i);
                return;
            default:
                throw null;
        }
    }
}
