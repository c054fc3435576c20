/*
 * Static helpers that build text with StringBuilder; every part goes through
 * StringBuilder.append(Object), so a null part comes out as "null". Two formatters turn a
 * BigDecimal into text, one with a fixed number of decimals and one with a range of decimals in
 * the default locale.
 */
package common.text.build.concat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The app's string-building helper: builders and concatenation of any values, in call order.
 */
public final class Strings2
{
    private Strings2()
    {
    }

    public static StringBuilder builder(String start)
    {
        // Gives the same result as newBuilder.
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String start)
    {
        return new StringBuilder(start);
    }

    public static StringBuilder builderOf(Object... parts)
    {
        return appendAll(new StringBuilder(), parts);
    }

    public static StringBuilder appendAll(StringBuilder builder, Object... parts)
    {
        for (Object part : parts)
        {
            builder.append(part);
        }
        return builder;
    }

    /** Appends the parts to the builder and returns the whole text. */
    public static String append(StringBuilder builder, Object... parts)
    {
        return appendAll(builder, parts).toString();
    }

    /** Every part as text, one after the other (a builder given as a part adds what it holds). */
    public static String concat(Object... parts)
    {
        return builderOf(parts).toString();
    }

    public static String join(Object... parts)
    {
        return concat(parts);
    }

    public static String concatIndex(String prefix, int index)
    {
        // Example: "row" and 3 give "row3".
        return prefix + index;
    }

    /** Appends the number to the builder, then the suffix. */
    public static StringBuilder appendNumber(int number, StringBuilder builder, String suffix)
    {
        return builder.append(number).append(suffix);
    }

    /** The value with the given number of decimals, rounded by the given BigDecimal rounding mode. */
    public static String formatScaled(BigDecimal value, int fractionDigits, int roundingMode)
    {
        // RoundingMode.valueOf throws for an int that is not a BigDecimal rounding constant.
        // Example: 1.235 with 2 digits and BigDecimal.ROUND_HALF_UP gives "1.24"; toPlainString
        // keeps large or small values out of exponent form.
        return value.setScale(fractionDigits, RoundingMode.valueOf(roundingMode)).toPlainString();
    }

    /** The value with at least minDigits and at most maxDigits decimals, rounded half up. */
    public static String formatDecimal(BigDecimal value, int minDigits, int maxDigits)
    {
        // Pattern "0" has no grouping, and the default locale's symbols set the decimal separator,
        // so the text differs with the device locale.
        DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        format.setMinimumFractionDigits(minDigits);
        format.setMaximumFractionDigits(maxDigits);
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Example: 1.2345 with min 1 and max 3 gives 1.235, and 2 with min 2 gives 2.00, each
        // written with the locale's separator.
        return format.format(value);
    }
}
