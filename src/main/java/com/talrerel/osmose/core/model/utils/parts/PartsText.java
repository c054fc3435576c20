/*
 * Puts a shade rotation into the localized recap text in place of "%s", written as a plain decimal
 * with trailing zeros stripped (45.0f gives "45"). A rotation of zero gives null.
 */
package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.Strings;

import java.math.BigDecimal;

public final class PartsText {

  public static String shadeRotationAsText(float shadeRotation) {
    if (shadeRotation == 0) {
      return null;
    }
    final BigDecimal rotation = new BigDecimal(shadeRotation);
    String rotationSuffix = Model.instance()
        .text(Strings.RECAP_ROTATED)
        .replace("%s", rotation.stripTrailingZeros()
                           .toPlainString());
    return rotationSuffix;
  }
}
