package app.list.items;

/**
 * Items order by content through compareTo and report a type so headers and footers can be told
 * apart from content rows.
 */
public interface ListItem<RAW extends Comparable<RAW>, VH extends f1.a.b.c> extends f1.a.a.m.g<VH>, Comparable<ListItem<RAW, VH>> {
  RAW content();

  enum ItemType {
    FOOTER,
    HEADER,
    OTHER;
  }

  ItemType type();
}
