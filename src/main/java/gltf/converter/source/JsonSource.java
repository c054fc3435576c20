/*
 * Holds a libGDX JSON reader for use by code that parses sources.
 */
package gltf.converter.source;

import com.badlogic.gdx.utils.BaseJsonReader;

public class JsonSource {
  public final BaseJsonReader reader;

  public JsonSource(BaseJsonReader reader) {
    this.reader = reader;
  }

}
