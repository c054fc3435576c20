package app.ui.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import java.io.File;

/**
 * Used to customize the {@link d.d.a.m}
 *
 * @see d.d.a.m
 */
public class ImageRequestManager extends d.d.a.m {

    /**
     * Subclass of d.d.a.m whose overrides make every request builder it returns an
     * AppRequestBuilder and every options object it applies an AppRequestOptions.
     */
    public ImageRequestManager(@NonNull d.d.a.c glide, @NonNull d.d.a.s.h lifecycle, @NonNull d.d.a.s.m treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public d.d.a.l a(@NonNull Class modelClass) {
        // Every typed request starts here, so the casts in the other overrides rely on this
        // returning AppRequestBuilder.
        return new AppRequestBuilder<>(a, this, modelClass, b);
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link d.d.a.l}
     * @see d.d.a.l for more
     */
    @CheckResult
    @NonNull
    @Override
    public d.d.a.l d() {
        // The cast holds only because super.d() builds through a(Class) above; a builder of
        // another type would throw ClassCastException.
        return (AppRequestBuilder) super.d();
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link d.d.a.l}
     * @see d.d.a.l for more
     */
    @CheckResult
    @NonNull
    @Override
    public d.d.a.l e() {
        return (AppRequestBuilder) super.e();
    }

    /**
     * Options that are already AppRequestOptions pass through unchanged; any other options are
     * copied onto a fresh AppRequestOptions, so the stored options always have the app type.
     */
    @Override
    public void a(@NonNull d.d.a.v.f options) {
        if (options instanceof AppRequestOptions) {
            super.a(options);
        } else {
            super.a(new AppRequestOptions().a(options));
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link d.d.a.l}
     * @see d.d.a.l for more
     */
    @CheckResult
    @NonNull
    @Override
    public d.d.a.l a(@Nullable String string) {
        // Loads go through e() so the returned builder keeps the AppRequestBuilder type; a null
        // string is passed on unchanged.
        return (AppRequestBuilder) e().a(string);
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link d.d.a.l}
     * @see d.d.a.l for more
     */
    @CheckResult
    @NonNull
    @Override
    public d.d.a.l a(@Nullable Uri uri) {
        return (AppRequestBuilder) e().a(uri);
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link d.d.a.l}
     * @see d.d.a.l for more
     */
    @CheckResult
    @NonNull
    @Override
    public d.d.a.l a(@Nullable File file) {
        return (AppRequestBuilder) e().a(file);
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link d.d.a.l}
     * @see d.d.a.l for more
     */
    @CheckResult
    @NonNull
    @Override
    public d.d.a.l a(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (AppRequestBuilder) e().a(resourceId);
    }

}
