/*
 * An empty serializable class with no fields or methods.
 */
package app.meta;

import java.io.Serializable;

public class Placeholder implements Serializable {
}
