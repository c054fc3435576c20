package app.cache

import app.analytics.ServiceLocator
import app.settings.ApiComponent

import app.api.plan.ApiCacheDownloader
import app.ar.camera.RenderModeHolder.RenderMode
import app.configuration2.ProjectData
import app.configurator.state.ProjectState
import app.database.DataManager
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.exception.MessageException
import app.json.JsonParser
import app.json.reader.provider.JsonProvider
import catalog.logs.CameraError
import com.google.common.base.Optional
import com.google.common.io.Files
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Catalog
import errors.ConfigurationException
import errors.FailureException
import errors.ParsingException
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.nio.charset.Charset
import java.util.Objects

object ControllerUtils {
    @JvmStatic
    fun resolveMode3d(state: ProjectState): Mode3d {
        val catalog: Catalog?
        var mode3d = ServiceLocator.get<ApiComponent>().getDefault3dMode()
        // The catalog is looked up only for the server default, taking the first non-null catalog
        // among the project's configurations and otherwise the session's current catalog.
        if (mode3d == Mode3d.SERVER_DEFAULT) {
            catalog = state.project.allConfigurations().asSequence()
                .map { it.catalog() }
                .firstOrNull { Objects.nonNull(it) }
                ?: AppSession.current().currentCatalog(false)
            mode3d = if (catalog == null) Mode3d.VIEWER else resolveCatalogMode(
                catalog
            )
        }
        // UI may change the mode.
        if (state.preferred3dMode.isPresent) {
            mode3d = state.preferred3dMode.get()
        }
        // Rooms may have mandatory 3d modes.
        if (state.project.environment().type().required3dMode().isPresent) {
            mode3d = state.project.environment().type().required3dMode().get()
        }
        return mode3d
    }

    @JvmStatic
    fun resolveCatalogMode(catalog: Catalog): Mode3d {
        var mode3d = catalog.getVisualizationMode()
        if (mode3d === Mode3d.USE_COMPANY_VALUE) {
            // A catalog that defers to its company must have a company, or the non-null assertion
            // throws.
            mode3d = DataManager.companies().getCompanyOf(catalog)!!.getVisualizationMode()
        }
        return mode3d
    }

    @JvmStatic
    fun toRenderMode(mode: Mode3d): RenderMode {
        // Several modes share a render mode, for example FREEZE, FREEZE_PRECOMPUTED and ERASER all
        // render as freeze, and any unlisted mode falls back to the viewer.
        return when (mode) {
            Mode3d.AR -> RenderMode.RENDER_MODE_AR
            Mode3d.FREEZE -> RenderMode.RENDER_MODE_FREEZE
            Mode3d.FREEZE_WHITE_PAGE -> RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER
            Mode3d.FREEZE_PRECOMPUTED -> RenderMode.RENDER_MODE_FREEZE
            Mode3d.VIEWER -> RenderMode.RENDER_MODE_VIEWER
            Mode3d.MASK_EDITOR -> RenderMode.RENDER_MODE_EDITOR
            Mode3d.LINE_EDITOR -> RenderMode.RENDER_MODE_LINE_EDITOR
            Mode3d.VERTICALITY -> RenderMode.RENDER_MODE_Y_UP_EDITION
            Mode3d.ERASER -> RenderMode.RENDER_MODE_FREEZE
            Mode3d.WHITEPAGE_EDITOR, Mode3d.WHITEPAGE_CAMERA -> RenderMode.RENDER_MODE_WHITE_PAGE_EDITOR
            else -> RenderMode.RENDER_MODE_VIEWER
        }
    }

    /**
     * Read a project from a file.
     *
     * @param subscription    Registry to retain subscription.
     * @param projectFile     File of the project.
     * @param onSuccess       Callback that receives a project.
     * @param onError         Callback that receives an error if it cannot be read.
     */
    @JvmStatic
    fun readProject(
        subscription: SubscriptionRegistry,
        projectFile: File,
        onSuccess: Consumer<Project>,
        onError: Consumer<Throwable>
    ) {
        subscription.add("ProjectReading") {
            // Parsing runs on the IO scheduler and both callbacks are delivered on the platform's
            // main scheduler.
            Single.fromCallable { parseProject(projectFile, null) }
                .subscribeOn(Schedulers.io())
                .observeOn(ServiceLocator.get<ApiComponent>().mainThreadScheduler())
                .subscribe(onSuccess, ProjectReadingErrorHandler(onError))
        }
    }

    /**
     * Parse a project from a file.
     *
     * @param projectFile         File to parse.
     * @param baseConfiguration   Configuration whose furniture becomes the origin of the parsed configurations, if any.
     *
     * @return A project.
     */
    internal fun parseProject(projectFile: File, baseConfiguration: Configuration?): Project {
        // The file is read with the platform default charset.
        val data = JsonParser.parse(Files.asCharSource(projectFile, Charset.defaultCharset()).read())
        val projectData = AppSession.localData(
            JsonProvider(data), ApiCacheDownloader.instance()
        )
            .dataFor(DataLayer.DataLayerType.PROJECTS)
        val projectsFromFile: List<Project> = (projectData as ProjectData)
            .getProjects(false, Optional.absent()).toList().blockingGet()
        // A file holding zero projects or more than one is rejected, and the MessageException is
        // reported as an invalid project.
        if (projectsFromFile.size != 1) {
            throw MessageException(
                "Extracted ${projectsFromFile.size} projects from json file !"
            )
        }
        val project = projectsFromFile[0]
        if (baseConfiguration != null) {
            for (config in project.allConfigurations()) {
                config.predefinedProjectOrigin = baseConfiguration.furniture()
            }
        }
        return project
    }

    /**
     * Read the predefined project of a configuration.
     *
     * @param subscription  Subscription registry.
     * @param configuration Configuration as linked to the project.
     * @param onSuccess     Callback when the project has been read.
     * @param onError       Callback when reading has failed.
     */
    @JvmStatic
    fun readPredefinedProject(
        subscription: SubscriptionRegistry,
        configuration: Configuration,
        onSuccess: Consumer<Project?>,
        onError: Consumer<Throwable>
    ) {
        val callbackErrorHandler = ProjectReadingErrorHandler(onError)
        // A configuration that has no predefined project is reported as success with null, while
        // one that has it but did not load it is reported as a failure.
        val newCallback = Consumer { loadedConfiguration: Configuration ->
            if (loadedConfiguration.hasLoadedPredefinedProject()) {
                onSuccess.accept(loadedConfiguration.predefinedProject().loadedProject)
            } else if (Objects.isNull(configuration.predefinedProject())) {
                onSuccess.accept((null))
            } else {
                onError.accept(FailureException("No connection when trying to download predefined project file"))
            }
        }
        // A download is registered only when there is a predefined project to fetch; otherwise the
        // callback runs at once on the calling thread.
        if (Objects.nonNull(configuration.predefinedProject())) {
            subscription.add(
                "ProjectDownload", ProjectLoadAction(
                    configuration,
                    newCallback,
                    callbackErrorHandler,
                    subscription
                )
            )
        } else {
            newCallback.accept(configuration)
        }
    }

    /**
     * Load a configuration.
     *
     * @param subscription      Subscription registry to attach to.
     * @param configurationId   Identifier as set for the configuration.
     * @param parametricInfo    Parametric information as set for the configuration object.
     * @param onSuccess         Callback that receives the loaded configuration.
     * @param onError           Reaction to any error from reading.
     */
    @JvmStatic
    fun readConfiguration(
        configurationId: Long,
        parametricInfo: Optional<ParametricInformation>,
        subscription: SubscriptionRegistry,
        onSuccess: Consumer<Configuration>,
        onError: Consumer<Throwable>
    ) {
        subscription.add("ConfigurationReading") {
            // Unlike readProject, this does not choose a subscribe scheduler here and only moves
            // delivery onto the main scheduler.
            DataLayer.instance.configurationData()
                .fromFurniture(configurationId, parametricInfo)
                .observeOn(ServiceLocator.get<ApiComponent>().mainThreadScheduler())
                .subscribe(onSuccess, onError)
        }
    }

    /** Reports project reading errors, then relays them to an external handler.  */
    class ProjectReadingErrorHandler(private val externalHandler: Consumer<Throwable>) :
        Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            val errorBuilder: CameraError = CameraError.ErrorFactory.create(throwable)
            // This matches the exact class, so subclasses of these exceptions get no specific
            // message.
            val s: Strings? = when (throwable.javaClass) {
                ParsingException::class.java -> {
                    // Only a parsing failure is flagged as needing an app update.
                    errorBuilder.markNeedsUpdate()
                    Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE
                }
                ConfigurationException::class.java -> Strings.ERROR_PROJECT_VERSION_UNREADABLE
                MessageException::class.java -> Strings.ERROR_PROJECT_INVALID
                else -> null
            }
            if (s != null) {
                errorBuilder.setMessage(
                    Model.instance().text(s)
                )
            }
            // The error is always reported before being relayed, even when no specific message
            // applies.
            ServiceLocator.logs().accept(errorBuilder.camera)
            externalHandler.accept(throwable)
        }
    }
}
