package com.talrerel.osmose.core.model.interfaces;

/**
 * A tag put on a {@link Taggable}, from the server or made locally.
 */
public interface Tag {
    /** Returns the tag id. */
    long id();

    /** Returns the tag name. */
    String name();
}
