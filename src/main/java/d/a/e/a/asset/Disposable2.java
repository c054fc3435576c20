/*
 * Narrows the libGDX Disposable with a no-op default.
 */
package d.a.e.a.asset;

import com.badlogic.gdx.utils.Disposable;

/**
 * A resource of the engine that frees what it holds on {@code dispose()}; the asset manager disposes it on unload.
 * One that holds nothing to free keeps the empty default.
 */
public interface Disposable2 extends Disposable {

    /**
     * Empty body, so implementing classes need not write one.
     */
    @Override
    default void dispose() {
    }
}
