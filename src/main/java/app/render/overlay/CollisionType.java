package app.render.overlay;

/**
 * Kinds of collider that can be attached to an object.
 */
public enum CollisionType {
	/**
	 * There is no collider attached to this object.
	 */
	NO_PHYSIC,
	/**
	 * There is a collider of box shape attached to this object
	 */
	BOX_COLLISION,
	/**
	 * There is a collider of convex-hull shape attached to this object
	 */
	HULL_COLLISION
}
