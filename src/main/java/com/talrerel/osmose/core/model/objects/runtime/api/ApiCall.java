/*
 * Describes one API request by type, mode, URL, headers, POST parameters and expected file size,
 * plus a mutable payload map and a mutable step counter. Equality and hashing use the same six
 * values (type, mode, url, headers, postParameters and payload), each through a null-safe helper,
 * so the two stay consistent.
 */
package com.talrerel.osmose.core.model.objects.runtime.api;

import com.talrerel.osmose.core.model.enums.api.APIHeader;
import com.talrerel.osmose.core.model.enums.api.ApiCallMode;
import com.talrerel.osmose.core.model.enums.api.ApiType;

import app.util.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class ApiCall implements Serializable {

  public final ApiCallMode mode;
  public final ApiType type;
  public final Map<String, APIHeader> headers;
  public final String postParameters;
  public final String url;
  /**
   * Not part of equals or hashCode, so two calls that differ only in file size are equal.
   */
  public final Long fileSize;
  /**
   * The reference is final but the map is mutable and takes part in equals and hashCode, so adding
   * entries changes both.
   */
  public final Map<String, Object> payload = new HashMap<>();
  /**
   * Mutable and ignored by equals and hashCode.
   */
  public int computedSteps;

  public ApiCall(
    ApiType type,
    ApiCallMode mode,
    String url,
    Long fileSize,
    Map<String, APIHeader> headers,
    String postParameters
  ) {
    this.type = type;
    this.mode = mode;
    this.url = url;
    this.fileSize = fileSize;
    this.headers = headers;
    this.postParameters = postParameters;
  }

  @Override
  public boolean equals(Object obj) {
    // Requires the exact same runtime class, then checks the fields in order and returns false at
    // the first mismatch.
    if (obj != null && obj.getClass() == this.getClass()) {
      ApiCall that = (ApiCall) obj;
      boolean equals = CommonUtils.equalsNullSafe(this.type, that.type);
      if (!equals) {
        return false;
      } else if (!CommonUtils.equalsNullSafe(this.mode, that.mode)) {
        return false;
      } else if (!CommonUtils.equalsNullSafe(this.url, that.url)) {
        return false;
      } else if (
        !CommonUtils.equalsNullSafe(this.headers, that.headers)
      ) {
        return false;
      } else if (
        !CommonUtils.equalsNullSafe(
          this.postParameters,
          that.postParameters
        )
      ) {
        return false;
      } else if (
        !CommonUtils.equalsNullSafe(this.payload, that.payload)
      ) {
        return false;
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    int hash = 0;
    hash = CommonUtils.hashCombine(hash, this.type);
    hash = CommonUtils.hashCombine(hash, this.mode);
    hash = CommonUtils.hashCombine(hash, this.url);
    hash = CommonUtils.hashCombine(hash, this.headers);
    hash = CommonUtils.hashCombine(hash, this.postParameters);
    hash = CommonUtils.hashCombine(hash, this.payload);
    return hash;
  }
}
