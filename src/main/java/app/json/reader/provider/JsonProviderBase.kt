/*
 * Base class that gives JSON-backed providers the JsonProvider they read from.
 */
package app.json.reader.provider

open class JsonProviderBase(val provider: JsonProvider)
