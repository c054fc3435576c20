/*
 * A reusable function object returning the Long second component of a Pair2.
 */
package app.api.plan

import app.util.Pair2

internal object LongFieldSelector : ((Pair2<*, Long>) -> Long) {
    override fun invoke(p1: Pair2<*, Long>): Long = p1.second
}
