/*
 * Declares the home page data: a style enum, the kinds of binding a custom button can have, and
 * HomeData. HomeData holds a primary and a secondary ButtonBinding, a list of slides and one
 * optional slide. A ButtonBinding starts out, and resets to, INVISIBLE with no category, catalog
 * or company and an empty label. copyFrom resets first, then takes every field from another
 * binding. HomeData and ButtonBinding implement Serializable.
 */
package app.fields.switches

import app.ui.callbacks.OptionTag
import app.markers.Marker
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import java.io.Serializable

interface HomeController : Marker, OptionTag {
    enum class HomePageStyle {
        CLASSIC,
        BOBOCHIC,
        LUIS_SILVA,
        MAISONS_DU_MONDE,
        MECAZZA,
        ROCHE_BOBOIS,
        STRESSLESS
    }

    /**
     * Every type of possible binding for a [ButtonBinding].
     */
    enum class ButtonBindingType {
        BOUND_CATEGORY,
        CATALOGS,
        INVISIBLE,
        MAIN_CATEGORIES,
        SLIDES,
        SPRINGBOARD
    }

    /**
     * Holds information for configuring UI data bindings.
     */
    class HomeData : Serializable {
        /**
         * Both bindings are val, so they are changed in place through reset and copyFrom, never
         * replaced. Anyone holding a reference sees the changes.
         */
        val primary: ButtonBinding = ButtonBinding()
        val secondary: ButtonBinding = ButtonBinding()
        var slides: MutableList<HomeSlide> = ArrayList()
        var slide: HomeSlide? = null
    }

    /**
     * A binding for a custom button.
     */
    class ButtonBinding : Serializable {
        var bindingType: ButtonBindingType
        var category: Category? = null
        var catalog: Catalog? = null
        var company: Company? = null
        var label: String

        /**
         * These direct assignments are needed because Kotlin does not count assignments made
         * inside reset() as initializing the non-null bindingType and label. reset() then sets the
         * same defaults again.
         */
        init {
            this.bindingType = ButtonBindingType.INVISIBLE
            this.category = null
            this.catalog = null
            this.company = null
            this.label = ""
            reset()
        }

        /**
         * Resets every field to its default value.
         */
        fun reset() {
            this.bindingType = ButtonBindingType.INVISIBLE
            this.category = null
            this.catalog = null
            this.company = null
            this.label = ""
        }

        /**
         * Set our fields values based on another [ButtonBinding].
         */
        fun copyFrom(origin: ButtonBinding) {
            // Object fields are copied as references, so afterwards both bindings share the same
            // category, catalog and company instances.
            reset()
            this.bindingType = origin.bindingType
            this.category = origin.category
            this.catalog = origin.catalog
            this.company = origin.company
            this.label = origin.label
        }
    }
}
