package app.reactive;

import com.badlogic.gdx.utils.Disposable;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that notifies {@link Subject#observers} of value emissions implement this class to produce observer objects. Dispose the object by calling {@link Subject#dispose}.
 *
 * @param <T> The type of subject
 *
 *
 */

public abstract class Subject<T> implements Observable<T>, Disposable {
    /**
     * Replaced with a fresh copy on each subscribe and unsubscribe, so a loop in emit keeps
     * iterating the list it started with.
     */
    public List<Observer<T>> observers = new ArrayList<>();

    public boolean isStopped;
    public boolean isDisposed;

    /**
     * Emits a value to the observers
     * @param subject The value to emit to the observers
     */
    public void emit(T subject) {
        // Emitting after dispose fails the precondition instead of silently dropping the value.
        Preconditions.checkState(!isStopped && !isDisposed);
        for (Observer<T> observer : observers) {
            observer.onNext(subject);
        }
    }

    public abstract void onSubscribe(Observer<T> observer);

    public Disposable subscribe(Observer<T> observer) {
        // Copy-on-write: an observer that subscribes during emit is not reached by that emission.
        List<Observer<T>> newList = Lists.newArrayList(observers);
        newList.add(observer);
        this.observers = newList;
        // Runs after the observer is added, so a value it replays reaches it as a registered
        // observer.
        onSubscribe(observer);
        return new Disposable() {
            @Override
            public void dispose() {
                // Copies again instead of removing in place, so a dispose during emit does not
                // disturb the running loop; removing twice is harmless.
                List<Observer<T>> newList = Lists.newArrayList(observers);
                newList.remove(observer);
                Subject.this.observers = newList;
            }
        };
    }

    /**
     * Clears the observers.
     */
    public void dispose() {
        // Repeat calls return early, since the first call sets isDisposed.
        if (isDisposed) return;
        Preconditions.checkState(!isStopped);
        isStopped = true;
        isDisposed = true;
        this.observers = new ArrayList<>();
    }
}
