package app.home.buttons;

import app.fields.switches.HomeController;

public final class BrandSwitchMap {
    /**
     * Both tables give the six listed brands the same numbers, 1 to 6. Any BrandTypes constant
     * added later gets a slot because of values().length but reads 0 until it is given an entry.
     */
    public static final int[] $SwitchMap$app$config$AppConfig$BrandTypes = new int[HomeController.HomePageStyle.values().length];
    public static final int[] $SwitchMap$app$config$AppConfig$BrandTypes$;

    static {
        $SwitchMap$app$config$AppConfig$BrandTypes[HomeController.HomePageStyle.BOBOCHIC.ordinal()] = 1;
        $SwitchMap$app$config$AppConfig$BrandTypes[HomeController.HomePageStyle.LUIS_SILVA.ordinal()] = 2;
        $SwitchMap$app$config$AppConfig$BrandTypes[HomeController.HomePageStyle.MAISONS_DU_MONDE.ordinal()] = 3;
        $SwitchMap$app$config$AppConfig$BrandTypes[HomeController.HomePageStyle.MECAZZA.ordinal()] = 4;
        $SwitchMap$app$config$AppConfig$BrandTypes[HomeController.HomePageStyle.ROCHE_BOBOIS.ordinal()] = 5;
        $SwitchMap$app$config$AppConfig$BrandTypes[HomeController.HomePageStyle.STRESSLESS.ordinal()] = 6;
        // Built as a separate array rather than sharing the first one, so changing one switch's
        // numbering never affects the other.
        $SwitchMap$app$config$AppConfig$BrandTypes$ = new int[HomeController.HomePageStyle.values().length];
        $SwitchMap$app$config$AppConfig$BrandTypes$[HomeController.HomePageStyle.BOBOCHIC.ordinal()] = 1;
        $SwitchMap$app$config$AppConfig$BrandTypes$[HomeController.HomePageStyle.LUIS_SILVA.ordinal()] = 2;
        $SwitchMap$app$config$AppConfig$BrandTypes$[HomeController.HomePageStyle.MAISONS_DU_MONDE.ordinal()] = 3;
        $SwitchMap$app$config$AppConfig$BrandTypes$[HomeController.HomePageStyle.MECAZZA.ordinal()] = 4;
        $SwitchMap$app$config$AppConfig$BrandTypes$[HomeController.HomePageStyle.ROCHE_BOBOIS.ordinal()] = 5;
        $SwitchMap$app$config$AppConfig$BrandTypes$[HomeController.HomePageStyle.STRESSLESS.ordinal()] = 6;
    }
}
