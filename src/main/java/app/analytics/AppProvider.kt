/*
 * Declares accessors for the model and file apps, the analytics sender and the markerless support
 * component, plus reset().
 */
package app.analytics

import app.settings.ApiComponent
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.ModelApp

interface AppProvider {
    fun modelApp(): ModelApp

    fun fileApp(): FileApp

    fun reset()

    fun analytics(): Analytics2

    fun markerlessSupport(): ApiComponent
}
