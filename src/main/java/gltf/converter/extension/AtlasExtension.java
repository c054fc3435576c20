/*
 * Reads the "INN_material_atlas_V1" extension from a texture JSON block. It attaches an atlas
 * texture and its material count to the given material.
 */
package gltf.converter.extension;

import com.badlogic.gdx.utils.JsonValue;

import d.a.e.a.array.InnerArray;
import app.model.data.DataContent;
import app.model.io.material.MaterialParser;
import scene.material2.Material2;
import scene.material2.MaterialUsage;
import scene.texture.TextureDescriptor2;

public class AtlasExtension implements ExtensionHandler {
  @Override
  public String getName() {
    return "INN_material_atlas_V1";
  }

  /**
   * Each missing level among extensions, the extension object and atlasTexture ends the call with
   * the material unchanged. "nbMaterial" has no default, so its absence makes getInt throw after
   * the texture attribute has already been stored.
   */
  @Override
  public void readTextures(JsonValue textures, InnerArray<TextureDescriptor2> texturesList, DataContent content,Material2 material) {
    JsonValue extensions = textures.get("extensions");
    if (extensions == null) return;
    JsonValue atlasTexture = extensions.get("INN_material_atlas_V1");
    if (atlasTexture == null) return;
    atlasTexture = atlasTexture.get("atlasTexture");
    if (atlasTexture == null) return;
    material.attributes.put(MaterialUsage.ATLAS_TEXTURE_USAGE, new Material2.TextureAttribute2(MaterialParser.parseTexture(atlasTexture, texturesList, content)));
    material.attributes.put(MaterialUsage.NB_ATLAS_TEXTURE_USAGE, new Material2.IntAttribute2(atlasTexture.getInt("nbMaterial")));
  }

  @Override
  public void readMaterial(JsonValue value, TextureDescriptor2 texture) {
  }

  @Override
  public void applyMaterial(JsonValue value, TextureDescriptor2 texture) {
  }
}
