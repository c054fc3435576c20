package app.configuration

/**
 * What kind of data do we require?
 */
enum class DataRequirement {
    /** Everything. */
    ALL,
    /** Only the required data (no photo). */
    REQUIRED,
    /** Only the minimal required data. */
    REQUIRED_WITH_MINIMAL_DATA,
    /** Only the required data with photos. */
    REQUIRED_WITH_PHOTOS
}
