/*
 * Holds an option's theme id, reference, price and ecotax in final fields set once by the
 * constructor.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;
import java.math.BigDecimal;

public class EcolixOption implements Serializable {
    public final long themeId;
    public final String reference;
    public final BigDecimal price;
    public final BigDecimal ecotax;

    public EcolixOption(final long themeId, final String reference, final BigDecimal price, final BigDecimal ecotax) {
        this.themeId = themeId;
        this.reference = reference;
        this.price = price;
        this.ecotax = ecotax;
    }
}
