/*
 * Holds a list of ids and nothing else.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.util.List;

/**
 * Ids of the server objects of one endpoint to remove from the cache.
 */
public class Removable {
  public final List<Long> ids;

  public Removable(final List<Long> ids) {
    // Stores the caller's list itself, so later changes to it show here.
    this.ids = ids;
  }
}
