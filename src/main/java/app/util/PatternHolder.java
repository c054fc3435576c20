/*
 * Compiles the regex once at construction, so an invalid expression throws there.
 */
package app.util;

import java.util.regex.Pattern;

public final class PatternHolder
{
    public final Pattern pattern;

    public PatternHolder(String regex)
    {
        pattern = Pattern.compile(regex);
    }
}
