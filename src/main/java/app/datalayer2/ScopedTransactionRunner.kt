/*
 * A TransactionRunner with nothing added; Database returns its CacheManager as one.
 */
package app.datalayer2

interface ScopedTransactionRunner : TransactionRunner
