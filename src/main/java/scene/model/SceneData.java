package scene.model;

import d.a.e.a.array.InnerArray;
import app.engine.graphics.core.math.vector.vec3.Vector3;
import app.engine.graphics.core.math.vector.vec4.Quaternion;

public class SceneData {

    public String name;
    public InnerArray<SceneEntry> entries = new InnerArray<SceneEntry>(16);

    public static class SceneEntry {
        public String name;
        public InnerArray<TimedValue<Vector3>> colorKeys;
        public InnerArray<TimedValue<Vector3>> diffuseKeys;
        public InnerArray<TimedValue<Quaternion>> textureKeys;
    }

    /**
     * Pairs a value with a time so key lists can be stored in time order; the no-argument
     * constructor leaves value null and time zero.
     */
    public static class TimedValue<T> {
        public float time;
        public T value;

        public TimedValue(float time, T data) {
            this.time = time;
            this.value = data;
        }

        public TimedValue() { }
    }

}
