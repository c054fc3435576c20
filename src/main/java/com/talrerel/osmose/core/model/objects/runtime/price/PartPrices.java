package com.talrerel.osmose.core.model.objects.runtime.price;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.OptionManager;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Option;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Parts prices
 */
@SuppressWarnings("checkstyle:JavadocMethod")
public final class PartPrices implements Serializable {
  /** Config prices */
  public final ConfigurationPrices configPrice;

  /**
   * New instance.
   *
   * @param configurationPrices Configuration prices
   */
  public PartPrices(final ConfigurationPrices configurationPrices) {
    this.configPrice = configurationPrices;
  }

  /**
   * Part price for lists, using the price of the matching option when there is one.
   *
   * @param part Part
   * @param preparation Is this in preparation ?
   * @return Part price for lists
   */
  private BigDecimal priceForListInternal(final FurniturePart part, final boolean preparation) {
    // The global hide flag wins over everything, even the preparation view.
    if (ModelConfiguration.hidePriceDetails) {
      return BigDecimal.ZERO;
    }
    BigDecimal price = null;
    final Configuration furnitureConfig = part.configuration();
    // Preparation reads the option price even when the configuration hides prices.
    if (furnitureConfig != null && (preparation || furnitureConfig.displayPrice(true))) {
      final Option partOption = OptionManager.optionMatching(furnitureConfig, (BasePart) part);
      if (partOption != null) {
        // The option's own ecotax is preferred; the part ecotax is used only when the option has
        // none.
        price = partOption.price(null);
        if (price != null && Model.ecotaxMode().equals(EcotaxMode.TO_INCLUDE)) {
          BigDecimal ecotax = partOption.ecotax(null);
          if (ecotax == null) {
            ecotax = ecotax(part);
          }
          price = price.add(ecotax);
        }
      }
    }
    // Falls back on the stored part price when there is no configuration, no matching option, or
    // the option has no price. Preparation forces the computation but does not multiply shades by
    // their units.
    if (price == null) {
      // Config without option, use stored part price.
      price = priceInternal(part, preparation, !preparation, true);
    }
    return price;
  }

  /**
   * Actual price of part. (In the case of shades, this will be multiplied by surface)
   *
   * @param part Part
   * @param forceComputePrice Compute the price even if prices are hidden ?
   * @param countUnits Count units ?
   * @param considerCoefficient Apply the catalog price coefficient ?
   * @return Actual price of part.
   */
  private BigDecimal priceInternal(
      final FurniturePart part,
      final boolean forceComputePrice,
      final boolean countUnits,
      final boolean considerCoefficient) {
    // forceComputePrice skips both the display check and the ignored part type check, so hidden
    // prices are still computed.
    if (!forceComputePrice
        && (!configPrice.configuration.displayPrice(true)
            || configPrice.configuration.ignorePartPrices(part.partType()))) {
      return BigDecimal.ZERO;
    }
    Optional<BigDecimal> partPrice = part.rawPrice(true);
    BigDecimal ecotax = BigDecimal.ZERO;
    if (Model.ecotaxMode().equals(EcotaxMode.TO_INCLUDE)) {
      ecotax = ecotax(part);
    }
    // With no raw price the result is the ecotax alone, or zero when ecotax is not included.
    BigDecimal finalPrice = ecotax;
    if (partPrice.isPresent()) {
      final BigDecimal price = partPrice.get();
      final BigDecimal priceWithEcotax =
          considerCoefficient
              ? price.multiply(
                  Model.instance().correctedPriceCoefficient(this.configPrice.catalog()))
              : price;
      // The coefficient applies before ecotax is added, so ecotax is never scaled.
      finalPrice = priceWithEcotax.add(ecotax);
      // Units multiply the price including ecotax: 10 plus 2 ecotax over 3 units gives 36.
      if (countUnits && part.partType() == ModelType.shade) {
        // Count units.
        final Shade shade = (Shade) part;
        Optional<BigDecimal> units = shade.numberOfUnitsForSurface();
        if (units.isPresent()) {
          finalPrice = finalPrice.multiply(units.get());
        }
      }
    }
    // Every shade price, zero included, goes through the configurables adjustment, whether or not
    // units were counted.
    return part.partType() == ModelType.shade
        ? this.configPrice.configurables().adjustPriceOf((Shade) part, finalPrice)
        : finalPrice;
  }

  /**
   * Ecotax of part.
   *
   * @param part Part
   * @return Ecotax of part.
   */
  public BigDecimal ecotax(final FurniturePart part) {
    // Ignored part types and hidden display both give zero ecotax, so callers never receive null.
    if (this.configPrice.configuration.ignorePartPrices(part.partType())) {
      return BigDecimal.ZERO;
    }
    final Optional<BigDecimal> spotPrice = part.rawEcotax();
    return spotPrice.isPresent() && this.configPrice.configuration.displayPrice(true)
        ? spotPrice.get()
        : BigDecimal.ZERO;
  }

  /**
   * Ecotax of part as string.
   *
   * @param part Part
   * @return Ecotax of part as string
   */
  public String ecotaxAsString(final FurniturePart part) {
    return PriceUtils.ecotaxAsString(this.configPrice.catalog(), ecotax(part));
  }

  /**
   * Number of units details text.
   *
   * @param shade Shade.
   * @param forceDisplayPrice May last part of details text be displayed ?
   * @return Number of units details text
   */
  public Optional<String> numberOfUnitsDetails(
      final Shade shade, final boolean forceDisplayPrice) {
    // The unit price is appended only when display is forced and prices are otherwise ignored or
    // hidden for this shade.
    final boolean ignorePartsPrices =
        forceDisplayPrice
            && (this.configPrice.configuration.ignorePartPrices(shade.partType())
                || !this.configPrice.configuration.displayPrice(true));
    if (shade.hasUnitDetails(true)) {
      // hasUnitDetails(true) is assumed to guarantee both the unit count and the unit are present
      // before they are read.
      BigDecimal units = shade.numberOfUnitsForSurface().get();
      StringBuilder ret = new StringBuilder(units.toPlainString());
      ret.append(" ").append(shade.unit().get());
      if (ignorePartsPrices) {
        String unitPrice =
            PriceUtils.priceAsString(
                this.configPrice.catalog(), priceInternal(shade, true, false, true));
        // A null formatted price leaves only the quantity and unit.
        if (unitPrice != null) {
          ret.append(" : ")
              .append(units.toPlainString())
              .append(" x ")
              .append(unitPrice);
        }
      }
      return Optional.of(ret.toString());
    }
    return Optional.<String>absent();
  }

  /**
   * Price of part.
   *
   * @param part Part
   * @return Actual price of part.
   */
  public BigDecimal price(final FurniturePart part) {
    return priceInternal(part, false, true, true);
  }

  /**
   * Price of part as string.
   *
   * @param part Part
   * @return Actual price of part as string
   */
  public String priceAsString(final FurniturePart part) {
    return PriceUtils.priceAsString(this.configPrice.catalog(), this.price(part));
  }

  /**
   * Price for list of part as string.
   *
   * @param part Part
   * @return Actual price for list of part as string
   */
  public String priceAsStringForList(final FurniturePart part) {
    return PriceUtils.priceAsString(this.configPrice.catalog(), this.priceForList(part));
  }

  /**
   * Price for list of part.
   *
   * @param part Part
   * @return Actual price for list of part
   */
  public final BigDecimal priceForList(final FurniturePart part) {
    return priceForListInternal(part, false);
  }

  /**
   * Price for preparation of part.
   *
   * @param part Part
   * @return Actual price for preparation of part
   */
  public final BigDecimal priceForPreparation(final FurniturePart part) {
    return priceForListInternal(part, true);
  }

  /**
   * Without catalog coefficient.
   *
   * @param part Part
   * @return Actual price without pricing coefficient
   */
  public BigDecimal priceNoCoeff(final FurniturePart part) {
    // Same as price, but without the catalog coefficient.
    return priceInternal(part, false, true, false);
  }
}
