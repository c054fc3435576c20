/*
 * Wraps at most one server capture in an Optional, which is empty by default and after clear. The
 * holder counts as empty when the capture is absent or has no photo, and then it reports no main
 * photo; otherwise the main photo comes from the capture.
 */
package com.talrerel.osmose.core.model.objects.runtime.environments;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.server.ServerCapture;

import app.util.CommonUtils;

/**
 * Holds a server capture.
 *
 * @see ServerCapture
 */
public class ServerCaptures implements EnvironmentInterface<ServerCaptures> {

  /** The actual holded data of server captures. */
  public Optional<ServerCapture> serverCapture;

  {
    serverCapture = Optional.absent();
  }

  /** The currently active instance. */
  public Optional<ServerCapture> capture() {
    return serverCapture;
  }

  @Override
  public void clear() {
    serverCapture = Optional.absent();
  }

  @Override
  public int environmentHashCode() {
    return CommonUtils.hashCombine(0, serverCapture);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null || ServerCaptures.class != obj.getClass()) {
      return false;
    }
    ServerCaptures that = (ServerCaptures) obj;
    return environmentEquals(that);
  }

  @Override
  public int hashCode() {
    return environmentHashCode();
  }

  @Override
  public boolean isEmpty() {
    // Requires serverCapture to be an Optional, never null, since isPresent is called on it.
    return !serverCapture.isPresent() || !serverCapture.get().photo().isPresent();
  }

  @Override
  public Optional<String> mainPhoto() {
    return isEmpty() ? Optional.<String>absent() : serverCapture.get().mainPhoto();
  }

  @Override
  public void prepareForCreation(boolean withExpectedInteractionsIds) {
    // removeAllIds has no body, so preparing for creation leaves the capture untouched.
    removeAllIds();
  }

  @Override
  public void removeAllIds() {
  }

  public void set(Optional<ServerCapture> _serverCapture) {
    // Replaces the Optional as given, absent included.
    serverCapture = _serverCapture;
  }

  @Override
  public int compareTo(ServerCaptures other) {
    // An absent capture is compared as null through orNull.
    return CommonUtils.compareNullSafe(this.serverCapture.orNull(), other.serverCapture.orNull());
  }

  @Override
  public void copyIn(ServerCaptures target) {
    target.clear();
    // Assigns the same Optional, so both holders share one ServerCapture instance.
    target.serverCapture = this.serverCapture;
  }

  @Override
  public boolean environmentEquals(ServerCaptures other) {
    return CommonUtils.equalsNullSafe(this.serverCapture, other.serverCapture);
  }
}
