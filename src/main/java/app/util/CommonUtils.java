/*
 * Static helpers for null-tolerant equality, comparison and hash combining, collection-to-array
 * conversion, batching a list through a callback, and building time-stamped file names. Most
 * methods stand alone. uniqueFileName and newJpegFileName share the one FILE_DATE_FORMAT instance.
 * capitalize reads the mutable static suffix on each call, so whatever was last assigned to it
 * ends every non-null result.
 */
package app.util;

import com.google.common.base.Optional;

import common.text.build.concat.Strings2;
import app.function.Consumer;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class CommonUtils
{
    public static final SimpleDateFormat FILE_DATE_FORMAT = new SimpleDateFormat(
            "yyyyMMdd_HHmmssSSS", Locale.getDefault());
    public static String suffix = "";

    public static boolean equalsNullSafe(Object obj1, Object obj2)
    {
        if (obj1 == null)
        {
            return obj2 == null;
        }

        return obj1.equals(obj2);
    }

    /**
     * The name is the formatted time to the millisecond, then the System.nanoTime() digits, then
     * the suffix, with no separators. Callers pass the dot themselves, as newJpegFileName does.
     */
    public static String uniqueFileName(String suffix)
    {
        return FILE_DATE_FORMAT.format(new Date()) + System.nanoTime() + suffix;
    }

    /**
     * Folds one more value into a running hash with multiplier 31, counting null as 0. For
     * example, hashCombine(0, "a") is 97, and folding null after it gives 97 * 31 = 3007.
     */
    public static int hashCombine(int hash, Object obj)
    {
        int h = obj == null ? 0 : obj.hashCode();
        return hash * 31 + h;
    }

    public static long hashCombineLong(long hash, Object obj)
    {
        long h = obj == null ? 0 : obj.hashCode();
        return hash * 31 + h;
    }

    /**
     * Null sorts first here: a null comparable against a non-null other gives -1, the reverse
     * gives 1, and two nulls give 0.
     */
    public static <T> int compareNullSafe(Comparable<T> comparable, T other)
    {
        if (comparable != null)
        {
            if (other != null)
            {
                return comparable.compareTo(other);
            }
            else
            {
                return 1;
            }
        }
        else
        {
            if (other != null)
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    }

    public static String[] toStringArray(Collection<String> coll)
    {
        return coll.toArray(new String[coll.size()]);
    }

    /**
     * Unlike compareNullSafe, this puts null after every non-null string: ("a", null) gives -1 and
     * (null, "a") gives 1.
     */
    public static <T> int compareStrings(String s1, String s2)
    {
        if (s1 != null)
        {
            if (s2 != null)
            {
                return s1.compareTo(s2);
            }
            else
            {
                return -1;
            }
        }
        else
        {
            if (s2 != null)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
    }

    /**
     * Absent sorts before present. compareTo runs only when both optionals hold a value.
     */
    public static <T> int compareOptionals(Optional<? extends Comparable<T>> opt1,
            Optional<? extends T> opt2)
    {
        if (opt1.isPresent())
        {
            if (opt2.isPresent())
            {
                return opt1.get().compareTo(opt2.get());
            }
            else
            {
                return 1;
            }
        }
        else
        {
            if (opt2.isPresent())
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    }

    /**
     * compareTo ignores scale, so 0.00 counts as zero, whereas BigDecimal.equals would say it
     * differs from BigDecimal.ZERO.
     */
    public static boolean isZero(BigDecimal bd)
    {
        return bd.compareTo(BigDecimal.ZERO) == 0;
    }

    public static String newJpegFileName()
    {
        return uniqueFileName(".jpg");
    }

    public static File[] toFileArray(Collection<File> files)
    {
        return files.toArray(new File[files.size()]);
    }

    /**
     * Hands the list to the consumer in consecutive batches of partitionSize, the last possibly
     * shorter. Five items with size 2 go out as [a, b], [c, d], [e]. An empty list never calls the
     * consumer.
     */
    public static <T> void partition(List<T> list, int partitionSize, Consumer<List<T>> consumer)
    {
        List<T> partitionList = new ArrayList<T>(partitionSize);
        boolean gotMore = !list.isEmpty();
        int i = 0;
        while (gotMore)
        {
            // One list instance is cleared and refilled for every batch, so a consumer holding the
            // reference after accept sees its contents change.
            partitionList.clear();
            int j = 0;
            while (j < partitionSize && i < list.size())
            {
                partitionList.add(list.get(i));
                j++;
                i++;
            }
            consumer.accept(partitionList);
            gotMore = i < list.size();
        }
    }

    public static <T> boolean containsAny(Collection<T> col1, Collection<T> col2)
    {
        if (col1 == null || col2 == null)
        {
            return false;
        }

        for (T item : col1)
        {
            if (col2.contains(item))
            {
                return true;
            }
        }

        return false;
    }

    public static String capitalize(String str)
    {
        if (str == null)
        {
            return str;
        }

        String newValue = str;
        // Only a lowercase first character is upper-cased, using the default locale. Null returns
        // early, without the suffix.
        if (!str.isEmpty() && Character.isLowerCase(str.charAt(0)))
        {
            newValue = str.substring(0, 1).toUpperCase(Locale.getDefault()) + str.substring(1);
        }

        return Strings2.builder(newValue).append(suffix).toString();
    }
}
