package app.home.buttons;

import app.config.AppConfig;

public final class BrandSwitchMap {
    /**
     * Both tables give the six listed brands the same numbers, 1 to 6. Any BrandTypes constant
     * added later gets a slot because of values().length but reads 0 until it is given an entry.
     */
    public static final int[] $SwitchMap$app$config$AppConfig$BrandTypes = new int[AppConfig.BrandTypes.values().length];
    public static final int[] $SwitchMap$app$config$AppConfig$BrandTypes$;

    static {
        $SwitchMap$app$config$AppConfig$BrandTypes[AppConfig.BrandTypes.BOBOCHIC.ordinal()] = 1;
        $SwitchMap$app$config$AppConfig$BrandTypes[AppConfig.BrandTypes.LUIS_SILVA.ordinal()] = 2;
        $SwitchMap$app$config$AppConfig$BrandTypes[AppConfig.BrandTypes.MAISONS_DU_MONDE.ordinal()] = 3;
        $SwitchMap$app$config$AppConfig$BrandTypes[AppConfig.BrandTypes.MECAZZA.ordinal()] = 4;
        $SwitchMap$app$config$AppConfig$BrandTypes[AppConfig.BrandTypes.ROCHE_BOBOIS.ordinal()] = 5;
        $SwitchMap$app$config$AppConfig$BrandTypes[AppConfig.BrandTypes.STRESSLESS.ordinal()] = 6;
        // Built as a separate array rather than sharing the first one, so changing one switch's
        // numbering never affects the other.
        $SwitchMap$app$config$AppConfig$BrandTypes$ = new int[AppConfig.BrandTypes.values().length];
        $SwitchMap$app$config$AppConfig$BrandTypes$[AppConfig.BrandTypes.BOBOCHIC.ordinal()] = 1;
        $SwitchMap$app$config$AppConfig$BrandTypes$[AppConfig.BrandTypes.LUIS_SILVA.ordinal()] = 2;
        $SwitchMap$app$config$AppConfig$BrandTypes$[AppConfig.BrandTypes.MAISONS_DU_MONDE.ordinal()] = 3;
        $SwitchMap$app$config$AppConfig$BrandTypes$[AppConfig.BrandTypes.MECAZZA.ordinal()] = 4;
        $SwitchMap$app$config$AppConfig$BrandTypes$[AppConfig.BrandTypes.ROCHE_BOBOIS.ordinal()] = 5;
        $SwitchMap$app$config$AppConfig$BrandTypes$[AppConfig.BrandTypes.STRESSLESS.ordinal()] = 6;
    }
}
