package app.mobile.client.ui.adapters;

/**
 * Table de correspondance des {@code switch} sur
 * {@code ConfigurationAdapter.Row.Type}.
 */
@SuppressWarnings("ALL")
public final class ConfigurationRowSwitchMaps {
    /**
     * ConfigurationAdapter.Row.Type is reached without an import because it shares this package.
     * HEADER 1, SHADE 2, ACCESSORY 3; any other type is 0.
     */
    public static final int[] $SwitchMap$app$mobile$client$ui$adapters$ConfigurationAdapter$Row$Type = new int[ConfigurationAdapter.Row.Type.values().length];

    static {
        $SwitchMap$app$mobile$client$ui$adapters$ConfigurationAdapter$Row$Type[ConfigurationAdapter.Row.Type.HEADER.ordinal()] = 1;
        $SwitchMap$app$mobile$client$ui$adapters$ConfigurationAdapter$Row$Type[ConfigurationAdapter.Row.Type.SHADE.ordinal()] = 2;
        $SwitchMap$app$mobile$client$ui$adapters$ConfigurationAdapter$Row$Type[ConfigurationAdapter.Row.Type.ACCESSORY.ordinal()] = 3;
    }
}
