/*
 * Pairs a part instance with its modifiable category and, when known, its server part. The
 * fromPart factory derives the category from the part's model type, while oldSystem takes the
 * category explicitly and leaves part null.
 */
package com.talrerel.osmose.core.model.objects.runtime.configurationconverter;

import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.server.BasePart;

public class PartToConvert {
  public Modifiable.ModifiableType type;
  public PartInstance partInstance;
  public BasePart part; // Null for parts of the old system

  public PartToConvert(
    Modifiable.ModifiableType type,
    PartInstance partInstance,
    BasePart part
  ) {
    this.type = type;
    this.partInstance = partInstance;
    this.part = part;
  }

  public static PartToConvert fromPart(
    PartInstance partInstance,
    BasePart part
  ) {
    // Only the accessory model type maps to ACCESSORIES, and every other type maps to SHADES; part
    // must not be null here.
    Modifiable.ModifiableType modifiableType =
      part.partType() == ModelType.accessory
        ? Modifiable.ModifiableType.ACCESSORIES
        : Modifiable.ModifiableType.SHADES;
    return new PartToConvert(modifiableType, partInstance, part);
  }

  public static PartToConvert oldSystem(
    Modifiable.ModifiableType type,
    PartInstance partInstance
  ) {
    return new PartToConvert(type, partInstance, null);
  }
}
