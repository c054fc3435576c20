/*
 * Immutable description of a part to show: its category, instance, parent modifiable and one
 * identifying value. Each factory fills exactly one of partAsText or partId and leaves the other
 * null. Only fromConfigChoice sets usesConfigChoice, which tells readers whether partAsText holds
 * a reference or a configuration choice.
 */
package com.talrerel.osmose.core.model.objects.runtime.configurationconverter;

import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;

public class PartToDisplay {
  public final Modifiable.ModifiableType type;
  public final PartInstance partInstance;
  public final Modifiable parent;
  public final boolean usesConfigChoice;
  public final String partAsText;
  /**
   * Boxed so it can be null; only fromId sets it, from a primitive long.
   */
  public final Long partId;

  public PartToDisplay(
    Modifiable.ModifiableType type,
    PartInstance partInstance,
    Modifiable parent,
    boolean usesConfigChoice,
    String partAsText,
    Long partId
  ) {
    this.type = type;
    this.partInstance = partInstance;
    this.parent = parent;
    this.usesConfigChoice = usesConfigChoice;
    this.partAsText = partAsText;
    this.partId = partId;
  }

  public static PartToDisplay fromReference(
    Modifiable.ModifiableType type,
    PartInstance partInstance,
    Modifiable parent,
    String partRef
  ) {
    return new PartToDisplay(
      type,
      partInstance,
      parent,
      false,
      partRef,
      null
    );
  }

  public static PartToDisplay fromId(
    Modifiable.ModifiableType type,
    PartInstance partInstance,
    Modifiable parent,
    long partId
  ) {
    return new PartToDisplay(
      type,
      partInstance,
      parent,
      false,
      null,
      partId
    );
  }

  /**
   * Here partAsText carries the configuration choice, not a part reference, and usesConfigChoice
   * is the only way to tell the two apart.
   */
  public static PartToDisplay fromConfigChoice(
    Modifiable.ModifiableType type,
    PartInstance partInstance,
    Modifiable parent,
    String configChoice
  ) {
    return new PartToDisplay(
      type,
      partInstance,
      parent,
      true,
      configChoice,
      null
    );
  }
}
