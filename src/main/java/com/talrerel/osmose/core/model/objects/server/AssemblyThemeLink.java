/*
 * An accessory link of an assembly theme, built on the shared theme-link fields.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.util.Collections;

/**
 * Link from an assembly theme to an accessory.
 */
public class AssemblyThemeLink extends BaseThemeLinks {

  public AssemblyThemeLink(final long id, final long themeId, final long targetId, final long itemId, final boolean hasIncrementalAnchorId, final String itemReference, final Optional<String> itemFamily) {
    // Assembly links carry no item categories, so an empty list is passed; the incremental anchor
    // flag comes from the caller.
    super(id, themeId, targetId, itemId, hasIncrementalAnchorId, itemReference, Collections.<String>emptyList(), itemFamily);
  }
}
