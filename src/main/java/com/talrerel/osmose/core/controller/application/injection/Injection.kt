package com.talrerel.osmose.core.controller.application.injection

import app.catalog.categories.AppComponent
import com.talrerel.osmose.core.controller.application.DiFactory

/** The app's component, as [DiFactory] hands it out. */
fun instance(): AppComponent = DiFactory.component()
