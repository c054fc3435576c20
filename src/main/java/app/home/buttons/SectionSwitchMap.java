package app.home.buttons;

import app.fields.switches.HomeController;

public final class SectionSwitchMap {
    /**
     * Maps each Section ordinal to a case number for one switch. Sized from values() so every
     * constant has a slot, and constants with no entry stay 0, which matches no case.
     */
    public static final int[] $SwitchMap$app$config$AppConfig$Section = new int[HomeController.ButtonBindingType.values().length];
    public static final int[] $SwitchMap$app$config$AppConfig$Section$;

    static {
        $SwitchMap$app$config$AppConfig$Section[HomeController.ButtonBindingType.CATALOGS.ordinal()] = 1;
        $SwitchMap$app$config$AppConfig$Section[HomeController.ButtonBindingType.MAIN_CATEGORIES.ordinal()] = 2;
        $SwitchMap$app$config$AppConfig$Section[HomeController.ButtonBindingType.BOUND_CATEGORY.ordinal()] = 3;
        $SwitchMap$app$config$AppConfig$Section[HomeController.ButtonBindingType.SPRINGBOARD.ordinal()] = 4;
        // A separate table for a second switch. Only SLIDES (1) and BOUND_CATEGORY (2) are set, so
        // every other Section reads 0 here.
        $SwitchMap$app$config$AppConfig$Section$ = new int[HomeController.ButtonBindingType.values().length];
        $SwitchMap$app$config$AppConfig$Section$[HomeController.ButtonBindingType.SLIDES.ordinal()] = 1;
        $SwitchMap$app$config$AppConfig$Section$[HomeController.ButtonBindingType.BOUND_CATEGORY.ordinal()] = 2;
    }
}
