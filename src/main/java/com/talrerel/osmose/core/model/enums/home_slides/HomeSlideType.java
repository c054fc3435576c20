/*
 * Kinds of home slide, named by constant only, with no string mapping.
 */
package com.talrerel.osmose.core.model.enums.home_slides;

public enum HomeSlideType {
  HOMEPAGE,
  TREND,
  ;
}
