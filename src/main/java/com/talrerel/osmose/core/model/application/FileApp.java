package com.talrerel.osmose.core.model.application;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.application.DirectoryType;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;
import com.talrerel.osmose.core.model.objects.server.Document;

import java.util.List;

/**
 * The files of the running application: downloaded documents, app directories and plain file work.
 * Paths are absolute.
 */
public interface FileApp {
    /** Returns the app directory of the given type, created if needed. */
    String directoryFor(DirectoryType directoryType);

    /** Returns the public directory of the given type, created if needed. */
    String externalDirectoryFor(ExternalDirectoryType directoryType);

    /** Returns the local file of a document, downloading it if needed; absent if it can't be had. */
    Optional<String> file(Document document);

    /** Returns the local file of a document, downloaded again if forceDownload is set. */
    String file(Document document, boolean forceDownload);

    /** Returns the path of a file in a directory. */
    String file(String directory, String fileName);

    /** Returns the path if that file exists. */
    Optional<String> fileIfExist(Optional<String> absolutePath);

    /** Returns the local file of a document without downloading it, or null. */
    String fileNoDownload(Document document);

    /** Returns the local path of a document if it is there, else its URL. */
    String filePathOrUrl(Document document);

    /** Replaces an existing file by a new one moved to the target path. */
    Optional<String> updateUniqueFile(Optional<String> existingFile, Optional<String> newFile, String newFileTargetAsString);

    /** Deletes a file or directory and what it holds. */
    void delete(String file);

    /** Deletes the file if there is one. */
    void deleteIfExist(Optional<String> file);

    /** Writes the text into the file, replacing its content. */
    void writeStringToFile(String file, String content);

    /** Copies a file; returns the path of the copy. */
    String copyFile(String input, String output);

    /** Opens a text file for writing. */
    FileStream createFileStream(String path);

    /** Returns the path of a file in the app directory of the given type. */
    String fileFor(DirectoryType directoryType, String andFileName);

    /** Returns the path of a file in the public directory of the given type. */
    String externalFileFor(ExternalDirectoryType directoryType, String andFileName);

    /** Returns the files of a directory having the given extension. */
    List<String> listFiles(String directory, String extension);

    /** Deletes the cached files. */
    void clearFileCache();

    /** Downloads an URL into a file. */
    void download(Optional<Long> documentId, String url, String absoluteFilePath);
}
