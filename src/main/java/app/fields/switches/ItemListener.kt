/*
 * Single-method callback that receives one item of type ITEM.
 */
package app.fields.switches

interface ItemListener<ITEM> {
    fun accept(item: ITEM)
}
