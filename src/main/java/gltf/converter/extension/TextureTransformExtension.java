/*
 * Applies the "KHR_texture_transform" extension of a texture reference to a TextureDescriptor2,
 * copying scale, offset and texture coordinate index. Rotation is only reported in the log.
 */
package gltf.converter.extension;

import app.ecs.core.EngineRegistry;
import com.badlogic.gdx.utils.JsonValue;

import d.a.e.a.array.InnerArray;
import app.model.data.DataContent;
import scene.material2.Material2;
import scene.texture.TextureDescriptor2;

public class TextureTransformExtension implements ExtensionHandler {
  @Override
  public String getName() {
    return "KHR_texture_transform";
  }

  @Override
  public void readTextures(JsonValue json, InnerArray<TextureDescriptor2> texturesList, DataContent content, Material2 material) {
  }

  /**
   * Returns silently without an "extensions" object; with the transform present, dpi is always
   * reset to 0 and a warning is logged before any field is read.
   */
  @Override
  public void readMaterial(JsonValue value, TextureDescriptor2 texture) {
    JsonValue extensions = value.get("extensions");
    if (extensions == null) return;
    JsonValue transform = extensions.get("KHR_texture_transform");
    if (transform != null ) {
      EngineRegistry.logger.log("WARNING : The usage of the Texture Transform extension overwrite the dpi extra");
      texture.dpi = 0;
      JsonValue scale = transform.get("scale");
      if (scale != null) {
        // Only the first two numbers are used, so scale [2, 3] sets uvScale to (2, 3).
        texture.uvScale.x = scale.getFloat(0);
        texture.uvScale.y = scale.getFloat(1);
      }
      JsonValue offset = transform.get("offset");
      if (offset != null) {
        texture.uvOffset.x = offset.getFloat(0);
        texture.uvOffset.y = offset.getFloat(1);
      }
      if ((transform.get("rotation")) != null) EngineRegistry.logger.log("WARNING : Texture rotation is not yet supported");
      // A missing "texCoord" keeps the descriptor's current uvIndex.
      texture.uvIndex = transform.getInt("texCoord", texture.uvIndex);
    }
  }

  @Override
  public void applyMaterial(JsonValue value, TextureDescriptor2 texture) {
  }
}
