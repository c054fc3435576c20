package com.talrerel.osmose.core.model.application;

/**
 * A text file written piece by piece; close it when done.
 */
public interface FileStream {
    /** Appends text to the file. */
    FileStream append(String toAppend);

    /** Writes out what is pending and closes the file. */
    void close();
}
