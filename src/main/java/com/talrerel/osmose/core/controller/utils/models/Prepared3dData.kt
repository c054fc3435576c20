package com.talrerel.osmose.core.controller.utils.models

/** The models, parametrics and documents prepared for the 3D view, under the name the downloader knows them by. */
typealias Prepared3dData = app.project.load.ProjectContents
