/*
 * Keeps at most one animator per property of a view, so starting a new animation on a property
 * first cancels whatever was driving it. getManager stores one manager on each view as a tag. The
 * two animate methods cancel the old animators, build a new ObjectAnimator, record it in the map
 * and add a listener that deletes those entries when it ends or is cancelled. The returned
 * animator is not started here, so the caller starts it.
 */
package app.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import androidx.annotation.NonNull;

import app.util.Pair2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of the animators created via the static animateProperty(s) methods. One manager is stored as a tag on
 * each view, and each view may only have one animator per property.
 */
public class AnimatorManager implements Serializable {

    /**
     * Maps each property to the animator now driving it. An animator from animateProperties sits
     * under several keys at once.
     */
    public final Map<AnimatedProperty, ObjectAnimator> animators = new HashMap<>();

    public static ObjectAnimator animateProperty(@NonNull View view, @NonNull AnimatedProperty animatedProperty, float... values) {
        AnimatorManager manager = getManager(view);

        // This must come before the put below. If the old animator is running, its cancel callback
        // removes this key, and doing that after the put would drop the new entry.
        manager.cancelAnimators(animatedProperty);

        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, animatedProperty.propertyName, values);

        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                // Detaching the listener keeps it from running again if the same animator is
                // restarted later.
                objectAnimator.removeListener(this);

                manager.animators.remove(animatedProperty);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                objectAnimator.removeListener(this);

                manager.animators.remove(animatedProperty);
            }
        });

        manager.animators.put(animatedProperty, objectAnimator);

        return objectAnimator;
    }

    public static ObjectAnimator animateProperties(@NonNull View view, PropertyAnimation... animations) {
        AnimatorManager manager = getManager(view);

        for (PropertyAnimation animation : animations)
            manager.cancelAnimators(animation.first);

        PropertyValuesHolder[] propertyValuesHolder = new PropertyValuesHolder[animations.length];
        // There is one holder per PropertyAnimation, in argument order.
        for (int i = 0; i < animations.length; i++)
            propertyValuesHolder[i] = PropertyValuesHolder.ofFloat(animations[i].first.propertyName, animations[i].second);

        final ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, propertyValuesHolder);
        // One shared animator is registered under every key. So after animating ALPHA and SCALE_X
        // together, a later animateProperty on ALPHA cancels the combined animator and stops
        // SCALE_X too.
        for (Pair2<AnimatedProperty, float[]> animation : animations)
            manager.animators.put(animation.first, objectAnimator);

        objectAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                objectAnimator.removeListener(this);

                for (Pair2<AnimatedProperty, float[]> propertyAnimation : animations)
                    manager.animators.remove(propertyAnimation.first);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                objectAnimator.removeListener(this);

                for (Pair2<AnimatedProperty, float[]> propertyAnimation : animations)
                    manager.animators.remove(propertyAnimation.first);
            }
        });

        return objectAnimator;
    }

    public final void cancelAnimators(AnimatedProperty... animatedProperties) {
        // An empty argument list means every property. The call repeats with all five enum values,
        // which is non-empty, so the recursion stops after one level.
        if (animatedProperties.length <= 0) {
            cancelAnimators(AnimatedProperty.values());
            return;
        }

        ObjectAnimator objectAnimator;
        for (AnimatedProperty animatedProperty : animatedProperties) {
            objectAnimator = this.animators.get(animatedProperty);
            if (objectAnimator != null) {
                objectAnimator.cancel();
                // The key is removed here as well as in the cancel callback, so the entry is gone
                // once this loop returns.
                this.animators.remove(animatedProperty);
            }
        }
    }

    /**
     * The manager is created on the first call and kept under a fixed integer tag key, so later
     * calls for the same view share one map.
     */
    public static AnimatorManager getManager(View view) {
        AnimatorManager manager = (AnimatorManager) view.getTag("AnimatorManagerTag".hashCode());

        if (manager == null) {
            manager = new AnimatorManager();
            view.setTag("AnimatorManagerTag".hashCode(), manager);
        }

        return manager;
    }

    /**
     * ObjectAnimator resolves each name to the matching View setter, such as "alpha" to setAlpha.
     */
    public enum AnimatedProperty {

        ALPHA("alpha"),
        TRANSLATION_X("translationX"),
        TRANSLATION_Y("translationY"),
        SCALE_X("scaleX"),
        SCALE_Y("scaleY");

        public final String propertyName;

        AnimatedProperty(String propertyName) {
            this.propertyName = propertyName;
        }
    }

    public static class PropertyAnimation extends Pair2<AnimatedProperty, float[]> {

        public PropertyAnimation(AnimatedProperty first, float... second) {
            super(first, second);
        }
    }
}
