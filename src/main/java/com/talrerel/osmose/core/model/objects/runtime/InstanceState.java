/*
 * Holds two flags, opaque and rotated, with equals, hashCode and an ordering all defined over just
 * those two.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import app.util.CommonUtils;

import java.io.Serializable;

/** Stores basic state information about an instance. */
public class InstanceState implements Serializable, Comparable<InstanceState> {

    public static final float ROTATED_OFFSET_VALUE = 90f;

    /** Is it opaque ? */
    public boolean isOpaque;

    /** Is it rotated ? */
    public boolean isRotated;

    @Override
    public boolean equals(final Object obj) {
        // The check is on the exact class, so an instance of a subclass never equals an
        // InstanceState.
        if (obj == null || obj.getClass() != InstanceState.class) {
            return false;
        }
        final InstanceState otherObj = (InstanceState) obj;
        return CommonUtils.equalsNullSafe(this.isOpaque, otherObj.isOpaque)
                && CommonUtils.equalsNullSafe(this.isRotated, otherObj.isRotated);
    }

    @Override
    public int hashCode() {
        final int hashCode = 0;
        // The hash starts at 0 and folds in opaque, then rotated. It uses the same two fields as
        // equals, so equal states hash alike.
        final int h1 = CommonUtils.hashCombine(hashCode, this.isOpaque);
        final int h2 = CommonUtils.hashCombine(h1, this.isRotated);
        return h2;
    }

    public boolean isOpaque() {
        return isOpaque;
    }

    public boolean isRotated() {
        return isRotated;
    }

    public void setOpaque(final boolean opaque) {
        isOpaque = opaque;
    }

    public void setRotated(final boolean rotated) {
        isRotated = rotated;
    }

    @Override
    public int compareTo(final InstanceState other) {
        // Orders by opacity first; rotation only breaks ties.
        final int opaque = CommonUtils.compareNullSafe(this.isOpaque, other.isOpaque);
        if (opaque != 0) {
            return opaque;
        }
        final int rotated = CommonUtils.compareNullSafe(this.isRotated, other.isRotated);
        return rotated;
    }
}
