/*
 * Glide request listener that sets the target view's layer type by result: a software layer once a
 * picture is ready, no layer after a failure. Every target is cast to ImageViewTarget.
 */
package app.svg;

import android.graphics.drawable.PictureDrawable;
import android.view.View;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class SvgLayerListener implements RequestListener<PictureDrawable> {
    public SvgLayerListener() {
    }

    @Override
    public boolean onLoadFailed(GlideException exception, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        ((ImageViewTarget<?>) target).getView().setLayerType(View.LAYER_TYPE_NONE, null);
        // Returning false lets Glide continue its default failure handling on the target.
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable pictureDrawable, Object model, Target<PictureDrawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        ((ImageViewTarget<?>) target).getView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The layer is set before the drawable is applied, since returning false lets Glide put
        // the picture on the view afterwards.
        return false;
    }
}
