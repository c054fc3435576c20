/*
 * Scene2d actor that holds an editable polygon in a PathModel, draws it through a ShapeDrawer and
 * turns touches into point edits recorded by a PathController. Points are stored in a coordinate
 * space of dimensions size and are scaled to the actor's width and height for drawing and
 * triangulation. screenToPolygon maps touches back through the orthographic camera's zoom and pan.
 * setBounds and setStage reset the camera, zoom and pan keep the camera inside limits derived from
 * the zoom, and toPixmap rasterises the polygon as a black fill on white.
 */
package app.draw.canvas;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;

import app.command.MaterialUtils;
import app.draw.canvas.path.PathController;
import app.draw.canvas.path.PathListener;
import app.draw.canvas.path.PathModel;
import app.draw.canvas.path.edit.PointDrag;
import app.draw.canvas.path.edit.PointEdit;

import java.util.ArrayList;
import java.util.List;

public abstract class PolygonActor extends Actor implements TouchDrawController.StrokeListener, PathModel.Listener, Disposable {

    public final PathModel model = new PathModel(this);
    public final PathController controller = new PathController(model);

    /**
     * Width and height of the stored point space; scaleToSize and screenToPolygon divide by them
     * or by the actor size, so none may be zero.
     */
    public final Vector2 size = new Vector2();
    /**
     * Camera position captured by resetCamera; the centre of the pan limits and the reference for
     * screenToPolygon's pan offset.
     */
    public final Vector3 cameraPosition = new Vector3();

    /**
     * Actor centre set by setBounds; zoom and screenToPolygon scale around it.
     */
    public final Vector2 origin = new Vector2();
    public final Vector2 pointer = new Vector2();

    public final EarClippingTriangulator triangulator = new EarClippingTriangulator();
    /**
     * Flat x,y vertices and triangle indices of the scaled polygon; both are null while it has
     * fewer than three points.
     */
    public float[] vertices;
    public short[] triangles;

    public final TouchDrawController touchHandler = new TouchDrawController(this);

    /**
     * Camera position limits recomputed by updateBounds.
     */
    public int minX, maxX, minY, maxY;

    /**
     * Index of the point being dragged, or -1 for none; chosen only in the START phase.
     */
    public int selectedIndex = -1;

    /**
     * Holds the drag's start position from START until END hands it to the controller.
     */
    public PointDrag dragState;

    /**
     * createRenderer runs during field initialisation, before any subclass constructor body.
     */
    public final ShapeDrawer renderer = createRenderer();

    public abstract ShapeDrawer createRenderer();
    public abstract void insertPoint(int index, Vector2 position);
    public abstract boolean isPointValid(int selectedIndex);
    public abstract void movePoint(int selectedIndex, Vector2 position);
    public abstract void onPointTapped(int index, Vector2 position);
    public abstract void onPointLongPressed(int index, Vector2 position);


    //region DO
    public final Pixmap toPixmap(boolean resize, boolean flipY) {
        List<Vector2> points = model.points();
        // With resize the pixmap takes the actor size and points are scaled to it; otherwise it
        // takes size and the stored points.
        if (resize) {
            points = scaleToSize(points);
        }
        final int height = (int) (resize ? getHeight() : size.y);
        Pixmap pixmap = new Pixmap(
                (int) (resize ? getWidth()  : size.x),
                height, Pixmap.Format.RGBA8888);

        pixmap.setColor(Color.WHITE);
        pixmap.fill();

        // Fewer than three points leave the pixmap plain white.
        if (points.size() >= 3) {
            final float[] vertices = new float[points.size() * 2];
            for (int i = 0; i < points.size(); i++) {
                Vector2 vector2 = points.get(i);
                vertices[i * 2] = vector2.x;
                // With flipY, y is mirrored here and again in the fill, so it lands at its own y;
                // without it, it is mirrored once. Height 100 and y 30 give 70 then 30 with flipY,
                // and 70 without.
                vertices[i * 2 + 1] = flipY ? height - vector2.y : vector2.y;
            }
            // Each run of three indices names one triangle; an index doubled is the x slot in
            // vertices.
            final short[] triangles = triangulator.computeTriangles(vertices).toArray();

            pixmap.setColor(Color.BLACK);
            for (int i = 0; i < triangles.length / 3; i++) {
                int t1 = triangles[i * 3] * 2;
                int t2 = triangles[i * 3 + 1] * 2;
                int t3 = triangles[i * 3 + 2] * 2;
                // Filled y values below zero are clamped to zero.
                pixmap.fillTriangle(
                        (int) vertices[t1], (int) Math.max(0, height - vertices[t1 + 1]),
                        (int) vertices[t2], (int) Math.max(0, height - vertices[t2 + 1]),
                        (int) vertices[t3], (int) Math.max(0, height - vertices[t3 + 1])
                );
            }
        }

        return pixmap;
    }

    public final void resetCamera() {
        ((OrthographicCamera) getStage().getCamera()).zoom = 1f;
        ((OrthographicCamera) getStage().getCamera()).setToOrtho(false);
        cameraPosition.set(getStage().getCamera().position);

        updateBounds();
    }

    public final void updateTriangles() {
        final List<Vector2> scaledPoints = scaleToSize(model.points());
        // Below three points there is nothing to triangulate, and draw receives null arrays.
        if (scaledPoints.size() < 3) {
            vertices = null;
            triangles = null;
            return;
        }

        vertices = new float[scaledPoints.size() * 2];
        for (int i = 0; i < scaledPoints.size(); i++) {
            Vector2 vector2 = scaledPoints.get(i);
            vertices[i * 2] = vector2.x;
            vertices[i * 2 + 1] = vector2.y;
        }
        final short[] triangles = triangulator.computeTriangles(vertices).toArray();

        this.triangles = new short[triangles.length];

        System.arraycopy(triangles, 0, this.triangles, 0, triangles.length);
    }

    public final void updateBounds() {
        float zoom = ((OrthographicCamera) getStage().getCamera()).zoom;
        // Width 1000 and zoom 0.5 give xPan (2000 - 1000) / 4 = 250 and a half-range of 0.3 * 1000
        // * 0.5 = 150, so x may go 400 either side of cameraPosition; at zoom 1 the range is 300,
        // and at zoom 2 it is 600 - 125 = 475.
        float xPan = (getWidth()  / zoom - getWidth())  / 4f;
        float yPan = (getHeight() / zoom - getHeight()) / 4f;

        minX = (int) (cameraPosition.x - (0.3f * (double) getWidth()) * zoom  - xPan);
        maxX = (int) (cameraPosition.x + (0.3f * (double) getWidth()) * zoom  + xPan);
        minY = (int) (cameraPosition.y - (0.3f * (double) getHeight()) * zoom - yPan);
        maxY = (int) (cameraPosition.y + (0.3f * (double) getHeight()) * zoom + yPan);

        // Applies the new limits to the current camera position at once.
        clampCamera();
    }
    //endregion

    //region ACTOR
    @Override public final void setBounds(float x, float y, float width, float height) {
        super.setBounds(x, y, width, height);
        // model.scale maps actor width to stored width; size.x 2000 and width 1000 give 2.
        model.scale = size.x / width;
        model.update();
        origin.set(width / 2f, height / 2f);

        // Off a stage there is no camera to reset yet.
        if (getStage() != null) {
            resetCamera();
        }

        updateTriangles();
    }

    @Override public void dispose() {
        if (model != null) {
            model.points.clear();
        }
        if (controller != null) {
            controller.dispose();
        }
        if (renderer != null) {
            renderer.dispose();
        }
        if (touchHandler != null) {
            TouchDrawController.TouchState.reset(touchHandler.touchState);
        }
    }

    @Override public final void draw(Batch batch, float parentAlpha) {
        // Scales the stored points every frame; vertices and triangles come from the last
        // updateTriangles and may be null.
        renderer.draw(batch, this, scaleToSize(model.points()), vertices, triangles);
    }

    public final void clampCamera() {
        Vector3 camera = getStage().getCamera().position;

        // Clamps each axis into the limits; if a minimum exceeds its maximum the result is the
        // minimum.
        camera.x = Math.max(minX, Math.min(maxX, camera.x));
        camera.y = Math.max(minY, Math.min(maxY, camera.y));
    }

    public final void pan(int dx, int dy) {
        float zoom = ((OrthographicCamera) getStage().getCamera()).zoom;
        // Screen deltas are multiplied by zoom, the world units per pixel of the orthographic
        // camera.
        getStage().getCamera().translate(
                dx * zoom,
                dy * zoom,
                0f);

        clampCamera();
    }
    //endregion

    public final void zoom(int corX, int corY, int amount) {
        pointer.set(corX, corY);

        float zoomStart = ((OrthographicCamera) getStage().getCamera()).zoom;
        // zoomStart - (-amount) / 1000 is zoomStart + amount / 1000, clamped to 0.2 to 2; zoom 1
        // with amount 250 gives 1.25, with -900 gives 0.2.
        float zoomTarget = (float) Math.max(0.2f, Math.min(2, zoomStart - (-amount) / 1000.0));
        float zoomDelta = zoomTarget - ((OrthographicCamera) getStage().getCamera()).zoom;
        ((OrthographicCamera) getStage().getCamera()).zoom = zoomTarget;

        // The camera moves by the pointer's offset from origin, as given by MaterialUtils, times
        // the zoom change, with the y offset negated.
        float dx = MaterialUtils.deltaX(origin, pointer);
        float dy = -MaterialUtils.deltaY(origin, pointer);

        getStage().getCamera().translate(
                dx * zoomDelta,
                dy * zoomDelta,
                0f);

        // The model takes the new zoom before the limits and clamp are redone for it.
        model.zoom = zoomTarget;
        model.update();

        updateBounds();
    }

    //region SCREEN <-> POLYGON coordinates conversions

    /** Converts touch position into polygon coordinates. */
    public final Vector2 screenToPolygon(int touchX, int touchY) {
        Vector2 position = parentToLocalCoordinates(new Vector2(touchX, touchY));
        float zoom = ((OrthographicCamera) getStage().getCamera()).zoom;
        // Scales the local position about origin by zoom, removes the camera's pan since
        // resetCamera, then rescales to stored units. Origin.x 500, local x 600 and zoom 0.5 give
        // 550; a camera 50 right of cameraPosition gives 600; width 1000 and size.x 2000 give
        // 1200.
        position.x = origin.x - (origin.x - position.x) * zoom;
        position.y = origin.y - (origin.y - position.y) * zoom;

        Vector3 camera = getStage().getCamera().position;
        position.x -= cameraPosition.x - camera.x;
        position.y -= cameraPosition.y - camera.y;

        position.x = position.x * size.x / getWidth();
        position.y = position.y * size.y / getHeight();

        return position;
    }

    /** Converts stored coordinates into actor coordinates to draw. */
    public final List<Vector2> scaleToSize(List<Vector2> points) {
        // Builds new vectors and leaves the stored points untouched.
        final List<Vector2> scaledPoints = new ArrayList<>(points.size());

        for (Vector2 vector2 : points) {
            scaledPoints.add(new Vector2(
                    vector2.x * getWidth() / size.x,
                    vector2.y * getHeight() / size.y));
        }

        return scaledPoints;
    }
    //endregion



    //region INPUT

    /** Drags the selected point and records the edit; returns whether the touch was handled. */
    public final boolean handleDrag(TouchDrawController.PressPhase phase, int lastX, int lastY, int corX, int corY) {
        // cor picks the nearest point on START; last positions the recorded edit and the drag's
        // end.
        Vector2 last = screenToPolygon(lastX, lastY);
        Vector2 cor = screenToPolygon(corX, corY);

        if (phase.equals(TouchDrawController.PressPhase.START)) {
            // Later phases keep the index chosen here.
            selectedIndex = model.nearestIndex(cor);
        }

        // isPointValid is called before the -1 test, so it may receive -1.
        if (isPointValid(selectedIndex) && selectedIndex != -1) {
            switch (phase) {
            case START:
                Vector2 startPoint = model.pointAt(selectedIndex);
                dragState = new PointDrag(selectedIndex, (int) startPoint.x, (int) startPoint.y);
                break;
            case MIDDLE:
                break;
            case END:
                dragState.endX = (int) last.x;
                dragState.endY = (int) last.y;

                controller.finishDrag(dragState);
                dragState = null;
                break;
            }

            // A PointEdit at the last position is recorded in every phase, also after END has
            // finished the drag.
            PointEdit p = new PointEdit(selectedIndex, (int) last.x, (int) last.y);
            controller.record(p, false);

            return true;
        }

        return false;
    }
    //endregion



    //region LISTENERS
    @Override public final void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // recreate the shape renderer for the new stage
            ShapeRenderer shapeRenderer = renderer.renderer;
            if (shapeRenderer != null) {
                shapeRenderer.dispose();
            }
            renderer.renderer = new ShapeRenderer();

            resetCamera();
        }
        // The cast runs even for a null stage, giving a null listener; a stage that is not a
        // PathListener makes it throw a ClassCastException.
        controller.listener = (PathListener) stage;
        // pending is dropped on every stage change; refresh runs only with a listener attached.
        controller.pending = null;
        if (controller.listener != null) {
            controller.refresh();
        }
    }
    //endregion
}
