/*
 * Holds no fields or methods; the filter and focus listener constructors each take one.
 */
package app.ui.util;

public class Placeholder {}
