/*
 * Wraps Glide's RequestBuilder so chained calls keep returning this subclass at runtime while
 * using the raw superclass signatures. Each override passes its arguments to the superclass
 * unchanged. Most options methods then cast the superclass result to AppRequestBuilder. listener,
 * thumbnail, addListener and the String, Object, Uri and File load overloads return this instead.
 * The casts hold as long as the superclass returns this builder or a clone of it, since a clone
 * keeps the runtime class.
 */
package app.ui.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable {

    /**
     * aClass is the class the finished request produces. It is passed raw, so nothing checks it
     * against TranscodeType.
     */
    public AppRequestBuilder(@NonNull Glide glide,
                      @NonNull RequestManager requestManager,
                      @NonNull Class aClass, @NonNull Context context) {

        super(glide, requestManager, aClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer drawableRes) {
        // The model is a drawable or raw resource id. Here the superclass result is cast rather
        // than replaced with this.
        return (AppRequestBuilder) super.load(drawableRes);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions optionalCenterInside() {
        return (AppRequestBuilder) super.optionalCenterInside();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (AppRequestBuilder) super.onlyRetrieveFromCache(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions placeholder(@DrawableRes int drawableRes) {
        return (AppRequestBuilder) super.placeholder(drawableRes);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions centerCrop() {
        return (AppRequestBuilder) super.centerCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions skipMemoryCache(boolean skip) {
        return (AppRequestBuilder) super.skipMemoryCache(skip);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions override(int width, int height) {
        // Width and height are pixel sizes that replace the target's measured size. For example,
        // 200 and 100 decode for a 200 by 100 pixel box.
        return (AppRequestBuilder) super.override(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions disallowHardwareConfig() {
        return (AppRequestBuilder) super.disallowHardwareConfig();
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder listener(@Nullable RequestListener requestListener) {
        // clears the stored listeners before adding the given one
        super.listener(requestListener);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder thumbnail(float thumbnailSizeMultiplier) {
        super.thumbnail(thumbnailSizeMultiplier);
        // Loads the same model as a thumbnail at a fraction of the target size. For example, 0.25
        // on a 400 by 400 target gives a 100 by 100 preview.
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions optionalFitCenter() {
        return (AppRequestBuilder) super.optionalFitCenter();
    }

    /**
     * Stores the model and marks it as set; it is marked even when string is null.
     */
    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable String string) {
        // stores the string on this builder and marks it as set
        super.load(string);
        return this;
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        // The cast succeeds because clone keeps the runtime class. The copy can then be configured
        // apart from this builder.
        return (AppRequestBuilder) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions optionalCenterCrop() {
        return (AppRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions signature(@NonNull Key key) {
        // The key becomes part of the cache key, so a new key makes lookups miss results cached
        // under the old one.
        return (AppRequestBuilder) super.signature(key);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions error(@DrawableRes int drawableRes) {
        return (AppRequestBuilder) super.error(drawableRes);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder apply(@NonNull BaseRequestOptions requestOptions) {
        // Merges the given options into this builder's options. Values set in the argument take
        // precedence over earlier ones.
        return (AppRequestBuilder) super.apply(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder addListener(@Nullable RequestListener requestListener) {
        super.addListener(requestListener);
        // Unlike listener, this keeps the listeners added before and appends this one, so several
        // can be told about one load.
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Object model) {
        super.load(model);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable Uri uri) {
        super.load(uri);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public RequestBuilder load(@Nullable File file) {
        super.load(file);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The multiplier scales the target size: 0.5 on a 300 by 300 target loads at 150 by 150.
        // Glide rejects values outside 0 to 1 with IllegalArgumentException.
        return (AppRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions transform(@NonNull Transformation option) {
        return (AppRequestBuilder) super.transform(option);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions set(@NonNull Option option, @NonNull Object value) {
        // Stores the value for this option key, replacing any value set earlier for the same key.
        return (AppRequestBuilder) super.set(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions decode(@NonNull Class clazz) {
        return (AppRequestBuilder) super.decode(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public BaseRequestOptions downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder) super.downsample(downsampleStrategy);
    }
}
