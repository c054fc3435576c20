package com.talrerel.osmose.core.model.interfaces;

import app.util.Pair2;

/**
 * Represents something which can be uploaded to the file server.
 */
public interface Documentable {
    /**
     * Get the informations needed to generate an URL for this Documentable.
     *
     * @return Pair of an URL code and its client id
     */
    Pair2<String, Long> getFileableInfo();
}
