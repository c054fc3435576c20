/*
 * Interpolates an angle in degrees from targets[0] to targets[2] by time in 0..1, taking the
 * shorter way round and wrapping through 0/360 when the two differ by 180 or more.
 */
package app.render.overlay;

import aurelienribon.tweenengine.TweenPath;

public class AngleTweenPath implements TweenPath {
  @Override
  public float compute(final float time, final float[] targets, final int targetsCount) {
    return Math.abs(targets[2] - targets[0]) < 180
        ? (targets[2] - targets[0]) * time + targets[0]
        : (targets[2] - targets[0] > 0)
            ? (targets[0] + 360.0f - (360.0f - (targets[2] - targets[0])) * time) % 360
            : (targets[0] + (targets[2] - targets[0] + 360.0f) * time) % 360;
  }
}
