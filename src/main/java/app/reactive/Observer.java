package app.reactive;

/**
 * Interface for listening to emitted values in a {@link Subject} or {@link Observable}
 *
 * @param <T> The type of subject
 *
 *
 */
public interface Observer<T> {
    /**
     * Called synchronously on the emitting thread, once per emitted value.
     */
    void onNext(T value);
}
