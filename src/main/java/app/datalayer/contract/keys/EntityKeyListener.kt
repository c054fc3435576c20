/*
 * Member-less interface; implementing it adds no methods to override.
 */
package app.datalayer.contract.keys

interface EntityKeyListener
