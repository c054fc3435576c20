/*
 * Adds configuration removal to the accessory callbacks, so one object hears both.
 */
package com.talrerel.osmose.core.model.interfaces.parts;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;

/**
 * Told of the changes of a project: the accessory changes of its configurations, and the
 * configurations removed from it.
 */
public interface ProjectListener extends ConfigurationListener {
    /**
     * Receives the configuration that left the project.
     */
    void onConfigurationRemoved(Configuration configuration);
}
