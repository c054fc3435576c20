package app.draw.canvas;

/**
 * Provides a reference to the PolygonActor.
 */
public interface HasPolygonActor {

    /**
     * Returns the actor whose path controller holds the polygon being edited.
     */
    PolygonActor getPolygonActor();

}
