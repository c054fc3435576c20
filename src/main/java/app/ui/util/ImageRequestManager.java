package app.ui.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Used to customize the {@link RequestManager}
 *
 * @see RequestManager
 */
public class ImageRequestManager extends RequestManager {

    /**
     * Subclass of RequestManager whose overrides make every request builder it returns an
     * AppRequestBuilder and every options object it applies an AppRequestOptions.
     */
    public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public RequestBuilder as(@NonNull Class modelClass) {
        // Every typed request starts here, so the casts in the other overrides rely on this
        // returning AppRequestBuilder.
        return new AppRequestBuilder<>(glide, this, modelClass, context);
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link RequestBuilder}
     * @see RequestBuilder for more
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder asBitmap() {
        // The cast holds only because super.asBitmap() builds through as(Class) above; a builder of
        // another type would throw ClassCastException.
        return (AppRequestBuilder) super.asBitmap();
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link RequestBuilder}
     * @see RequestBuilder for more
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder asDrawable() {
        return (AppRequestBuilder) super.asDrawable();
    }

    /**
     * Options that are already AppRequestOptions pass through unchanged; any other options are
     * copied onto a fresh AppRequestOptions, so the stored options always have the app type.
     */
    @Override
    public void setRequestOptions(@NonNull RequestOptions options) {
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link RequestBuilder}
     * @see RequestBuilder for more
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@Nullable String string) {
        // Loads go through asDrawable() so the returned builder keeps the AppRequestBuilder type; a null
        // string is passed on unchanged.
        return (AppRequestBuilder) asDrawable().load(string);
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link RequestBuilder}
     * @see RequestBuilder for more
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@Nullable Uri uri) {
        return (AppRequestBuilder) asDrawable().load(uri);
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link RequestBuilder}
     * @see RequestBuilder for more
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@Nullable File file) {
        return (AppRequestBuilder) asDrawable().load(file);
    }

    /**
     * {@inheritDoc}
     *
     * @return AppRequestBuilder instead of super {@link RequestBuilder}
     * @see RequestBuilder for more
     */
    @CheckResult
    @NonNull
    @Override
    public RequestBuilder load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (AppRequestBuilder) asDrawable().load(resourceId);
    }

}
