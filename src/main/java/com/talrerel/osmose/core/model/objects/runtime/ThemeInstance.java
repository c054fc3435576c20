/*
 * Holds a shades selection on a configuration, passing the SHADES modifiable type to the base
 * class and copying themes through Theme.copy().
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.objects.server.Theme;

/**
 * Can have shades selected on one.
 */
public class ThemeInstance extends BaseThemeInstance<Theme> {

  public ThemeInstance(final Configuration configuration) {
    super(configuration, Modifiable.ModifiableType.SHADES);
  }

  @Override
  public Optional<Theme> copyOf(Optional<Theme> theme) {
    // An absent theme stays absent.
    if (theme.isPresent())
      return Optional.of(theme.get().copy());
    else
      return Optional.absent();
  }

  @Override
  public final boolean hasThemeWithPrice() {
    // True only when a theme is set and that theme reports useThemePrice.
    return theme().isPresent() && theme().get().useThemePrice();
  }
}
