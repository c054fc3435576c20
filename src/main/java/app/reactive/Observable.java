/*
 * Subscription contract: each subscribe call registers one observer and returns the Disposable
 * that ends it.
 */
package app.reactive;

import com.badlogic.gdx.utils.Disposable;

/**
 * A source of values that observers subscribe to; disposing the returned handle unsubscribes.
 *
 * @param <T> The type of the emitted values
 */
public interface Observable<T> {
    Disposable subscribe(Observer<T> observer);
}
