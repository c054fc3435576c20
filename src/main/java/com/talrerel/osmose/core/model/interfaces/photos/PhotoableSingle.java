/*
 * Contract for a documentable object holding at most one photo, read as an Optional and replaced
 * by passing another.
 */
package com.talrerel.osmose.core.model.interfaces.photos;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.Documentable;
import com.talrerel.osmose.core.model.objects.server.Photo;

public interface PhotoableSingle extends Documentable {
  Optional<Photo> photo();

  void setPhoto(Optional<Photo> photo);
}
