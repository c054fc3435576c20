package app.recap;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.Serializable;

/**
 * Tab selection, built from a main tab and an optional top tab.
 */
public class Navigation implements Serializable {
    /**
     * The constructor body is empty, so neither tab is kept by this instance.
     */
    public Navigation(final Tab mainTab, @Nullable final Tab topTab) {}

    /**
     * Tabs that can be selected.
     */
    public enum Tab {
        BOOKMARKS,
        CATALOG,
        PROJECTS,
        SEARCH,
    }

    /**
     * Serializable factory for a fragment.
     */
    public interface FragmentFactory extends Serializable {
        /**
         * Serializable so a factory can be stored in saved state and called later to rebuild the
         * fragment.
         */
        Fragment call();
    }
}
