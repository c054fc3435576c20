/*
 * Namespace object holding only the QuoteStyle enum and its three quote shapes.
 */
package app.configuration.reference.switchmaps

/**
 * How the references of a quote are laid out.
 */
object ReferenceStyles {
    /** The shape of the quote sent for the configurations of a project. */
    enum class QuoteStyle {
        CONFIGURATION_FULL,
        CONFIGURATION_REFERENCE,
        SPI_PROJECT,
    }
}
