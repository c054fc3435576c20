/*
 * Builds axis-aligned boxes as point clouds, turns them into ConvexHull instances, and checks the
 * hull's vertices, faces, size, centroid, intersection, distance and translation. Each test places
 * its boxes so that the gaps and overlaps follow from their corners and the expected distances can
 * be worked out by hand.
 */
package app.collision.obb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Collision of two pieces of furniture by their convex hulls, as PhysicBody places them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvexHullTest {

    private static ConvexHull box(float x, float y, float z, float w, float h, float d) {
        Array<Vector3> points = new Array<>();
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i pick the far side along x, y and z, so i = 0 gives the corner
            // (x, y, z) and i = 7 gives (x + w, y + h, z + d).
            points.add(new Vector3(x + ((i & 1) == 0 ? 0 : w), y + ((i & 2) == 0 ? 0 : h), z + ((i & 4) == 0 ? 0 : d)));
        }
        // points inside and on a face are not hull vertices
        points.add(new Vector3(x + w / 2, y + h / 2, z + d / 2));
        points.add(new Vector3(x + w / 2, y + h, z + d / 2));
        ConvexHull hull = new ConvexHull();
        hull.build(points);
        return hull;
    }

    @Test
    public void hullOfABoxKeepsItsEightCornersAndTwelveTriangles() {
        ConvexHull hull = box(0, 0, 0, 2, 1, 3);
        assertEquals(8, hull.getVertices().size);
        // The centre point and the top-face centre are dropped, which leaves the 8 corners, and
        // each of the 6 faces is split into 2 triangles, giving 12.
        assertEquals(12, hull.getFaces().size);
        assertTrue(hull.getSize().epsilonEquals(2, 1, 3, 1e-5f));
        assertTrue(hull.computeCentroid().epsilonEquals(1, 0.5f, 1.5f, 1e-5f));
    }

    @Test
    public void twoBoxesSideBySideDoNotCollideButOverlappingOnesDo() {
        ConvexHull sofa = box(0, 0, 0, 2, 1, 1);
        ConvexHull table = box(3, 0, 0, 1, 1, 1);
        assertFalse(sofa.intersects(table, false));
        // The sofa ends at x = 2 and the table starts at x = 3, so the gap is 1.
        assertEquals(1f, sofa.distance(table), 1e-3f);

        ConvexHull chair = box(1.5f, 0, 0.5f, 1, 1, 1);
        // The chair spans x 1.5 to 2.5 and z 0.5 to 1.5, overlapping the sofa's x 0 to 2 and z 0
        // to 1.
        assertTrue(sofa.intersects(chair, false));
    }

    @Test
    public void aBoxBehindAndAboveIsAsFarAsItsGap() {
        ConvexHull sofa = box(0, 0, 0, 2, 1, 1);
        // its bottom level with the sofa's top, 2 behind the sofa's back
        ConvexHull cushion = box(1.5f, 1, -3, 1, 1, 1);
        // Along z the cushion spans -3 to -2 and the sofa 0 to 1, so the gap is 2, while their x
        // ranges overlap and their y faces touch at 1.
        assertEquals(2f, sofa.distance(cushion), 1e-3f);
    }

    @Test
    public void movedHullFollowsItsTranslation() {
        ConvexHull table = box(0, 0, 0, 1, 1, 1).translate(new Vector3(5, 0, 0));
        // The unit box's centroid (0.5, 0.5, 0.5) is moved 5 along x, and at x 5 to 6 the box no
        // longer meets one at 0 to 1.
        assertTrue(table.computeCentroid().epsilonEquals(5.5f, 0.5f, 0.5f, 1e-5f));
        assertFalse(table.intersects(box(0, 0, 0, 1, 1, 1), false));
    }
}
