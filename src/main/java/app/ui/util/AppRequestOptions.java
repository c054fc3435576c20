/*
 * Subclass of Glide's RequestOptions whose overrides call the superclass and cast the result back.
 * A chain started on an AppRequestOptions therefore keeps yielding one, even though most methods
 * declare RequestOptions. apply and clone declare AppRequestOptions directly, and lock returns
 * this. The casts hold because the superclass returns either this instance or, once auto-clone is
 * on, a clone that keeps the runtime class.
 */
package app.ui.util;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Sets the lock flag and returns the same instance without copying.
     */
    @Override
    @NonNull
    public RequestOptions lock() {
        // sets the flag on this instance and returns it without a copy
        super.lock();
        // Once locked, option calls on this instance throw IllegalStateException unless auto-clone
        // is on.
        return this;
    }

    @Override
    @NonNull
    public RequestOptions autoClone() {
        // Locks this instance and turns on auto-clone. Later option calls then work on a clone and
        // leave this one unchanged.
        return (AppRequestOptions) super.autoClone();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions error(@DrawableRes int resId) {
        return (AppRequestOptions) super.error(resId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions placeholder(@DrawableRes int resId) {
        return (AppRequestOptions) super.placeholder(resId);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerInside() {
        // Shrinks the image to fit inside the target, keeping its aspect ratio. Unlike
        // optionalCenterInside, a resource type with no such transformation makes the load fail.
        return (AppRequestOptions) super.centerInside();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions centerCrop() {
        return (AppRequestOptions) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions circleCrop() {
        return (AppRequestOptions) super.circleCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions skipMemoryCache(boolean flag) {
        return (AppRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions disallowHardwareConfig() {
        return (AppRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions dontAnimate() {
        // Turns off the transition between the placeholder and the loaded image.
        return (AppRequestOptions) super.dontAnimate();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions onlyRetrieveFromCache(boolean flag) {
        // With true, the load fails unless the result is already cached, and nothing is fetched
        // from the source.
        return (AppRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterCrop() {
        return (AppRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalCenterInside() {
        // In this optional form, resource types with no matching transformation load untransformed
        // instead of failing.
        return (AppRequestOptions) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions override(int overrideWidth, int overrideHeight) {
        // Fixed size in pixels that replaces the target's own size.
        return (AppRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions optionalFitCenter() {
        return (AppRequestOptions) super.optionalFitCenter();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions decode(@NonNull Class clazz) {
        return (AppRequestOptions) super.decode(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions apply(@NonNull BaseRequestOptions<?> baseRequestOptions) {
        // Copies the options set on the argument onto this one, where they override values already
        // set.
        return (AppRequestOptions) super.apply(baseRequestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @Override
    @CheckResult
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions format(@NonNull DecodeFormat decodeFormat) {
        // Chooses the bitmap configuration to decode into. For example, PREFER_RGB_565 uses two
        // bytes per pixel instead of the four of ARGB_8888.
        return (AppRequestOptions) super.format(decodeFormat);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions set(@NonNull Option option, @NonNull Object value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions signature(@NonNull Key key) {
        // The key is folded into the cache key, so changing it makes lookups miss results cached
        // under the old key.
        return (AppRequestOptions) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestOptions transform(@NonNull Transformation option) {
        return (AppRequestOptions) super.transform(option);
    }

}
