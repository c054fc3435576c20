/*
 * Lets the tween engine read and write a DimensionOverlay's info panel alpha. Tween type 1 maps to
 * that single value; any other type reads zero values and writes nothing. Targets must be
 * DimensionOverlay instances or the casts throw.
 */
package app.camera.trackball;

import aurelienribon.tweenengine.TweenAccessor;

import dimension.DimensionOverlay;

public class CameraValueAccessor implements TweenAccessor {
    @Override
    public int getValues(Object target, int tweenType, float[] result) {
        DimensionOverlay t = (DimensionOverlay) target;
        int retVal = 0;

        switch (tweenType) {
            case 1:
                result[retVal++] = t.infoPanel.alpha;
                break;
            default:
                break;
        }

        return retVal;
    }

    @Override
    public void setValues(Object target, int tweenType, float[] values) {
        DimensionOverlay t = (DimensionOverlay) target;

        switch (tweenType) {
            case 1:
                t.infoPanel.setAlpha(values[0]);
                break;
            default:
                break;
        }
    }
}
