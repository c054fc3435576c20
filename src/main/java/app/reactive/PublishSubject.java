package app.reactive;

/**
 * A class that notifies {@link PublishSubject#observers} of value emissions implement this class to produce observer objects. Dispose the object by calling {@link PublishSubject#dispose}.
 *
 * @param <T> The type of subject
 *
 *
 */

public class PublishSubject<T> extends Subject<T> {

    /**
     * No replay: observers only see values emitted after they subscribe.
     */
    @Override
    public void onSubscribe(Observer<T> observer) {}
}
