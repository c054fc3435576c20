package app.ui.util

import java.math.BigDecimal

/**
 * Decimal constants.
 */
public object MoneyConstants {

    /**
     * One hundredth.
     */
    public val oneCent: BigDecimal = BigDecimal("0.01")

    /**
     * One hundred.
     */
    public val hundred: BigDecimal = BigDecimal(100)

    /**
     * Zero.
     */
    public val zero: BigDecimal = BigDecimal.ZERO

    /**
     * five hundred.
     */
    public val fiveHundred: BigDecimal = BigDecimal(500)

    /**
     * milliunit.
     */
    public val milli: BigDecimal = BigDecimal("0.001")

    /**
     * ten.
     */
    public val ten: BigDecimal = BigDecimal.TEN

    /**
     * milliunit.
     */
    public val milliB: BigDecimal = BigDecimal("0.001")

    /**
     * one hundred.
     */
    public val hundredB: BigDecimal = BigDecimal(100)

    /**
     * zero.
     */
    public val zeroB: BigDecimal = BigDecimal.ZERO

    /**
     * five hundred.
     */
    public val fiveHundredB: BigDecimal = BigDecimal(500)

    /**
     * milliunit.
     */
    public val milliC: BigDecimal = BigDecimal("0.001")

    /**
     * ten.
     */
    public val tenB: BigDecimal = BigDecimal.TEN
}
