package com.talrerel.osmose.android.activities.fragments.visualization

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ui.listeners.CaptureButton
import app.cart.configurator.ConfigToolboxTarget
import app.fields.switches.BaseController
import app.ui.util.AnimationMode
import app.enums.switchmaps.ButtonsManager
import app.enums.switchmaps.Visualization3DFragment
import app.enums.switchmaps.VisualizationMainView
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.SettingsFragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.osmose.android.maga.R
import java.io.File

/**
 * Holder for small actions applied to the main visualization view, each a function object so it
 * can be queued and run once the view and fragment manager are available.
 */
class VisualizationMainFragment {
    class AddRecapAction(private val recapStyle: CaptureButton.RecapStyle) : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val toolAddtocartFragment = ToolRecap.newInstance(VisualizationMainView.recapParams(recapStyle))
            val fragmentTransaction = v.getTransaction(fm, true, false)
            // commitNow applies the add synchronously, so a later lookup by this tag finds the
            // fragment at once; the remove action relies on the same tag.
            fragmentTransaction.add(R.id.visualization_toolbox_left_container, toolAddtocartFragment, "tooladdtocart_fragment_tag").commitNow()
        }
    }

    object RemoveAddToCartAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            // A missing fragment is not an error: removing when nothing is shown does nothing.
            val toolAddtocartFragment = fm.findFragmentByTag("tooladdtocart_fragment_tag")
            if (toolAddtocartFragment != null) {
                val fragmentTransaction = v.getTransaction(fm, true, false)
                fragmentTransaction.remove(toolAddtocartFragment).commitNow()
            }
        }
    }

    class SetFileAction(private val result: File) : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            v.displayEffectResult(result)
        }
    }

    object ClearFileAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            // Passing null clears any result currently shown, the counterpart of SetFileAction.
            v.displayEffectResult(null)
        }
    }

    object AddProjectMenuAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val toolProjectmenu = ToolProjectMenu.newInstance()
            val fragmentTransaction = v.getTransaction(fm, true, false)
            fragmentTransaction.add(R.id.visualization_toolbox_left_container, toolProjectmenu, "tool_project_menu_fragment_tag").commitNow()
        }
    }

    object RemoveProjectMenuAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val projectMenu = fm.findFragmentByTag("tool_project_menu_fragment_tag")
            if (projectMenu != null) {
                val fragmentTransaction = v.getTransaction(fm, true, false)
                fragmentTransaction.remove(projectMenu).commitNow()
            }
        }
    }

    object AddSettingsAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val settingsFragment = SettingsFragment.newInstance(BaseController.ControllerPlacement.SETTINGS_IN_VISUALIZATION, Optional.absent())
            // The right toolbox container uses false as the first getTransaction flag, the left
            // container uses true; keep each pair of add and remove actions consistent.
            val fragmentTransaction = v.getTransaction(fm, false, false)
            fragmentTransaction.add(R.id.visualization_toolbox_right_container, settingsFragment, "SettingsFragmentTag").commitNow()
        }
    }

    object RemoveSettingsAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val settingsFragment = fm.findFragmentByTag("SettingsFragmentTag")
            if (settingsFragment != null) {
                val fragmentTransaction = v.getTransaction(fm, false, false)
                fragmentTransaction.remove(settingsFragment).commitNow()
            }
        }
    }

    class ShowPartChooserAction(private val initPartTarget: ConfigToolboxTarget) : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            var partChooserFragment: Fragment? = null
            // With keepSameView set, an existing part chooser is retargeted in place instead of
            // being rebuilt, so its current state stays on screen; otherwise a fresh one is always
            // created.
            if (initPartTarget.keepSameView) {
                partChooserFragment = fm.findFragmentByTag("PartChooserFragmentTag")
            }
            // Null here means either keepSameView was off or no chooser was found under the tag;
            // both cases fall through to creating a new one.
            if (partChooserFragment != null) {
                (partChooserFragment as Chooser_Container).updateTarget(initPartTarget)
            } else {
                partChooserFragment = Chooser_Container.newInstance(initPartTarget)
                val fragmentTransaction = v.getTransaction(fm, false, false)
                // Replace, not add, so whatever occupies the right toolbox container is dropped
                // and only one fragment shows there under this tag.
                fragmentTransaction.replace(R.id.visualization_toolbox_right_container, partChooserFragment, "PartChooserFragmentTag").commitNow()
            }
        }
    }

    object RemovePartChooserAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val partChooser = fm.findFragmentByTag("PartChooserFragmentTag")
            if (partChooser != null) {
                val fragmentTransaction = v.getTransaction(fm, false, false)
                fragmentTransaction.remove(partChooser).commitNow()
            }
        }
    }

    /**
     * No matching add exists here; this only removes a shade chooser left under this tag, if any.
     */
    object RemoveShadeChooserAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val shadeChooser = fm.findFragmentByTag("tool_shade_category_chooser_fragment_tag")
            if (shadeChooser != null) {
                val fragmentTransaction = v.getTransaction(fm, false, false)
                fragmentTransaction.remove(shadeChooser).commitNow()
            }
        }
    }

    object AnimateAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            v.getPoiPopup().dismiss(AnimationMode.ANIMATE)
        }
    }

    class SetProjectCreateCaptureAction(val isVisible: Boolean) : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            // The capture button may not exist in this layout, so its visibility is set only when
            // a view for it is found.
            if (v.getButtonView(ButtonsManager.Buttons.PROJECT_CREATE_CAPTURE) != null) {
                v.setButtonDisplayed(ButtonsManager.Buttons.PROJECT_CREATE_CAPTURE, isVisible)
            }
        }
    }

    object RemoveCameraAction : (VisualizationMainView, FragmentManager) -> Unit {
        override fun invoke(v: VisualizationMainView, fm: FragmentManager) {
            val camera = fm.findFragmentByTag("camera_fragment_tag")
            if (camera != null) {
                // Uses a plain transaction from the manager rather than the view's getTransaction,
                // unlike the other removals.
                fm.beginTransaction().remove(camera).commitNow()
            }
        }
    }

    object ShowButtonsAndTopBarAction : (VisualizationMainView) -> Unit {
        override fun invoke(v: VisualizationMainView) {
            ButtonsManager.Companion.animateContainersOut(v.buttonContainers)
            v.topBar.show()
        }
    }

    object ClearPendingCallbacksAction : (VisualizationMainView) -> Unit {
        override fun invoke(v: VisualizationMainView) {
            // A null token removes every pending callback and message on this handler, not just
            // the ones posted by one caller.
            v.arInitHandler.removeCallbacksAndMessages(null)
        }
    }

    class SetFragmentStateAction(private val fragment: VisualizationMainFragment, private val bundle: Bundle) : () -> Unit {
        override fun invoke() {
            // Only records what to initialize later; nothing on the camera or the target is
            // applied here, and the bundle is kept as given.
            fragment.viewInitializationPending.camera = true
            fragment.viewInitializationPending.target = bundle
        }
    }

    /**
     * A runnable, so a pause or resume can be posted and run later, after the 3D fragment has had
     * a chance to start.
     */
    class PauseOrResumeFragmentRunnable(private val mFragment: Fragment?, private val pause: Boolean) : Runnable {
        override fun run() {
            // The cast assumes the wrapped fragment is a Visualization3DFragment; any other type
            // throws a ClassCastException when the runnable runs.
            val frag3d = mFragment as Visualization3DFragment
            // Only forward lifecycle calls to a 3D view that has already started
            if (frag3d.isStarted) {
                if (pause) {
                    mFragment.onPause()
                } else {
                    mFragment.onResume()
                }
            }
        }
    }
}
