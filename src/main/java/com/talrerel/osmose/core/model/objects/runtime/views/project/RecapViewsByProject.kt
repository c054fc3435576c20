/*
 * Groups the recap views of one project and assigns each view a display position when built. The
 * constructor copies the given list and tags every view as ALONE, MIDDLE or BOTTOM; later calls
 * read that same copied list to total quantities and prices. Equality, hashing and ordering all
 * rest on the project alone, so two groups of the same project with different items compare equal.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.project

import app.util.CommonUtils
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.utils.PriceUtils
import java.io.Serializable
import java.math.BigDecimal

class RecapViewsByProject(
    private val project: Project,
    items: List<ProjectRecapView>,
) : Serializable, Comparable<RecapViewsByProject> {
    private val items: ArrayList<ProjectRecapView> = ArrayList()

    /**
     * The position depends on the project's configuration count, not on the list size. With more
     * than one configuration and three items, the views get MIDDLE, MIDDLE, BOTTOM; otherwise each
     * view gets ALONE.
     */
    init {
        this.items.addAll(items)
        val numItems: Int = items.size
        for (i: Int in items.indices) {
            val item: ProjectRecapView = items[i]
            if (hasMultipleItems()) {
                if (i == numItems - 1) {
                    item.setProjectPosition(ProjectRecapView.ProjectRecapItemPosition.BOTTOM)
                } else {
                    item.setProjectPosition(ProjectRecapView.ProjectRecapItemPosition.MIDDLE)
                }
            } else {
                item.setProjectPosition(ProjectRecapView.ProjectRecapItemPosition.ALONE)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is RecapViewsByProject) {
            return false
        }
        val otherRecapViewsByProject: RecapViewsByProject = other
        return CommonUtils.equalsNullSafe(project, otherRecapViewsByProject.project)
    }

    fun hasMultipleItems(): Boolean {
        return project.allConfigurations().size > 1
    }

    override fun hashCode(): Int {
        var hash: Int = 0
        hash = CommonUtils.hashCombine(hash, project)
        return hash
    }

    fun items(): List<ProjectRecapView> {
        return items
    }

    /**
     * Sums the quantity of every view; an empty group gives 0.
     */
    fun productCount(): Int {
        var count: Int = 0
        val itemsIterator: MutableIterator<ProjectRecapView> = items.iterator()
        while (itemsIterator.hasNext()) {
            val projectRecapView: ProjectRecapView = itemsIterator.next()
            count += projectRecapView.quantity
        }
        return count
    }

    /**
     * Prices are formatted with the catalog of the first configuration that reports one. When no
     * view gives a catalog, including an empty group that sums to zero, the controller's main
     * catalog is used.
     */
    fun productsPriceAsString(): String {
        var sum: BigDecimal = BigDecimal.ZERO
        var catalog: Catalog? = null
        val sumIterator: MutableIterator<ProjectRecapView> = items.iterator()
        while (sumIterator.hasNext()) {
            val projectRecapView: ProjectRecapView = sumIterator.next()
            val totalPrice: BigDecimal = projectRecapView.totalPrice()
            sum = sum.add(totalPrice)
            if (catalog == null) {
                catalog = projectRecapView.configuration.catalog()
            }
        }
        return PriceUtils.priceAsString(
            (if (catalog != null) catalog else Model.controller().mainCatalog()),
            sum
        )
    }

    fun project(): Project {
        return project
    }

    override fun compareTo(other: RecapViewsByProject): Int {
        return CommonUtils.compareNullSafe(project, other.project)
    }
}
