package app.engine.commands

import app.command.CommandFactory
import app.reactive.Observable
import app.reactive.Subject
import com.badlogic.gdx.graphics.Pixmap

/**
 * The screenshot signals of the running engine, read from the presenter of its scene: the
 * presenter tells when its screenshot state turns visible (a capture is wanted) and emits the
 * pixmap of each captured frame.
 */
object CommandService {
    /** True when the engine enters the screenshot state, false when it leaves it. */
    @JvmStatic
    fun modeScreenshot(): Observable<Boolean> = CommandFactory.instance.manager.touchDispatcher.visibilitySignal

    /** The captured frames. */
    @JvmStatic
    fun screenshotResults(): Subject<Pixmap> = CommandFactory.instance.manager.touchDispatcher.pixmap
}
