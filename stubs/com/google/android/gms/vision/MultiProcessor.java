// Stand-in for com.google.android.gms.vision.MultiProcessor (Play Services Vision): gives each new item
// its own tracker made by the factory.
package com.google.android.gms.vision;

import java.util.HashMap;
import java.util.Map;

public class MultiProcessor<T> implements Detector.Processor<T> {
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    private final Factory<T> factory;
    private final Map<Integer, Tracker<T>> trackers = new HashMap<>();

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    /** Hands a newly detected item to a new tracker. */
    public void receiveNewItem(int id, T item) {
        // Items arrive only through this call here; the real class makes trackers from detection
        // results and also reports updates and misses.
        Tracker<T> tracker = factory.create(item);
        trackers.put(id, tracker);
        tracker.onNewItem(id, item);
    }

    @Override
    public void release() {
        for (Tracker<T> tracker : trackers.values()) tracker.onDone();
        trackers.clear();
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
