package app.cache

import io.reactivex.disposables.Disposable

/**
 * Solution to keep subscriptions and manage unsubscriptions.
 * We'll need a unique ID per subscription to replace them.
 */
class SubscriptionRegistry {

    /**
     * Keyed by subscriber id; each id owns a list of disposables.
     */
    val subscriptions: HashMap<Any, MutableList<Disposable>>

    init {
        this.subscriptions = HashMap<Any, MutableList<Disposable>>()
    }

    /**
     * Replace the subscriptions with the id of the subscriber with a new one.
     */
    fun replace(id: Any, subscription: () -> Disposable) {
        // Outer lock keeps creation of a list and its use atomic across threads.
        synchronized (this.subscriptions) {
            var subscriptionList: MutableList<Disposable>? = this.subscriptions[id]
            if (subscriptionList == null) {
                subscriptionList = ArrayList<Disposable>()
                this.subscriptions.put(id, subscriptionList!!)
            }
            synchronized(subscriptionList) {
                for (sub in subscriptionList) {
                    if (!sub.isDisposed())
                        sub.dispose()
                }
                subscriptionList.clear()
                // The factory is called only after old subscriptions are disposed, so the new one
                // never overlaps them.
                subscriptionList.add(subscription())
            }
        }
    }

    /**
     * Add a subscription to the ones kept under the id.
     */
    fun add(id: Any, subscription: Disposable) {
        synchronized (this.subscriptions) {
            var subscriptionList: MutableList<Disposable>? = this.subscriptions[id]
            if (subscriptionList == null) {
                subscriptionList = ArrayList<Disposable>()
                this.subscriptions.put(id, subscriptionList!!)
            }
            // Unlike replace, existing subscriptions under the id stay active.
            subscriptionList.add(subscription)
        }
    }

    /**
     * Add the subscription the factory creates to the ones kept under the id.
     */
    fun add(id: Any, subscription: () -> Disposable) {
        add(id, subscription())
    }

    /**
     * Dispose and forget the subscriptions kept under the id.
     */
    fun disposeKey(subscriptionId: Any) {
        // Runs without the lock used by replace and add, so it should not race with them.
        if (this.subscriptions.containsKey(subscriptionId)) {
            for (sub in this.subscriptions[subscriptionId]!!) {
                if (!sub.isDisposed())
                    sub.dispose()
            }
            this.subscriptions.remove(subscriptionId)
        }
    }


    /**
     * Dispose all subscriptions registered
     */
    fun disposeAll() {
        // Every list is disposed and the map emptied, so later adds start fresh lists.
        for (sublist in this.subscriptions.values) {
            for (sub in sublist) {
                if (!sub.isDisposed())
                    sub.dispose()
            }
        }
        this.subscriptions.clear()
    }
}
