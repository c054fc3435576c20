package com.talrerel.osmose.core.model.objects.server;

import app.util.CommonUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Option-related transient data.
 */
public class Option implements Comparable<Option>, Serializable {

  /** Default price. */
  public final BigDecimal rawPrice;

  /** Default ecotax. */
  public final BigDecimal rawEcotax;

  /** Default reference. */
  public final String reference;

  /** Default name. */
  public final String name;

  /** Default URL. */
  public final String url;

  /**
   * Identity, hashing and ordering use this id alone; prices, names and modifications are ignored.
   */
  public final long id;

  /** Modified price. */
  public BigDecimal modifiedPrice;

  /** Modified ecotax. */
  public BigDecimal modifiedEcotax;

  /**
   * Build an option.
   *
   * @param id         Unique identifier.
   * @param rawPrice   Default price.
   * @param rawEcotax  Default ecotax.
   * @param reference  Default reference.
   * @param name       Default name.
   * @param url        Default URL.
   */
  public Option(
    long id,
    BigDecimal rawPrice,
    BigDecimal rawEcotax,
    String reference,
    String name,
    String url
  ) {
    this.id = id;
    this.rawPrice = rawPrice;
    this.rawEcotax = rawEcotax;
    this.reference = reference;
    this.name = name;
    this.url = url;
  }

  /**
   * Get modified ecotax or (if absent), default ecotax or (if absent), provided
   * fallback ecotax.
   *
   * @param fallbackEcotax
   *     Provided fallback ecotax (will be used if both modified and default
   *     ecotaxes are absent).
   *
   * @return Modified ecotax or (if absent), default ecotax or (if absent),
   *     provided fallback ecotax.
   */
  public BigDecimal ecotax(BigDecimal fallbackEcotax) {
    // Lookup order is modified, then default, then fallback; for example with modified null, raw
    // 0.50 and fallback 1.00 the result is 0.50. A raw value of zero still counts as present,
    // since only null is skipped.
    BigDecimal result;
    if (this.modifiedEcotax != null) {
      result = this.modifiedEcotax;
    } else if (this.rawEcotax != null) {
      result = this.rawEcotax;
    } else {
      result = fallbackEcotax;
    }
    return result;
  }

  @Override
  public boolean equals(Object thatObject) {
    if (thatObject == null || thatObject.getClass() != Option.class) {
      return false;
    }
    final Option that = (Option) thatObject;
    return this.id == that.id;
  }

  @Override
  public int hashCode() {
    int hash = 0;
    hash = CommonUtils.hashCombine(hash, this.id);
    return hash;
  }

  /**
   * Modify current ecotax.
   *
   * @param ecotax
   *     Ecotax to use, overwriting any previous / default ecotax.
   */
  public void modifyEcotax(BigDecimal ecotax) {
    // Passing null removes the override, so ecotax() goes back to the default.
    this.modifiedEcotax = ecotax;
  }

  /**
   * Modify current price.
   *
   * @param price
   *     Price to use, overwriting any previous / default price.
   */
  public void modifyPrice(BigDecimal price) {
    // Passing null removes the override, so price() goes back to the default.
    this.modifiedPrice = price;
  }

  /**
   * Get default name or (if absent), provided fallback name.
   *
   * @param fallbackName
   *     Provided fallback name (will be used if the default name is absent).
   *
   * @return Default name or (if absent), provided fallback name.
   */
  public String name(String fallbackName) {
    // Only null triggers the fallback; an empty name is returned as it is.
    String result;
    if (this.name != null) {
      result = this.name;
    } else {
      result = fallbackName;
    }
    return result;
  }

  /**
   * Get modified price or (if absent), default price or (if absent), provided
   * fallback price.
   *
   * @param fallbackPrice
   *     Provided fallback price (will be used if both modified and default
   *     prices are absent).
   *
   * @return Modified price or (if absent), default price or (if absent),
   *     provided fallback price.
   */
  public BigDecimal price(BigDecimal fallbackPrice) {
    // Same lookup order as ecotax: modified, then raw, then fallback, skipping only null values.
    BigDecimal result;
    if (this.modifiedPrice != null) {
      result = this.modifiedPrice;
    } else if (this.rawPrice != null) {
      result = this.rawPrice;
    } else {
      result = fallbackPrice;
    }
    return result;
  }

  /**
   * The (default) ecotax.
   *
   * @return Current, default ecotax.
   */
  public BigDecimal rawEcotax() {
    return rawEcotax;
  }

  /**
   * The (default) price.
   *
   * @return Current, default price.
   */
  public BigDecimal rawPrice() {
    return rawPrice;
  }

  /**
   * Get default reference or (if absent), provided fallback reference.
   *
   * @param fallbackReference
   *     Provided fallback reference (will be used if the default reference is
   *     absent).
   *
   * @return Default reference or (if absent), provided fallback reference.
   */
  public String reference(String fallbackReference) {
    String result;
    if (this.reference != null) {
      result = this.reference;
    } else {
      result = fallbackReference;
    }
    return result;
  }

  /**
   * Reset any modification.
   */
  public final void resetModifications() {
    this.modifiedPrice = null;
    this.modifiedEcotax = null;
  }

  /**
   * Get default URL or (if absent), provided fallback URL.
   *
   * @param fallbackURL
   *     Provided fallback URL (will be used if the default URL is absent).
   *
   * @return Default URL or (if absent), provided fallback URL.
   */
  public String url(String fallbackURL) {
    String result;
    if (this.url != null) {
      result = this.url;
    } else {
      result = fallbackURL;
    }
    return result;
  }

  @Override
  public int compareTo(Option that) {
    return CommonUtils.compareNullSafe(this.id, that.id);
  }
}
