package com.talrerel.osmose.core.model.interfaces;

import java.math.BigDecimal;

/**
 * Something sold with a price and an ecotax, given both as numbers and as display text.
 */
public interface Priceable {
    /** Returns the price. */
    BigDecimal price();

    /** Returns the ecotax. */
    BigDecimal ecotax();

    /** Returns the price as display text. */
    String priceAsString();

    /** Returns the ecotax as display text. */
    String ecotaxAsString();
}
