/*
 * Holds material groups and writes their attributes onto matching materials, rescaling texture
 * attributes to a physical size for each material. scaleTextures selects each material that passes
 * the id filter and applies every group whose id list is empty or contains that material's id. A
 * few of the material's own attributes are kept across the swap. Callers fill the groups list;
 * nothing here adds to it.
 */
package app.render.material;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import app.render.scene.model.attribute.TextureAttr;
import d.a.e.a.array.InnerArray;
import app.math.vector.vec2.Vector22;
import scene.MaterialSource;
import scene.shader.RenderResource;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MaterialScaler implements RenderResource, Disposable {
	public final String name;
	public final Iterable<Disposable> disposables = new Array();
	public final Array<MaterialGroup> groups = new Array();

	public MaterialScaler(String name) {
		new InnerArray<>(16);
		this.name = name;
	}

	/**
	 * Returns true if at least one group was applied; a null or empty filter selects every
	 * material. When several groups match, each one clears and rewrites the material, so the last
	 * match wins apart from the kept attributes.
	 */
	public boolean scaleTextures (Iterable<Material> materials, InnerArray<String> filters, MaterialSource materialSrc) {
		final Array<Attribute> specialKeptAttributes = new Array();
		boolean result = false;
		for (Material weightedMaterial : materials) {
			final String weightedMatId = weightedMaterial.id;
			if (filters != null && !filters.isEmpty()) {
				if (filters.contains(weightedMatId) == false) {
					continue;
				}
			}

			if (weightedMatId.equals("Material__Shadow")) continue;

			for (MaterialGroup atraslessModelMat : groups) {
				if (atraslessModelMat.materialIds.isEmpty() == false
						&& !atraslessModelMat.materialIds.contains(weightedMatId))
					continue;
				specialKeptAttributes.clear();

				if (weightedMaterial.has(TextureAttr.ALPHA_MASK_TYPE)) {
					specialKeptAttributes.add(weightedMaterial.get(TextureAttr.ALPHA_MASK_TYPE));
				}

				if (weightedMaterial.has(TextureAttribute.Ambient)) {
					specialKeptAttributes.add(weightedMaterial.get(TextureAttribute.Ambient));
				}

				// The material's own bump map survives only when the group brings none.
				if (weightedMaterial.has(TextureAttribute.Bump)
						&& !atraslessModelMat.has(TextureAttribute.Bump)) {
					specialKeptAttributes.add(weightedMaterial.get(TextureAttribute.Bump));
				}

				Vector22 vec = materialSrc.getVector(weightedMatId);
				InnerArray<Attribute> tmpAttributes = new InnerArray<>(weightedMaterial.size());
				Iterator<Attribute> matIter = atraslessModelMat.iterator();
				while (matIter.hasNext()) {
					Attribute a = matIter.next();

					if (TextureAttribute.is(a.type)) {
						// Every texture attribute in a group has to be a TextureAttr for this
						// cast.
						TextureAttr diff = (TextureAttr) a;
						TextureAttr tmprow = new TextureAttr(diff);
						tmprow.channel = diff.channel;
						tmprow.uvOffsetX = diff.uvOffsetX;
						tmprow.uvOffsetY = diff.uvOffsetY;
						if (vec != null) {
							// Example: uvOffsetX 1024 with channel 256 gives 1024 × 25.4 / 256 =
							// 101.6 mm, and a vec.x of 203.2 then sets scaleU to 2. If there is no
							// vector for the id, or the sizes are zero or negative, scaleU and
							// scaleV stay as the copy constructor left them.
							if (tmprow.channel != 0 && tmprow.uvOffsetX > 0 && tmprow.uvOffsetY > 0) {
								// size in millimetres (25.4 mm per inch)
								float widthMM = tmprow.uvOffsetX * 25.4F / tmprow.channel;
								float heightMM = tmprow.uvOffsetY * 25.4F / tmprow.channel;
								tmprow.scaleU = vec.x / widthMM;
								tmprow.scaleV = vec.y / heightMM;
							}
						}

						tmpAttributes.add(tmprow);
					} else {
						// Non-texture attributes are added as the same instance, so the material
						// and the group share them.
						tmpAttributes.add(a);
					}

				}

				weightedMaterial.clear();

				weightedMaterial.set(tmpAttributes);

				if (weightedMaterial instanceof MappedMaterial) {
					((MappedMaterial) weightedMaterial).source = atraslessModelMat.source;
				}

				// Kept attributes are set last, so they override any attribute of the same type
				// from the group.
				for (int i = 0, n = specialKeptAttributes.size; i < n; i++) {
					weightedMaterial.set(specialKeptAttributes.get(i));
				}

				result = true;
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public void dispose() {
		for (Disposable disposable: disposables) {
			disposable.dispose();
		}
	}
}
