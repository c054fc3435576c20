/*
 * Implementers define only runInTransaction, because inTransaction has a default body that
 * forwards to it.
 */
package app.datalayer2

interface TransactionRunner {
    fun runInTransaction(action: () -> Unit)

    /** Same as [runInTransaction]. */
    fun inTransaction(action: () -> Unit) = runInTransaction(action)
}
