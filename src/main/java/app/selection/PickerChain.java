/*
 * Holds the list of pick handlers and their abstract base, whose pick takes a hit ticket and
 * returns a boolean.
 */
package app.selection;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;

public class PickerChain implements Disposable {
    public final Array<Handler2> handlers = new Array<>();

    /**
     * Only empties the list; it does not call dispose on the handlers.
     */
    @Override public void dispose() {
        handlers.clear();
    }

    public static abstract class Handler2 implements Disposable {
        public abstract boolean pick(Referencer.Ticket ticket);

        public boolean enabled = true;
    }
}
