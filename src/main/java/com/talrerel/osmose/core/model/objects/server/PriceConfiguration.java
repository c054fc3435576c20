/*
 * Immutable, serializable record that pairs an id with a price Variable and an Application.
 * Identity rests on the id alone: equals and hashCode ignore the other two fields.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.prices.Application;
import com.talrerel.osmose.core.model.enums.prices.Variable;

import app.util.CommonUtils;

import java.io.Serializable;

public class PriceConfiguration implements Serializable {

  public final long id;
  public final Variable variable;
  public final Application application;

  public PriceConfiguration(final long id, final Variable variable,
      final Application application) {
    this.id = id;
    this.variable = variable;
    this.application = application;
  }

  public long id() {
    return id;
  }
  public Variable variable() {
    return variable;
  }
  public Application application() {
    return application;
  }

  @Override
  public boolean equals(final Object o) {
    // The exact class check means a subclass instance never equals a PriceConfiguration, and two
    // objects with the same id but different variable or application are equal.
    if (o == null || o.getClass() != PriceConfiguration.class) return false;
    final PriceConfiguration other = (PriceConfiguration) o;
    return this.id == other.id;
  }

  @Override
  public int hashCode() {
    // Hashes only the id, matching equals.
    return CommonUtils.hashCombine(0, id);
  }
}
