package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.objects.server.EcolixOption;

import java.util.Map;

/**
 * An item whose price, ecotax and reference may be replaced by an Ecolix option, chosen by theme id.
 */
public interface EcolixOptionnable {
    /** Returns the id of this item. */
    long id();

    /** Can this item have Ecolix options? */
    boolean isCompatible();

    /** Returns the Ecolix options of this item, by theme id. */
    Map<Long, EcolixOption> ecolixOptions();
}
