/*
 * Keeps projects in SQL tables and serves the project queries. create builds the project table,
 * its delete trigger, and a TempProjectTagLinks table with its index; empty drops both tables and
 * deletes the screenshot folder. Projects are linked to configurations through rows in
 * project_config_relationship. resultsFor holds the only shared state: it clears
 * TempProjectTagLinks, refills it with one row for each search match, and then filters projects
 * against those rows, so each search overwrites the rows left by the search before it.
 */
package com.talrerel.osmose.core.database.storage

import com.google.common.base.Optional
import app.cache.index.ProjectTagLinkIndexes
import app.cache.schema.tables.ProjectDeleteTriggerQueries
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.DBResult.DataType
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import app.datalayer.DataResult
import app.configuration.DateFormats
import app.configuration2.ProjectData
import app.cache.storage.BaseStorage
import app.cache.storage.StorageManager
import app.datalayer.storage.ProjectProvider
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import java.util.ArrayList
import java.util.Date

class ProjectStorage internal constructor(
    storageManager: StorageManager,
    dataLayer: DataLayer.DataLayerType
) : BaseStorage(storageManager, dataLayer),
    ProjectProvider {

    /**
     * Despite the column comment, resultsFor writes the index of a search field into the category
     * column of TempProjectTagLinks, not a tag category.
     */
    override fun create() {
        database.execSQL(
            ("CREATE TABLE " + "project" + " ("
                    + "_id" + " INTEGER PRIMARY KEY,"
                    + "name" + " TEXT,"
                    // Last time the project was updated.
                    + "updated_at" + " DATETIME NOT NULL,"
                    // Environment the project belongs to.
                    + "environment_type" + " TEXT,"
                    // The photo of the project.
                    + "project_photo" + " TEXT,"
                    // Whether the project is visible in the Project screen.
                    + "is_visible" + " BOOLEAN,"
                    + "is_hidden_main_project" + " BOOLEAN "
                    + ")")
        )
        // Runs only after the project table exists, inside the same create call.
        database.execSQL(ProjectDeleteTriggerQueries.createTrigger)
        database.execSQL(
            ("CREATE TABLE " + "TempProjectTagLinks" + " ("
                    + "_id" + " INTEGER PRIMARY KEY,"
                    // Link to a project
                    + "project_id" + " INTEGER,"
                    // Tag category matched for the project
                    + "category" + " INTEGER "
                    + ")")
        )
        database.execSQL(ProjectTagLinkIndexes.projectIdAscIndexSql)
    }

    /**
     * IF EXISTS lets empty run on a database where the tables were never created or were already
     * dropped.
     */
    override fun empty() {
        database.execSQL("DROP TABLE IF EXISTS " + "project")
        database.execSQL("DROP TABLE IF EXISTS " + "TempProjectTagLinks")
        // Removes the projects folder.
        Model.files().delete(ProjectData.screenshotDirectory.absolutePath)
    }

    /**
     * Deletes a project's links to configurations. If configurationIds is empty, no IN filter is
     * added and every link of the project is removed. For example, project 5 with [2, 3] loses
     * only links 2 and 3, but with [] it loses all its links.
     */
    override fun unlinkConfigurationsFromProject(projectId: Long, configurationIds: List<Long>) {
        val sql = SQLBuilder.createQuery(70)
        sql.query.append("DELETE FROM ").append("project_config_relationship")
        sql.whereLong("project_config_relationship", "project_id", projectId)
        if (!configurationIds.isEmpty()) {
            sql.whereIn(
                "project_config_relationship",
                "config_id",
                configurationIds
            )
        }
        database.execSQL(sql.toString())
    }

    override fun linkConfigurationsToProject(projectId: Long, configurationIds: List<Long>) {
        // Returns early so that an insert with no rows is never sent.
        if (configurationIds.isEmpty()) {
            return
        }
        val valuesList = ArrayList<TypedValues>(configurationIds.size)
        val tableRows = ArrayList<TableRows>(1)
        // Builds one (project_id, config_id) row per id and sends all of them to the
        // project_config_relationship table in a single insert call.
        for (configurationId in configurationIds) {
            val values = TypedValues()
            values.put("project_id", projectId)
            values.put("config_id", configurationId)
            valuesList.add(values)
        }
        tableRows.add(TableRows("project_config_relationship", valuesList))
        database.insert(tableRows)
    }

    /**
     * Selects the _id of each row flagged as the hidden main project, read as LONG values.
     */
    override fun resultsForHiddenProject(): DataResult {
        val sql = SQLBuilder.createQuery(30)
        sql.selectColumns("project", true, "_id")
        sql.from("project")
        sql.whereBoolean("project", "is_hidden_main_project", true)
        return database.query(sql.toString(), DataType.LONG)
    }

    /**
     * Returns projectId when a project row was deleted, and -1 otherwise. The file paths,
     * including the photo, are collected before the row is deleted, because the photo path can no
     * longer be read once the row is gone.
     */
    override fun deleteProject(projectId: Long): Long {
        var deletedProjectId: Long = -1
        // Get the path of the project photo as it will be necessary to delete it after.
        val projectFiles = DataLayer.instance.projectFiles(
            projectId
        )
        val sql = SQLBuilder.createQuery(30)
        sql.selectColumns("project", false, "project_photo")
        sql.from("project")
        sql.whereLong("project", "_id", projectId)
        // _id is the primary key, so this loop sees at most one row. An absent photo adds nothing.
        database.query(sql.toString(), DataType.FILE).use { cursor ->
            while (cursor.moveToNext()) {
                val photo = cursor.asOptFile(0)
                if (photo.isPresent()) {
                    projectFiles.add(photo.get())
                }
            }
        }

        // Removes the project.
        runInTransaction({
            val condition = SQLBuilder.equalsLong("project", "_id", projectId)
            if (database.delete("project", condition) > 0) {
                // Project successfully erased.
                deletedProjectId = projectId
            }
        })

        // Deletes the project files that still exist.
        for (file in projectFiles) {
            if (file.exists()) {
                file.delete()
            }
        }
        return deletedProjectId
    }

    /**
     * Returns the matching projects. Search fields other than PRICE become SQL subqueries, each of
     * which yields (project id, field index) rows. Their union is inserted into
     * TempProjectTagLinks. A project is then kept only if, grouped by project id, its rows number
     * at least the count of search fields. For example, NAME "a" is index 0 and CUSTOMER "b" is
     * index 1. Project 7 matches both and gets (7,0) and (7,1): a count of 2 meets 2, so it is
     * kept. Project 8 matches only the name, so it is dropped.
     */
    override fun resultsFor(
        onlyVisible: Boolean,
        onlyHidden: Boolean,
        projectId: Optional<Long>,
        searchValues: Optional<ProjectSearch>
    ): DataResult {
        // Stays null until the first subquery is built; each later subquery is unioned onto it.
        var sql: SQLBuilder? = null

        // Search fields that are matched through SQL
        val searchFields = ArrayList<ProjectField>()
        if (searchValues.isPresent()) {
            for (anyField in searchValues.get().activatedPredefinedFields()) {
                // The cast throws ClassCastException for any activated field that is not a
                // ProjectField. Calling get on predefined throws if the field has no predefined
                // value.
                val field = anyField as ProjectField
                // The search on price is not performed through SQL, so price fields are left out
                if (!field.predefined.get().equals(SearchField.PRICE)) {
                    searchFields.add(field)
                }
            }
        }
        // When there are no searchable fields, including when only PRICE was activated, the
        // temporary table is left unchanged and no EXISTS filter is added.
        val hasSearchFields: Boolean = searchFields.isNotEmpty()
        if (hasSearchFields) {
            // fills a temporary table that will store the project ids with a particular tag category
            // The insert uses an internal SELECT, which itself calls a UNION of SELECTs.
            // This select will select a short array of project ids, with a tag category, for the given search field

            // empties the temporary table
            database.delete("TempProjectTagLinks", null)

            // building the select queries
            for (i in searchFields.indices) {
                // The loop index i is the value each subquery selects beside the project id. It is
                // what lets the HAVING count tell the search fields apart.
                val searchField = searchFields[i]
                lateinit var join: SQLBuilder
                when (searchField.predefined.get()) {
                    SearchField.CUSTOMER -> join = requestForGivenTag(
                        i,
                        LocalTag.ProjectTagCategory.CUSTOMER_NAME,
                        searchField.textMainValue.get()
                    )
                    // A name search matches the project table's own name column instead of a tag,
                    // using the value returned by SQLBuilder.likeValue.
                    SearchField.NAME -> {
                        join = SQLBuilder.createQuery(50)
                        join.selectColumns("project", true, "_id")
                        join.selectValue(i.toLong(), false)
                        join.from("project")
                        join.whereSimple(
                            "project",
                            "name",
                            SQLBuilder.Operator.LIKE,
                            SQLBuilder.likeValue(searchField.textMainValue.get())
                        )
                    }
                    SearchField.CUSTOM_TAGS -> join = requestForGivenTag(
                        i,
                        LocalTag.ProjectTagCategory.CUSTOM,
                        searchField.textMainValue.get()
                    )
                    SearchField.USER_LOGIN -> join = requestForGivenTag(
                        i,
                        LocalTag.ProjectTagCategory.USER_LOGIN,
                        searchField.textMainValue.get()
                    )
                    else -> throw IllegalArgumentException("Unsupported search field : " + searchField.predefined.get())
                }
                if (sql != null) {
                    sql.union(join)
                } else {
                    sql = join
                }
            }
            // Every loop pass either assigns sql or throws, so sql is never null here once
            // hasSearchFields is true.
            if (sql != null) {
                // Inserts the project id into the temporary table
                val insert = SQLBuilder.createQuery(1000)
                insert.insertInto(
                    "TempProjectTagLinks",
                    sql,
                    "project_id",
                    "category"
                )
                database.execSQL(insert.toString())
            }
        }
        // This is the main query. It reads its rows back as one LONG followed by four STRING
        // values.
        val columns2 = SQLBuilder.createQuery(30)
        columns2.selectColumns("project", false)
        columns2.from("project")
        if (hasSearchFields) {
            // Note : the distinct for the group by is not about each column entry in the group, it is about
            // each row in the group
            val having = SQLBuilder.createQuery(80)
            having.selectColumns("TempProjectTagLinks", true, "category")
            having.from("TempProjectTagLinks")
            having.whereColumnEquals(
                "TempProjectTagLinks",
                "project_id",
                "project",
                "_id"
            )
            having.groupBy("TempProjectTagLinks", "project_id")
            having.havingCount(SQLBuilder.Operator.MORE_OR_EQUAL, searchFields.size.toLong())
            columns2.whereExists(having)
        }
        // This condition is always added. Passing false excludes the hidden main project, and
        // passing true returns only that project.
        columns2.whereBoolean("project", "is_hidden_main_project", onlyHidden)
        if (projectId.isPresent()) {
            columns2.whereLong("project", "_id", projectId.get())
        }
        if (onlyVisible) {
            columns2.whereBoolean("project", "is_visible", true)
        }
        // The order comes from the current ItemSorting setting. For the two PRICE sorts, no ORDER
        // BY clause is added.
        when (ItemSorting.projectSorting()) {
            ProjectSorting.DATE -> columns2.orderBy("project", "updated_at", SQLBuilder.OrderBy.ASC)
            ProjectSorting.DATE_INVERSED -> columns2.orderBy("project", "updated_at", SQLBuilder.OrderBy.DESC)
            ProjectSorting.NAME -> columns2.orderBy("project", "name", SQLBuilder.OrderBy.ASC)
            ProjectSorting.NAME_INVERSED -> columns2.orderBy("project", "name", SQLBuilder.OrderBy.DESC)
            ProjectSorting.PRICE, ProjectSorting.PRICE_INVERSED -> {}
            else -> throw IllegalArgumentException("Unsupported project sorting : " + ItemSorting.projectSorting())
        }
        return database.query(
            columns2.toString(),
            DataType.LONG,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING,
            DataType.STRING
        )
    }

    /**
     * Returns (config_id, project_id) pairs, as two LONG columns, for every link whose project id
     * is in projectIds.
     */
    override fun linkedConfigurationsFor(projectIds: Set<Long>): DataResult {
        val sql = SQLBuilder.createQuery(60)
        sql.selectColumns(
            "project_config_relationship",
            true,
            "config_id",
            "project_id"
        )
        sql.from("project_config_relationship")
        sql.whereIn("project_config_relationship", "project_id", projectIds)
        return database.query(sql.toString(), DataType.LONG, DataType.LONG)
    }

    /**
     * The hidden main project is excluded whatever onlyVisible is. onlyVisible further limits the
     * result to visible rows.
     */
    override fun allProjectIds(onlyVisible: Boolean): DataResult {
        val sql = SQLBuilder.createQuery(40)
        sql.selectColumns("project", true, "_id")
        sql.from("project")
        sql.whereBoolean("project", "is_hidden_main_project", false)  // leaves out the hidden main project
        if (onlyVisible) {
            sql.whereBoolean("project", "is_visible", true)
        }
        return database.query(sql.toString(), DataType.LONG)
    }

    /**
     * Returns a request selecting the ids of the projects linked to a local tag of the given category
     * whose name is LIKE the given value, along with the given index.
     *
     * This is used by the project search to get a list of all valid project ids with their tag category
     *
     * @param index       the index selected with each project id
     * @param tagCategory the category of the tags to match
     * @param tagValue    the user search
     * @return the built search
     */
    fun requestForGivenTag(
        index: Int,
        tagCategory: LocalTag.ProjectTagCategory,
        tagValue: String
    ): SQLBuilder {
        // The tag row is joined through tag_id, and the category and LIKE checks sit in the join
        // condition. tagValue goes into the LIKE condition as given. Only links whose
        // taggable_type is the project type are selected, so taggable_id is a project id.
        val sql = SQLBuilder.createQuery(60)
        sql.selectColumns("local_tag_link", true, "taggable_id")
        sql.selectValue(index.toLong(), false)
        sql.from("local_tag_link")
        val tagJoinRequest =
            SQLBuilder.JoinCondition("local_tag", "_id", "local_tag_link", "tag_id")
        tagJoinRequest.addEquals("local_tag", "category", tagCategory.dbValue)
        tagJoinRequest.addCondition(
            "local_tag",
            "name",
            SQLBuilder.Operator.LIKE,
            tagValue
        )
        sql.innerJoin(tagJoinRequest)
        sql.whereEquals(
            "local_tag_link",
            "taggable_type",
            Taggable.TaggableType.PROJECT.dbValue
        )
        return sql
    }

    /**
     * Always true for this storage.
     */
    override fun isPersistentStorage(): Boolean {
        return true
    }

    /**
     * Inserts a single project row and returns its new id, taken from the first value returned by
     * insert. updated_at is set to the current time.
     */
    override fun createBasicProjectInfo(project: Project, visible: Boolean, hiddenMainProject: Boolean): Long {
        val valueRows = ArrayList<TypedValues>(1)
        val rows = ArrayList<TableRows>(1)
        val values = TypedValues()
        values.put("updated_at", DateFormats.formatDbDate(Date()))
        values.put("name", project.name())
        values.put("environment_type", project.environment().type().dbValue())
        values.put("project_photo", project.photo().orNull())
        // A hidden main project is never stored as visible. For example, visible=true with
        // hiddenMainProject=true stores is_visible as false.
        values.put("is_visible", visible && !hiddenMainProject)
        values.put("is_hidden_main_project", hiddenMainProject)
        valueRows.add(values)
        rows.add(TableRows("project", valueRows))
        return database.insert(rows).get(0).toLong()
    }

    /**
     * Only name and project_photo are rewritten for the row whose _id matches project.id().
     * updated_at, environment_type and both flags keep their stored values.
     */
    override fun updateBasicProjectInfo(project: Project) {
        val valueRows = ArrayList<TypedValues>(1)
        val rows = ArrayList<TableRows>(1)
        val values = TypedValues()
        values.put("name", project.name())
        values.put("project_photo", project.photo().orNull())
        valueRows.add(values)
        rows.add(TableRows("project", valueRows))
        val condition = SQLBuilder.equalsLong("project", "_id", project.id())
        database.update(rows, condition)
    }
}
