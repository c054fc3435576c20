package app.ar.holder;

/**
 * Union marker for the holders.
 */
public interface Holder<T>
{
}
