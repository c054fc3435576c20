package app.cache

import app.configurator.state.ProjectState
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/** Scan a unique configuration, to change transformations from another of the same type.  */
class ConfigurationTransformationUpdater(
    private val source: Configuration,
    private val state: ProjectState
) : (Configuration) -> Unit { // Only change other configurations of the same type.
    override fun invoke(uniqueConfiguration: Configuration) {
        // Transformations are copied only when both the transformation flag and the support match
        // the source configuration.
        if (uniqueConfiguration.structure().transformationFlag() == source.structure()
                .transformationFlag() && uniqueConfiguration.structure()
                .support() == source.structure().support()
        ) {
            uniqueConfiguration.setTransformations(source.transformations())
            // The load mode changes only when at least one configuration matched, so a scan with
            // no match leaves the state's mode as it was.
            state.loadMode = ProjectState.LoadMode.REPLACE_CONFIGURATIONS_WITH_TRANSFORMATIONS
        }
    }
}
