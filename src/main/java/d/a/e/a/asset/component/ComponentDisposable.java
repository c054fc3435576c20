/*
 * Marks environment resources as Disposable2.
 */
package d.a.e.a.asset.component;

import d.a.e.a.asset.Disposable2;

/**
 * A loaded scene environment (the .env lighting: cube maps, harmonics, lights) that the renderer binds.
 */
public interface ComponentDisposable extends Disposable2 {

    /**
     * Repeats Disposable2's empty default at this level.
     */
    @Override
    default void dispose() {
    }
}
