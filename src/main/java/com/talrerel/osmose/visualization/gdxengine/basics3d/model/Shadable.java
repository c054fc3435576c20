/*
 * Contract for creating or updating material attributes from a MaterialUsage and data of any type,
 * optionally keyed by a usageVector string.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import scene.material2.MaterialUsage;

public interface Shadable {

  <Data> void createAttribute(    MaterialUsage usage,    Data data);

  <Data> void createAttribute(    String usageVector,    MaterialUsage usage,    Data data);

  <Data> void updateAttribute(    String usageVector,    MaterialUsage usage,    Data data);
}
