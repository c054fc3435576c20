/*
 * Stores a workspace's extent and offset on each axis as BigDecimal values, copied from a mutable
 * temp data holder. The holder's mergeWith copies an existing workspace back into it, so it can be
 * changed and passed to the constructor again. Both accessors turn three of the fields into a
 * float vector.
 */
package com.talrerel.osmose.core.model.objects.server;

import app.geometry.Vector32;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Size and offset of a volume checker workspace, in three dimensions.
 */
public class VolumeCheckerWorkspace implements Serializable {
  public final BigDecimal workspaceX;
  public final BigDecimal workspaceY;
  public final BigDecimal workspaceZ;
  public final BigDecimal workspaceOffsetX;
  public final BigDecimal workspaceOffsetY;
  public final BigDecimal workspaceOffsetZ;

  /** Constructor. */
  public VolumeCheckerWorkspace(final VolumeCheckerWorkspaceTempData source) {
    workspaceX = source.workspaceX;
    workspaceY = source.workspaceY;
    workspaceZ = source.workspaceZ;
    workspaceOffsetX = source.workspaceOffsetX;
    workspaceOffsetY = source.workspaceOffsetY;
    workspaceOffsetZ = source.workspaceOffsetZ;
  }

  public final Vector32 offset() {
    // Any null offset field throws NullPointerException here, and values such as 0.1 are rounded
    // to the nearest float.
    return new Vector32(
        workspaceOffsetX.floatValue(), workspaceOffsetY.floatValue(), workspaceOffsetZ.floatValue());
  }

  public final Vector32 workspace() {
    // The result uses the extent fields, not the offsets, so a null extent fails here even when
    // every offset is set.
    return new Vector32(workspaceX.floatValue(), workspaceY.floatValue(), workspaceZ.floatValue());
  }

  /** {@link VolumeCheckerWorkspace}'s {@linkplain TempData} implementation. */
  public static final class VolumeCheckerWorkspaceTempData {
    public BigDecimal workspaceX;
    public BigDecimal workspaceY;
    public BigDecimal workspaceZ;
    public BigDecimal workspaceOffsetX;
    public BigDecimal workspaceOffsetY;
    public BigDecimal workspaceOffsetZ;

    /**
     * Every field is replaced by the value in other, null or not, so nothing from the holder's
     * earlier state remains.
     */
    public final void mergeWith(final VolumeCheckerWorkspace other) {
      workspaceX = other.workspaceX;
      workspaceY = other.workspaceY;
      workspaceZ = other.workspaceZ;
      workspaceOffsetX = other.workspaceOffsetX;
      workspaceOffsetY = other.workspaceOffsetY;
      workspaceOffsetZ = other.workspaceOffsetZ;
    }
  }
}
