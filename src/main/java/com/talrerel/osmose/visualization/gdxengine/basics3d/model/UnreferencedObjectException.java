/*
 * Checked exception whose message is the given name after a fixed prefix.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

public class UnreferencedObjectException extends Exception {
    public UnreferencedObjectException(final String name) {
        super("Unreferenced object : " + name);
    }
}
