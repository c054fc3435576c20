/*
 * Pairs a transaction runner with a database provider; Database implements both.
 */
package app.datalayer2

interface DataProviders {
    fun transactionRunner(): ScopedTransactionRunner
    fun databaseProvider(): DatabaseProvider
}
