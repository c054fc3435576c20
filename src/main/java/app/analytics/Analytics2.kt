/*
 * Declares the analytics interface, the text keys its events use, and FirebaseEventData, a mutable
 * event built only through createAction or createTiming. Each factory makes an instance whose
 * event name comes from TalrerelEventType; the constructor's init block then adds the stored user
 * id. After that, the caller's lambda fills in fields through the setters. String fields and the
 * single Long field live in two separate maps, keyed by the companion constants.
 */
package app.analytics

import app.datalayer.DataLayer
import app.datalayer.cached.UserInfosData
import com.google.common.base.Optional

interface Analytics2 {
    fun onUserIdChanged(userId: Optional<String>)

    /** Sends a Firebase Analytics event. */
    fun sendFirebaseEvent(eventData: FirebaseEventData)

    fun setUserProperty(name: String, value: String)

    /**
     * The analyticsKey, not the constant name, is the reported text; for example, PRODUCT is
     * reported as "product".
     */
    enum class EventCategories(val analyticsKey: String) {
        APPLICATION("application"),
        CONFIGURATOR("configurator"),
        PRODUCT("product")
    }

    enum class MarkerlessSupport(val analyticsKey: String) {
        MARKERLESS_COMPATIBILITY("markerless")
    }

    enum class MarkerlessStatus(val analyticsKey: String) {
        SUPPORTED("supported"),
        UNSUPPORTED("unsupported"),
        UNKNOWN("unknown")
    }

    enum class EventActions(val analyticsKey: String) {
        CREATE_PROJECT("createProject"), PRODUCT_SEARCH("productSearch"),
        SEND_CART("sendCart"),
        SEND_WEB_FORM("sendWebForm"), SEND_QUOTE("sendQuote"), SHARE_SCREENSHOT("shareScreenshot"), START("start")
    }

    enum class EventLabels(val analyticsKey: String) {
        ACCESSORY("accessory"),
        BOOKMARK_ADDED("bookmark_added"),
        BOOKMARK_REMOVED("bookmark_removed"),
        DATASHEET("datasheet"),
        /**
         * The key is "360" even though the constant has to be spelled MODE_360.
         */
        MODE_360("360"),
        MODE_AR("AR"),
        MODE_FREEZE("freeze"),
        MODE_FREEZE_PRECOMPUTED("freezePrecomputed"),
        SHADE("shade"),
        THEME("theme")
    }

    /**
     * The event string becomes FirebaseEventData.eventName; for example, TALREREL_TIMING gives
     * "inn_timing".
     */
    enum class TalrerelEventType(val event: String) {
        TALREREL_ACTION("inn_action"),
        TALREREL_TIMING("inn_timing")
    }

    /**
     * USER_ID's key "user_id" is written by FirebaseEventData's init block; the other keys are not
     * set anywhere in this class.
     */
    enum class CustomParams(val actionTextId: String) {
        PRODUCT_ID("product_id"),
        PRODUCT_REF("product_ref"),
        PRODUCT_NAME("product_name"),
        PRODUCT_FAMILY("product_family"),
        PART_ID("part_id"),
        PART_REF("part_ref"),
        PART_NAME("part_name"),
        PART_FAMILY("part_family"),
        USER_ID("user_id")
    }

    /**
     * With the constructor private, every instance comes from createAction or createTiming, so
     * every instance has an event type.
     */
    class FirebaseEventData private constructor(eventName: TalrerelEventType) {
        val eventName: String = eventName.event
        /**
         * This map is a var, so assigning a new map replaces it and drops the user_id entry added
         * at construction.
         */
        var stringValues: MutableMap<String, String> = mutableMapOf()
        val longValues: MutableMap<String, Long> = mutableMapOf()
        /**
         * Passing null removes the key rather than storing it, so a field can be cleared;
         * setCategory and setLabel work the same way.
         */
        fun setAction(action: String?) {
            if (action == null) {
                stringValues.remove(Analytics2.FirebaseEventData.Companion.ACTION)
            } else {
                stringValues.put(Analytics2.FirebaseEventData.Companion.ACTION, action)
            }
        }
        fun setCategory(category: String?) {
            if (category == null) {
                stringValues.remove(Analytics2.FirebaseEventData.Companion.CATEGORY)
            } else {
                stringValues.put(Analytics2.FirebaseEventData.Companion.CATEGORY, category)
            }
        }
        fun setLabel(label: String?) {
            if (label == null) {
                stringValues.remove(Analytics2.FirebaseEventData.Companion.LABEL)
            } else {
                stringValues.put(Analytics2.FirebaseEventData.Companion.LABEL, label)
            }
        }
        /** Name of the timed variable of a [TalrerelEventType.TALREREL_TIMING]. */
        fun setVariable(variable: String) {
            stringValues.put(Analytics2.FirebaseEventData.Companion.VARIABLE, variable)
        }
        /** Value of the timed variable, in milliseconds. */
        fun setValue(value: Long) {
            // The value is kept in its own map so it stays a Long rather than being turned into
            // text.
            longValues.put(Analytics2.FirebaseEventData.Companion.VALUE, value)
        }
        /** Constructs [FirebaseEventData]  */
        companion object {
            /** Creates a [TalrerelEventType.TALREREL_ACTION].  */
            fun createAction(init: Analytics2.FirebaseEventData.() -> Unit): Analytics2.FirebaseEventData {
                val data = Analytics2.FirebaseEventData(Analytics2.TalrerelEventType.TALREREL_ACTION)
                // The lambda runs after construction, so anything it writes to stringValues can
                // overwrite the user_id entry.
                init(data)
                return data
            }
            /** Creates a [TalrerelEventType.TALREREL_TIMING].  */
            fun createTiming(init: Analytics2.FirebaseEventData.() -> Unit): Analytics2.FirebaseEventData {
                val data = Analytics2.FirebaseEventData(Analytics2.TalrerelEventType.TALREREL_TIMING)
                init(data)
                return data
            }
            /**
             * These keys are shared by the setters; for example, setAction("sendCart") stores
             * "action" → "sendCart".
             */
            const val ACTION = "action"
            const val CATEGORY = "category"
            const val LABEL = "label"
            const val VARIABLE = "variable"
            const val VALUE = "value"
        }
        /**
         * This block must stay below the stringValues declaration, because property initializers
         * and init blocks run in the order they are declared.
         */
        init {
            // The user id is read from the stored user infos once, at construction; later changes
            // do not update existing events.
            (DataLayer.instance.dataFor(DataLayer.DataLayerType.USER_INFOS) as UserInfosData).userId().let { userId ->
                if (userId.isPresent) {
                    // An absent id leaves out the user_id key entirely instead of storing an empty
                    // value.
                    stringValues[Analytics2.CustomParams.USER_ID.actionTextId] = userId.get()
                }
            }
        }
    }
}
