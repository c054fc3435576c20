/*
 * Gathers lighting data for a scene into one component. It holds cubemap layers copied from the
 * given array, a texture cast to GdxTexture, spherical harmonics built from the scene's vectors
 * with three matrices copied out of them, and the scene's point and directional light arrays.
 */
package app.model.loader.bones;

import com.badlogic.gdx.math.Matrix4;

import app.render.texture.CubemapTexture;
import app.render.texture.GdxTexture;
import d.a.e.a.array.InnerArray;
import d.a.e.a.asset.component.ComponentDisposable;
import d.a.e.a.asset.component.Lights;
import d.a.e.a.asset.component.SphericalHarmonics;
import scene.model.Scene;
import scene.texture.Texture2;

public class BoneConfig implements ComponentDisposable {

    public final SphericalHarmonics boneSet;

    /**
     * Holds exactly three matrices after construction, one for each of the first three harmonics
     * matrices.
     */
    public final InnerArray<Matrix4> matrices = new InnerArray<>(3);

    public final InnerArray<CubemapTexture> layers = new InnerArray<>(16);

    /**
     * Same array object as scene.materials rather than a copy, so later changes to that array show
     * here.
     */
    public final InnerArray<Lights.PointLight> bounds;

    /**
     * Same array object as scene.textures rather than a copy.
     */
    public final InnerArray<Lights.DirectionalLight> flags;

    public final GdxTexture settings;

    public BoneConfig(InnerArray<CubemapTexture> textures, Texture2 texture, Scene scene) {
        for (CubemapTexture texture2 : textures) {
            layers.add(texture2);
        }
        // Throws ClassCastException if the texture is not a GdxTexture.
        this.settings = (GdxTexture) texture;
        boneSet = new SphericalHarmonics(scene.vectors);
        for (int i = 0; i < 3; i++) {
            // Each Matrix4 copies the harmonics matrix values, so it is independent of that matrix
            // afterwards.
            matrices.add(new Matrix4(boneSet.matrices[i].values));
        }
        this.bounds = scene.materials;
        this.flags = scene.textures;
    }

    public CubemapTexture getLayer(int pointIndex) {
        return layers.get(pointIndex);
    }
}
