package com.talrerel.osmose.core.model.objects.server;

import app.util.StringUtils;

import java.io.Serializable;
import java.util.Set;

/**
 * Contains the information related to an override of a base target.
 */
public class BaseTargetOverride implements Serializable {

  /**
   * Name of the target.
   */
  public final String name;
  /**
   * Guidance text of the target.
   */
  public final String guidance;
  /**
   * Rotation increment of the target.
   */
  public final Float rotationIncrement;
  /**
   * Raw config target matching with the target.
   */
  public final String rawConfigTarget;
  /**
   * Raw config targets matching with the target.
   */
  public final Set<String> rawConfigTargets;

  /**
   * The types of the overrides available in this class (ie what the implementation assume are the fields of this class).
   */
  public enum OverrideType {
    /**
     * Override for config target.
     */
    CONFIG_TARGET,
    /**
     * Override for config targets.
     */
    CONFIG_TARGETS,
    /**
     * Override for guidance.
     */
    GUIDANCE,
    /**
     * Override for name.
     */
    NAME,
    /**
     * Override for rotation increment.
     */
    ROTATION_INCREMENT;
  }


  public BaseTargetOverride(final BaseTargetOverrideTemp baseTargetOverrideTemp) {
    // The fields are copied from the temporary holder, which stays mutable while the override is
    // fixed.
    this.name = baseTargetOverrideTemp.name;
    this.guidance = baseTargetOverrideTemp.guidance;
    this.rotationIncrement = baseTargetOverrideTemp.rotationIncrement;
    this.rawConfigTarget = baseTargetOverrideTemp.configTarget;
    // The set is parsed from the raw config target, so both always describe the same value.
    this.rawConfigTargets = StringUtils.parseSet(this.rawConfigTarget);
  }

  public static class BaseTargetOverrideTemp implements Serializable {
    /**
     * Name of the target.
     */
    public String name;
    /**
     * Guidance text of the target.
     */
    public String guidance;
    /**
     * Rotation increment of the target.
     */
    public Float rotationIncrement;
    /**
     * Raw config target matching with the target.
     */
    public String configTarget;
  }
}
