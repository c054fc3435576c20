package app.storemode

/**
 * Describes how to manage the app in a store setup.
 *
 * [NONE] disables the store mode completely.
 * [DEFAULT] default config for store mode, limited to store hours.
 * [CAX] kills the app on inactivity and shows a side exit button.
 */
enum class StoreMode(
    /** Whether the Store mode is enabled. */
    val isAvailable: Boolean,
    /** Kill the app when inactivity is reached. */
    val killOnInactivity: Boolean,
    /** Whether this store mode has a side exit button. */
    val sideExitButton: Boolean,
    /** Some store modes only run during store hours. */
    val usesStoreModeHours: Boolean
) {
    /** Disable Store Mode. */
    NONE(
        isAvailable = false,
        killOnInactivity = false,
        sideExitButton = false,
        usesStoreModeHours = false
    ),

    /** Default Store Mode. */
    DEFAULT(
        isAvailable = true,
        killOnInactivity = false,
        sideExitButton = false,
        usesStoreModeHours = true
    ),

    /** CAX Store Mode. In this mode, inactivity kills the App. */
    CAX(
        isAvailable = true,
        killOnInactivity = true,
        sideExitButton = true,
        usesStoreModeHours = false
    )
}
