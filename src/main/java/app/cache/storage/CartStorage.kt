/*
 * Keeps the cart in the user database and tells observers when it changes. Every write runs inside
 * a transaction and, only when it succeeds, pushes a signal on a shared processor. That signal
 * makes [observe] read [items] again. [items] reads all rows at once, groups them by project, then
 * resolves the projects and configurations through the data layer.
 */
package app.cache.storage

import app.database.sql.DBResult
import app.database.sql.SQLBuilder
import app.database.sql.TableRows
import app.database.sql.TypedValues
import app.datalayer.DataLayer
import com.google.common.base.Optional
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItem
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItemConfig
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItemProject
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.PublishProcessor
import kotlin.jvm.internal.Ref

/**
 * Storage API for the cart: one row per configuration put in the cart, linked to the project
 * that holds the configuration.
 */
class CartStorage(
    storageManager: StorageManager,
    dataLayer: DataLayer.DataLayerType?
) : BaseStorage(storageManager, dataLayer) {

    /** Signalled after each change of the cart rows. */
    private val changes = PublishProcessor.create<Unit>()

    /**
     * The cart's items now and again after each change of the cart.
     */
    fun observe(): Flowable<List<CartItem>> =
        changes.onBackpressureLatest().startWith(Unit).concatMapSingle { items().toList() }

    override fun create() {
        database.execSQL("CREATE TABLE cart (id INTEGER PRIMARY KEY AUTOINCREMENT, configuration_id INTEGER, " +
                "similarity_hashcode INTEGER, quantity INTEGER, linked_project INTEGER)")
        // Serves the deletions by project in [removeProject].
        database.execSQL("CREATE INDEX cart_linked_project_idx ON cart(linked_project ASC)")
    }

    override fun empty() {
        // Dropping the table also drops its index, so [create] must run again before the cart is
        // used.
        database.execSQL("DROP TABLE IF EXISTS " + "cart")
    }

    /**
     * Saves the recaps in one transaction: each recap's project is created and finished, then its
     * items become cart rows. Gives the project finished last, absent when no recap had items.
     */
    fun create(
        projects: List<RecapViewsByProject>,
        existingProject: Optional<Project>,
        createEditableCopy: Boolean
    ): Single<Optional<Project>> = Single.fromCallable {
        val result = Ref.ObjectRef<Project?>()
        // The save action writes the project it finished last into the holder, which is read once
        // the transaction has returned.
        runInTransaction(CartRecapSaveAction(RecapSaveContext(this, projects, existingProject, createEditableCopy), result))
        Optional.fromNullable<Project>(result.element)
    }.doOnSuccess { changes.onNext(Unit) }

    /**
     * Writes the quantity of the item back to its cart row.
     */
    fun update(item: ProjectRecapView): Completable = Completable.fromAction {
        runInTransaction {
            val values = TypedValues().apply { putInteger("quantity", item.quantity) }
            // Only the quantity column changes. The row is found by the view's id, which [items]
            // set from the cart row.
            database.update(listOf(TableRows("cart", listOf(values))),
                    SQLBuilder.equalsLong(tableName = "cart", columnName = "id", value = item.id))
        }
    }.doOnComplete { changes.onNext(Unit) }

    /**
     * Deletes the cart rows of the given ids.
     */
    fun removeConfigurations(ids: List<Long>): Completable = Completable.fromAction {
        runInTransaction {
            ids.forEach { id ->
                if (database.delete("cart", SQLBuilder.equalsLong(tableName = "cart", columnName = "id", value = id)) < 0)
                    throw RuntimeException("Cannot remove from cart : $ids")
            }
        }
    }.doOnComplete { changes.onNext(Unit) }

    /**
     * Deletes the cart rows of the project.
     */
    fun removeProject(projectId: Long): Completable = Completable.fromAction {
        runInTransaction {
            if (database.delete("cart", SQLBuilder.equalsLong(tableName = "cart", columnName = "linked_project", value = projectId)) < 0)
                throw RuntimeException("Cannot remove project from cart : $projectId")
        }
    }.doOnComplete { changes.onNext(Unit) }

    /**
     * Deletes every cart row.
     */
    fun emptyCart(): Completable = Completable.fromAction {
        runInTransaction {
            // A null condition covers every row of the table.
            if (database.delete("cart", null) < 0) throw RuntimeException("Cannot empty the cart")
        }
    }.doOnComplete { changes.onNext(Unit) }

    /**
     * Same as [emptyCart], change signal included.
     */
    fun removeAll(): Completable = emptyCart()

    /**
     * The cart's content: for each linked project, its row, then one row per configuration of
     * it in the cart (with the stored quantity). Rows whose project or configuration no longer
     * exists are skipped.
     */
    fun items(): Flowable<CartItem> = Flowable.create<CartItem>({ subscriber ->
        try {
            // Projects keep the order of their first row, and each row is packed as [id,
            // configuration id, quantity]. For example, rows (1,10,2,7), (2,11,1,8) and (3,12,5,7)
            // give {7: [[1,10,2],[3,12,5]], 8: [[2,11,1]]}.
            val rows = LinkedHashMap<Long, MutableList<LongArray>>()
            val builder = SQLBuilder.createQuery(20)
            builder.selectColumns("cart", false, "id", "configuration_id", "quantity", "linked_project")
            builder.from("cart")
            // The cursor is read to the end and closed by use before any project is looked up.
            database.query(builder.toString(), DBResult.DataType.LONG, DBResult.DataType.LONG,
                    DBResult.DataType.INT, DBResult.DataType.LONG).use { cursor ->
                while (cursor.moveToNext()) {
                    rows.getOrPut(cursor.asLongOrZero(3)) { ArrayList() }.add(longArrayOf(
                            cursor.asLongOrZero(0), cursor.asLongOrZero(1), cursor.asIntOrZero(2).toLong()))
                }
            }
            for ((projectId, projectRows) in rows) {
                // Cancellation is checked once per project, and returning here skips onComplete.
                if (subscriber.isCancelled) return@create
                // A missing project drops its header and all its rows.
                val project = DataLayer.getProjectData().getFilledProjectNow(projectId) ?: continue
                subscriber.onNext(CartItemProject(project))
                for (row in projectRows) {
                    val configuration = project.getConfigurationByDBId(row[1]).orNull() ?: continue
                    // The row's id and quantity replace those of the new view, so a later [update]
                    // writes back to this cart row.
                    subscriber.onNext(CartItemConfig(ProjectRecapView(configuration, project).apply {
                        id = row[0]
                        quantity = row[2].toInt()
                    }))
                }
            }
            if (!subscriber.isCancelled) subscriber.onComplete()
        } catch (e: Exception) {
            // Errors from the query or the lookups end the stream. BUFFER keeps every item until
            // the subscriber takes it.
            subscriber.onError(e)
        }
    }, BackpressureStrategy.BUFFER)
}
