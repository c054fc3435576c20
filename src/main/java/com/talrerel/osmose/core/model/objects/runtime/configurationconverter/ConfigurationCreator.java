/*
 * Parts creator that can also build a named configuration, flagged as accessory or not, and
 * receive a configuration once it is ready.
 */
package com.talrerel.osmose.core.model.objects.runtime.configurationconverter;

import com.talrerel.osmose.core.model.interfaces.parts.PartsCreator;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;

public interface ConfigurationCreator extends PartsCreator {
  Configuration createConfiguration(String name, boolean isAccessory);

  void onConfigurationReady(Configuration configuration);
}
