/*
 * Forwards a click on any view to the configuration item listener of the app component from
 * ServiceLocator, passing the configuration item fixed when this listener was built.
 */
package app.photo.adapter

import android.view.View
import app.catalog.categories.AppComponent
import app.analytics.ServiceLocator
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem

/**
 * Notifies when a [ConfigurationViewItem] is clicked.
 */
class ConfigurationItemClickListener(@JvmField val configurationItem: ConfigurationViewItem) : View.OnClickListener {
    override fun onClick(view: View) {
        ServiceLocator.get<AppComponent>().configurationItemListener.onItemClicked(configurationItem)
    }
}
