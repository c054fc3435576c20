/*
 * Checks OrientedBoundingBox intersection and ray casting for boxes centred at (10, 0, 10), so the
 * results depend on the box's centre being applied rather than the world origin.
 */
package app.collision.obb;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Boxes away from the origin, as a furniture's world box.
 */
@RunWith(RobolectricTestRunner.class)
public class OrientedBoundingBoxTest {

    /** Turned 45 degrees about Y. */
    private static OrientedBoundingBox turnedBox() {
        return new OrientedBoundingBox(new Vector3(10, 0, 10), new Vector3(1, 0, 1), new Vector3(2, 2, 2));
    }

    @Test
    public void aTurnedBoxAwayFromTheOriginIntersectsABoxAtItsCentre() {
        OrientedBoundingBox cushion = new OrientedBoundingBox(new Vector3(10, 0, 10), Vector3.X.cpy(), Vector3.Y.cpy(), Vector3.Z.cpy(),
                new Vector3(1, 1, 1), new Vector3());

        // Both boxes share the centre (10, 0, 10), so they intersect whatever the turn.
        assertTrue(turnedBox().intersects(cushion));
    }

    @Test
    public void aRayHitsABoxBuiltFromALongDirectionOnItsFace() {
        OrientedBoundingBox box = new OrientedBoundingBox(new Vector3(10, 0, 10), new Vector3(0, 0, 2), new Vector3(2, 2, 2));
        Vector3 hit = new Vector3();

        assertTrue(box.intersectRay(new Ray(new Vector3(10, 0, 0), new Vector3(0, 0, 1)), hit));
        // The box is 2 deep along z around z = 10, so its near face is at z = 9, and the ray from
        // z = 0 along +z meets it at (10, 0, 9).
        assertTrue(hit.toString(), hit.epsilonEquals(10, 0, 9, 1e-3f));
    }

    @Test
    public void aRayFromInsideTheBoxHitsItWithoutAPointToFill() {
        // The ray starts at the centre, a null hit vector is accepted, and only the boolean result
        // is checked.
        assertTrue(turnedBox().intersectRay(new Ray(new Vector3(10, 0, 10), new Vector3(0, 0, 1)), null));
    }
}
