/*
 * Accepts an element only when, cast to Accessory, its id is among the scope's ids; any other
 * element type throws ClassCastException.
 */
package app.configuration2

import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import java.util.function.Predicate

class AssemblyPartPredicate(private val scope: Scope, location: AssemblyLocation) : Predicate<Any> {
    override fun test(it: Any): Boolean {
        val part = it as Accessory
        return scope.ids.contains(part.id())
    }
}
