package app.scene.objects;

import app.math.vector.vec4.Colors;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;

/**
 * Outlines a room: the floor corners first, then the ceiling height.
 */
public class RoomOutliner extends ComposedObj {

	/**
	 * The phases of the composite object's state machine.
	 */
	public static enum OutlinerState {
		/**
		 * This is the initial state, during this phase we ask the user to draw the
		 * polygon of the floor.
		 */
		FLOOR_CORNERS,

		/**
		 * The floor polygon is closed, the user now raises the outline up to the
		 * ceiling height.
		 */
		UP_CEILING,

		/**
		 * The outline is complete.
		 */
		FINISHED
	}

	/**
	 * Moves only forward: FLOOR_CORNERS, then UP_CEILING, then FINISHED.
	 */
	public OutlinerState state;
	/**
	 * Points where we have placed the cursor to create the floor.
	 */
	public final Array<Vector3> cornerPoints;
	/**
	 * Our floor placer.
	 */
	public FlooringObj placer;
	/**
	 * The object that draws the corner of the area we want to insert a room in.
	 */
	public LineStrip polyline;
	/**
	 * The preview lines following the cursor.
	 */
	public LineStrip ceilingOutline;

	public RoomOutliner(final BasicObj parent, final PerspectiveCamera camera) {
		super(parent);
		this.state = OutlinerState.FLOOR_CORNERS;
		this.placer = new FlooringObj(this, camera);
		this.cornerPoints = new Array<>();
		// Taps become corners, and cursor moves refresh the preview line.
		this.placer.setCallback(this::placeCorner, false);
		this.placer.callback2 = this::onPointerMoved;
	}

	/**
	 * Add a corner position to this outline and updates its polyline.
	 *
	 * @param position A corner's position.
	 */
	public final void addCorner(final Vector3 position) {
		// The corner list is passed to the strip by reference, so the strip is rebuilt on every
		// corner to reflect the new one.
		this.cornerPoints.add(position);
		if (this.polyline != null) {
			this.removeChild(this.polyline);
		}
		this.polyline = new LineStrip(this, LineStrip.defaultStyle, this.cornerPoints);
	}

	public final void onPointerMoved(final Vector3 position) {
		switch (this.state) {
			case FLOOR_CORNERS:
				// With the placer hidden or no corners yet, only the preview is cleared.
				if (!this.placer.getVisibility() || this.cornerPoints.size <= 0) {
					this.removeChild(this.ceilingOutline);
				} else {
					this.removeChild(this.ceilingOutline);
					final Array<Vector3> points = new Array<>();
					points.add(this.cornerPoints.get(this.cornerPoints.size - 1)); // last corner
					points.add(position);
					this.ceilingOutline = new LineStrip(this, LineStrip.defaultStyle, points);
				}
				break;
			case UP_CEILING:
				// The ceiling height is clamped so it never drops below the floor at the first
				// corner.
				if (position.y < this.cornerPoints.first().y) {
					position.y = this.cornerPoints.first().y;
				}
				if (this.ceilingOutline != null) {
					this.removeChild(this.ceilingOutline);
				}
				final Array<Vector3> points = new Array<>();
				points.add(this.cornerPoints.get(this.cornerPoints.size - 1)); // last corner
				points.add(position);
				// draw a line between the corners. We just sweep the point adding straight
				// lines
				final float height = position.y - this.cornerPoints.first().y;
				// Each floor corner gets a vertical riser plus a ceiling edge to the next corner;
				// the closing corner duplicates the first, so the loop stops one short.
				for (int i = 0; i < this.cornerPoints.size - 1; ++i) {
					points.add(this.cornerPoints.get(i), this.cornerPoints.get(i).cpy().add(0, height, 0));
					points.add(this.cornerPoints.get(i).cpy().add(0, height, 0), this.cornerPoints.get(i + 1).cpy().add(0, height, 0));
				}
				this.ceilingOutline = new LineStrip(this, Colors.BLUE, points);
				break;
			case FINISHED:
				this.removeChild(this.ceilingOutline);
				if (this.placer != null) {
					this.placer.callback2 = null;
					this.removeChild(this.placer);
					this.placer = null;
				}
				break;
		}
	}

	@Override
	public void hide() {
		super.hide();
		if (this.placer != null) {
			this.placer.enabled = false;
		}
	}

	@Override
	public void remove() {
		// Callbacks are detached so the placer cannot call back into a removed outliner.
		this.cornerPoints.clear();
		if (this.placer != null) {
			this.placer.setCallback(null, false);
			this.placer.callback2 = null;
		}
		super.remove();
	}

	@Override
	public void show() {
		super.show();
		if (this.placer != null) {
			this.placer.enabled = true;
		}
	}

	public final void placeCorner(final Vector3 point, final Quaternion rotation) {
		// do not place corner if the placer is not active
		if (!this.placer.getVisibility()) {
			return;
		}
		switch (this.state) {
			case FLOOR_CORNERS:
				// At least four corners are needed before a tap within 150 units of the first
				// corner closes the polygon, by appending the first corner again.
				if (this.cornerPoints.size > 3 && this.cornerPoints.first().dst(point) <= 150F) {
					this.addCorner(this.cornerPoints.first());
					this.state = OutlinerState.UP_CEILING;
					// constrain the placer to the vertical axis through the first corner
					final Vector3 axisOrigin = this.cornerPoints.first();
					final Vector3 axisDirection = Vector3.Y.cpy();
					// The axis is set only if no axis constraint is already active, so an existing
					// axis is left unchanged.
					if (this.placer.supportType != FlooringObj.SupportType.SUPPORT_AXIS) {
						this.placer.pivot = axisOrigin;
						this.placer.axis = axisDirection;
						this.placer.supportType = FlooringObj.SupportType.SUPPORT_AXIS;
					}
				} else {
					this.addCorner(point);
				}
				break;
			case UP_CEILING:
				if (point.y < this.cornerPoints.first().y) {
					point.y = this.cornerPoints.first().y;
				}
				// The size is fixed before the loop because the loop appends to the same list it
				// reads.
				final int size = this.cornerPoints.size - 1;
				// The height of point above the first corner is added as an offset.
				final float ceilingHeight = point.y - this.cornerPoints.first().y;
				for (int i = 0; i < size; ++i) {
					this.cornerPoints.add(this.cornerPoints.get(i));
					this.cornerPoints.add(this.cornerPoints.get(i).cpy().add(0, ceilingHeight, 0));
					this.cornerPoints.add(this.cornerPoints.get(i + 1).cpy().add(0, ceilingHeight, 0));
				}
				this.addCorner(point);
				this.placer.enabled = false;
				this.state = OutlinerState.FINISHED;
				break;
		}
	}
}
