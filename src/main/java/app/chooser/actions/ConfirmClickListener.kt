/*
 * Click handler that calls the configurator helper's rotateShade for one section and instance with
 * true as the third argument. It is otherwise identical to ConfirmAltClickListener.
 */
package app.chooser.actions

import android.view.View
import app.catalog.categories.AppComponent
import app.catalog.categories.ConfiguratorHelper
import app.controller.Controllers
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import kotlin.jvm.internal.Ref

class ConfirmClickListener(
    val isCheckedRef: Ref.BooleanRef,
    val targetsOwner: ConfiguratorHelper.ChooserSectionData,
    val instanceId: Long,
    binding: ChooserRowBinding,
    val chooser: Chooser_Container.View
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The flag is read when the click happens, not when the listener is built, so later
        // changes to isCheckedRef decide whether the check box state or null is passed.
        Controllers.get<AppComponent>().configuratorHelper.rotateShade(
            targetsOwner,
            instanceId,
            true,
            if (isCheckedRef.element) chooser.checkBox().isChecked else null
        )
    }
}
