/*
 * Contract for objects that can return to an initial state through reset().
 */
package app.scene.base;

public
interface Resettable
{
    public
    void reset();
}
