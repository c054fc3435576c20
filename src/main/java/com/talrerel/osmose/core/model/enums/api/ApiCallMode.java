package com.talrerel.osmose.core.model.enums.api;

/**
 * This enum describes in which mode should an endpoint be contacted.
 */
public enum ApiCallMode {
  /**
   * FAKE is not used by any APIEndpoint constant.
   */
  FAKE,
  GET,
  POST
}
