/*
 * Row cursor that reads no rows and binds nothing, for empty results.
 */
package app.json.reader.project

internal class EmptyResults : JsonRowCursor() {
    override fun readRows(output: MutableList<Map<Int, Any?>>) {}
    override fun bindRow(output: JsonRowCursor, input: Map<Int, Any?>) {}
}
