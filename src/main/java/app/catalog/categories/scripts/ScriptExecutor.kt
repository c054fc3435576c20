/*
 * Keeps at most one running task per execution mode in a synchronized map.
 */
package app.catalog.categories.scripts

import io.reactivex.disposables.Disposable
import java.util.EnumMap

/**
 * Runs the tasks of the configurator scripts, one at a time for each execution mode: a new task
 * disposes the one still running under the same mode.
 */
class ScriptExecutor {
    enum class ExecutionMode {
        ASYNCH_SCREENSHOT,
        SCRIPT,
    }

    private val running = EnumMap<ExecutionMode, Disposable>(ExecutionMode::class.java)

    @Synchronized
    fun execute(mode: ExecutionMode, task: () -> Disposable) {
        // The old task is disposed before the new one starts, so the two never overlap; if task()
        // throws, the mode stays empty.
        running.remove(mode)?.dispose()
        running[mode] = task()
    }

    fun schedule(mode: ExecutionMode, task: () -> Disposable) = execute(mode, task)

    @Synchronized
    fun cancelAll() {
        running.values.forEach { it.dispose() }
        running.clear()
    }
}
