/*
 * Checks PhysicBody.getMaxAngle on two equal boxes side by side. The box at the origin turns about
 * Y until its corner reaches the face of the box at x 230. The result is compared with the angle
 * worked out by hand.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.collision.obb.OrientedBoundingBox;

/**
 * How far a furniture standing on the floor may turn before it meets another, as the rotate tool
 * limits it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicBodyTest {

    /** A 200 x 200 x 200 box standing on the floor, centred at x. */
    private static OrientedBoundingBox boxOnTheFloor(float x) {
        Vector3 centre = new Vector3(x, 100, 0);
        // The axes are copies because Vector3.X, Y and Z are shared libGDX constants, which a box
        // holding them could change.
        return new OrientedBoundingBox(centre, Vector3.X.cpy(), Vector3.Y.cpy(), Vector3.Z.cpy(), new Vector3(200, 200, 200), centre);
    }

    @Test
    public void aBoxTurnsUntilItsCornerMeetsTheNeighboursFace() {
        // The neighbour's face is 130 from the turning box's centre; its corner, 100 * sqrt(2) away,
        // starts at 45 degrees.
        float expected = 45 - MathUtils.acos(130 / (100 * (float) Math.sqrt(2))) * MathUtils.radiansToDegrees;

        // The corner starts 100 x sqrt(2), about 141.4, from the centre. acos(130 / 141.4) is
        // about 23.2 degrees, so the limit is about 45 - 23.2 = 21.8 degrees.
        float limit = PhysicBody.getMaxAngle(boxOnTheFloor(0), boxOnTheFloor(230), 1, Vector3.Y.cpy());

        // The limit must match within 0.1 degree.
        assertEquals(expected, limit, 0.1f);
    }
}
