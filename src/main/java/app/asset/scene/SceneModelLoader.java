/*
 * Turns a loaded Model2 into a MaterialScaler. Each of the model's materials becomes one
 * MaterialGroup, which is filled by the PBR or Phong helper according to its shade type, tagged
 * with the model's name2 and appended to the scaler; the scaler is returned as the disposable
 * result.
 */
package app.asset.scene;

import app.command.MaterialUtils;
import app.render.attribute.ShadeTypeAttribute;
import app.render.material.MaterialGroup;
import app.render.material.MaterialScaler;
import d.a.e.a.asset.Disposable2;
import gltf.converter.ModelLoaderSpec;
import scene.model.Model2;
import scene.material2.Material2;
import scene.texture.TextureLoader;
import d.a.e.a.array.InnerArray;

import java.util.Iterator;

public class SceneModelLoader implements ModelLoaderSpec.Creator {
    @Override
    public Disposable2 create(Object object, TextureLoader textureLoader) {
        Model2 model = (Model2) object;

        MaterialScaler materialScaler = new MaterialScaler(model.name2);

        // Groups are added in iteration order, so a model with three materials yields three groups
        // in that order.
        Iterator it = model.materials.newIterator();
        while (it.hasNext()) {
            Material2 material = (Material2) it.next();
            int version = model.getVersion();

            MaterialGroup materialGroup = new MaterialGroup();

            // A material without ids gets a one-element list holding "material", so materialIds is
            // never null; a material with ids hands its own list object to the group.
            if (material.ids != null) {
                materialGroup.materialIds = material.ids;
            } else {
                materialGroup.materialIds = new InnerArray<>(1);
                materialGroup.materialIds.add("material");
            }

            // Any shade type other than PBR takes the Phong path, not only Phong itself.
            if (material.type == ShadeTypeAttribute.ShadeType.PBR) {
                MaterialUtils.applyPbrMaterial(material, textureLoader,  materialGroup, version);
            } else {
                MaterialUtils.applyPhongMaterial(material, textureLoader, materialGroup, version);
            }

            materialGroup.id = model.name2;

            materialScaler.groups.add(materialGroup);
        }

        return materialScaler;
    }
}
