package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride;

import app.util.Pair2;

import java.util.Map;

/**
 * Indicates that this class keeps track of overrides made to the targets, like accessories and shades.
 */
public interface TargetOverrider {
    /**
     * Get overridden targets
     *
     * @return Map of target, indexed by their id and type.
     */
    Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides();
}
