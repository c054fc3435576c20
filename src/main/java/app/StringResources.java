/*
 * Re-exports two string resource ids as constants; they are ids that must be resolved through a
 * Context, not the symbols themselves.
 */
package app;

import com.talrerel.osmose.android.maga.R;

/** The symbols the model writes in its texts: the list bullet and the ellipsis. */
public final class StringResources {
    public static final int inn_bullet_symbol = R.string.inn_bullet_symbol;
    public static final int inn_ellipsize_symbol = R.string.inn_ellipsize_symbol;

    private StringResources() {
    }
}
