/*
 * Shared BigDecimal values for one hundred and zero.
 */
package app.ui.util

import java.math.BigDecimal

public object PercentConstants {

    public val hundred: BigDecimal = BigDecimal(100)
    public val zero: BigDecimal = BigDecimal.ZERO
}
