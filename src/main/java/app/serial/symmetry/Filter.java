/*
 * The tag list starts empty rather than null and can be reassigned.
 */
package app.serial.symmetry;

import com.badlogic.gdx.utils.Array;

/** The tags an anchor accepts or an item carries. */
public class Filter {
    public Array<String> tags = new Array<>();
}
