package com.talrerel.osmose.android.util

/** The callers' name for [app.ui.util.PermissionGrantedMessage], run once the storage permission is granted. */
typealias ProjectImportPermissionCallback = app.ui.util.PermissionGrantedMessage
