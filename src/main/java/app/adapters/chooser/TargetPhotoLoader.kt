/*
 * Loads a configurable target's photo into a TalrerelImageView using ConfigurableTargetsAdapter
 * options chosen by the adapter's photoStyle, and then applyPhotoStyle.
 */
package app.adapters.chooser

import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.targets.ConfigurableTarget

internal class TargetPhotoLoader(
    private val item: ConfigurableTargetsAdapter.ConfigurableTargetItem,
    private val target: ConfigurableTarget<*>
) : (TalrerelImageView) -> Unit {

    override operator fun invoke(source: TalrerelImageView) =
        with(item.adapter) {
            // A null photo() skips this block, and the elvis operator sends control to the
            // placeholder branch below.
            target.photo()?.let { path ->
                AppUtils.applyPhotoStyle(
                    getRequestManager(source.context).load(path).apply(
                        ConfigurableTargetsAdapter.glideOptions[photoStyle]!!
                    ),
                    source,
                    photoStyle
                ).let { source.set(it) }
            } ?: run {
                // This branch uses ConfigurableTargetsAdapter.defaultOptions rather than the
                // center-crop options that the other loaders use for the same placeholder.
                val glideRequest =
                    getRequestManager(source.context).load(R.drawable.placeholder_no_photo)
                        .apply(ConfigurableTargetsAdapter.defaultOptions)
                source.set(glideRequest)
            }
        }
}
