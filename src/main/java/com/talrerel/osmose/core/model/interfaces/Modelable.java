package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.objects.server.Document;

import java.util.List;

/**
 * A Documentable with 3D model documents.
 */
public interface Modelable extends Documentable {
    /** Returns all model documents. */
    List<Document> models();

    /** Returns the model documents of the given file type. */
    List<Document> models(String forFileType);
}
