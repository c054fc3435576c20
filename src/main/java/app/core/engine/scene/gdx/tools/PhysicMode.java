package app.core.engine.scene.gdx.tools;

/**
 * How a physic body collides: not at all, by its oriented bounding box, or by its convex hull.
 */
public enum PhysicMode {
    NO_PHYSIC,
    BOX_COLLISION,
    HULL_COLLISION
}
