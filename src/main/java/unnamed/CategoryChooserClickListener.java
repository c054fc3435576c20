/*
 * Forwards a banner-shade category pick to the UI presenter taken from the AppComponent in the
 * ServiceLocator. Mode 0 sends the chooser's first category and mode 1 its second; the presenter
 * is looked up on every click instead of being held.
 */
package unnamed;

import android.view.View;

import app.analytics.ServiceLocator;
import app.catalog.categories.AppComponent;
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser;

public final class CategoryChooserClickListener implements View.OnClickListener {
    public final Object categoryChooser;
    public final int mode;

    public CategoryChooserClickListener(int mode, Object categoryChooser) {
        this.mode = mode;
        this.categoryChooser = categoryChooser;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        if (i == 0) {
            ServiceLocator.get(AppComponent.class).getUiPresenter().onBannerShadeCategorySelected(((ConfigurationViewCategoryChooser) this.categoryChooser).firstCategory());
        } else if (i != 1) {
            // Any mode other than 0 or 1 throws a NullPointerException.
            throw null;
        } else {
            ServiceLocator.get(AppComponent.class).getUiPresenter().onBannerShadeCategorySelected(((ConfigurationViewCategoryChooser) this.categoryChooser).secondCategory());
        }
    }
}
