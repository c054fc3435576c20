package app.ui.util;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import d.d.a.r.b;
import d.d.a.v.a;

/**
 * Overrides return the parent result cast to this type so chained calls keep this options type.
 */
public final class AppRequestOptions extends d.d.a.v.f implements Cloneable {

    /**
     * Sets the flag and returns the same instance without calling the parent or copying.
     */
    @Override
    @NonNull
    public a h() {
        // sets the flag on this instance and returns it without a copy
        this.x = true;
        return this;
    }

    @Override
    @NonNull
    public a a() {
        // Each cast assumes the parent returns the same instance or a copy of this type; another
        // type would throw ClassCastException.
        return (AppRequestOptions) super.a();
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (AppRequestOptions) super.a(sizeMultiplier);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@DrawableRes int resId) {
        return (AppRequestOptions) super.a(resId);
    }

    @Override
    @CheckResult
    @NonNull
    public a b(@DrawableRes int resId) {
        return (AppRequestOptions) super.b(resId);
    }

    @Override
    @CheckResult
    @NonNull
    public a c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    @CheckResult
    @NonNull
    public a b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public a d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    @CheckResult
    @NonNull
    public a b(boolean flag) {
        return (AppRequestOptions) super.b(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public a e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    @CheckResult
    @NonNull
    public a f() {
        return (AppRequestOptions) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public a a(boolean flag) {
        return (AppRequestOptions) super.a(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public a i() {
        return (AppRequestOptions) super.i();
    }

    @Override
    @CheckResult
    @NonNull
    public a j() {
        return (AppRequestOptions) super.j();
    }

    @Override
    @CheckResult
    @NonNull
    public a a(int overrideWidth, int overrideHeight) {
        return (AppRequestOptions) super.a(overrideWidth, overrideHeight);
    }

    @Override
    @CheckResult
    @NonNull
    public a l() {
        return (AppRequestOptions) super.l();
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull Class clazz) {
        return (AppRequestOptions) super.a(clazz);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions a(@NonNull a<?> baseRequestOptions) {
        return (AppRequestOptions) super.a(baseRequestOptions);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.i priority) {
        return (AppRequestOptions) super.a(priority);
    }

    @Override
    @CheckResult
    public AppRequestOptions clone() {
        // The cast keeps the copy usable as this type without a cast at the call site.
        return (AppRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.r.n.k diskCacheStrategy) {
        return (AppRequestOptions) super.a(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull b decodeFormat) {
        return (AppRequestOptions) super.a(decodeFormat);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.r.g option, @NonNull Object value) {
        return (AppRequestOptions) super.a(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.r.f key) {
        return (AppRequestOptions) super.a(key);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.r.p.d.m downsampleStrategy) {
        return (AppRequestOptions) super.a(downsampleStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public a a(@NonNull d.d.a.r.l option) {
        return (AppRequestOptions) a(option, true);
    }

}
