package com.talrerel.osmose.core.model.objects.runtime.price;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.objects.server.BaseTheme;
import com.talrerel.osmose.core.model.utils.PriceUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Themes prices
 */
@SuppressWarnings("checkstyle:JavadocMethod")
public final class ThemePrices implements Serializable {
  /** Config prices */
  public final ConfigurationPrices configPrice;

  /**
   * New instance.
   *
   * @param configurationPrices Configuration prices
   */
  public ThemePrices(final ConfigurationPrices configurationPrices) {
    this.configPrice = configurationPrices;
  }

  /**
   * Actual price of given theme for list.
   *
   * @param themeInstance Theme
   * @param theoreticalPrice Compute the price even if prices are hidden ?
   * @param includeEcotax Include ecotax ?
   * @return Actual price of given theme for list.
   */
  private BigDecimal priceForListInternal(
      final BaseTheme<?> themeInstance,
      final boolean theoreticalPrice,
      final boolean includeEcotax) {
    BigDecimal output = BigDecimal.ZERO;
    // A theoretical price ignores both the global hide flag and the configuration display setting.
    final boolean computePrices =
        theoreticalPrice
            || (!ModelConfiguration.hidePriceDetails && configPrice.configuration.displayPrice(true));
    if (computePrices) {
      final Optional<BigDecimal> rawPrice = themeInstance.displayPrice();
      // The ecotax is added even with no raw price, so a theme can be priced at its ecotax alone.
      final BigDecimal ecotax = ecotax(themeInstance);
      if (rawPrice.isPresent()) {
        // Scaled by the same catalog coefficient as parts; ecotax is never scaled.
        output =
            rawPrice
                .get()
                .multiply(Model.instance().correctedPriceCoefficient(this.configPrice.catalog()));
      }
      // Ecotax needs both the caller's request and TO_INCLUDE mode; a zero ecotax is skipped.
      if (includeEcotax
          && ecotax.compareTo(BigDecimal.ZERO) != 0
          && Model.ecotaxMode().equals(EcotaxMode.TO_INCLUDE)) {
        output = output.add(ecotax);
      }
    }
    return output;
  }

  /**
   * Ecotax of given theme.
   *
   * @param themeInstance Theme
   * @return Ecotax of given theme
   */
  public BigDecimal ecotax(final BaseTheme<?> themeInstance) {
    return themeInstance.rawEcotax().or(BigDecimal.ZERO);
  }

  /**
   * Actual price of given theme.
   *
   * @param themeInstance Theme
   * @return Actual price of given theme
   */
  public BigDecimal price(final BaseTheme themeInstance) {
    // Ignored theme types cost zero here, while priceForList still reports the theme's price.
    if (configPrice.configuration.ignoreThemePrices(themeInstance.associatedPartType())) {
      return BigDecimal.ZERO;
    }
    return priceForList(themeInstance);
  }

  /**
   * Actual price of given theme as string for list.
   *
   * @param themeInstance Theme
   * @return Actual price of given theme as string for list
   */
  public String priceAsStringForList(BaseTheme themeInstance) {
    return PriceUtils.priceAsString(this.configPrice.catalog(), this.priceForList(themeInstance));
  }

  /**
   * Actual price of given theme for list.
   *
   * @param themeInstance Theme
   * @return Actual price of given theme for list
   */
  public BigDecimal priceForList(final BaseTheme<?> themeInstance) {
    return priceForListInternal(themeInstance, false, true);
  }

  /**
   * Actual price of given theme for preparation.
   *
   * @param themeInstance Theme
   * @return Actual price of given theme for preparation
   */
  public BigDecimal priceForPreparation(final BaseTheme<?> themeInstance) {
    // Preparation always computes the price, but never includes ecotax.
    return priceForListInternal(themeInstance, true, false);
  }
}
