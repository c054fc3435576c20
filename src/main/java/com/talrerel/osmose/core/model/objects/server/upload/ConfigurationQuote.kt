package com.talrerel.osmose.core.model.objects.server.upload

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Represents a quote (a list) representing a configuration.
 */
abstract class ConfigurationQuote(
    protected val configuration: Configuration,
    protected val quantity: Long,
) : SendableList
