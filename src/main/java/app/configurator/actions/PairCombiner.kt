/*
 * Combines a list and project contents into a Pair2, list first, as an RxJava BiFunction.
 */
package app.configurator.actions

import app.project.load.ProjectContents
import app.util.Pair2
import io.reactivex.functions.BiFunction

internal object PairCombiner : BiFunction<List<*>, ProjectContents, Pair2<*, *>> {

    override fun apply(t: List<*>, u: ProjectContents) = Pair2(t, u)
}
