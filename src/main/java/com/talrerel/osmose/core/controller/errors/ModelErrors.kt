/*
 * A single type test over thrown errors.
 */
package com.talrerel.osmose.core.controller.errors

/**
 * Tells the errors that are already model errors from the others.
 */
object ModelErrors {
    /**
     * Gives false for null.
     */
    @JvmStatic
    fun isModelError(error: Throwable?): Boolean = error is ModelErrorException
}
