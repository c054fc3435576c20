/*
 * Describes the size and door panel layout of a parametric furniture of one of two types. The
 * constructor derives the door width: the classic type divides the width by the panel count, the
 * other keeps the given fixed width, any other type is rejected, and the unused width field is set
 * to -1. It also builds one target suffix per panel. copyWith rebuilds the object from its own
 * values and stamps a new configuration instance id on it.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.talrerel.osmose.core.model.enums.furniture.ParametricType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParametricInformation implements Serializable {

    public final ParametricType type;
    public final float depth, height, width, computedIndividualDoorWidth;
    public final int doorPanelCount, fixedIndividualDoorWidth;
    /**
     * Stays -1 unless copyWith or a caller sets it.
     */
    public long configurationInstanceId = -1;
    public final List<String> suffixesForTarget = new ArrayList<>();

    public ParametricInformation(
        final ParametricType type,
        final float depth,
        final float height,
        final float width,
        final int doorPanelCount,
        final int fixedIndividualDoorWidth
    ) {
        this.type = type;
        this.depth = depth;
        this.height = height;
        this.width = width;
        this.doorPanelCount = doorPanelCount;
        // One suffix per panel, starting at "0". For example, 3 panels give "0", "1" and "2", and
        // a count of zero or less gives none.
        for (Integer i = 0; i < this.doorPanelCount; ++i) {
            suffixesForTarget.add(i.toString());
        }
        switch (type) {
            case OPTIMUM_CLASSIC:
                // For example, width 240 with 3 panels gives 80. Float division by a panel count
                // of 0 gives Infinity or NaN rather than an exception.
                this.computedIndividualDoorWidth = width / doorPanelCount;
                this.fixedIndividualDoorWidth = -1;
                break;
            case OPTIMUM_OPTISSIME:
                this.fixedIndividualDoorWidth = fixedIndividualDoorWidth;
                this.computedIndividualDoorWidth = -1;
                break;
            default:
                throw new IllegalArgumentException("Unsupported type : " + type);
        }
    }

    public static ParametricInformation optimumClassic(
        final float depth,
        final float height,
        final float width,
        final int doorPanelCount
    ) {
        // The 0 passed as fixed width is ignored, because the classic branch sets it to -1.
        return new ParametricInformation(
            ParametricType.OPTIMUM_CLASSIC,
            depth,
            height,
            width,
            doorPanelCount,
            0
        );
    }

    public static ParametricInformation optimumOptissime(
        final float depth,
        final float height,
        final float width,
        final int doorPanelCount,
        final int fixedIndividualDoorWidth
    ) {
        return new ParametricInformation(
            ParametricType.OPTIMUM_OPTISSIME,
            depth,
            height,
            width,
            doorPanelCount,
            fixedIndividualDoorWidth
        );
    }

    /**
     * Rebuilding through the constructor recomputes the derived width and a fresh suffix list. For
     * the classic type the -1 fixed width passed back in is ignored.
     */
    public final ParametricInformation copyWith(final long newConfigurationInstanceId) {
        final ParametricInformation result = new ParametricInformation(
            type,
            depth,
            height,
            width,
            doorPanelCount,
            fixedIndividualDoorWidth
        );
        result.configurationInstanceId = newConfigurationInstanceId;
        return result;
    }

    /**
     * Returns the object's own list, so changes a caller makes show up in this object.
     */
    public final List<String> suffixesForTargets() {
        return suffixesForTarget;
    }
}
