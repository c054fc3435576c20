/*
 * ProjectData reads, creates, updates and deletes projects through the project DAO, and keeps
 * configurations, environments, local tags and the project cache in step with each change. Methods
 * ending in Now run synchronously on the caller's thread. The others wrap the same work in an
 * RxJava Completable or Flowable that starts only on subscription and runs on the computation
 * scheduler. Reads go from getProjectsInternal through BatchHelper: rows become Projects in
 * extractProject, are filtered by search fields, then fillProject attaches environments and
 * configurations and deletes projects found to be corrupted. Configuration writes always follow
 * the same order: setProjectCaptures, then save each configuration and collect the returned ids,
 * then removeProjectCaptures with those ids.
 */
package app.configuration2

import app.datalayer.DataLayer
import app.datalayer.DataLayerComponent
import app.datalayer.DataResult
import app.datalayer.util.BatchHelper
import app.configuration.DateFormats
import app.download.DocumentFiles
import app.util.CommonUtils
import com.google.common.base.Optional
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.sql.SQLDataException
import java.text.ParseException

/**
 * Offer an API to surf through data about premade configuration (project domain models).
 */
class ProjectData(instance: DataLayer) : DataLayerComponent(instance) {

    /**
     * Members here need no ProjectData state; screenshotDirectory has a getter, so the directory
     * is looked up again on every access.
     */
    companion object {
        /** The project table of the project data. */
        internal fun provider(owner: ProjectData) = owner.projectDao

        /**
         * @return the directory in which screenshot files of projects are stored
         */
        val screenshotDirectory: File
            get() = DocumentFiles.cacheDirectory(DirectoryType.PROJECT_SCREENSHOT)
    }

    /**
     * Delegate which handles *Configuration* object interactions.
     */
    private val configurations inline get() = instance.configurationData()

    /**
     * Interact directly with the *Project* database table.
     */
    private val projectDao inline get() = storage.databaseProvider().projectProvider()

    /**
     * Returns null unless the session is active. With createEditableCopy, a prepared copy of
     * finishedProject is stored as a new visible project and returned. Otherwise, a present and
     * saved existingProject only has its photo replaced, and the method still returns null. An
     * unsaved existingProject makes the method return null at once without changes.
     */
    fun handleProjectFinishNow(finishedProject: Project, existingProject: Optional<Project>, createEditableCopy: Boolean): Project? {
        var savedProject: Project? = null
        if (instance.session().isActive()) {
            // The saved state of finishedProject decides both the prepareForCreation flags and
            // whether its photo file is duplicated below.
            val originalVisible = finishedProject.isSaved()
            if (createEditableCopy) {
                savedProject = finishedProject.copy()
                savedProject.prepareForCreation(originalVisible, originalVisible, false)
                // For an unsaved finished project, its photo reference is set on the copy again
                // after prepareForCreation.
                if (!originalVisible) {
                    savedProject.setPhoto(finishedProject.photo())
                }
                this.createProjectNow(savedProject, true)
            } else if (existingProject.isPresent) {
                if (!existingProject.get().isSaved) {
                    return null
                }
                // The old screenshot path is kept so that its file can be deleted once the new
                // photo is stored.
                val screenshot = existingProject.get().photo()

                if (finishedProject.photo().isPresent) {
                    var tmpScreenshot: Optional<String>
                    // A saved finished project has its photo copied to a new JPEG file in
                    // screenshotDirectory, so the existing project gets its own file. Otherwise
                    // the same path is reused. If copyFile returns null, fromNullable gives
                    // absent, and the check below leaves the old photo untouched.
                    if (originalVisible) {
                        tmpScreenshot = Optional.of(File(screenshotDirectory, CommonUtils.newJpegFileName()).absolutePath)
                        val videoScreenshot = finishedProject.photo()
                        tmpScreenshot = Optional.fromNullable(DocumentFiles.copyFile(videoScreenshot.get(), tmpScreenshot.get()))
                    } else {
                        tmpScreenshot = finishedProject.photo()
                    }

                    if (tmpScreenshot.isPresent) {
                        existingProject.get().setPhoto(tmpScreenshot)
                        this.updateProjectInfoNow(existingProject.get())
                        // The old file is deleted only after updateProjectInfoNow returns, so a
                        // failed update throws before the current screenshot is removed.
                        DocumentFiles.deleteFile(screenshot)
                    }
                }
            }
        }

        return savedProject
    }

    /**
     * The copy is taken when this method is called, not at subscription, so the database receives
     * the fields as they were at call time.
     */
    fun updateProjectInfo(project: Project): Completable {
        val projectToUpdate = project.copy()
        return Completable.fromAction { this.updateProjectInfoNow(projectToUpdate) }.subscribeOn(Schedulers.computation())
    }

    fun updateProjectInfoNow(project: Project) {
        // Row, tags and cache change inside one transaction. The cache put comes last, so a DAO or
        // tag failure throws before the cache is touched.
        this.storage.databaseProvider().runInTransaction { projectDao.updateProject(project); instance.localTagData().updateTagsNow(project); instance.projectCache().put(project) }
    }

    /**
     * Passes visible true and the default hiddenMainProject false, so createProjectNow also marks
     * the project saved for the user.
     */
    fun createVisibleProject(project: Project): Completable {
        return Completable.fromAction {
            this.storage.databaseProvider().runInTransaction { this.createProjectNow(project, true) }
        }.subscribeOn(Schedulers.computation())
    }

    /**
     * Saves again all configurations of a copy of the project.
     * Stops early if the subscription is cancelled.
     */
    fun updateProject(project: Project): Flowable<Project> {
        // The Flowable emits at most one item, the updated copy, and then completes. If cancelled,
        // it sends neither an item nor completion. Exceptions from the transaction reach onError.
        val projectToUpdate = project.copy()
        return Flowable.create<Project>({ emitter ->
            try {
                storage.databaseProvider().runInTransaction runInDB@{
                    // Captures are set with an empty list before every configuration is saved
                    // again.
                    projectDao.setProjectCaptures(projectToUpdate.id(), emptyList<Long>())
                    val configs = ArrayList<Long>()
                    for (configuration in projectToUpdate.allConfigurations()) {
                        // On cancellation the block returns early, so the removal below does not
                        // run with only the ids saved so far.
                        if (emitter.isCancelled) {
                            return@runInDB
                        }
                        // The id returned by saveConfiguration is written back, so the emitted
                        // copy carries the stored ids.
                        configuration.setId(configurations.saveConfiguration(configuration))
                        configs.add(configuration.getId())
                    }

                    // Only the ids saved in this pass are handed to removeProjectCaptures.
                    projectDao.removeProjectCaptures(projectToUpdate.id(), configs)
                    if (emitter.isCancelled) {
                        return@runInDB
                    }
                    emitter.onNext(projectToUpdate)
                    emitter.onComplete()
                }
            } catch (e: Exception) {
                emitter.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation()).onBackpressureBuffer()
    }

    /**
     * No transaction and no cancellation check apply here. An empty list does nothing, a
     * duplicated id is deleted twice, and the results of deleteProject are discarded.
     */
    fun deleteProjectsNow(projectIds: List<Long>) {
        for (id in projectIds) {
            this.projectDao.deleteProject(id)
        }

    }

    /**
     * Fill projects with their configurations.
     */
    fun fillProject(projects: MutableList<Project>) {
        // Groups projects by id, because the same id may occur several times in the list. For
        // example, two objects with id 7 map to 7 → [p1, p2], and each object later gets its own
        // configuration instances.
        val projectsMapping = HashMap<Long, MutableList<Project>>()
        for (project in projects) {
            var list = projectsMapping[project.id()]
            if (list == null) {
                list = ArrayList()
                projectsMapping[project.id()] = list
            }

            list.add(project)
        }

        // fillEnvironment returns ids that are then removed from projects. Those ids must come
        // from the given projects, or the !! lookup fails. They stay in projectsMapping, so the
        // lookup at the configuration step still finds them.
        val brokenProjects = this.instance.environmentData().fillEnvironment(projects).toMutableList()
        for (id in brokenProjects) {
            projects.removeAll(projectsMapping[id]!!)
        }

        // The key set still holds the environment-broken ids, so their configuration rows are read
        // too.
        val idList = projectsMapping.keys
        val configMapping = ArrayList<Pair<Long, Long>>()
        this.projectDao.getProjects(idList).use { cursor ->
            while (cursor.moveToNext()) {
                // Each row is read as (configuration id, project id): the first value is loaded as
                // a configuration, the second is used as the owning project.
                configMapping.add(Pair(cursor.getLong(0), cursor.getLong(1)))
            }
        }

        for (pair in configMapping) {
            var configuration: Optional<Configuration>
            var corrupted = false
            try {
                // Only SQLDataException marks a project as corrupted. An absent result without an
                // exception is just skipped.
                configuration = this.configurations.getConfiguration(pair.first)
            } catch (e: SQLDataException) {
                configuration = Optional.absent()
                corrupted = true
            }

            val projectId = pair.second
            if (configuration.isPresent) {
                val configProjects = projectsMapping[projectId]!!
                val toFill = configProjects.size

                // The first project of a group gets the loaded instance and the rest get copies.
                // Three objects with id 7 receive one original and two copies of each
                // configuration.
                for (i in 0 until toFill) {
                    if (i == 0) {
                        configProjects[i].addConfiguration(configuration.get())
                    } else {
                        configProjects[i].addConfiguration(configuration.get().copy())
                    }
                }
            } else if (corrupted) {
                // A project with several corrupted configurations is added once per bad row.
                // deleteProjectsNow then calls deleteProject for every entry.
                brokenProjects.add(projectId)
                // A corrupted project may already have been filled with earlier configurations.
                projects.removeAll(projectsMapping[projectId]!!)
            }
        }

        // Only projects still in the list, which the caller sees mutated, reach the cache, the
        // configuration update and the tag fill.
        this.instance.projectCache().putAll(projects)
        val configurations = ArrayList<Configuration>()
        for (project in projects) {
            configurations.addAll(project.allConfigurations())
        }

        this.configurations.updateConfiguration(configurations)
        this.instance.localTagData().fill(projects)
        // Broken ids are deleted only after the surviving projects are cached and tagged.
        if (!brokenProjects.isEmpty()) {
            // Broken projects are deleted synchronously here.
            this.deleteProjectsNow(brokenProjects)
        }

    }

    /**
     * The list returned by getProjectsInternal is ignored here. Projects reach subscribers only
     * through the emitter.
     */
    fun getProjects(onlyVisible: Boolean, searchValues: Optional<ProjectSearch>): Flowable<Project> {
        return Flowable.create<Project>({ subscriber -> this.getProjectsInternal(subscriber, onlyVisible, searchValues) },
                BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
    }

    /**
     * With a subscriber, projects are pushed to it and the returned list stays empty. With null,
     * the batch result is returned. In that case an error is only printed, and an empty list comes
     * back.
     */
    private fun getProjectsInternal(subscriber: FlowableEmitter<in Project>?, visible: Boolean, searchValues: Optional<ProjectSearch>): List<Project> {
        // Holds the list assigned inside the use block so it can be returned after the cursor is
        // closed.
        class Result {
            var value: List<Project> = ArrayList()
        }

        val result = Result()
        projectDao.searchProjects(visible, false, Optional.absent(), searchValues).use { cursor ->
            try {
                // Projects are read in batches of 10.
                val helper = BatchHelper.create<Project>(10)

                helper.setDataResult(cursor)
                // The predicate is true when no search values are given. Otherwise each activated
                // predefined field is tested in turn. Only PRICE compares against getTotalPrice,
                // other fields accept, and the first failing field ends the loop with false.
                helper.extractor = { project: Project ->
                    var isValid = true

                    if (searchValues.isPresent) {
                        for (field in searchValues.get().activatedPredefinedFields()) {
                            // Assumes every activated predefined field has a present predefined
                            // value; get() throws otherwise.
                            when (field.predefined.get()) {
                                SearchField.PRICE -> isValid = field.isValid(project.getTotalPrice())
                                else -> {
                                }
                            }

                            if (!isValid) {
                                break
                            }
                        }
                    }

                    isValid
                }
                // Rows are converted with visible false, so extractProject may mark a project
                // saved for the user.
                helper.optExtractor = { dataResult: DataResult -> extractProject(dataResult, false) }
                // fillProject may remove projects from the list it receives, so only filled,
                // non-corrupted projects come through.
                helper.extraAction = { projects: MutableList<Project> -> fillProject(projects) }
                if (subscriber != null) {
                    helper.subscriber = subscriber
                    helper.batch()
                } else {
                    result.value = helper.batch()
                }

                // A cancelled subscriber gets no onComplete. After a failure, onError can still
                // follow projects that were already emitted.
                if (subscriber != null && !subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                if (subscriber != null) {
                    subscriber.onError(e)
                } else {
                    e.printStackTrace()
                }
            }
        }

        return result.value
    }

    /**
     * Synchronously fill a Project instance associated to *projectId*.
     * It creates in the same time Configurations.
     *
     * @return a filled Project instance or null if none
     */
    fun getFilledProjectNow(projectId: Long): Project? {
        // Looks up a single project by id, with no search filter.
        val result = this.projectDao.searchProjects(false, false, Optional.of(projectId), Optional.absent<ProjectSearch>())

        val project: Optional<Project> = result.use { cursor ->
            if (cursor.moveToNext()) {
                // Only the first row is read; extractProject returns absent if its date cannot be
                // parsed.
                DataLayer.projects().extractProject(cursor, false)
            } else {
                Optional.absent()
            }
        }

        if (!project.isPresent) return null
        this.fillProject(mutableListOf(project.get()))
        return project.get()
    }

    /**
     * The row is inserted first, because the environment and capture calls need the new id. Unlike
     * updateProject, the ids returned by saveConfiguration are not written back into the
     * configurations. The new id is set on the project only after the configurations are saved.
     */
    fun createProjectNow(project: Project, visible: Boolean, hiddenMainProject: Boolean = false) {
        val id = this.projectDao.insertProject(project, visible, hiddenMainProject)
        this.instance.environmentData().createEnvironment(project.environment(), id)
        val preservedConfigIds = ArrayList<Long>()
        for (config in project.basicConfigurations()) {
            preservedConfigIds.add(this.configurations.saveConfiguration(config))
        }

        this.projectDao.removeProjectCaptures(id, preservedConfigIds)
        project.setId(id)
        // The project's tags are linked to its new id.
        this.instance.localTagData().updateTagsNow(project)
        // Only visible, non-hidden projects are marked saved for the user. createHiddenMainProject
        // passes false and true, so its project stays unmarked.
        if (visible && !hiddenMainProject) {
            project.setSavedForUser()
        }

        this.instance.projectCache().put(project)
    }

    /**
     * Delete any occurrence of the removed configurations within the project
     * before adding the configurations within the given collection.
     *
     * @param project  the project to update
     * @param added    the configurations to add
     * @param modified the configurations to update
     * @param removed  the configurations to remove from the project
     * @return the updated project
     */
    fun updateProjectConfigurations(project: Project, added: Collection<Configuration>, modified: Collection<Configuration>, removed: Collection<Configuration>): Flowable<Project> {
        // An empty removed collection skips setProjectCaptures entirely. Cancellation is checked
        // before that step and again before emitting, but added and modified configurations are
        // still written in between. The emitted item is the given project object, whose added
        // configurations now carry their saved ids.
        return Flowable.create<Project>({ subscriber ->
            try {
                this.storage.databaseProvider().runInTransaction {
                    if (!removed.isEmpty()) {
                        if (!subscriber.isCancelled) {
                            val removedIds = ArrayList<Long>()
                            for (configuration in removed) {
                                removedIds.add(configuration.getId())
                            }

                            this.projectDao.setProjectCaptures(project.id(), removedIds)
                        }
                    }

                    val preservedIds = ArrayList<Long>()
                    for (configuration in added) {
                        configuration.setId(this.configurations.saveConfiguration(configuration))
                        preservedIds.add(configuration.getId())
                    }

                    this.projectDao.removeProjectCaptures(project.id(), preservedIds)
                    for (configuration in modified) {
                        // Each modified configuration is passed to updateConfiguration as its own
                        // one-element list.
                        this.configurations.updateConfiguration(listOf(configuration))
                    }

                    if (subscriber.isCancelled) {
                        return@runInTransaction
                    }

                    subscriber.onNext(project)
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation()).onBackpressureBuffer()
    }

    /**
     * LoadIdsAction must complete before the Flowable runs. If it fails, no project is created and
     * the error goes downstream. subscribeOn puts the whole chain on the computation scheduler.
     */
    fun createHiddenMainProject(project: Project): Flowable<Long> {
        return Completable.fromAction(LoadIdsAction(this)).andThen(Flowable.create<Long>({ subscriber ->
            try {
                this.storage.databaseProvider().runInTransaction {
                    // Stored as not visible and as a hidden main project; the new id is emitted
                    // once the row exists.
                    this.createProjectNow(project, false, true)
                    if (subscriber.isCancelled) {
                        return@runInTransaction
                    }

                    subscriber.onNext(project.id())
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER)).subscribeOn(Schedulers.computation())
    }

    /**
     * Emits the value returned by deleteProject for each id and stops between deletions on
     * cancellation. No transaction is opened, so deletions done before an error or a cancellation
     * are not undone here.
     */
    fun deleteProjects(projectIds: List<Long>): Flowable<Long> {
        return Flowable.create<Long>({ subscriber ->
            try {
                for (id in projectIds) {
                    if (subscriber.isCancelled) {
                        return@create
                    }

                    subscriber.onNext(this.projectDao.deleteProject(id))
                }

                if (subscriber.isCancelled) {
                    return@create
                }

                subscriber.onComplete()
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
    }

    /**
     * Deletes while iterating the cursor from getProjectsByFlag, taking column 0 as the project
     * id. use closes the cursor on completion, on cancellation and after onError.
     */
    fun deleteAllProjects(onlyVisible: Boolean): Flowable<Long> {
        return Flowable.create<Long>({ subscriber ->
            this.projectDao.getProjectsByFlag(onlyVisible).use { cursor ->
                try {
                    while (!subscriber.isCancelled && cursor.moveToNext()) {
                        subscriber.onNext(this.projectDao.deleteProject(cursor.getLong(0)))
                    }

                    if (subscriber.isCancelled) {
                        return@create
                    }

                    subscriber.onComplete()
                } catch (e: Exception) {
                    subscriber.onError(e)
                }
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.computation())
    }

    /**
     * Expects the column order id, name, last update date, environment type, photo. The
     * saved-for-user flag is set before parsing, and only when visible is false and the DAO
     * reports marksSavedForUser.
     */
    private fun extractProject(selectResults: DataResult, visible: Boolean): Optional<Project> {
        val result = Project()
        result.setId(selectResults.getLong(0))
        if (!visible && this.projectDao.marksSavedForUser()) {
            result.setSavedForUser()
        }

        return try {
            result.setName(selectResults.getString(1))
            result.setLastUpdateDate(DateFormats.parseDbDate(selectResults.getString(2)))
            val type = EnvironmentType.fromValue(selectResults.getString(3))
            result.environment().setType(type)
            result.setPhoto(selectResults.getOptionalString(4))
            Optional.of(result)
        } catch (exception: ParseException) {
            this.projectDao.deleteProject(result.id())
            Optional.absent<Project>()
        }

    }
}
