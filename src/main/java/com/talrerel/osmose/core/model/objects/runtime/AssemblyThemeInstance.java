/*
 * Theme instance for assembly themes bound to one configuration, fixed to the ACCESSORIES
 * modifiable type; it supplies the theme copy and the price check that the base class leaves
 * abstract.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme;

public class AssemblyThemeInstance extends BaseThemeInstance<AssemblyTheme> {
  public AssemblyThemeInstance(Configuration linkedConfiguration) {
    // Because the type is not SHADES, the base setCurrentTheme never pushes this theme to the
    // configuration's ecolix.
    super(linkedConfiguration, ModifiableType.ACCESSORIES);
  }

  @Override
  public Optional<AssemblyTheme> copyOf(Optional<AssemblyTheme> optional) {
    if (optional.isPresent()) {
      // Uses AssemblyTheme.copy so copyIn can relink the result to the target configuration.
      return Optional.of(optional.get().copy());
    }
    return Optional.absent();
  }

  @Override
  public final boolean hasThemeWithPrice() {
    // False when no current theme is set, or when it has no raw price.
    return theme().isPresent() && theme().get().rawPrice().isPresent();
  }
}
