/*
 * Models a theme whose price and ecotax can come from a linked configuration. displayPrice tries
 * the explicit display price, then the price linkedConfig.ecolix() gives for this theme, then the
 * raw price. rawEcotax tries the linked value before the inherited one. copy builds a new Theme
 * from a freshly filled ThemeTempData and then copies the extra info onto it.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import app.util.Pair2;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.math.BigDecimal;

public class Theme extends BaseTheme<ThemeLink> {
  public Theme(final ThemeTempData source) {
    super(source);
  }

  @Override
  public final boolean useThemePrice() {
    // This only checks the raw price, so it can be true while displayPrice returns a price from
    // the linked configuration.
    return rawPrice().isPresent();
  }

  @Override
  public final Theme copy() {
    final var newTheme = new ThemeTempData();
    // The temp data must be filled before the constructor reads it, and extra info can only be
    // copied once the new Theme exists.
    fillTempData(newTheme);
    final var result = new Theme(newTheme);
    copyExtraInfoIn(result);
    return result;
  }

  @Override
  public Optional<BigDecimal> displayPrice() {
    // The linked price is used only when no explicit display price is set: with displayPrice null
    // and a linked price of 12.50 the result is 12.50, and if the linked price is null the raw
    // price is returned.
    if (displayPrice == null && linkedConfig != null) {
      final BigDecimal connectedPrice = linkedConfig.ecolix().linkedPrice(this);
      if (connectedPrice != null) {
        return Optional.of(connectedPrice);
      }
      return rawPrice();
    }
    // Reached when a display price is set or no configuration is linked; without a display price
    // the raw price is used, which may be absent.
    return displayPrice != null ? Optional.of(displayPrice) : rawPrice();
  }

  @Override
  public Optional<BigDecimal> rawEcotax() {
    if (linkedConfig != null) {
      final BigDecimal connectedEcotax = linkedConfig.ecolix().linkedEcotax(this);
      if (connectedEcotax != null) {
        return Optional.of(connectedEcotax);
      }
    }
    return super.rawEcotax();
  }

  @Override
  public ModelType associatedPartType() {
    return ModelType.shade;
  }

  @Override
  public SortingOrder sortingOrder(final ItemSorting itemSorting) {
    return itemSorting.dressingThemes;
  }

  /** {@link Theme}'s {@linkplain TempData} implementation. */
  public static class ThemeTempData extends BaseTheme.BaseThemeTempData {}

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("theme", this.id());
  }
}
