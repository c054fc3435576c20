package com.talrerel.osmose.core.model.interfaces;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.server.Document;

import java.util.List;

/**
 * A Documentable that holds several documents, each addressed by a string key.
 */
public interface DocumentableWithKeys extends Documentable {
    /** Returns the keys that this document stores. */
    List<String> documentKeys();

    /** Updates a given document. */
    void setDocument(String key, Optional<Document> document);
}
