package app.chooser.actions;

import app.catalog.categories.ConfiguratorHelper.ChooserPreload.PartChooserMode;
import app.catalog.categories.ConfiguratorHelper.ConfigurationType;

/**
 * Ordinal lookup tables used by switch statements over configuration filter targets and tabs.
 */
public final class AccessorySwitchMap {
    /**
     * Each table gets its own array of values().length entries, which covers every ordinal.
     */
    public static final int[] $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target = new int[PartChooserMode.values().length];
    public static final int[] $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$;
    public static final int[] $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$$;
    public static final int[] $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab;
    public static final int[] $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab$;
    public static final int[] $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab$$;

    static {
        // The first Target table lists BOTH last, as 5. The two tables that follow list BOTH
        // first, as 1. For example, ACCESSORIES is 1 here but 2 in Target$.
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target[PartChooserMode.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target[PartChooserMode.ACCESSORY_SHADES.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target[PartChooserMode.STRUCTURE_SHADES.ordinal()] = 3;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target[PartChooserMode.THEMES.ordinal()] = 4;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target[PartChooserMode.BOTH.ordinal()] = 5;
        // Target$ and Target$$ share one numbering: BOTH 1, ACCESSORIES 2, ACCESSORY_SHADES 3,
        // STRUCTURE_SHADES 4, THEMES 5.
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$ = new int[PartChooserMode.values().length];
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$[PartChooserMode.BOTH.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$[PartChooserMode.ACCESSORIES.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$[PartChooserMode.ACCESSORY_SHADES.ordinal()] = 3;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$[PartChooserMode.STRUCTURE_SHADES.ordinal()] = 4;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$[PartChooserMode.THEMES.ordinal()] = 5;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$$ = new int[PartChooserMode.values().length];
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$$[PartChooserMode.BOTH.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$$[PartChooserMode.ACCESSORIES.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$$[PartChooserMode.ACCESSORY_SHADES.ordinal()] = 3;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$$[PartChooserMode.STRUCTURE_SHADES.ordinal()] = 4;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Filter$Target$$[PartChooserMode.THEMES.ordinal()] = 5;
        // The Tab table puts THEMES at 2 and SHADES at 3. Tab$ and Tab$$ swap them, with SHADES at
        // 2 and THEMES at 3. A switch is only correct against the table its case numbers were
        // written for.
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab = new int[ConfigurationType.values().length];
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab[ConfigurationType.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab[ConfigurationType.THEMES.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab[ConfigurationType.SHADES.ordinal()] = 3;
        // Tab$ and Tab$$ use the same numbering in distinct arrays. Changing one table leaves the
        // others unchanged.
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab$ = new int[ConfigurationType.values().length];
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab$[ConfigurationType.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab$[ConfigurationType.SHADES.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab$[ConfigurationType.THEMES.ordinal()] = 3;
        // A Tab constant added later, and left off these lines, maps to 0 in all three tables and
        // goes to the default branch.
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab$$ = new int[ConfigurationType.values().length];
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab$$[ConfigurationType.ACCESSORIES.ordinal()] = 1;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab$$[ConfigurationType.SHADES.ordinal()] = 2;
        $SwitchMap$app$main$base$core$engine$model$configuration$ConfigurationState$Tab$$[ConfigurationType.THEMES.ordinal()] = 3;
    }
}
