package app.catalog.controller;

import app.catalog.navigation.CatalogDisplay;
import app.core.chooser.ChooserPanel;

/** Case indexes for switches over chooser categories, entry kinds and chooser locations, looked up by ordinal. */
public final class ChooserCategoryMap {
    /**
     * Several arrays repeat the same 1 to 3 numbering over Category, one for each switch that
     * reads them; changing one does not change the others.
     */
    public static final int[] FIRST_CATEGORY = new int[ChooserPanel.Category.values().length];
    public static final int[] SECOND_CATEGORY;
    public static final int[] CHOOSER_LOCATION;
    public static final int[] THIRD_CATEGORY;
    public static final int[] ENTRY_KIND;
    public static final int[] FOURTH_CATEGORY;
    public static final int[] FIFTH_CATEGORY;
    public static final int[] SIXTH_CATEGORY;
    public static final int[] SEVENTH_CATEGORY;
    public static final int[] EIGHTH_CATEGORY;
    public static final int[] ACCESSORIES_CATEGORY;
    public static final int[] LAST_CATEGORY;

    static {
        FIRST_CATEGORY[ChooserPanel.Category.ACCESSORIES.ordinal()] = 1;
        FIRST_CATEGORY[ChooserPanel.Category.SHADES.ordinal()] = 2;
        FIRST_CATEGORY[ChooserPanel.Category.THEMES.ordinal()] = 3;
        SECOND_CATEGORY = new int[ChooserPanel.Category.values().length];
        SECOND_CATEGORY[ChooserPanel.Category.ACCESSORIES.ordinal()] = 1;
        SECOND_CATEGORY[ChooserPanel.Category.SHADES.ordinal()] = 2;
        SECOND_CATEGORY[ChooserPanel.Category.THEMES.ordinal()] = 3;
        // Indexed by CatalogDisplay.Location, not Category, so it must be sized and read with a
        // Location ordinal.
        CHOOSER_LOCATION = new int[CatalogDisplay.Location.values().length];
        CHOOSER_LOCATION[CatalogDisplay.Location.CHOOSER_ACCESSORIES.ordinal()] = 1;
        CHOOSER_LOCATION[CatalogDisplay.Location.CHOOSER_SHADES.ordinal()] = 2;
        CHOOSER_LOCATION[CatalogDisplay.Location.CHOOSER_THEMES.ordinal()] = 3;
        CHOOSER_LOCATION[CatalogDisplay.Location.CHOOSER_TARGETS.ordinal()] = 4;
        THIRD_CATEGORY = new int[ChooserPanel.Category.values().length];
        THIRD_CATEGORY[ChooserPanel.Category.ACCESSORIES.ordinal()] = 1;
        THIRD_CATEGORY[ChooserPanel.Category.SHADES.ordinal()] = 2;
        THIRD_CATEGORY[ChooserPanel.Category.THEMES.ordinal()] = 3;
        // Sized by Entry.Kind; only ACCESSORY and STRUCTURE are numbered, any other kind reads 0.
        ENTRY_KIND = new int[ChooserPanel.Entry.Kind.values().length];
        ENTRY_KIND[ChooserPanel.Entry.Kind.ACCESSORY.ordinal()] = 1;
        ENTRY_KIND[ChooserPanel.Entry.Kind.STRUCTURE.ordinal()] = 2;
        FOURTH_CATEGORY = new int[ChooserPanel.Category.values().length];
        FOURTH_CATEGORY[ChooserPanel.Category.ACCESSORIES.ordinal()] = 1;
        FOURTH_CATEGORY[ChooserPanel.Category.SHADES.ordinal()] = 2;
        FOURTH_CATEGORY[ChooserPanel.Category.THEMES.ordinal()] = 3;
        FIFTH_CATEGORY = new int[ChooserPanel.Category.values().length];
        FIFTH_CATEGORY[ChooserPanel.Category.ACCESSORIES.ordinal()] = 1;
        FIFTH_CATEGORY[ChooserPanel.Category.SHADES.ordinal()] = 2;
        FIFTH_CATEGORY[ChooserPanel.Category.THEMES.ordinal()] = 3;
        SIXTH_CATEGORY = new int[ChooserPanel.Category.values().length];
        SIXTH_CATEGORY[ChooserPanel.Category.ACCESSORIES.ordinal()] = 1;
        SIXTH_CATEGORY[ChooserPanel.Category.SHADES.ordinal()] = 2;
        SIXTH_CATEGORY[ChooserPanel.Category.THEMES.ordinal()] = 3;
        SEVENTH_CATEGORY = new int[ChooserPanel.Category.values().length];
        SEVENTH_CATEGORY[ChooserPanel.Category.ACCESSORIES.ordinal()] = 1;
        SEVENTH_CATEGORY[ChooserPanel.Category.SHADES.ordinal()] = 2;
        SEVENTH_CATEGORY[ChooserPanel.Category.THEMES.ordinal()] = 3;
        EIGHTH_CATEGORY = new int[ChooserPanel.Category.values().length];
        EIGHTH_CATEGORY[ChooserPanel.Category.ACCESSORIES.ordinal()] = 1;
        EIGHTH_CATEGORY[ChooserPanel.Category.SHADES.ordinal()] = 2;
        EIGHTH_CATEGORY[ChooserPanel.Category.THEMES.ordinal()] = 3;
        // Only ACCESSORIES is numbered here; SHADES and THEMES read 0 in this array, unlike the
        // arrays around it.
        ACCESSORIES_CATEGORY = new int[ChooserPanel.Category.values().length];
        ACCESSORIES_CATEGORY[ChooserPanel.Category.ACCESSORIES.ordinal()] = 1;
        // Same 1 to 3 numbering as the first category array, kept separate for its own switch.
        LAST_CATEGORY = new int[ChooserPanel.Category.values().length];
        LAST_CATEGORY[ChooserPanel.Category.ACCESSORIES.ordinal()] = 1;
        LAST_CATEGORY[ChooserPanel.Category.SHADES.ordinal()] = 2;
        LAST_CATEGORY[ChooserPanel.Category.THEMES.ordinal()] = 3;
    }
}
