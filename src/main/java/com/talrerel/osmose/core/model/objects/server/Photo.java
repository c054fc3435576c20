/*
 * Wraps a Document whose position and URL define a photo's identity: equals and hashCode use both,
 * and compareTo orders by position, then by URL text. url() calls get() on the document's Optional
 * URL, so each of these fails with IllegalStateException for a document without a URL.
 */
package com.talrerel.osmose.core.model.objects.server;

import app.util.CommonUtils;

import java.io.Serializable;

/**
 * Documents that are specifically photos.
 */
public final class Photo implements Serializable, Comparable<Photo> {

  public final Document baseDocument;

  /**
   * Construct a photo from a document.
   *
   * @param baseDocument Base document to be wrapped.
   */
  public Photo(Document baseDocument) {
    this.baseDocument = baseDocument;
  }

  public final Document asDocument() {
    return this.baseDocument;
  }

  @Override
  public final boolean equals(Object thatObject) {
    if (thatObject == null) {
      return false;
    }
    if (thatObject.getClass() != Photo.class) {
      return false;
    }
    final Photo that = (Photo) thatObject;
    if (!CommonUtils.equalsNullSafe(this.position(), that.position())) {
      return false;
    }
    return CommonUtils.equalsNullSafe(this.url(), that.url());
  }

  @Override
  public final int hashCode() {
    int hash = 0;
    hash = CommonUtils.hashCombine(hash, this.url());
    hash = CommonUtils.hashCombine(hash, this.position());
    return hash;
  }

  public final long position() {
    return baseDocument.position();
  }

  public final String url() {
    return baseDocument.url().get();
  }

  @Override
  public final int compareTo(Photo that) {
    if (that == null) {
      // A null argument sorts this photo after it instead of throwing.
      return 1;
    }
    // A three-way test instead of subtraction, so large long positions cannot overflow the int
    // result.
    int result = this.position() < that.position() ? -1 : (this.position() == that.position() ? 0 : 1);
    // Ties on position fall to URL order; two photos at position 3 with URLs a.jpg and b.jpg give
    // a negative result.
    if (result == 0) {
      if (!CommonUtils.equalsNullSafe(this.url(), that.url())) {
        if (this.url() == null) {
          result = -1;
        } else if (that.url() == null) {
          result = 1;
        } else {
          result = this.url().compareTo(that.url());
        }
      }
    }
    return result;
  }
}
