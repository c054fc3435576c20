/*
 * VISUALIZATION_MODE is static and not final, so it can be reassigned at run time, and readers see
 * whatever value was set last.
 */
package com.talrerel.osmose.core.model.configuration;

import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;

/** Option values that differ between versions of the application. */
public final class VersionConfiguration {

  /** The visualization mode used until the user or the company chooses one. */
  public static Mode3d VISUALIZATION_MODE = Mode3d.VIEWER;

  private VersionConfiguration() {}
}
