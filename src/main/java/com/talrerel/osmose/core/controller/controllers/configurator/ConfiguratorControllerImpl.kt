package com.talrerel.osmose.core.controller.controllers.configurator

/** The configurator's core, under the name its capture and script parts know it by. */
typealias ConfiguratorControllerImpl = app.catalog.categories.AppComponent
