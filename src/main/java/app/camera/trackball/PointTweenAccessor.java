/*
 * Exposes a point's icon scale to the tween engine as tween type 0 and ties visibility to it: a
 * scale of exactly 0 hides the point, and any other scale shows it if it is hidden.
 */
package app.camera.trackball;

import aurelienribon.tweenengine.TweenAccessor;

import app.scene.objects.BasePoint;

/**
 * Accessor to enable tweening of points
 *
 * @param <PointClass> {@link app.scene.objects.BasePoint}
 */
public class PointTweenAccessor<PointClass extends BasePoint> implements TweenAccessor<PointClass> {
    @Override
    public int getValues(PointClass target, int tweenType, float[] returnValues) {
        // Other types return 0, meaning no values are tweened.
        int ret = 0;

        switch (tweenType) {
            case 0:
                returnValues[0] = target.getIconScale();
                ret = 1;
                break;
        }

        return ret;
    }

    @Override
    public void setValues(PointClass target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 0:
                if (newValues[0] == 0.0f) {
                    target.hide();
                } else {
                    if (!target.getVisibility()) {
                        target.show();
                    }
                }

                // The scale is applied even when it is 0, after the point has been hidden.
                target.setIconScale(newValues[0]);
                break;
        }
    }
}
