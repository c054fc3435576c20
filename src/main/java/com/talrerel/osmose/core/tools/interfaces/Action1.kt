/*
 * Single-method callback taking one argument, returning nothing.
 */
package com.talrerel.osmose.core.tools.interfaces

/**
 * An action taking one value.
 */
interface Action1<T> {
    fun call(value: T)
}
