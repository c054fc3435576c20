package com.talrerel.osmose.core.model.enums.api;

/**
 * How can we access an api endpoint?
 */
public enum ApiMode {
  /**
   * These are the ways an api endpoint can be accessed.
   */
  TALREREL,
  HOME_BY_ME
}
