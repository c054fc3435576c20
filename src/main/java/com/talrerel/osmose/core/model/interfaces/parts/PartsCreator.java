/*
 * Describes the contract for a component that loads catalog data (construction accessories,
 * optional accessories and shades), decides whether a displayed part is available for a
 * configuration, and builds the matching BasePart. Errors that should not stop processing are
 * passed to onNonFatalError.
 */
package com.talrerel.osmose.core.model.interfaces.parts;

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.configurationconverter.PartToDisplay;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.BasePart;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Shade;

import app.util.Pair2;

import java.util.List;
import java.util.Map;

public interface PartsCreator {
  boolean isPartAvailable(Configuration configuration, PartToDisplay part);

  boolean needsDiff();
  void fillConstructionData(Catalog catalog, List<Accessory> allAccessories);

  void fillAccessoryData(Catalog catalog, List<Accessory> allOptionals);

  void fillShadesData(Catalog catalog, List<Shade> allShades);

  BasePart createPart(Configuration configuration, PartToDisplay part);

  /**
   * Both registration maps are keyed by a pair of model type and id, so each part has at most one
   * entry per type and id.
   */
  void registerNewPart(Map<Pair2<ModelType, Long>, BasePart<?>> newPartsToAdd);
  void registerRemovedParts(Map<Pair2<ModelType, Long>, BasePart<?>> newPartsToAdd);

  void onNonFatalError(Throwable ex);
}
