/*
 * Static text helpers for display and parsing. They cover decimal formatting with an optional
 * suffix, one-for-one accent stripping from a shared char table, file-name sanitizing, space
 * joining, truncation with an ellipsis, a case-insensitive similarity score from edit distance,
 * and splitting of pipe-separated values into a set. The only state the methods share is the
 * accent table, which only removeAccents fills and reads. Every member is static and the class is
 * final, so it is used without instances.
 */
package app.util;

import com.google.common.base.Optional;

import common.text.build.concat.Strings2;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class StringUtils
{
    /**
     * Filled lazily on first use by removeAccents; the lazy fill is not synchronized.
     */
    public static final Map<Character, Character> ACCENT_MAP = new HashMap<Character, Character>();

    /**
     * Strings2.formatScaled turns the value, scaled to fractionDigits places, into text; then "
     * suffix" is appended when a suffix is given. Example: 2.345 with 2 places rounds half up to
     * 2.35, and the suffix "kg" adds " kg" after that text.
     */
    public static String formatDecimal(BigDecimal dec, String suffix, int fractionDigits)
    {
        if (dec == null)
        {
            dec = BigDecimal.ZERO;
        }
        // Null is formatted as zero, rounded half up to fractionDigits places.
        StringBuilder sb = new StringBuilder(
                Strings2.formatScaled(dec, fractionDigits, BigDecimal.ROUND_HALF_UP));
        // A null suffix adds neither the suffix nor the separating space.
        if (suffix != null)
        {
            sb.append(" ");
            sb.append(suffix);
        }
        return sb.toString();
    }

    /**
     * Replaces each mapped char one for one, so the length never changes. Null and empty pass
     * through, and a string with no mapped chars comes back as the same object.
     */
    public static String removeAccents(String input)
    {
        String output = input;
        if (output != null && !output.isEmpty())
        {
            // The first non-empty call fills the shared map; later calls reuse it.
            if (ACCENT_MAP.isEmpty())
            {
                // Upper-case letters and a few symbols; each symbol maps to a single plain letter
                // or digit, which keeps one char out for every char in.
                ACCENT_MAP.put('À', 'A');
                ACCENT_MAP.put('Á', 'A');
                ACCENT_MAP.put('Â', 'A');
                ACCENT_MAP.put('Ã', 'A');
                ACCENT_MAP.put('Ä', 'A');
                ACCENT_MAP.put('È', 'E');
                ACCENT_MAP.put('É', 'E');
                ACCENT_MAP.put('Ê', 'E');
                ACCENT_MAP.put('Ë', 'E');
                ACCENT_MAP.put('Í', 'I');
                ACCENT_MAP.put('Ì', 'I');
                ACCENT_MAP.put('Î', 'I');
                ACCENT_MAP.put('Ï', 'I');
                ACCENT_MAP.put('Ù', 'U');
                ACCENT_MAP.put('Ú', 'U');
                ACCENT_MAP.put('Û', 'U');
                ACCENT_MAP.put('Ü', 'U');
                ACCENT_MAP.put('Ò', 'O');
                ACCENT_MAP.put('Ó', 'O');
                ACCENT_MAP.put('Ô', 'O');
                ACCENT_MAP.put('Õ', 'O');
                ACCENT_MAP.put('Ö', 'O');
                ACCENT_MAP.put('Ñ', 'N');
                ACCENT_MAP.put('Ç', 'C');
                ACCENT_MAP.put('ª', 'A');
                ACCENT_MAP.put('º', 'O');
                ACCENT_MAP.put('§', 'S');
                ACCENT_MAP.put('³', '3');
                ACCENT_MAP.put('²', '2');
                ACCENT_MAP.put('¹', '1');

                // Lower-case entries map to lower-case letters, so the case of the input char is
                // kept.
                ACCENT_MAP.put('à', 'a');
                ACCENT_MAP.put('á', 'a');
                ACCENT_MAP.put('â', 'a');
                ACCENT_MAP.put('ã', 'a');
                ACCENT_MAP.put('ä', 'a');
                ACCENT_MAP.put('è', 'e');
                ACCENT_MAP.put('é', 'e');
                ACCENT_MAP.put('ê', 'e');
                ACCENT_MAP.put('ë', 'e');
                ACCENT_MAP.put('í', 'i');
                ACCENT_MAP.put('ì', 'i');
                ACCENT_MAP.put('î', 'i');
                ACCENT_MAP.put('ï', 'i');
                ACCENT_MAP.put('ù', 'u');
                ACCENT_MAP.put('ú', 'u');
                ACCENT_MAP.put('û', 'u');
                ACCENT_MAP.put('ü', 'u');
                ACCENT_MAP.put('ò', 'o');
                ACCENT_MAP.put('ó', 'o');
                ACCENT_MAP.put('ô', 'o');
                ACCENT_MAP.put('õ', 'o');
                ACCENT_MAP.put('ö', 'o');
                ACCENT_MAP.put('ñ', 'n');
                ACCENT_MAP.put('ç', 'c');
            }

            final Map<Character, Character> accentMap = ACCENT_MAP;
            StringBuilder sb = null;
            char replaceChar = 0;
            for (int i = 0; i < input.length(); i++)
            {
                replaceChar = input.charAt(i);
                // The char is boxed for the lookup; a char outside the table gives null and stays
                // as it is.
                Character c = accentMap.get(replaceChar);
                if (c != null)
                {
                    // The builder is created only at the first replacement to avoid copying
                    // unchanged strings.
                    if (sb == null)
                    {
                        sb = new StringBuilder(input);
                    }
                    // setCharAt replaces at the same index, which is why the length never changes.
                    // Example: "Café" is copied into the builder once at index 3, and 'é' becomes
                    // 'e', giving "Cafe".
                    sb.setCharAt(i, c);
                }
            }
            if (sb != null)
            {
                // Only reached after a replacement, so a new String is made only when something
                // changed.
                output = sb.toString();
            }
        }
        return output;
    }

    /**
     * fileName must not be null, since replaceAll is called on it. Example: "a/b:c.txt" gives
     * "a_b_c.txt"; accented letters such as 'é' also become underscores because the class holds
     * ASCII ranges only.
     */
    public static String sanitizeFileName(String fileName)
    {
        // Every char outside letters, digits, space, underscore, dash and dot becomes an
        // underscore, one for one.
        return fileName.replaceAll("[^a-zA-Z0-9 _\\-\\.]", "_");
    }

    /**
     * The space is added only when val2 is non-null, so an absent val1 gives a leading space.
     */
    public static String concatWithSpace(Optional<String> val1, String val2)
    {
        // val1 must not be null itself; or("") takes its value or an empty string. Example: "a"
        // and "b" give "a b", and "a" and null give "a".
        StringBuilder sb = new StringBuilder(val1.or(""));
        if (val2 != null)
        {
            sb.append(" ");
            sb.append(val2);
        }
        return sb.toString();
    }

    /**
     * Cuts the sequence down to maxLen characters, from the start or the end, and marks the cut
     * with the ellipsis.
     */
    public static CharSequence truncate(CharSequence input, String ellipsis, int maxLen,
            boolean removeStart)
    {
        // Result length is maxLen plus the ellipsis, not maxLen. Example: "abcdef", "..", 3 gives
        // "abc.." or, removing the start, "..def".
        if (input.length() > maxLen)
        {
            // Copies only when a cut is needed; otherwise the same object comes back, of whatever
            // CharSequence type it was.
            StringBuilder sb = new StringBuilder(input);
            if (removeStart)
            {
                // Deletes the first length minus maxLen chars so the last maxLen remain.
                sb.delete(0, sb.length() - maxLen);
                sb.insert(0, ellipsis);
            }
            else
            {
                // Keeps the first maxLen chars.
                sb.delete(maxLen, sb.length());
                sb.append(ellipsis);
            }
            // The result is the builder itself, not a String.
            return sb;
        }
        return input;
    }

    /**
     * Calculates the similarity (a number within 0 and 1) between two strings.
     */
    public static double similarity(String s1, String s2)
    {
        // Returns 1 minus the edit distance divided by the longer length. Example: "kitten" and
        // "sitting" differ by 3 edits over 7 chars, about 0.571.
        String longer = s1, shorter = s2;
        // On equal lengths s1 stays the longer one; edit distance is symmetric, so the order does
        // not change the score.
        if (s1.length() < s2.length())
        { // longer should always have greater length
            longer = s2;
            shorter = s1;
        }
        int longerLength = longer.length();
        // Two empty strings count as identical; this check also keeps the division from being by
        // zero.
        if (longerLength == 0)
        {
            return 1.0; /* both strings are zero length */
        }
        // Lowercasing makes the score case insensitive ("ABC" and "abc" score 1.0), using the
        // device's default locale.
        longer = longer.toLowerCase(Locale.getDefault());
        shorter = shorter.toLowerCase(Locale.getDefault());

        // One row of the edit distance table, reused across rows to keep memory at the shorter
        // length plus one.
        int[] costs = new int[shorter.length() + 1];
        // Row i holds the distances from the first i chars of longer to every prefix of shorter;
        // row 0 is 0, 1, 2 and so on.
        for (int i = 0; i <= longer.length(); i++)
        {
            // lastValue starts at the left edge value i, the cost of deleting i chars.
            int lastValue = i;
            for (int j = 0; j <= shorter.length(); j++)
            {
                if (i == 0)
                {
                    costs[j] = j;
                }
                else
                {
                    if (j > 0)
                    {
                        // A matching pair takes the diagonal unchanged. A mismatch costs one plus
                        // the least of the diagonal (substitute), the left cell lastValue (insert)
                        // and the cell above costs[j] (delete).
                        int newValue = costs[j - 1];
                        if (longer.charAt(i - 1) != shorter.charAt(j - 1))
                        {
                            newValue = Math.min(Math.min(newValue, lastValue), costs[j]) + 1;
                        }
                        // Shifts the previous cell into place before lastValue moves on, so
                        // costs[j] still holds the row above when read.
                        costs[j - 1] = lastValue;
                        lastValue = newValue;
                    }
                }
            }
            if (i > 0)
            {
                // The j loop writes only costs[j - 1], so the row's last cell is stored here.
                costs[shorter.length()] = lastValue;
            }
        }
        // The final cell is the full edit distance, never more than longerLength, so the score
        // stays within 0 and 1. Example: "abc" and "abd" are 1 edit apart, giving (3 - 1) / 3,
        // about 0.667.
        return (longerLength - costs[shorter.length()]) / (double) longerLength;
    }

    /**
     * Null gives null, not an empty set; empty pieces from doubled or edge pipes are dropped and
     * duplicates merge.
     */
    public static Set<String> parseSet(String val)
    {
        if (val == null)
        {
            return null;
        }

        // A HashSet, so the order of the pieces is not kept.
        Set<String> setVal = new HashSet<String>();

        // split takes a regex, hence the escaped pipe. Example: "a||b|a|" gives {a, b}.
        for (String s : val.split("\\|"))
        {
            if (!s.isEmpty())
            {
                setVal.add(s);
            }
        }

        return setVal;
    }
}
