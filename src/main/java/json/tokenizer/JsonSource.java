/*
 * Wraps a libGDX JSON reader in one final field so it can be passed along as a single value.
 */
package json.tokenizer;

import com.badlogic.gdx.utils.BaseJsonReader;

/**
 * 源数据
 */
public class JsonSource {
    public final BaseJsonReader jsonReader;

    public JsonSource(BaseJsonReader jsonReader) {
        this.jsonReader = jsonReader;
    }
}
