/*
 * Builds the cupboard's libGDX materials and keeps each one in a public field that other code
 * reads: rails, wall, niche, floor, and a list of per-door colour materials. Each create method
 * assigns a new MappedMaterial to its field, so a field is null until its method has run, and
 * calling the method again drops the earlier material. The niche and floor methods also load four
 * textures each through the resolver from MapController.getRenderContext(), so they need a live
 * graphics context. Every material here shares white ambient, black emissive and 0.5 grey
 * specular; they differ in diffuse colour, reflection, shininess and textures.
 */
package app.cupboard.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.utils.Array;

import app.poi.map.MapController;
import d.a.e.a.asset.Assets;
import app.render.material.MappedMaterial;
import app.render.scene.model.attribute.ColorAttr;
import app.render.scene.model.attribute.FloatAttr;
import app.render.scene.model.attribute.TextureAttr;

/**
 * Defines the materials for the different cupboard profiles.
 * Materials are made for the {@link CupboardFrame.ProfileType#ACIER} profile
 *  and for {@link CupboardFrame.ProfileType#ALU} profile. */
public class MaterialFactory {

  /**
   * Null until createRailsMaterial runs; each call replaces it, even when that call then throws.
   */
  public Material railsMaterial;
  public Material wallMaterial;
  public Material nicheMaterial;
  public Material floorMaterial;
  /**
   * Created on the first createColorMaterials call and kept afterwards. Later calls clear and
   * refill the same Array, so anyone already holding this reference sees the new contents.
   */
  public Array<Material> colorMaterials;

  /**
   * Leaves every field null; each material exists only once its create method has been called.
   */
  public MaterialFactory() {};

  /**
   * Builds the rails material under the caller's id. Only ACIER and ALU are handled; any other
   * profile type throws a ProfileException.
   */
  public void createRailsMaterial(CupboardFrame.ProfileType profileType, String id) {
    // The field is assigned before the switch. After a ProfileException, railsMaterial therefore
    // holds an id-only material with no attributes rather than the previous one.
    railsMaterial = new MappedMaterial(id);
    switch (profileType) {
      case ACIER: {
        // Dark grey diffuse of 0.12 on each channel, with no reflection. ALU uses a diffuse of
        // about 0.52 to 0.53 instead.
        railsMaterial.set(new ColorAttr(ColorAttribute.Diffuse, 0.12f, 0.12f, 0.12f, 1f));
        railsMaterial.set(new ColorAttr(ColorAttribute.Ambient, 1f, 1f, 1f, 1f));
        railsMaterial.set(new ColorAttr(ColorAttribute.Emissive, 0.0f, 0.0f, 0.0f, 1f));
        railsMaterial.set(new ColorAttr(ColorAttribute.Specular, .5f, .5f, .5f, 1f));
        railsMaterial.set(new ColorAttr(ColorAttribute.Reflection, 0.0f, 0.0f, 0.0f, 1f));
        railsMaterial.set(new FloatAttr(FloatAttribute.Shininess, 0.1f));
        break;
      }
      // Only the diffuse colour differs from ACIER; the other attributes are the same.
      case ALU: {
        // Brighter than default.
        railsMaterial.set(new ColorAttr(ColorAttribute.Diffuse, 0.534551f, 0.519526f, 0.523228f, 1f));
        railsMaterial.set(new ColorAttr(ColorAttribute.Ambient, 1f, 1f, 1f, 1f));
        railsMaterial.set(new ColorAttr(ColorAttribute.Emissive, 0.0f, 0.0f, 0.0f, 1f));
        railsMaterial.set(new ColorAttr(ColorAttribute.Specular, .5f, .5f, .5f, 1f));
        railsMaterial.set(new ColorAttr(ColorAttribute.Reflection, 0.0f, 0.0f, 0.0f, 1f));
        railsMaterial.set(new FloatAttr(FloatAttribute.Shininess, 0.1f));
        break;
      }
      // A null profileType never reaches this branch: switching on a null enum throws
      // NullPointerException, and by then railsMaterial has already been replaced.
      default : {
        throw new CupboardFrame.ProfileException("Rails material not able to be "
            + "created : wrong name");
      }
    }
  }

  public void createNicheMaterial() {
    // The id is fixed, unlike the rails and wall materials. Repeated calls build materials with
    // the same id.
    nicheMaterial = new MappedMaterial("Material_Niche");

    nicheMaterial.set(new ColorAttr(ColorAttribute.Diffuse, 1f, 1f, 1f, 1f));
    nicheMaterial.set(new ColorAttr(ColorAttribute.Ambient, 1f, 1f, 1f, 1f));
    nicheMaterial.set(new ColorAttr(ColorAttribute.Emissive, 0.0f, 0.0f, 0.0f, 1f));
    nicheMaterial.set(new ColorAttr(ColorAttribute.Specular, .5f, .5f, .5f, 1f));
    nicheMaterial.set(new ColorAttr(ColorAttribute.Reflection, 0.5f, 0.5f, 0.5f, 1f));
    nicheMaterial.set(new FloatAttr(FloatAttribute.Shininess, 0.1f));

    // Fetched once and reused for all four texture paths below, each of which is resolved relative
    // to the 3d/profiles/materials folder.
    Assets.Resolver internalAssets = MapController.getRenderContext();

    // The true flag makes libGDX generate mipmaps. The MipMapLinearLinear min filter set next
    // samples those levels, so dropping the flag would leave that filter without mip levels.
    TextureDescriptor<Texture> descriptor1 = new TextureDescriptor<>(
      new Texture(Gdx.files.internal(internalAssets.resolve("3d/profiles/materials/diffuse.jpg")),true));
    descriptor1.minFilter = TextureFilter.MipMapLinearLinear;
    descriptor1.magFilter = TextureFilter.Linear;
    // Repeat wrap makes texture coordinates outside 0 to 1 tile the image instead of stretching
    // its edge texels. The same three filter and wrap settings are repeated for every descriptor.
    descriptor1.uWrap = descriptor1.vWrap = TextureWrap.Repeat;

    TextureDescriptor<Texture> descriptor2 = new TextureDescriptor<>(
      new Texture(Gdx.files.internal(internalAssets.resolve("3d/profiles/materials/normal.jpg")),true));
    descriptor2.minFilter = TextureFilter.MipMapLinearLinear;
    descriptor2.magFilter = TextureFilter.Linear;
    descriptor2.uWrap = descriptor2.vWrap = TextureWrap.Repeat;

    TextureDescriptor<Texture> descriptor3 = new TextureDescriptor<>(
      new Texture(Gdx.files.internal(internalAssets.resolve("3d/profiles/materials/mirror.jpg")),true));
    descriptor3.minFilter = TextureFilter.MipMapLinearLinear;
    descriptor3.magFilter = TextureFilter.Linear;
    descriptor3.uWrap = descriptor3.vWrap = TextureWrap.Repeat;

    TextureDescriptor<Texture> descriptor4 = new TextureDescriptor<>(
      new Texture(Gdx.files.internal(internalAssets.resolve("3d/profiles/materials/spec.jpg")),true));
    descriptor4.minFilter = TextureFilter.MipMapLinearLinear;
    descriptor4.magFilter = TextureFilter.Linear;
    descriptor4.uWrap = descriptor4.vWrap = TextureWrap.Repeat;

    // The diffuse, normal and specular maps take the same 0, 0, 1.5, 3 arguments so their detail
    // stays aligned on the surface. Changing one set without the others would shift the bumps and
    // highlights against the colour.
    nicheMaterial.set(new TextureAttr(
          TextureAttribute.Diffuse,
          descriptor1,
          0f, 0f , 1.5f , 3f, 0));
    nicheMaterial.set(new TextureAttr(
          TextureAttribute.Normal,
          descriptor2,
          0f, 0f , 1.5f , 3f, 0));

    // The reflection map is set without those trailing arguments, so it keeps the attribute's own
    // defaults rather than the 1.5 by 3 values.
    nicheMaterial.set(new TextureAttr(TextureAttribute.Reflection, descriptor3));
    nicheMaterial.set(new TextureAttr(
          TextureAttribute.Specular,
          descriptor4,
          0f, 0f , 1.5f , 3f, 0));
  }

  public void createFloorMaterial() {
    // Same layout as the niche material, but with a light grey diffuse of 0.85 per channel and the
    // tile texture set.
    floorMaterial = new MappedMaterial("Material_Floor");
    floorMaterial.set(new ColorAttr(ColorAttribute.Diffuse, 0.851939f, 0.851939f, 0.851939f, 1f));
    floorMaterial.set(new ColorAttr(ColorAttribute.Ambient, 1f, 1f, 1f, 1f));
    floorMaterial.set(new ColorAttr(ColorAttribute.Emissive, 0.0f, 0.0f, 0.0f, 1f));
    floorMaterial.set(new ColorAttr(ColorAttribute.Specular, .5f, .5f, .5f, 1f));
    floorMaterial.set(new ColorAttr(ColorAttribute.Reflection, 0.5f, 0.5f, 0.5f, 1f));
    floorMaterial.set(new FloatAttr(FloatAttribute.Shininess, 0.1f));

    Assets.Resolver internalAssets = MapController.getRenderContext();

    TextureDescriptor<Texture> descriptor1 = new TextureDescriptor<>(
        new Texture(Gdx.files.internal(internalAssets.resolve("3d/profiles/materials/carrelage_d.jpg")),true));
    descriptor1.minFilter = TextureFilter.MipMapLinearLinear;
    descriptor1.magFilter = TextureFilter.Linear;
    descriptor1.uWrap = descriptor1.vWrap = TextureWrap.Repeat;

    TextureDescriptor<Texture> descriptor2 = new TextureDescriptor<>(
      new Texture(Gdx.files.internal(internalAssets.resolve("3d/profiles/materials/carrelage_n.jpg")),true));
    descriptor2.minFilter = TextureFilter.MipMapLinearLinear;
    descriptor2.magFilter = TextureFilter.Linear;
    descriptor2.uWrap = descriptor2.vWrap = TextureWrap.Repeat;

    TextureDescriptor<Texture> descriptor3 = new TextureDescriptor<>(
        new Texture(Gdx.files.internal(internalAssets.resolve("3d/profiles/materials/bureau01_blur.jpg")),true));
    descriptor3.minFilter = TextureFilter.MipMapLinearLinear;
    descriptor3.magFilter = TextureFilter.Linear;
    descriptor3.uWrap = descriptor3.vWrap = TextureWrap.Repeat;

    TextureDescriptor<Texture> descriptor4 = new TextureDescriptor<>(
      new Texture(Gdx.files.internal(internalAssets.resolve("3d/profiles/materials/miroir_dirt_03.jpg")),true));
    descriptor4.minFilter = TextureFilter.MipMapLinearLinear;
    descriptor4.magFilter = TextureFilter.Linear;
    descriptor4.uWrap = descriptor4.vWrap = TextureWrap.Repeat;

    // Diffuse and normal share 3, 3 so the normal detail lines up with the tiles. The specular map
    // uses its own 1.3, 2.9 values, so its pattern does not repeat in step with the tiles.
    floorMaterial.set(new TextureAttr(TextureAttribute.Diffuse, descriptor1, 0f, 0f , 3f , 3f, 0));
    floorMaterial.set(new TextureAttr(TextureAttribute.Normal, descriptor2, 0f, 0f , 3f , 3f, 0));

    floorMaterial.set(new TextureAttr(TextureAttribute.Reflection, descriptor3));
    floorMaterial.set(new TextureAttr(TextureAttribute.Specular, descriptor4, 0f, 0f , 1.3f , 2.9f, 0));
  }

  public void createWallMaterial(String id) {
    // Colour-only material under the caller's id, with no textures. It is the only material here
    // with reflection 0.8 and shininess 0.8.
    wallMaterial = new MappedMaterial(id);
    wallMaterial.set(new ColorAttr(ColorAttribute.Diffuse, 0.4f, 0.4f, 0.4f, 1f));
    wallMaterial.set(new ColorAttr(ColorAttribute.Ambient, 1f, 1f, 1f, 1f));
    wallMaterial.set(new ColorAttr(ColorAttribute.Emissive, 0.0f, 0.0f, 0.0f, 1f));
    wallMaterial.set(new ColorAttr(ColorAttribute.Specular, .5f, .5f, .5f, 1f));
    wallMaterial.set(new ColorAttr(ColorAttribute.Reflection, 0.8f, 0.8f, 0.8f, 1f));
    wallMaterial.set(new FloatAttr(FloatAttribute.Shininess, 0.8f));
  }

  /** Creates the materials for the {@link CupboardDoor} of a {@link CupboardPanels}. */
  public void createColorMaterials(final Iterable<String> materialNames) {
    // Reusing the existing Array keeps one object for every holder; only its contents are
    // replaced. An empty materialNames leaves it empty but non-null.
    if (colorMaterials != null) {
      colorMaterials.clear();
    } else {
      colorMaterials = new Array<>();
    }

    // index follows the iteration order of materialNames and picks the diffuse colour. The first
    // four names get fixed colours and every later name gets grey 0.3, so five names give red,
    // orange, yellow-green, cyan, then grey. Duplicate names give separate materials with the same
    // id.
    int index = 0;
    for (final String materialName : materialNames) {
      MappedMaterial material = new MappedMaterial(materialName);
      switch (index) {
        case 0: {
          material.set(new ColorAttr(ColorAttribute.Diffuse, 0.8f, 0.2f, 0.2f, 1.0f));
          break;
        }
        case 1: {
          material.set(new ColorAttr(ColorAttribute.Diffuse, 0.8f, 0.5f, 0.2f, 1.0f));
          break;
        }
        case 2: {
          material.set(new ColorAttr(ColorAttribute.Diffuse, 0.5f, 0.8f, 0.2f, 1.0f));
          break;
        }
        case 3: {
          material.set(new ColorAttr(ColorAttribute.Diffuse, 0.2f, 0.8f, 0.8f, 1.0f));
          break;
        }
        default: {
          material.set(new ColorAttr(ColorAttribute.Diffuse, 0.3f, 0.3f, 0.3f, 1.0f));
          break;
        }
      }
      // Everything after the diffuse colour is identical for all entries.
      material.set(new ColorAttr(ColorAttribute.Ambient, 1.0f, 1.0f, 1.0f, 1.0f));
      material.set(new ColorAttr(ColorAttribute.Emissive, 0.0f, 0.0f, 0.0f, 1.0f));
      material.set(new ColorAttr(ColorAttribute.Specular, 0.5f, 0.5f, 0.5f, 1.0f));
      material.set(new ColorAttr(ColorAttribute.Reflection, 0.5f, 0.5f, 0.5f, 1.0f));
      material.set(new FloatAttr(FloatAttribute.Shininess, 0.1f));
      colorMaterials.add(material);
      index++;
    }
  }

}
