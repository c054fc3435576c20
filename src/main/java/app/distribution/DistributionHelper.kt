package app.distribution

/**
 * Marker interface with no members.
 */
interface DistributionHelper
