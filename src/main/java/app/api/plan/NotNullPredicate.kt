/*
 * A reusable predicate testing whether a nullable Long holds a value.
 */
package app.api.plan

internal object NotNullPredicate : ((Long?) -> Boolean) {
    override fun invoke(p1: Long?): Boolean = p1 != null
}
