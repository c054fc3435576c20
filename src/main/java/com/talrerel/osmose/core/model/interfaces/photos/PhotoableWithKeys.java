/*
 * Contract for a documentable object with several keyed photos: photoKeys lists the keys and
 * setPhoto assigns an optional photo under one of them.
 */
package com.talrerel.osmose.core.model.interfaces.photos;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.interfaces.Documentable;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.util.List;

public interface PhotoableWithKeys extends Documentable {
  List<String> photoKeys();

  void setPhoto(String key, Optional<Photo> photo);
}
