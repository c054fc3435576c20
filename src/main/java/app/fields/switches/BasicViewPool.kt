package app.fields.switches

/**
 * Keeps the views that can be reused once they are off screen (see
 * app.catalog.controller.BaseNavigationControllerImpl.recycledViews).
 */
interface BasicViewPool
