/*
 * Pairs each measurement system with its server string and with the Strings keys for its dimension
 * unit, max load title and weight unit, and formats dimension values for display. fromValue
 * resolves a server string by exact match, and safeFromValue lowercases it first.
 * dimensionAsString reads the global ModelConfiguration.displayDimensionsInMeters flag and the
 * text lookup of Model.instance(), so its output depends on that shared state.
 */
package com.talrerel.osmose.core.model.enums.catalog;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.application.Strings;

import app.util.StringUtils;
import common.text.build.concat.Strings2;

import java.math.BigDecimal;
import java.util.Locale;

public enum MeasurementSystem {
    IMPERIAL(
            "imperial",
            Strings.FURNITURE_DIMENSION_UNIT_INCH,
            Strings.FURNITURE_MAX_LOAD_TITLE_LB,
            Strings.FURNITURE_WEIGHT_UNIT_LB
    ),
    METRIC(
            "metric",
            Strings.FURNITURE_DIMENSION_UNIT_CM,
            Strings.FURNITURE_MAX_LOAD_TITLE_KG,
            Strings.FURNITURE_WEIGHT_UNIT_KG
    );

    /**
     * Factor applied to centimeter values when metric dimensions are shown in meters.
     */
    public static final BigDecimal CM_TO_M = new BigDecimal(0.01);
    public final String serverValue;
    public final Strings dimensionsString;
    public final Strings maxLoadString;
    public final Strings weightString;

    MeasurementSystem(
            String serverValue,
            Strings dimensionsString,
            Strings maxLoadString,
            Strings weightString
    ) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
        this.dimensionsString = dimensionsString;
        this.maxLoadString = maxLoadString;
        this.weightString = weightString;
    }

    public static MeasurementSystem fromValue(String value) {
        for (MeasurementSystem measurementSystem : MeasurementSystem.values()) {
            if (measurementSystem.serverValue.equals(value)) return measurementSystem;
        }
        throw new IllegalArgumentException(
                Strings2.concat("Unrecognized measurement system : ", value));
    }

    public static MeasurementSystem safeFromValue(String value) {
        // A null becomes the empty string, which matches no system and so throws
        // IllegalArgumentException.
        return fromValue((value == null ? "" : value).toLowerCase(Locale.ENGLISH));
    }

    /**
     * @return dimension in displayable format
     */
    public String dimensionAsString(
            final BigDecimal dimensionAsBigDecimal,
            final boolean withUnit,
            final int precision
    ) {
        final Strings stringUnit;
        BigDecimal translateValue;

        // A missing dimension is formatted as zero rather than failing.
        if (dimensionAsBigDecimal == null) {
            translateValue = BigDecimal.ZERO;
        } else {
            translateValue = dimensionAsBigDecimal;
        }

        // Only METRIC switches to meters, and only when the configuration flag is set; for example
        // 250 is scaled by CM_TO_M to about 2.5 and shown with the meter unit, while IMPERIAL
        // always keeps its inch unit.
        if (this == METRIC && ModelConfiguration.displayDimensionsInMeters) {
            stringUnit = Strings.FURNITURE_DIMENSION_UNIT_M;
            translateValue = translateValue.multiply(CM_TO_M);
        } else {
            stringUnit = dimensionsString;
        }

        // When withUnit is false a null unit is passed, so the number is formatted without a unit
        // label; otherwise the unit key is translated through Model.instance().text.
        return StringUtils.formatDecimal(
                translateValue,
                withUnit ? Model.instance().text(stringUnit) : null,
                2
        );
    }

    /**
     * @return dimensions title
     */
    public Strings dimensionString() {
        return dimensionsString;
    }

    /**
     * @return max load title
     */
    public Strings maxLoadString() {
        return maxLoadString;
    }

    /**
     * @return value string on server format
     */
    public String serverValue() {
        return serverValue;
    }

    /**
     * @return weight unit string
     */
    public Strings weightString() {
        return weightString;
    }
}
