/*
 * Describes a file attached to an owner identified by fileableType and fileableId. It holds the
 * server id, local database id, size, position, file type, optional directory and download state.
 * documentsFor picks the documents of one file type.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Document implements Serializable {
    public final long dbId;
    public final long fileableId;
    public final String fileableType;
    public final long serverId;
    public final String url;
    public final long size;
    public final long position;
    public final String fileType;
    public final Optional<String> directory;
    public final long modifiedDate;
    public final boolean isDownloaded;
    
    /**
     * Parameter order differs from field order: serverId comes before url and fileType before
     * fileableId, so positional callers must follow this list.
     */
    public Document(final long dbId,
                    final long serverId,
                    final String url,
                    final long size,
                    final long position,
                    final long modifiedDate,
                    final String fileType,
                    final long fileableId,
                    final String fileableType,
                    final Optional<String> directory,
                    boolean isDownloaded) {
        this.dbId = dbId;
        this.serverId = serverId;
        this.url = url;
        this.size = size;
        this.position = position;
        this.modifiedDate = modifiedDate;
        this.fileType = fileType;
        this.fileableId = fileableId;
        this.fileableType = fileableType;
        this.directory = directory;
        this.isDownloaded = isDownloaded;
    }

    /**
     * Keeps input order in a new list; matching is exact and case-sensitive, an empty input gives
     * an empty list, and a document with a null fileType throws NullPointerException.
     */
    public static List<Document> documentsFor(final List<Document> documents, String fileType) {
        List<Document> filteredDocuments = new ArrayList<>();
        for (final Document d : documents) {
            if (d.fileType.equals(fileType)) filteredDocuments.add(d);
        }
        return filteredDocuments;
    }

    public long dbId() {
        return dbId;
    }

    public Optional<String> directory() {
        return directory;
    }

    public String fileType() {
        return fileType;
    }

    public long fileableId() {
        return fileableId;
    }

    public String fileableType() {
        return fileableType;
    }

    public final boolean isDownloaded() {
        return isDownloaded;
    }

    public long modifiedDate() {
        return modifiedDate;
    }

    public long position() {
        return position;
    }

    public long serverId() {
        return serverId;
    }

    public long size() {
        return size;
    }

    public Optional<String> url() {
        // Absent when url was null.
        return Optional.fromNullable(url);
    }
}
