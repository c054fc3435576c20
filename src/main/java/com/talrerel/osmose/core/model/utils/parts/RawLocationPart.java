/*
 * Immutable holder of three values read from raw data, set once in the constructor.
 */
package com.talrerel.osmose.core.model.utils.parts;

import com.talrerel.osmose.core.model.interfaces.Modifiable;

/**
 * A part read from raw data: its type, its location as stored text, and its id.
 */
public class RawLocationPart {
  public final Modifiable.ModifiableType type;
  /**
   * The location stays as raw text; nothing here parses it.
   */
  public final String location;
  public final long id;

  public RawLocationPart(Modifiable.ModifiableType type, String location, long id) {
    this.type = type;
    this.location = location;
    this.id = id;
  }
}
