/*
 * Times how long each furniture product stays visible in a 3D mode and reports product,
 * application and configurator events. Every public entry point builds a FirebaseEventData and
 * passes it to appWrapper, which forwards it to the Analytics2 implementation given to initialize;
 * until initialize runs, events and user changes are dropped. Product timing relies on the shared
 * timeMap: a start call stores a timestamp under a key made from the mode label and the furniture,
 * and the matching end call removes that entry and reports. Mode switches and configuration
 * removals are turned into end and start calls for the furniture they affect.
 */
package app.analytics

import app.util.CommonUtils
import com.google.common.base.Optional
import app.analytics.Analytics2.CustomParams
import app.analytics.Analytics2.EventActions
import app.analytics.Analytics2.EventCategories
import app.analytics.Analytics2.EventLabels
import app.analytics.Analytics2.FirebaseEventData
import app.analytics.Analytics2.MarkerlessStatus
import app.analytics.Analytics2.MarkerlessSupport
import app.configurator.state.ProjectState
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.BaseTheme
import com.talrerel.osmose.core.model.objects.server.Furniture

object Analytics {

    /**
     * Start timestamps in milliseconds, keyed by the Int from getIdOf for a (label, furniture)
     * pair; a missing key means no view is being timed for that pair.
     */
    private val timeMap = HashMap<Any,Long>()

    /**
     * Forwards to app when one is set and does nothing otherwise, so callers never need a null
     * check.
     */
    class AppAnalyticsWrapper : Analytics2 {

        var app: Analytics2? = null

        override fun sendFirebaseEvent(eventData: FirebaseEventData) {
            app?.let {
                // String values are cut to 100 characters before being forwarded
                eventData.stringValues = eventData.stringValues.mapValues { it.value.take(100) }.toMutableMap()
                it.sendFirebaseEvent(eventData)
            }
        }

        override fun onUserIdChanged(userId: Optional<String>) {
            app?.onUserIdChanged(userId)
        }

        override fun setUserProperty(name: String, value: String) {
            app?.setUserProperty(name, value)
        }
    }

    private val appWrapper = AppAnalyticsWrapper()

    @JvmStatic
    fun initialize(appImplementation: Analytics2) {
        appWrapper.app = appImplementation
    }

    @JvmStatic
    fun onUserIdChanged(newUserId: Optional<String>){
        appWrapper.onUserIdChanged(newUserId)
    }

    /**
     * Only AR, the freeze variants and VIEWER are timed; any other mode yields absent, and every
     * caller returns early on absent. FREEZE and FREEZE_WHITE_PAGE share MODE_FREEZE, so they
     * count as one timed mode.
     */
    private fun eventActionFrom3dMode(mode3d: Mode3d): Optional<EventLabels> {
        return when (mode3d) {
            Mode3d.AR -> EventLabels.MODE_AR
            Mode3d.FREEZE, Mode3d.FREEZE_WHITE_PAGE -> EventLabels.MODE_FREEZE
            Mode3d.FREEZE_PRECOMPUTED -> EventLabels.MODE_FREEZE_PRECOMPUTED
            Mode3d.VIEWER -> EventLabels.MODE_360
            else -> null
        }.let { Optional.fromNullable(it) }
    }

    @JvmStatic
    fun setMarkerlessARSupport(support: MarkerlessStatus) = appWrapper.setUserProperty(MarkerlessSupport.MARKERLESS_COMPATIBILITY.analyticsKey, support.analyticsKey)

    @JvmStatic
    fun startProductEvent(mode3d: Mode3d, project: Project?) {
        project ?: return
        // The containsKey filter skips furniture already being timed under this label, so a
        // repeated start keeps the first timestamp instead of restarting the clock.
        val action = eventActionFrom3dMode(mode3d).takeIf { it.isPresent } ?: return
        project.allConfigurations().filter { it.hasFurniture() && !timeMap.containsKey(getIdOf(action.get(), it.furniture())) }.map { it.furniture() }.forEach { startProductEvent(action.get(), it) }
    }

    @JvmStatic
    fun endProductEvent(mode3d: Mode3d, project: Optional<Project>) = endProductEvent(mode3d, if (project.isPresent) project.get().allConfigurations() else emptyList(), Optional.absent())

    @JvmStatic
    fun endProductEvent(mode3d: Mode3d, removedConfigurations: Collection<Configuration>, projectAfterChange: Optional<Project>) =
        endProductEvent(mode3d, removedConfigurations, if (projectAfterChange.isPresent) projectAfterChange.get().allConfigurations() else emptyList())

    /**
     * Ends timing only for furniture that no remaining configuration still shows. For example,
     * potentially removed {A, B} with remaining {B, C} ends A only; with no remaining
     * configurations, A and B both end.
     */
    private fun endProductEvent(mode3d: Mode3d, potentiallyRemoved: Collection<Configuration>, remainings: Collection<Configuration>) {
        if (potentiallyRemoved.isEmpty()) return
        val action = eventActionFrom3dMode(mode3d).takeIf { it.isPresent } ?: return

        if (remainings.isEmpty()) potentiallyRemoved.forEach { it.furniture().let { endProductEvent(action.get(), it) } }
        else {
            // A set also collapses furniture shared by several removed configurations, so each one
            // is ended once.
            val potentiallyRemovedFurnitures = potentiallyRemoved.map { it.furniture() }.toMutableSet()
            remainings.map { it.furniture() }.forEach { potentiallyRemovedFurnitures.remove(it) }
            potentiallyRemovedFurnitures.forEach { endProductEvent(action.get(), it) }
        }
    }

    @JvmStatic
    fun switchProductEvent(oldMode: Mode3d, newMode: Mode3d, state: ProjectState?) {
        state ?: return
        val newAction = eventActionFrom3dMode(newMode).takeIf { it.isPresent } ?: return
        eventActionFrom3dMode(oldMode).takeIf { it.isPresent }?.takeIf { it != newAction }?.let {
            endProductEvent(oldMode, Optional.of(state.project))
            startProductEvent(newMode, state.project)
        }
    }

    @JvmStatic
    fun startProductEvent(action: EventLabels, furniture: Furniture?) {
        furniture ?: return
        // Overwrites any earlier timestamp for the same key, unlike the mode-based start.
        timeMap[getIdOf(action, furniture)] = System.currentTimeMillis()
    }

    @JvmStatic
    fun endProductEvent(eventAction: EventLabels, furniture: Furniture?) {
        furniture ?: return
        // Removing the entry first means a second end call for the same pair finds nothing and
        // sends nothing.
        timeMap.remove(getIdOf(eventAction, furniture))?.let {
            val time = System.currentTimeMillis() - it
            // Only views lasting more than three seconds are reported
            if (time > 3000) {
                // A timing event carrying the duration is followed by an action event for the same
                // product, and both carry the same product fields.
                appWrapper.sendFirebaseEvent(
                    FirebaseEventData.createTiming {
                        setCategory(EventCategories.PRODUCT.analyticsKey)
                        setVariable(eventAction.analyticsKey)
                        setValue(time)
                        addProductCustomInfo(this, furniture)
                    })
                appWrapper.sendFirebaseEvent(
                    FirebaseEventData.createAction {
                        setCategory(EventCategories.PRODUCT.analyticsKey)
                        setAction(eventAction.analyticsKey )
                        addProductCustomInfo(this, furniture)
                    })
            }
        }
    }

    @JvmStatic
    fun sendBasicProductEvent(eventAction: EventLabels, furniture: Furniture?) {
        furniture ?: return
        appWrapper.sendFirebaseEvent(
            FirebaseEventData.createAction {
                setCategory(EventCategories.PRODUCT.analyticsKey)
                setAction(eventAction.analyticsKey )
                addProductCustomInfo(this, furniture)
            })
    }

    @JvmStatic
    fun sendBasicEvent( eventAction: EventActions, eventLabel: String? = null){
        appWrapper.sendFirebaseEvent(
            FirebaseEventData.createAction {
                setCategory(EventCategories.APPLICATION.analyticsKey)
                setAction(eventAction.analyticsKey )
                // Both null and "" leave the label unset.
                if(!eventLabel.isNullOrEmpty()){
                    setLabel(eventLabel)
                }
            })
    }

    /**
     * ID, reference and name are always written; family is added only when present.
     */
    private fun addProductCustomInfo(eventData: FirebaseEventData, furniture: Furniture) {
        eventData.stringValues[CustomParams.PRODUCT_ID.actionTextId] = furniture.id().toString()
        eventData.stringValues[CustomParams.PRODUCT_REF.actionTextId] = furniture.reference()
        eventData.stringValues[CustomParams.PRODUCT_NAME.actionTextId] = furniture.name()
        furniture.family().orNull()?.let { eventData.stringValues[CustomParams.PRODUCT_FAMILY.actionTextId] = it.toString() }
    }

    @JvmStatic
    fun itemChoosed(furniture: Furniture, item: PartChooserItem?) {
        item ?: return
        when (item.type()) {
            PartChooserItem.PartChooserItemType.PART_ITEM -> when (item.part().partType()) {
                ModelType.accessory, ModelType.shade -> partChoosed(furniture, item.part())
                else -> Unit
            }
            PartChooserItem.PartChooserItemType.THEME_ITEM -> themeChoosed(furniture, item.theme())
            else -> Unit
        }
    }

    private fun partChoosed(furniture: Furniture, part: FurniturePart) {
        appWrapper.sendFirebaseEvent(
            FirebaseEventData.createAction {
                setCategory(EventCategories.CONFIGURATOR.analyticsKey)
                setAction(when (part.partType()) {
                    ModelType.accessory -> EventLabels.ACCESSORY
                    ModelType.shade -> EventLabels.SHADE
                    else -> throw IllegalArgumentException("Unsupported type ${part.partType()}")
                }.analyticsKey )
                addItemCustomInfo(this, furniture, part.id(), part.reference(), part.name(), part.family().orNull()  )
            })
    }

    private fun themeChoosed(furniture: Furniture, theme: BaseTheme<*>) {
        appWrapper.sendFirebaseEvent(
            FirebaseEventData.createAction {
                setCategory(EventCategories.CONFIGURATOR.analyticsKey)
                setAction(EventLabels.THEME.analyticsKey )
                setLabel(theme.name())
                // Falls back to the theme's links, joined with the default ", " separator and
                // mapped by ItemReferenceExtractor, when reference is null or empty.
                val ref = theme.reference()?.takeIf { it.isNotEmpty() } ?: theme.links().joinToString(transform = ItemReferenceExtractor)
                addItemCustomInfo(this, furniture, theme.id(), ref, theme.name(), theme.family().orNull() )
            })
    }

    /**
     * Part fields are added on top of the product fields, so the event describes both the product
     * and the chosen part.
     */
    private fun addItemCustomInfo(eventData: FirebaseEventData, furniture: Furniture, partId : Long, partRef : String, partName : String, partFamily : String?){
        addProductCustomInfo(eventData, furniture)
        eventData.stringValues[CustomParams.PART_ID.actionTextId] = partId.toString()
        eventData.stringValues[CustomParams.PART_REF.actionTextId] = partRef
        eventData.stringValues[CustomParams.PART_NAME.actionTextId] = partName
        partFamily?.let { eventData.stringValues[CustomParams.PART_FAMILY.actionTextId] = it }
    }

    /**
     * The key is a combined hash of the label and the furniture rather than the pair itself, so
     * equal furniture under the same label always maps to the same entry.
     */
    private fun getIdOf(eventAction: EventLabels, furniture: Furniture) : Int = CommonUtils.hashCombine(eventAction.hashCode(),furniture.hashCode())
}
