/*
 * Holds a single kind, PROJECTS.
 */
package com.talrerel.osmose.core.controller.services.events

/**
 * The kinds of stored data whose change is told to the screens showing them.
 */
enum class DataType {
    PROJECTS,
}
