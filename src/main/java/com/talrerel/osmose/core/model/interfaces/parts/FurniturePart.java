/*
 * Declares the read side of a furniture part: its identity, catalog and naming data, list and
 * preparation prices with optional ecotax, visibility, its 3D model type and an optional parent
 * target. Each part carries a PartInstance that places it inside a Configuration, and linkTo ties
 * the part to a configuration. Parts are Comparable to each other, so collections of them can be
 * sorted.
 */
package com.talrerel.osmose.core.model.interfaces.parts;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modelable;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;

import java.math.BigDecimal;
import java.util.List;

public interface FurniturePart
  extends Comparable<FurniturePart>, Modelable, PhotoableSingle {
  /**
   * Relationship communicating the link between this part and a Configuration
   * in which it appears.
   */
  PartInstance relationship();

  long id();

  long catalogId();

  String name();

  List<String> categories();

  String description();

  Optional<String> subtitle();

  String rawReference();

  String reference();

  Optional<String> family();

  BigDecimal priceForList();

  String nameWithCategories();

  String priceAsStringForList();

  BigDecimal priceForPreparation();

  Optional<BigDecimal> rawPrice(boolean withEcotax);

  Optional<BigDecimal> rawEcotax();

  boolean isUserVisible();

  boolean hasPrice();

  Configuration configuration();

  void linkTo(Configuration configuration);

  ModelType partType();

  <T extends BaseTarget> Optional<T> parentTarget();
}
