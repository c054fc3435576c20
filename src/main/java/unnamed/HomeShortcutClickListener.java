/*
 * Opens the captured home page shortcut through the fragment's HomeController when a view is
 * clicked. Indexes 0 and 1 run identical code. If the fragment has no controller at click time, a
 * Kotlin null-pointer exception is thrown, and any other index throws NullPointerException.
 */
package unnamed;

import android.view.View;

import com.talrerel.osmose.android.activities.fragments.home.SlideHomepageFragment;
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut;

import app.catalog.controller.HomeController;
import kotlin.jvm.internal.Intrinsics;

public final class HomeShortcutClickListener implements View.OnClickListener {
    public final int index;
    public final Object holder;
    public final Object shortcut;

    public HomeShortcutClickListener(int index, Object holder, Object shortcut) {
        this.index = index;
        this.holder = holder;
        this.shortcut = shortcut;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        if (i == 0) {
            // The controller is fetched on each click, not at construction, so the fragment's
            // controller at the moment of the click is the one used.
            HomeController homeController = ((SlideHomepageFragment) this.holder).getHomeController();
            if (homeController != null) {
                homeController.openShortcut((HomePageShortcut) this.shortcut);
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        } else if (i == 1) {
            HomeController homeController = ((SlideHomepageFragment) this.holder).getHomeController();
            if (homeController != null) {
                homeController.openShortcut((HomePageShortcut) this.shortcut);
                return;
            }
            Intrinsics.throwNpe();
            throw null;
        } else {
            throw null;
        }
    }
}
