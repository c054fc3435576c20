/*
 * Maps photo scaling modes to lowercase server strings and back. PARENT_POLICY stands for "use the
 * caller's default" in from.
 */
package app.util;

import com.google.common.base.Optional;

import common.text.build.concat.Strings2;

import java.util.Locale;

public enum PhotoStyle
{
    PARENT_POLICY("parent_policy"), FIT_CENTER("fit_center"), CENTER_CROP("center_crop");

    public final String serverValue;

    private PhotoStyle(String serverValue)
    {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
    }

    /**
     * An absent value or PARENT_POLICY falls back to defaultOne. Any other present value wins.
     */
    public static PhotoStyle from(PhotoStyle defaultOne, Optional<PhotoStyle> photoStyleOpt)
    {
        return photoStyleOpt.isPresent() && !photoStyleOpt.get().equals(PhotoStyle.PARENT_POLICY)
                ? photoStyleOpt.get() : defaultOne;
    }

    /**
     * Matching is exact and case-sensitive, and an unknown string throws.
     */
    public static PhotoStyle fromValue(String s)
    {
        for (PhotoStyle ps : values())
        {
            if (ps.serverValue.equals(s))
            {
                return ps;
            }
        }
        throw new IllegalArgumentException(
                Strings2.concat("Unrecognized photo style : ", s));
    }

    /**
     * Lower-cases the input first, so "FIT_CENTER" maps to FIT_CENTER. Null or unrecognized input
     * yields CENTER_CROP instead of an exception.
     */
    public static PhotoStyle safeFromValue(String s)
    {
        String value = s == null ? "" : s;
        value = value.toLowerCase(Locale.ENGLISH);
        try
        {
            return fromValue(value);
        }
        catch (IllegalArgumentException e)
        {
            return CENTER_CROP;
        }
    }

    public String serverValue()
    {
        return serverValue;
    }
}
