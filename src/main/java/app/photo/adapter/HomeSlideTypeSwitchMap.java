/*
 * Maps HomeSlideType ordinals to case numbers: TREND gives 1, HOMEPAGE gives 2 and any other slide
 * type 0.
 */
package app.photo.adapter;

import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;

/**
 * Ordinal-to-case table for switches over HomeSlideType.
 */
public final class HomeSlideTypeSwitchMap {
    /**
     * Sized from values().length, so every slide type's ordinal indexes it.
     */
    public static final int[] SWITCH_MAP_HOME_SLIDE_TYPE = new int[HomeSlideType.values().length];

    static {
        SWITCH_MAP_HOME_SLIDE_TYPE[HomeSlideType.TREND.ordinal()] = 1;
        SWITCH_MAP_HOME_SLIDE_TYPE[HomeSlideType.HOMEPAGE.ordinal()] = 2;
    }
}
