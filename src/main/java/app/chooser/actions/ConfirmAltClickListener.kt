/*
 * On click, asks the app component's configurator helper to rotate the shade for one chooser
 * section and instance, passing false as the third argument. ConfirmClickListener passes true in
 * the same place.
 */
package app.chooser.actions

import android.view.View
import app.catalog.categories.AppComponent
import app.catalog.categories.ConfiguratorHelper
import app.controller.Controllers
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import kotlin.jvm.internal.Ref

class ConfirmAltClickListener(
    val isCheckedRef: Ref.BooleanRef,
    val targetsOwner: ConfiguratorHelper.ChooserSectionData,
    val instanceId: Long,
    binding: ChooserRowBinding,
    val chooser: Chooser_Container.View
) : View.OnClickListener {

    override fun onClick(view: View) {
        // isCheckedRef is a shared mutable box that is read at click time. When it holds true, the
        // current check box state is sent; otherwise null is sent.
        Controllers.get<AppComponent>().configuratorHelper.rotateShade(
            targetsOwner,
            instanceId,
            false,
            if (isCheckedRef.element) chooser.checkBox().isChecked else null
        )
    }
}
