/*
 * Holds two public mutable values compared field by field with null-safe equality. hashCode folds
 * first, then second, through CommonUtils.hashCombine, so equal pairs hash alike.
 */
package app.util;

import com.google.common.base.Objects;

import java.io.Serializable;

public class Pair2<F, S> implements Serializable
{
    public F first;
    public S second;

    public Pair2(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o)
    {
        // Any Pair2 qualifies whatever its type arguments, since they are erased at run time.
        if (!(o instanceof Pair2))
        {
            return false;
        }
        Pair2 that = (Pair2) o;
        return Objects.equal(that.first, first) && Objects.equal(that.second, second);
    }

    @Override
    public int hashCode()
    {
        int result = 0;
        result = CommonUtils.hashCombine(result, first);
        result = CommonUtils.hashCombine(result, second);
        return result;
    }
}
