/*
 * Compares only the first element, so pairs with equal positions compare as equal and priority
 * plays no part; a stable sort keeps such pairs in their original order.
 */
package app.activities.base

import app.util.Pair2

/** Orders (position, priority) pairs by position, so equal positions end up side by side. */
object ItemComparator : Comparator<Pair2<Int, Int>> {
    override fun compare(a: Pair2<Int, Int>, b: Pair2<Int, Int>): Int = a.first.compareTo(b.first)
}
