/*
 * Material that also records a source string; the copy constructor and copy() carry it over, while
 * building from a plain Material leaves it null.
 */
package app.render.material;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Material;

public class MappedMaterial extends Material {
	public String source;

	public MappedMaterial (String id) {
		super(id);
	}

	public MappedMaterial(MappedMaterial other) {
		super(other);
		source = other.source;
	}

	public MappedMaterial (Material other) {
		super(other);
	}

	public MappedMaterial (Attribute... attributes) {
		super(attributes);
	}

	@Override
	public Material copy () {
		return new MappedMaterial(this);
	}

	public MappedMaterial (String id, Attribute... attributes) {
		super(id, attributes);
	}
}
