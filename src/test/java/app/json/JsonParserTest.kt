/*
 * Feeds the parser three cases: a value ending in an escaped backslash, an array holding a number
 * before an object, and a 100,000-character string.
 */
package app.json

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job: the json text of a project file (.proj) read by the app's parser, as the project import
 * reads it.
 */
@RunWith(RobolectricTestRunner::class)
class JsonParserTest {

    @Test
    fun aStringEndingWithAnEscapedBackslashEndsAtItsQuote() {
        // The raw string holds C:\\exports\\ as JSON text, which decodes to C:\exports\. The name
        // field after it must still parse, so the final backslash pair must not escape the quote.
        val root = JsonParser.parse("""{"folder":"C:\\exports\\","name":"Den"}""")
        assertEquals(listOf("C:\\exports\\", "Den"), listOf(root.getChildValue("folder"), root.getChildValue("name")))
    }

    @Test
    fun anArrayKeepsANumberBeforeAnObject() {
        val values = JsonParser.parse("""{"values":[5,{"unit":"cm"}]}""").getFirstChild("values").getChildren()
        assertEquals(listOf("5", "cm"), listOf(values[0].value, values[1].getChildValue("unit")))
    }

    @Test
    fun aLongStringValueIsRead() {
        val description = "a".repeat(100_000)
        assertEquals(description, JsonParser.parse("""{"description":"$description"}""").getChildValue("description"))
    }
}
