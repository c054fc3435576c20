/*
 * Material copy that also lists the ids of the materials it applies to, starting with the copied
 * material's own id.
 */
package app.render.material;

import com.badlogic.gdx.graphics.g3d.Material;

import d.a.e.a.array.InnerArray;

public class MaterialGroup extends MappedMaterial {
	public InnerArray<String> materialIds;

	public MaterialGroup () { super(); }
	public MaterialGroup (Material other) {
		super(other);
		materialIds = new InnerArray<>(1);
		materialIds.add(other.id);
	}
}
