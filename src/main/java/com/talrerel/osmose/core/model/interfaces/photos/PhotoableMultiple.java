/*
 * A documentable object that holds several photos instead of one.
 */
package com.talrerel.osmose.core.model.interfaces.photos;

import com.talrerel.osmose.core.model.interfaces.Documentable;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.util.List;

/**
 * Multi-photo variant of Documentable; the photos form an ordered list.
 */
public interface PhotoableMultiple extends Documentable {
  /**
   * Returns the photos as a list, so their order is kept.
   */
  List<Photo> photos();
}
