package com.talrerel.osmose.core.model.enums.api;

/** Header entries of the API. */
public enum APIHeader {
  /**
   * These are the header entries of the API.
   */
  APPLICATION_JSON,
  TIMESTAMP_UNIX_GMT
}
