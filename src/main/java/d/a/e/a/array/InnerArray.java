/*
 * Subclass of the libGDX Array whose one-argument search and remove methods compare with equals
 * rather than identity. The constructors pass straight to Array, and newIterator gives a new
 * iterator on every call.
 */
package d.a.e.a.array;

import com.badlogic.gdx.utils.Array;

/**
 * The engine's resizable ordered array: public {@code items} and {@code size}, backed by libGDX's Array.
 */
public class InnerArray<T> extends Array<T> {

    public InnerArray() {
        super();
    }

    public InnerArray(int capacity) {
        super(capacity);
    }

    public InnerArray(boolean ordered, int capacity) {
        // With ordered false, removing an element may move the last one into its place, so indexes
        // are not stable.
        super(ordered, capacity);
    }

    /**
     * Copies the elements of the given array into new storage.
     */
    public InnerArray(Array<? extends T> array) {
        super(array);
    }

    public InnerArray(T[] array) {
        super(array);
    }

    /** Whether the array holds an element equal to the value. */
    public boolean contains(T value) {
        // Passing false selects equals comparison; true would compare references.
        return contains(value, false);
    }

    /** Removes the first element equal to the value; whether one was found. */
    public boolean removeValue(T value) {
        return removeValue(value, false);
    }

    /** Index of the first element equal to the value, or -1. */
    public int indexOf(T value) {
        return indexOf(value, false);
    }

    /** Index of the last element equal to the value, or -1. */
    public int lastIndexOf(T value) {
        return lastIndexOf(value, false);
    }

    /** Removes the first element equal to the value; whether one was found. */
    public boolean remove(T value) {
        // Same as removeValue(value).
        return removeValue(value, false);
    }

    /** A fresh iterator over the array, independent of any other iteration in progress. */
    public Array.ArrayIterator<T> newIterator() {
        return new Array.ArrayIterator<>(this);
    }
}
