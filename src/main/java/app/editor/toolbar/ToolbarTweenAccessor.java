/*
 * Lets the Universal Tween Engine read and write the toolbar's position; the engine takes the
 * number of values from what getValues returns.
 */
package app.editor.toolbar;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Tweens the position of the editor toolbar: type 1 is its x and y.
 */
public class ToolbarTweenAccessor implements TweenAccessor<Toolbar> {

    public static final int POSITION = 1;

    @Override
    public int getValues(Toolbar target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                // There are two values, x then y, and setValues reads them back in the same order.
                return 2;
            default:
                // Other tween types yield no values, and setValues ignores them too.
                return 0;
        }
    }

    @Override
    public void setValues(Toolbar target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION:
                target.setPosition(newValues[0], newValues[1]);
                break;
            default:
                break;
        }
    }
}
