/*
 * Each controller instance gets its own SubscriptionRegistry, which only subclasses can reach
 * because the field is protected.
 */
package com.talrerel.osmose.core.controller.controllers

import app.cache.SubscriptionRegistry

/**
 * Base of the app's service controllers (cart, projects, bookmarks): unlike the screen
 * controllers they are bound to no activity, and keep their running work under keys in
 * [disposables].
 */
abstract class BaseControllerImpl {
    protected val disposables = SubscriptionRegistry()
}
