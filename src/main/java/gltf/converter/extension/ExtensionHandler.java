/*
 * Contract for a named JSON extension: a hook adding texture attributes to a material, and two
 * hooks acting on a texture descriptor.
 */
package gltf.converter.extension;

import com.badlogic.gdx.utils.JsonValue;

import d.a.e.a.array.InnerArray;
import app.model.data.DataContent;
import scene.material2.Material2;
import scene.texture.TextureDescriptor2;

public interface ExtensionHandler {
  String getName();
  void readTextures(JsonValue json, InnerArray<TextureDescriptor2> texturesList, DataContent content, Material2 material);
  void readMaterial(JsonValue value, TextureDescriptor2 texture);
  void applyMaterial(JsonValue value, TextureDescriptor2 texture);
}
