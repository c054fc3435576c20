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
        super(ordered, capacity);
    }

    public InnerArray(Array<? extends T> array) {
        super(array);
    }

    public InnerArray(T[] array) {
        super(array);
    }
}
