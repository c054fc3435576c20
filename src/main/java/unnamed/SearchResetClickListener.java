/*
 * Index 0 hides the search panel by calling displaySearch(false, false). Index 1 resets every
 * filtered search item in the shade search adapter, refreshes all rows, clears the search state's
 * user values and has the chooser controller recount results. If the adapter is null, nothing
 * happens. Any other index throws NullPointerException.
 */
package unnamed;

import android.view.View;

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base;
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem;
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch;

import app.photo.adapter.ShadeSearchAdapter;
import app.catalog.controller.ChooserControllerImpl;
import app.list.items.ListItem;

/**
 * The holder is always cast to ChooserNavigation_Base; the index selects between closing the search
 * panel and resetting the search.
 */
public final class SearchResetClickListener implements View.OnClickListener {
    public final int index;
    public final Object holder;

    public SearchResetClickListener(int index, Object holder) {
        this.index = index;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            ((ChooserNavigation_Base) this.holder).displaySearch(false, false);
        } else if (i == 1) {
            ShadeSearchAdapter shadeSearchAdapter = ((ChooserNavigation_Base) this.holder).getMSearchAdapter();
            if (shadeSearchAdapter != null) {
                // The items reset here come from getFilteredItems(false). Each item's content must
                // be a SearchItem, or the cast fails partway through the loop.
                for (ListItem content : shadeSearchAdapter.getFilteredItems(false)) {
                    ((SearchItem) content.content()).reset();
                }
                // Rows are refreshed once, after every item has been reset, over the whole range
                // from 0 to the item count.
                shadeSearchAdapter.notifyItemRangeChanged(0, shadeSearchAdapter.getItemCount());
                ShadeSearch shadeSearch = shadeSearchAdapter.getSearchState();
                // A missing search state is skipped, but the count refresh that follows still
                // runs.
                if (shadeSearch != null) {
                    shadeSearch.resetUserValues();
                }
                ((ChooserControllerImpl) shadeSearchAdapter.getSearchListener()).refreshSearchCount();
            }
        } else {
            throw null;
        }
    }
}
