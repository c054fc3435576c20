/*
 * A textured rectangle whose model is built on demand from either a Texture2 or a Pixmap. The
 * constructor only stores the geometry, texture and position and disables physics, support and
 * selection. Callers must set a texture source and then call rebuildModel, which dispatches a
 * Quad3DConfig request and updates the matrix.
 */
package app.scene.objects;

import com.badlogic.gdx.utils.GdxRuntimeException;
import app.math.vector.vec3.Vector32;
import app.poi.map.MapController;
import app.render.overlay.CollisionType;
import app.render.shape.primitive.Quad3D.Quad3DConfig;
import app.render.texture.GdxTexture;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import scene.texture.Texture2;

/**
 * Modifiable rectangle that could display either a Pixmap or a Texture2[D].
 */
public class Quad extends SimpleObj {

	public final Vector32 origin;
	public float width;
	public float height;
	public Texture2 textureSource;
	public Pixmap pixmap;

	public Quad(final BasicObj parent, final Vector32 origin, final Vector3 position, final float width, final float height, final Texture2 texture, final String name) {
		super(parent);
		// A separate vector is allocated and then filled from the argument, so later changes to
		// the caller's vector do not move the quad's origin.
		this.origin = new Vector32(0f);
		this.setName(name);
		this.setPhysicMode(CollisionType.NO_PHYSIC);
		this.setPhysicalSupport(false);
		this.setSelectable(false);

		this.origin.copyFrom(origin);
		this.width = width;
		this.height = height;
		this.textureSource = texture;
		// The constructor never builds a model; nothing is shown until rebuildModel is called.
		this.pixmap = null;
		this.setPosition(position.x, position.y, position.z, false);
	}

	public void rebuildModel() {
		final Quad3DConfig request;
		// Texture2 takes priority over the pixmap; with neither set, a GdxRuntimeException is thrown.
		if (this.textureSource != null) {
			// The request is handed the origin field itself, together with a new zero vector.
			request = new Quad3DConfig(this.width, this.height, origin, this.textureSource, new Vector32(0f));
		} else if (this.pixmap != null) {
			// Every rebuild from a pixmap wraps a newly created Texture around the pixmap's
			// current contents.
			request = new Quad3DConfig(
					this.width, this.height, origin, new GdxTexture(new Texture(this.pixmap)), new Vector32(0f));
		} else {
			throw new GdxRuntimeException("No texture defined for the quad default model");
		}
		MapController.dispatchEventById(this, request);
		// The matrix is refreshed after the new model request, so the existing position applies to
		// the rebuilt quad.
		this.updateMatrix();
	}

}
