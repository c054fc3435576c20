/*
 * Holds a Timer, set only by createTimer, and a map of TimerTasks keyed by integer.
 */
package app.cache

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class TimerHolder {

    var timer: Timer? = null
    val tasks: HashMap<Int, TimerTask>

    init {
        this.tasks = HashMap<Int, TimerTask>()
    }

    fun createTimer() {
        this.timer = Timer()
    }
}
