/*
 * Interface of three parameterless capture actions, plus the UserCaptureState enum with two
 * states: no capture, or a result awaited.
 */
package app.configurator.capture

/**
 * The user-capture actions of the configurator: camera reset, editor mask and camera saving.
 */
interface ConfiguratorCaptures {
    /** Where the current user capture stands. */
    enum class UserCaptureState {
        NO_CURRENT_CAPTURE,
        WAITING_FOR_RESULT,
    }

    fun resetCamera()

    fun saveEditorMask()

    fun saveCamera()
}
