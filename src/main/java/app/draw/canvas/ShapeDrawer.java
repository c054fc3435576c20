/*
 * Draws a polygon through a ShapeRenderer in the middle of a Batch pass: an optional triangle
 * fill, edge strokes, and a dot on each point. Subclasses supply the mode, sizes and colours; the
 * constructor reads these once, converting sizes to pixels with the screen density. Because those
 * getters run from the superclass constructor, they execute before subclass field initialisers and
 * must not rely on them. The renderer field is assigned from outside, and draw does nothing until
 * it is set.
 */
package app.draw.canvas;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

import java.util.List;

public abstract class ShapeDrawer implements Disposable {


    public final float strokeWidthPx;
    public final float pointRadiusPx;
    public final Color fillColor;
    public final Color lineColor;
    public final Color pointColor;
    public ShapeRenderer renderer;

    public ShapeDrawer() {
        // Sizes are in density-independent units, e.g. a stroke of 2 at density 1.5 becomes 3 px.
        strokeWidthPx = getStrokeWidth() * Gdx.graphics.getDensity();
        pointRadiusPx = getPointRadius() * Gdx.graphics.getDensity();
        fillColor = getFillColor();
        lineColor = getLineColor();
        pointColor = getPointColor();
    }

    public abstract ShapeMode getMode();

    public abstract float getStrokeWidth();

    public abstract float getPointRadius();

    public abstract Color getFillColor();

    public abstract Color getLineColor();

    public abstract Color getPointColor();

    public void draw(final Batch batch, final Actor parent, final List<Vector2> points,
                        final float[] vertices, final short[] trianglesIndices) {

        // With no points or no renderer the batch is left untouched.
        if (!points.isEmpty() && renderer != null) {

            // The batch is ended because it cannot be active at the same time as the renderer; it
            // is begun again once the shapes are done.
            batch.end();

            renderer.setProjectionMatrix(batch.getProjectionMatrix());
            renderer.setTransformMatrix(batch.getTransformMatrix());
            // Shapes are offset by the parent's position, so points and vertices are taken as
            // relative to the parent.
            renderer.translate(parent.getX(), parent.getY(), 0);

            // Blending is enabled so translucent fill and line colours show the image beneath; it
            // is left enabled afterwards.
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

            renderer.begin(ShapeRenderer.ShapeType.Filled);

            // Fill first

            if (getMode().equals(ShapeMode.FILLED_SHAPE) && trianglesIndices != null && vertices != null) {
                renderer.setColor(fillColor);
                // Each group of three indices names one triangle; doubling an index gives the x
                // offset in the flat x,y vertex array, e.g. index 3 reads x at 6 and y at 7.
                // Triangles whose offsets reach past the array are skipped.
                for (int i = 0; i < trianglesIndices.length / 3; i++) {

                    short index0 = (short) (trianglesIndices[i * 3] * 2);
                    short index1 = (short) (trianglesIndices[(i * 3) + 1] * 2);
                    short index2 = (short) (trianglesIndices[(i * 3) + 2] * 2);

                    if (index0 < vertices.length && index1 < vertices.length
                            && index2 < vertices.length) {

                        renderer.triangle(vertices[index0], vertices[index0 + 1],
                                vertices[index1], vertices[index1 + 1],
                                vertices[index2], vertices[index2 + 1]);
                    }
                }
            }

            renderer.setColor(lineColor);

            // A filled shape strokes every consecutive pair of points. In line mode only
            // even-numbered segments are drawn (0-1, 2-3, ...), so points pair up into separate
            // lines, and a closed list (first point equal to the last) runs one fewer step. Six
            // open points draw 0-1, 2-3 and 4-5; six closed ones draw 0-1 and 2-3.
            boolean filled = getMode().equals(ShapeMode.FILLED_SHAPE);
            // Vector2.equals compares coordinates exactly, so a nearly closed path counts as open.
            boolean closed = points.get(0).equals(points.get(points.size() - 1));

            for (int i = 0; i < points.size() - (filled || !closed ? 1 : 2); i++) {
                if (filled || (i % 2 == 0)) {
                    renderer.rectLine(points.get(i), points.get(i + 1), strokeWidthPx);
                }
            }

            renderer.setColor(pointColor);

            // Dots are drawn last so they sit on top of the fill and strokes.
            for (final Vector2 vector2 : points) {
                renderer.circle(vector2.x, vector2.y, pointRadiusPx);
            }

            renderer.end();

            batch.begin();
        }
    }

    @Override
    public void dispose() {
        if (renderer != null) {
            renderer.dispose();
        }
    }

    public enum ShapeMode {
        FILLED_SHAPE, LINES
    }
}
