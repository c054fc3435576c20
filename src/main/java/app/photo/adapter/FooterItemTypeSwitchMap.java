package app.photo.adapter;

/**
 * Ordinal-to-case table for switches over CategoryAdapter.ItemType.
 */
public final class FooterItemTypeSwitchMap {
    /**
     * Numbering starts with CATEGORY_CHILD=1, the reverse of the ItemType tables that put
     * FOOTER_LINK first.
     */
    public static final int[] $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType = new int[CategoryAdapter.ItemType.values().length];

    static {
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType[CategoryAdapter.ItemType.CATEGORY_CHILD.ordinal()] = 1;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType[CategoryAdapter.ItemType.FOOTER_LINK.ordinal()] = 2;
        $SwitchMap$app$photo$adapter$CategoryAdapter$ItemType[CategoryAdapter.ItemType.FOOTER_TEXT.ordinal()] = 3;
    }
}
