package app.ui.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import d.d.a.c;
import d.d.a.v.a;
import d.d.a.v.e;

import java.io.File;

/**
 * Overrides narrow parent results back to this builder type so chained calls keep this class.
 */
public class AppRequestBuilder<TranscodeType> extends d.d.a.l implements Cloneable {

    public AppRequestBuilder(@NonNull c glide,
                      @NonNull d.d.a.m requestManager,
                      @NonNull Class aClass, @NonNull Context context) {

        // The raw aClass parameter is passed through unchanged.
        super(glide, requestManager, aClass, context);
    }

    @Override
    @CheckResult
    @NonNull
    public d.d.a.l a(@DrawableRes @Nullable @RawRes Integer drawableRes) {
        return (AppRequestBuilder) super.a(drawableRes);
    }

    @Override
    @CheckResult
    @NonNull
    public a j() {
        return (AppRequestBuilder) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public a a(boolean flag) {
        return (AppRequestBuilder) super.a(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public a b(@DrawableRes int drawableRes) {
        return (AppRequestBuilder) super.b(drawableRes);
    }

    @Override
    @CheckResult
    @NonNull
    public a b() {
        return (AppRequestBuilder) super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public a b(boolean b) {
        return (AppRequestBuilder) super.b(b);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(int width, int height) {
        return (AppRequestBuilder) super.a(width, height);
    }

    @Override
    @CheckResult
    @NonNull
    public a e() {
        return (AppRequestBuilder) super.e();
    }

    @Override
    @CheckResult
    @NonNull
    public d.d.a.l b(@Nullable e requestListener) {
        // clears the stored listeners before adding the given one
        this.K = null;
        a(requestListener);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public d.d.a.l b(float thumbnailSizeMultiplier) {
        // Ignores the parent result and returns this builder itself.
        super.b(thumbnailSizeMultiplier);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public a l() {
        return (AppRequestBuilder) super.l();
    }

    /**
     * Bypasses the parent and writes J and P directly; P is set even when str is null.
     */
    @Override
    @CheckResult
    @NonNull
    public d.d.a.l a(@Nullable String str) {
        // stores the string on this builder and marks it as set
        this.J = str;
        this.P = true;
        return this;
    }

    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public a i() {
        return (AppRequestBuilder) super.i();
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.r.n.k diskCacheStrategy) {
        return (AppRequestBuilder) super.a(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.r.f key) {
        return (AppRequestBuilder) super.a(key);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@DrawableRes int drawableRes) {
        return (AppRequestBuilder) super.a(drawableRes);
    }

    @Override
    @CheckResult
    @NonNull
    public d.d.a.l a_5(@NonNull a requestOptions) {
        // Casting assumes the parent returns this builder or a copy of this type.
        return (AppRequestBuilder) super.a_5(requestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public d.d.a.l a(@Nullable e requestListener) {
        // Returns this builder whatever the parent returned, so any listeners already stored are
        // kept.
        super.a(requestListener);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public d.d.a.l a(@Nullable Object model) {
        super.a(model);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public d.d.a.l a(@Nullable Uri uri) {
        super.a(uri);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public d.d.a.l a(@Nullable File file) {
        super.a(file);
        return this;
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (AppRequestBuilder) super.a(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.r.l option) {
        return (AppRequestBuilder) a(option, true);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.r.g option, @NonNull Object value) {
        return (AppRequestBuilder) super.a(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull Class clazz) {
        return (AppRequestBuilder) super.a(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.i priority) {
        return (AppRequestBuilder) super.a(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull a options) {
        return (AppRequestBuilder) super.a_5(options);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.r.p.d.m downsampleStrategy) {
        return (AppRequestBuilder) super.a(downsampleStrategy);
    }
}
