/*
 * Holds 2D source points and builds two 3D lists from them at z = 0. basePoints keeps the
 * positions as they are; centeredPoints is shifted so that its bounding box centre lies at the
 * origin. The static helpers take a point list and return a new list: mirror negates one axis and
 * reverses the order, translate adds an offset, and getDimensions measures the bounding box.
 * dispose clears all three lists.
 */
package scene.mesh;

import d.a.e.a.array.InnerArray;
import app.math.vector.vec2.Vector22;
import app.math.vector.vec3.Vector32;
import d.a.e.a.asset.Disposable2;
import com.badlogic.gdx.math.collision.BoundingBox;

public class PointCloud implements Disposable2
{
    public enum MirrorMode
    {
        MIRROR_MODE_X,
        MIRROR_MODE_Y
    }

    public String name;

    public final InnerArray<Vector22> sourcePoints;

    public final InnerArray<Vector32> basePoints;

    public final InnerArray<Vector32> centeredPoints;

    /**
     * Example: source points (0,0) and (4,2) give a box centre of (2,1,0), so the centred points
     * are (-2,-1,0) and (2,1,0). With no points, both loops do nothing.
     */
    public PointCloud(String bundlePath, String name, InnerArray<Vector22> sourcePoints)
    {
        this.name = name;
        this.sourcePoints = sourcePoints;
        this.basePoints = copyPoints();

        // Move the points so that their bounding box is centred on the origin
        InnerArray<Vector32> pointCloud = copyPoints();
        BoundingBox bb = new BoundingBox();
        // inf resets the box to an empty state, so the first ext call sets both corners to that
        // point.
        bb.inf();

        for (Vector32 point : pointCloud)
            bb.ext(point.x, point.y, point.z);

        Vector32 center = new Vector32(bb.getCenterX(), bb.getCenterY(), bb.getCenterZ());
        for (Vector32 point : pointCloud)
            point.subtract(center);

        this.centeredPoints = pointCloud;
    }

    /**
     * MIRROR_MODE_X negates y and MIRROR_MODE_Y negates x; for example, (3,2,0) becomes (3,-2,0)
     * under MIRROR_MODE_X.
     */
    public static InnerArray<Vector32> mirror(InnerArray<Vector32> points, MirrorMode mirrorMode)
    {
        InnerArray<Vector32> pointCloud = new InnerArray<>(16);

        for (Vector32 point : points)
        {
            point = point.copy();
            switch (mirrorMode)
            {
                case MIRROR_MODE_X : {
                    point.y *= -1f;
                    break;
                }

                case MIRROR_MODE_Y : {
                    point.x *= -1f;
                    break;
                }

                default:
            }
            pointCloud.add(point);
        }

        Vector32[] elements = pointCloud.toArray(Vector32.class);
        // Writes element i into slot size-1-i, which reverses the order: [a,b,c] becomes [c,b,a].
        for (int i = 0; i < pointCloud.size; ++i)
        {
            pointCloud.items[pointCloud.size - i - 1] = elements[i];
        }

        return pointCloud;
    }

    /**
     * Creates a new Vector32 with z = 0 for each source point, so the lists it returns never share
     * vectors with each other.
     */
    public final InnerArray<Vector32> copyPoints()
    {
        InnerArray<Vector32> pointCloud = new InnerArray<>(16);

        for (Vector22 sourcePoint : sourcePoints)
        {
            pointCloud.add(new Vector32(sourcePoint, 0f));
        }

        return pointCloud;
    }

    @Override
    public void dispose()
    {
        // sourcePoints is the caller's own list, stored by reference in the constructor, so
        // dispose empties that list for the caller as well.
        centeredPoints.clear();
        basePoints.clear();
        sourcePoints.clear();
    }

    public static Vector32 getDimensions(InnerArray<Vector32> points)
    {
        BoundingBox bb = new BoundingBox();
        Vector32 dimens = new Vector32(0f);
        bb.inf();

        for (Vector32 vector : points)
            bb.ext(vector.x, vector.y, vector.z);

        // Width, height and depth are max minus min on each axis; for example, points (-2,-1,0)
        // and (2,1,0) give (4,2,0).
        dimens.setValues(bb.getWidth(), bb.getHeight(), bb.getDepth());
        return dimens;
    }

    public static InnerArray<Vector32> translate(InnerArray<Vector32> points, Vector32 translation)
    {
        // Adds to a new list, so the list passed in keeps its own contents.
        InnerArray<Vector32> pointCloud = new InnerArray<>(16);

        for (Vector32 point : points)
        {
            point = point.copy();
            point.add(translation);
            pointCloud.add(point);
        }

        return pointCloud;
    }
}
