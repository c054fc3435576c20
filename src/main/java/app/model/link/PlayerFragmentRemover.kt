/*
 * Callback that removes the owning fragment through the given fragment manager, ignoring the
 * player state it receives.
 */
package app.model.link

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import kotlin.jvm.internal.Lambda

class PlayerFragmentRemover(private val owner: Fragment) : Lambda<Unit>(2), (VideoPlayer.PlayerState, FragmentManager) -> Unit {
    override fun invoke(state: VideoPlayer.PlayerState, fm: FragmentManager) {
        // commit() queues the removal, so it runs later rather than at once.
        fm.beginTransaction()
                .remove(owner)
                .commit()
    }
}
