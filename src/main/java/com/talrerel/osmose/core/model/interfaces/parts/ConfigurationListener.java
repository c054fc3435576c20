/*
 * Callbacks for accessory changes on a configuration; each call names the configuration, so one
 * listener can watch several.
 */
package com.talrerel.osmose.core.model.interfaces.parts;

import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;

/**
 * Told of the accessories added to or removed from a configuration.
 */
public interface ConfigurationListener {
    /**
     * Receives the configuration that gained the accessory.
     */
    void onAccessoryAdded(Configuration configuration, Accessory accessory);

    /**
     * @param replacement The accessory replacing the removed one, or null for a plain deletion.
     */
    void onAccessoryRemoved(Configuration configuration, Accessory accessory, Accessory replacement);
}
