/*
 * Adapter items that expose a comparable content value and a kind, and sort against each other.
 */
package app.list.items;

public interface ListItem<RAW extends Comparable<RAW>, VH extends eu.davidea.viewholders.FlexibleViewHolder> extends eu.davidea.flexibleadapter.items.IFlexible<VH>, Comparable<ListItem<RAW, VH>> {
  RAW content();

  enum ItemType {
    FOOTER,
    HEADER,
    /**
     * Content items report OTHER; any other kind decides its own order against them.
     */
    OTHER;
  }

  ItemType type();
}
