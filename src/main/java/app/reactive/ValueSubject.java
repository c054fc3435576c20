package app.reactive;

/**
 * A class that notifies {@link ValueSubject#observers} of value emissions implement this class to produce observer objects.
 * This class can store the {@link ValueSubject#value previous value} sent through at runtime, recallable when new {@link Observer observers} have been added.
 *
 * @param <T> The type of subject
 *
 *
 */
public class ValueSubject<T> extends Subject<T> {
    /**
     * Separate from value so a stored null still counts as a value to replay.
     */
    public boolean hasValue;
    public T value;

    public ValueSubject() { this(null, false); }
    /**
     * hasValue false means new observers receive nothing on subscribe, even if initialValue is
     * non-null.
     */
    public ValueSubject(T initialValue, boolean hasValue) {
        this.hasValue = hasValue;
        this.value = initialValue;
    }

    public void onSubscribe(Observer<T> observer) {
        // Replays only the latest value, synchronously inside subscribe.
        if (hasValue) observer.onNext(value);
    }

    public void setValue(T subject) {
        // Stored before emit, so an observer that subscribes during emission replays the new
        // value.
        this.value = subject;
        hasValue = true;
        emit(subject);
    }

    /**
     * Clears the observers and the stored {@link ValueSubject#value value}.
     */
    @Override
    public void dispose() {
        // Must run first: afterwards value and hasValue are cleared so later subscribers get no
        // replay.
        super.dispose();
        this.value = null;
        hasValue = false;
    }

}
