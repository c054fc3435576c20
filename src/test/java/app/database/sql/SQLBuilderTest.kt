package app.database.sql

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Job: the SQL text that the caches' queries are built into.
 */
class SQLBuilderTest {

    @Test
    fun aJoinsOrGroupIsJoinedWithOr() {
        val join = SQLBuilder.JoinCondition("b", "a_id", "a", "_id")
        join.orWhereConditions.add(SQLBuilder.WhereCondition.create().addLongEquals("b", "kind", 2L))
        assertEquals(
            " INNER JOIN b ON (b.a_id = a._id OR (b.kind=2))",
            SQLBuilder.createQuery(60).innerJoin(join).toString()
        )
    }
}
