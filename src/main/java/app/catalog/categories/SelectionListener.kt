/*
 * Declares no members, so implementing it requires writing no methods.
 */
package app.catalog.categories

interface SelectionListener{

}
