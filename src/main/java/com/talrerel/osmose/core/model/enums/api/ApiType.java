package com.talrerel.osmose.core.model.enums.api;

import java.util.HashMap;
import java.util.Map;

/**
 * uiSteps is the number of UI progress steps per call type. For example, HBM_FURNITURES counts 50
 * where the others count 1.
 */
public enum ApiType {
  TALREREL(true, true, 1),
  HBM_CATEGORIES(false, false, 1),
  HBM_CATEGORIES_TRANSLATIONS(false, false, 1),
  HBM_FURNITURES(false, false, 50),
  HBM_FURNITURES_END(false, false, 1);

  public final boolean useEndpointValue;
  public final boolean isList;
  public final int uiSteps;
  /**
   * This map is shared, mutable state that is exposed directly. Callers fill and read it without
   * any copy, and since it is per constant it persists for the process lifetime.
   */
  public final Map<Integer, Integer> preCalculatedSteps = new HashMap<>();

  ApiType(boolean useEndpointValue, boolean isList, int uiSteps) {
    this.useEndpointValue = useEndpointValue;
    this.isList = isList;
    this.uiSteps = uiSteps;
  }

  public final boolean isList(APIEndpoint endpoint) {
    // TALREREL defers to the endpoint's own isList, while the HBM types ignore the endpoint and
    // use the fixed value.
    return useEndpointValue ? endpoint.isList() : isList;
  }

  public final Map<Integer, Integer> preCalculatedSteps() {
    return preCalculatedSteps;
  }

  public final int uiSteps() {
    return uiSteps;
  }
}
