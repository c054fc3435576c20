package com.talrerel.osmose.core.model.objects.runtime.price;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Furniture prices
 */
@SuppressWarnings("checkstyle:JavadocMethod")
public final class FurniturePrices implements Serializable {

  /** Configuration prices */
  public final ConfigurationPrices configPrice;

  /**
   * New instance.
   *
   * @param configurationPrices Configuration prices
   */
  public FurniturePrices(final ConfigurationPrices configurationPrices) {
    this.configPrice = configurationPrices;
  }

  /**
   * Ecotax.
   *
   * @return Ecotax
   */
  public BigDecimal ecotax() {
    return ecotax(configPrice.configuration.furniture());
  }

  /**
   * Ecotax as string.
   *
   * @return Ecotax as string
   */
  public String ecotaxAsString() {
    return ecotaxAsString(configPrice.configuration.furniture());
  }

  /**
   * Price.
   *
   * @return Price
   */
  public final BigDecimal price() {
    return price(configPrice.configuration.furniture());
  }

  /**
   * Price as string.
   *
   * @return Price as string
   */
  public String priceAsString() {
    return priceAsString(configPrice.configuration.furniture());
  }

  /**
   * Ecotax.
   *
   * @param furniture Furniture
   * @return Ecotax
   */
  public static BigDecimal ecotax(final Furniture furniture) {
    // Without a furniture or when its price is hidden, the ecotax counts as zero rather than null,
    // so callers can add it unchecked.
    if (furniture == null || !furniture.displayPrice()) {
      return BigDecimal.ZERO;
    }
    return furniture.rawEcotax(true).or(BigDecimal.ZERO);
  }

  /**
   * Ecotax as string.
   *
   * @param furniture Furniture
   * @return Ecotax as string
   */
  public static String ecotaxAsString(final Furniture furniture) {
    // Only a null furniture yields null here; a hidden price still goes through formatting as a
    // zero ecotax.
    if (furniture == null) {
      return null;
    }
    return PriceUtils.ecotaxAsString(furniture.catalog(), ecotax(furniture));
  }

  /**
   * Price.
   *
   * @param furniture Furniture.
   * @return Price
   */
  public static BigDecimal price(final Furniture furniture) {
    if (furniture == null || !furniture.displayPrice()) {
      return BigDecimal.ZERO;
    }
    // The wrapped configuration is not used.
    Optional.fromNullable(furniture.configuration());
    final Optional<BigDecimal> price = furniture.rawPrice(true);
    BigDecimal ecotax = BigDecimal.ZERO;
    // Ecotax is added only in TO_INCLUDE mode; in any other mode the price excludes it.
    if (Model.ecotaxMode().equals(EcotaxMode.TO_INCLUDE)) {
      ecotax = ecotax(furniture);
    }
    // The catalog coefficient scales the raw price only, never the ecotax: price 100, coefficient
    // 1.2, ecotax 5 gives 125.
    if (price.isPresent()) {
      return price.get()
          .multiply(Model.instance().correctedPriceCoefficient(furniture.catalog()))
          .add(ecotax);
    }
    // With no raw price the result is the ecotax alone, which is zero unless ecotax is included.
    return ecotax;
  }

  /**
   * Price as string.
   *
   * @param furniture Furniture
   * @return Price as string
   */
  public static String priceAsString(final Furniture furniture) {
    // Unlike ecotaxAsString, this has no null check, so a null furniture fails on the catalog
    // lookup.
    return PriceUtils.priceAsString(furniture.catalog(), price(furniture));
  }
}
