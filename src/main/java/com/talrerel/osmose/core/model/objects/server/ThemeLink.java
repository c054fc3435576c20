/*
 * A shade link of a theme, built on the shared theme-link fields.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.util.List;

/**
 * Link from a theme to a shade.
 */
public class ThemeLink extends BaseThemeLinks {

  public ThemeLink(final long id, final long themeId, final long targetId, final long itemId, final String itemReference, final List<String> itemCategories, final Optional<String> itemFamily) {
    // Shade links always pass false for the incremental anchor flag; the categories come from the
    // caller.
    super(id, themeId, targetId, itemId, false, itemReference, itemCategories, itemFamily);
  }
}
