/*
 * Groups scene-level content: a list of model descriptors, a root texture descriptor, vectors, and
 * two light lists. The materials field holds point lights and the textures field holds directional
 * lights. addNode appends descriptors in order and getNode reads one back by position.
 */
package scene.model;

import d.a.e.a.array.InnerArray;
import d.a.e.a.asset.component.Lights;
import scene.model.descriptor.ModelDescriptor;
import scene.texture.TextureDescriptor2;
import app.math.vector.vec3.Vector32;

public class Scene {

    public final InnerArray<ModelDescriptor> nodes  = new InnerArray<>(3);
    public TextureDescriptor2 root;
    public final InnerArray<Vector32> vectors       = new InnerArray<Vector32>(16);
    public final InnerArray<Lights.PointLight> materials = new InnerArray<Lights.PointLight>(16);
    public final InnerArray<Lights.DirectionalLight> textures  = new InnerArray<Lights.DirectionalLight>(16);

    public TextureDescriptor2 getRoot() {
        return root;
    }

    public void addNode(ModelDescriptor node) { nodes.add(node); }
    public ModelDescriptor getNode(int index) { return nodes.get(index); }
}
