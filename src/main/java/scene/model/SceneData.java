/*
 * Describes a named scene as a list of entries, each holding three key tracks; every key is a
 * TimedValue pairing a float time with a value of the track's type.
 */
package scene.model;

import d.a.e.a.array.InnerArray;
import app.math.vector.vec3.Vector32;
import app.math.vector.vec4.Quaternion2;

public class SceneData {

    public String name;
    public InnerArray<SceneEntry> entries = new InnerArray<SceneEntry>(16);

    public static class SceneEntry {
        public String name;
        /**
         * The three track arrays start null, unlike entries, and must be created before keys are
         * added.
         */
        public InnerArray<TimedValue<Vector32>> colorKeys;
        public InnerArray<TimedValue<Vector32>> diffuseKeys;
        public InnerArray<TimedValue<Quaternion2>> textureKeys;
    }

    public static class TimedValue<T> {
        public float time;
        public T value;

        public TimedValue(float time, T data) {
            this.time = time;
            this.value = data;
        }

        /**
         * Leaves time at 0 and value at null until the fields are set directly.
         */
        public TimedValue() { }
    }

}
