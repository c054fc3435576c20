/*
 * Holds slots and collects those whose filter shares a tag with a given filter, grouped by the
 * given tags in order.
 */
package app.serial.symmetry;

import com.badlogic.gdx.utils.Array;

public class SymmetryIndex {
    public Filter source;
    public Array<AnchorSlot> entries = new Array<>();

    /**
     * Gather the {@link AnchorSlot} nodes that utilises {@link String}s from the {@link Filter} tag list.
     */
    public Array<AnchorSlot> filterByTags(Filter filter) {
        Array<AnchorSlot> results = new Array<>(entries.size);
        for (String tag : filter.tags) {
            Array<AnchorSlot> tagNodes = new Array<>(entries.size);
            for (AnchorSlot node : this.entries) {
                for (String s : node.filter.tags) {
                    if (tag.equals(s) && !tagNodes.contains(node, true)) tagNodes.add(node);
                }
            }
            // Duplicates are removed only within one tag: with tags a and b and a slot tagged with
            // both, the slot appears twice in the result.
            results.addAll(tagNodes);
        }
        return results;
    }
}
