/*
 * Builds SQL text by appending fragments to one StringBuilder through chained calls, with flags
 * recording whether SELECT, FROM, WHERE and ORDER BY have begun so the first call writes the
 * keyword and later calls write a comma or AND. JoinCondition and WhereCondition gather conditions
 * as already-rendered text in lists, and the builder writes them into the same buffer when a join
 * or where call is made; WhereCondition.applyTo hands back the updated WHERE flag. Companion
 * helpers qualify columns as table.column, quote strings by doubling single quotes and render
 * value lists. Values are written into the text, not bound as parameters, and each call appends at
 * the end, so callers must call in SQL clause order; nested builders are embedded through
 * toString.
 */
package app.database.sql

import app.util.Pair2

/**
 * Instances come only from createQuery; sizeEstimate is just the buffer's starting capacity.
 */
class SQLBuilder private constructor(sizeEstimate: Int) {
  /**
   * Each flag starts false and becomes true on the first call of its clause, after which that
   * clause's methods write a separator instead of the keyword.
   */
  private var selectStarted = false
  private var fromStarted = false
  private var whereStarted = false
  private var orderByStarted = false
  /**
   * Internal so code in the same module can append raw text, and hasWhere lets such code keep the
   * WHERE flag in step.
   */
  internal val query = StringBuilder(sizeEstimate)

  /**
   * Whether a WHERE clause was opened, for callers that append their own conditions to [query].
   */
  internal var hasWhere: Boolean
    get() = whereStarted
    set(value) {
      // Setting true makes the next where call open with AND instead of WHERE.
      whereStarted = value
    }

  /**
   * Writes INSERT INTO, an optional column list and then the nested query's text, so it belongs on
   * a fresh builder; insertInto("t", q, "a", "b") with q holding " SELECT ..." gives "INSERT INTO
   * t(a,b)  SELECT ...". With no columns the parenthesised list is left out.
   */
  fun insertInto(
    tableName: String,
    query: SQLBuilder,
    vararg columns: String
  ): SQLBuilder {
    this.query.append("INSERT INTO ")
      .append(tableName)

    if (columns.isNotEmpty()) {
      this.query.append("(")

      // The closing parenthesis is written after the last column instead of a comma.
      columns.forEachIndexed { i, column ->
        this.query.append(column)
        if (i + 1 < columns.size) {
          this.query.append(",")
        } else {
          this.query.append(")")
        }
      }
    }

    this.query.append(" ").append(query.toString())
    return this
  }

  /**
   * The first select item writes " SELECT " and later ones a comma, so selectMax("t","a") then
   * selectMin("t","b") gives " SELECT MAX(t.a),MIN(t.b)".
   */
  fun selectMax(tableName: String, columnName: String): SQLBuilder {
    if (selectStarted == false) {
      query.append(" SELECT ")
    } else {
      query.append(",")
    }

    query
      .append("MAX(")
    appendColumn(query, tableName, columnName)
    query.append(")")
    selectStarted = true
    return this
  }

  fun selectMin(tableName: String, columnName: String): SQLBuilder {
    if (selectStarted == false) {
      query.append(" SELECT ")
    } else {
      query.append(",")
    }

    query
      .append("MIN(")
    appendColumn(query, tableName, columnName)
    query.append(")")
    selectStarted = true
    return this
  }

  fun selectSum(tableName: String, columnName: String): SQLBuilder {
    if (selectStarted == false) {
      query.append(" SELECT ")
    } else {
      query.append(",")
    }

    // The leading space follows the comma, giving ", SUM(t.c)" as a later item.
    query.append(" SUM(")
      .apply { appendColumn(this, tableName, columnName) }
      .append(")")
    selectStarted = true
    return this
  }

  /**
   * DISTINCT is written only when this is the first select item; on later items the flag has no
   * effect.
   */
  fun selectValue(value: Long, distinct: Boolean): SQLBuilder {
    if (selectStarted == false) {
      query.append(if (distinct) " SELECT DISTINCT " else " SELECT ")
    } else {
      query.append(",")
    }
    query.append(value)
    selectStarted = true
    return this
  }

  /**
   * Wraps the nested builder's text as CAST((...) AS type), where cast is inserted verbatim.
   */
  fun selectCast(value: SQLBuilder, cast: String): SQLBuilder {
    if (selectStarted == false) {
      query.append(" SELECT ")
    } else {
      query.append(",")
    }
    query.append(" CAST((")
      .append(value.toString())
      .append(") AS ")
      .append(cast)
      .append(")")
    selectStarted = true
    return this
  }

  /**
   * Neither reads nor sets selectStarted, so any SELECT keyword or comma before the CASE must come
   * from another call.
   */
  fun selectCase(query: SQLBuilder, thenValue: Int, elseValue: Int): SQLBuilder {
    this.query.append(" CASE WHEN EXISTS (")
      .append(query.toString())
      .append(") THEN ")
      .append(thenValue)
      .append(" ELSE ")
      .append(elseValue)
      .append(" END ")
    return this
  }

  /**
   * Passes the qualified column to selectCount, so the item written is COUNT(t.c), or
   * COUNT(DISTINCT t.c) when distinct is set.
   */
  fun selectColumn(tableName: String, columnName: String, distinct: Boolean): SQLBuilder {
    val sb = StringBuilder(16)
    appendColumn(sb, tableName, columnName)
    selectCount(sb.toString(), distinct)
    return this
  }

  /**
   * With no column names the item is table.*; otherwise each name is qualified, so
   * selectColumns("t", false, "a", "b") gives " SELECT t.a,t.b".
   */
  fun selectColumns(tableName: String, distinct: Boolean, vararg columnNames: String): SQLBuilder {
    val columns = columnNames.toList().toTypedArray()
    if (selectStarted == false) {
      query.append(if (distinct) " SELECT DISTINCT " else " SELECT ")
    } else {
      query.append(",")
    }
    if (columns.isEmpty()) {
      query.append(tableName).append(".* ")
    }
    columns.forEachIndexed { i, column ->
      appendColumn(this.query, tableName, column)
      if (i + 1 < columns.size) {
        this.query.append(",")
      }
    }
    selectStarted = true
    return this

  }

  /**
   * Here distinct goes inside the function, as in COUNT(DISTINCT t.a), not after SELECT.
   */
  fun selectCount(sqlName: String, distinct: Boolean): SQLBuilder {
    if (selectStarted == false) {
      query.append(" SELECT ")
    } else {
      query.append(",")
    }
    query.append("COUNT(")
      .append(if (distinct) "DISTINCT " else "")
      .append(sqlName)
      .append(")")
    selectStarted = true
    return this
  }

  /**
   * Writes the item COUNT(*) through selectCount.
   */
  fun selectAll(distinct: Boolean): SQLBuilder {
    selectCount("*", distinct)
    return this
  }

  /**
   * An empty call changes nothing; later calls continue the same list, so from("a","b") then
   * fromWithAlias("c","x") gives " FROM a,b,c x".
   */
  fun from(vararg tableName: String): SQLBuilder {
    if (tableName.isEmpty()) return this
    if (fromStarted == false) {
      query.append(" FROM ")
    } else {
      query.append(",")
    }
    tableName.forEachIndexed { i, s ->
      query.append(s)
      if (i + 1 < tableName.size) {
        query.append(",")
      }
    }
    fromStarted = true
    return this
  }

  fun fromWithAlias(tableName: String, alias: String): SQLBuilder {
    if (fromStarted == false) {
      query.append(" FROM ")
    } else {
      query.append(",")
    }
    query.append(tableName).append(" ").append(alias)
    fromStarted = true
    return this
  }

  fun whereColumnEquals(
    tableName: String,
    columnName: String,
    otherTableName: String,
    otherColumnName: String
  ): SQLBuilder {
    return whereColumns(tableName, columnName, Operator.EQUAL, otherTableName, otherColumnName)
  }

  /**
   * The right side is a qualified column rather than a quoted value, and the comparison goes
   * through whereSimple, so NULL rows do not match.
   */
  fun whereColumns(
    tableName: String,
    columnName: String,
    operator: Operator,
    otherTableName: String,
    otherColumnName: String
  ): SQLBuilder {
    val sb = StringBuilder(16)
    appendColumn(sb, otherTableName, otherColumnName)
    whereSimple(tableName, columnName, operator, sb.toString())
    return this
  }

  /**
   * true becomes 1 and false 0, while null renders as table.column IS NULL.
   */
  fun whereBoolean(tableName: String, column: String, value: Boolean?): SQLBuilder {
    val valueInt = value?.let {
      when (it) {
        true -> 1
        false -> 0
      }
    }
    return whereSimple(tableName, column, Operator.EQUAL, valueInt?.toString())
  }

  fun whereFloatOperator(
    tableName: String,
    column: String,
    equal: Operator,
    value: Float?
  ): SQLBuilder {
    return whereSimple(tableName, column, equal, value?.toString())
  }

  /**
   * Unlike whereFloatOperator this goes through whereInternal, so NULL rows also match:
   * whereFloatValue("t","p",MORE,2.5f) on an empty WHERE gives " WHERE (t.p>2.5 OR t.p IS NULL )".
   */
  fun whereFloatValue(tableName: String, column: String, equal: Operator, value: Float?): SQLBuilder {
    return whereInternal(tableName, column, equal, value?.toString())
  }

  fun whereLong(tableName: String, column: String, value: Long?): SQLBuilder {
    return whereLongOperator(tableName, column, Operator.EQUAL, value)
  }

  fun whereLongOperator(
    tableName: String,
    column: String,
    operator: Operator,
    value: Long?
  ): SQLBuilder {
    return whereSimple(tableName, column, operator, value?.toString())
  }

  /**
   * The value is quoted, and null renders as IS NULL.
   */
  fun whereEquals(tableName: String, column: String, value: String?): SQLBuilder {
    return whereSimple(tableName, column, Operator.EQUAL, quote(value))
  }

  fun whereOperator(tableName: String, column: String, equal: Operator, value: String?): SQLBuilder {
    return whereSimple(tableName, column, equal, quote(value))
  }

  /**
   * Joins to an open WHERE with AND, otherwise opens it.
   */
  fun whereNotExists(query: SQLBuilder): SQLBuilder {
    val q = if (whereStarted) {
      " AND NOT EXISTS ("
    } else {
      " WHERE NOT EXISTS ("
    }
    this.query.append(q)
      .append(query.toString())
      .append(")")
    whereStarted = true
    return this
  }

  fun whereExists(query: SQLBuilder): SQLBuilder {
    val q = if (whereStarted) {
      " AND EXISTS ("
    } else {
      " WHERE EXISTS ("
    }
    this.query.append(q)
      .append(query.toString())
      .append(")")
    whereStarted = true
    return this
  }

  /**
   * Matches listed values or NULL, e.g. " WHERE (t.c IN(1,'x') OR t.c IS NULL)".
   */
  fun whereInOrNull(tableName: String, column: String, values: Iterable<*>): SQLBuilder {
    val q = if (whereStarted) {
      " AND ("
    } else {
      " WHERE ("
    }
    query.append(q)

    appendColumn(query, tableName, column)
      .append(" IN(")

    appendValues(query, values)
    query.append(") OR ")
      .apply { appendColumn(this, tableName, column) }
      .append(" IS NULL)")
    whereStarted = true
    return this
  }

  fun whereNotNull(tableName: String, column: String): SQLBuilder {
    if (whereStarted) {
      query.append(" AND ")
    } else {
      query.append(" WHERE ")
    }
    appendColumn(query, tableName, column)
      .append(" IS NOT NULL ")
    whereStarted = true
    return this
  }

  /**
   * Values are rendered by appendValues: numbers bare, everything else quoted.
   */
  fun whereIn(tableName: String, column: String, values: Iterable<*>): SQLBuilder {
    if (whereStarted) {
      query.append(" AND ")
    } else {
      query.append(" WHERE ")
    }
    appendColumn(query, tableName, column)

    query.append(" IN(")
    appendValues(query, values)
    query.append(")")
    whereStarted = true
    return this
  }

  /**
   * Passes useOr true to appendCondition through appendWhereCondition, so a non-null value matches
   * either the comparison or a NULL column.
   */
  fun whereInternal(
    tableName: String,
    column: String,
    operator: Operator,
    value: String?
  ): SQLBuilder {
    appendWhereCondition(query, tableName, column, operator, value, whereStarted)
    whereStarted = true
    return this
  }

  /**
   * Goes through appendOrCondition, which passes useOr false, so only the plain comparison or IS
   * NULL is written.
   */
  fun whereSimple(
    tableName: String,
    column: String,
    operator: Operator,
    value: String?
  ): SQLBuilder {
    appendOrCondition(query, tableName, column, operator, value, whereStarted)
    whereStarted = true
    return this
  }

  /**
   * applyTo returns the new WHERE state; an empty condition writes nothing and leaves the flag as
   * it was.
   */
  fun where(condition: WhereCondition): SQLBuilder {
    whereStarted = condition.applyTo(query, whereStarted, useOr = false)
    return this
  }

  /**
   * Same as where, but an already open WHERE is extended with OR ( instead of AND (.
   */
  fun whereOrGroup(condition: WhereCondition): SQLBuilder {
    whereStarted = condition.applyTo(query, whereStarted, useOr = true)
    return this
  }

  fun leftOuterJoin(condition: JoinCondition): SQLBuilder {
    joinInternal(condition, " LEFT OUTER JOIN ")
    return this
  }

  fun innerJoin(condition: JoinCondition): SQLBuilder {
    joinInternal(condition, " INNER JOIN ")
    return this
  }

  /**
   * Builds a JoinCondition without alias; JoinCondition("b","id","a","bid") renders as " INNER
   * JOIN b ON (b.id = a.bid)".
   */
  fun innerJoin(tableToJoin: String, onColumn: String, joinOn: String, joinOnColumn: String): SQLBuilder =
    innerJoin(JoinCondition(tableToJoin, onColumn, joinOn, joinOnColumn))

  fun leftJoin(condition: JoinCondition): SQLBuilder = leftOuterJoin(condition)

  fun leftJoin(tableToJoin: String, onColumn: String, joinOn: String, joinOnColumn: String): SQLBuilder =
    leftOuterJoin(JoinCondition(tableToJoin, onColumn, joinOn, joinOnColumn))

  /**
   * Later calls add " , " so orderBy("t","a",ASC) then orderBy("t","b",DESC) gives " ORDER BY t.a
   * ASC  , t.b DESC ".
   */
  fun orderBy(tableName: String, columnName: String, order: OrderBy): SQLBuilder {
    query.append(if (orderByStarted) " , " else " ORDER BY ")
    appendColumn(query, tableName, columnName)
    when (order) {
      OrderBy.ASC -> query.append(" ASC ")
      OrderBy.DESC -> query.append(" DESC ")
      else -> query.append(" ASC ")
    }
    orderByStarted = true
    return this
  }

  /**
   * Keeps no flag, so each call writes HAVING again; the operator's toString supplies the symbol,
   * e.g. " HAVING COUNT(*)>=2".
   */
  fun havingCount(operator: Operator, value: Long): SQLBuilder {
    query.append(" HAVING ")
      .append("COUNT(*)")
      .append(operator)
      .append(value.toString())
    return this
  }

  fun union(query: SQLBuilder): SQLBuilder {
    this.query.append(" UNION ")
      .append(query.toString())
    return this
  }

  /**
   * Every column is qualified with the same table, and each call writes GROUP BY again.
   */
  fun groupBy(tableName: String, vararg columns: String): SQLBuilder {
    query.append(" GROUP BY ")
    columns.forEachIndexed { index, column ->
      if (index > 0) query.append(", ")
      appendColumn(query, tableName, column)
    }
    return this
  }

  /**
   * Writes "JOIN table [AS alias] ON (", the key equality using the alias when set, then the
   * match, OR, AND, list, IN and nested where parts in that fixed order, and the closing
   * parenthesis.
   */
  private fun joinInternal(
    condition: JoinCondition,
    joinName: String
  ): SQLBuilder {
    val hasAlias = condition.joinAlias != null
    query.append(joinName)
      .append(condition.tableToJoin)
      .append(if (hasAlias) " AS ${condition.joinAlias}" else "")
      .append(" ON (")

    // With OR alternatives an extra parenthesis groups them with the key equality and match, so
    // the AND parts that follow apply to the whole group.
    if (condition.orConditions.isNotEmpty()) {
      query.append("(")
    }
    appendColumn(query, condition.joinAlias ?: condition.tableToJoin, condition.onColumn)
      .append(" = ")
      .append(condition.joinOnColumn)

    // first is written as given and second is quoted, giving e.g. " AND col MATCH 'word'".
    condition.matchCondition?.apply {
      query.append(" AND ")
        .append(first)
        .append(" MATCH ")
        .append(quote(second))
    }

    condition.orConditions.forEach { orCondition ->
      val operator = orCondition.first
      val couple = orCondition.second
      query.append(" OR ")
        .append(couple.first)
        .apply {
          // A null value renders IS NULL and the stored operator is not written.
          if (couple.second == null) {
            append(" IS NULL ")
          } else {
            append(operator)
              .append(couple.second!!)
          }
        }
    }
    if (condition.orConditions.isNotEmpty()) {
      query.append(")")
    }
    condition.andConditions.forEach { andCondition ->
      val operator = andCondition.first
      val couple = andCondition.second
      query.append(" AND ")
        .append(couple.first)
        .apply {
          if (couple.second == null) {
            append(" IS NULL ")
          } else {
            append(operator)
              .append(couple.second!!)
          }
        }
    }

    condition.andListConditions.forEach { andListCondition ->
      val operator = andListCondition.first
      val couple = andListCondition.second
      query.append(" AND ")
      // A non-null value passes when the comparison holds or the column is NULL.
      if (couple.second == null) {
        query.append(couple.first)
          .append(" IS NULL ")
      } else {
        query.append("(")
          .append(couple.first)
          .append(operator)
          .append(couple.second!!)
          .append(" OR ")
          .append(couple.first)
          .append(" IS NULL ")
          .append(")")
      }
    }
    condition.inConditions.forEach { inCondition ->
      query
        .append(" AND ")
        .append(inCondition.first)
        .append(" IN ")
        .append(inCondition.second)
    }
    // Nested groups are applied with usedWhereParam true, so they open with OR ( or AND ( instead
    // of WHERE; the returned flag is not needed here.
    condition.orWhereConditions.forEach {
      it.applyTo(query, usedWhereParam = true, useOr = true)
    }
    condition.andWhereConditions.forEach {
      it.applyTo(query, usedWhereParam = true, useOr = false)
    }
    query.append(")")
    return this
  }

  /**
   * This is how nested builders are embedded in other queries.
   */
  override fun toString(): String {
    return query.toString()
  }

  /**
   * Holds the pieces of one ON clause as already-rendered SQL: qualified columns and quoted or
   * numeric values. The lists are public and can be filled directly as well as through the add
   * methods.
   */
  class JoinCondition {
    val tableToJoin: String
    val onColumn: String
    val joinOnColumn: String
    val joinAlias: String?
    var matchCondition: Pair2<String, String>? = null
    val orConditions = mutableListOf<Pair2<Operator, Pair2<String, String?>>>()
    val andConditions = mutableListOf<Pair2<Operator, Pair2<String, String?>>>()
    val andListConditions = mutableListOf<Pair2<Operator, Pair2<String, String?>>>()
    val inConditions = mutableListOf<Pair2<String, String>>()
    val orWhereConditions = mutableListOf<WhereCondition>()
    val andWhereConditions = mutableListOf<WhereCondition>()

    /**
     * joinOnColumn is stored qualified as joinOn.joinOnColumn, while onColumn stays bare and is
     * qualified with the alias or table only when rendered.
     */
    constructor(
      tableToJoin: String,
      joinAlias: String?,
      onColumn: String,
      joinOn: String,
      joinOnColumn: String
    ) {
      this.tableToJoin = tableToJoin
      this.joinAlias = joinAlias
      this.onColumn = onColumn
      val sb = StringBuilder(16)
      appendColumn(sb, joinOn, joinOnColumn)
      this.joinOnColumn = sb.toString()
    }

    constructor(
      tableToJoin: String,
      onColumn: String,
      joinOn: String,
      joinOnColumn: String
    ) : this(tableToJoin, null, onColumn, joinOn, joinOnColumn)

    /**
     * addIn("t","c",listOf(1,2)) stores ("t.c", "(1,2)"), rendered as " AND t.c IN (1,2)".
     */
    fun addIn(tableName: String, column: String, value: Iterable<*>) = apply {
      val sb = StringBuilder(40)
      sb.append("(")
      appendValues(sb, value)
      sb.append(")")
      inConditions.add(sb.toString().let { Pair2(appendColumn(StringBuilder(16), tableName, column).toString(), it) })
    }

    /**
     * The right side is a qualified column, not quoted.
     */
    fun addEqualsColumn(
      tableName1: String,
      column1: String,
      tableName2: String,
      column2: String
    ): JoinCondition {
      return addCondition(tableName1, column1, Operator.EQUAL, StringBuilder(16).let {
        appendColumn(it, tableName2, column2)
      }.toString())
    }

    fun addEquals(tableName1: String, column1: String, text: String): JoinCondition {
      return addCondition(tableName1, column1, Operator.EQUAL, quote(text))
    }

    /**
     * true is stored as 1 and false as 0.
     */
    fun addEqualsBoolean(table: String, column: String, queryValue: Boolean): JoinCondition {
      val valueLong = when (queryValue) {
        true -> 1L
        false -> 0L
      }
      return addEqualsLong(table, column, valueLong)
    }

    fun addEqualsLong(table: String, column: String, value: Long?): JoinCondition {
      return addCondition(table, column, Operator.EQUAL, value.toString())
    }

    /**
     * For LIKE the value is wrapped in % signs and quoted; other operators take value as given, so
     * string values must already be quoted. A null value is stored as null and renders as IS NULL.
     */
    fun addCondition(
      tableName1: String,
      column1: String,
      operator: Operator,
      value: String?
    ): JoinCondition {
      var queryValue = value
      if (operator == Operator.LIKE) queryValue = likeValue(value)
      val columnAndValue = Pair2(appendColumn(StringBuilder(16), tableName1, column1).toString(), queryValue)
      val pair = Pair2(operator, columnAndValue)
      andConditions.add(pair)
      return this
    }
  }

  /**
   * isOr decides which list mainConditions points to, so create() joins its main conditions with
   * AND and createOr() with OR. applyTo renders them in a fixed order: AND list, OR list, the two
   * value-list groups, then nested groups.
   */
  class WhereCondition private constructor(private val isOr: Boolean) {
    private val andConditions = mutableListOf<Pair2<Operator, Pair2<String, String?>>>()
    private val orConditions = mutableListOf<Pair2<Operator, Pair2<String, String?>>>()
    private val andListConditions = mutableListOf<Pair2<Operator, Pair2<String, Iterable<*>?>>>()
    private val orListConditions = mutableListOf<Pair2<Operator, Pair2<String, Iterable<*>?>>>()
    private val orWhereConditions = mutableListOf<WhereCondition>()
    /**
     * These aliases are fixed at construction and never switch lists afterwards.
     */
    private val mainConditions = if (isOr) orConditions else andConditions
    private val mainListConditions = if (isOr) orListConditions else andListConditions

    /**
     * true becomes 1 and false 0; null renders as IS NULL.
     */
    fun addBooleanEquals(table: String, column: String, value: Boolean?): WhereCondition {
      val longValue = value?.let {
        when (it) {
          true -> 1L
          false -> 0L
        }
      }
      return addLongEquals(table, column, longValue)
    }

    private fun addOperatorCondition(
      table: String,
      column: String,
      operator: Operator,
      value: String?
    ): WhereCondition {
      return addConditionTo(
        conditions = mainConditions,
        table = table,
        column = column,
        value = value,
        operator = operator
      )
    }

    /**
     * Returns this through apply, so the add methods can chain.
     */
    private fun addConditionTo(
      conditions: MutableList<Pair2<Operator, Pair2<String, String?>>>,
      table: String,
      column: String,
      operator: Operator,
      value: String?
    ) = apply {
      val valuePair = Pair2(appendColumn(StringBuilder(16), table, column).toString(), value)
      conditions.add(Pair2(operator, valuePair))
    }

    /**
     * Splits on single spaces and drops trailing empty pieces: "red  car " splits to
     * ["red","","car",""], the last non-empty index is 2, so three pieces are kept and the empty
     * one adds LIKE '%%'. An empty or all-space value adds nothing. Words always go to the AND
     * list.
     */
    fun addLikeWords(table: String, column: String, value: String): WhereCondition {
      val words = value.split(" ").take(value.split(" ").indexOfLast { it.isNotEmpty() } + 1)
      words.forEach {
        addConditionTo(
          table = table,
          column = column,
          operator = Operator.LIKE,
          value = likeValue(it),
          conditions = andConditions
        )
      }
      return this
    }

    /**
     * Uses the main list, so the join word follows create or createOr; null renders IS NULL.
     */
    fun addLongEquals(
      table: String,
      column: String,
      value: Long?
    ) = apply {
      addOperatorCondition(
        table = table,
        column = column,
        value = value?.toString(),
        operator = Operator.EQUAL
      )
    }

    fun addFloatEquals(
      table: String,
      column: String,
      value: Float?
    ) = addFloatOperator(
      table = table,
      column = column,
      operator = Operator.EQUAL,
      value = value
    )

    fun addFloatOperator(
      table: String,
      column: String,
      operator: Operator,
      value: Float?
    ) = apply {
      addOperatorCondition(
        table = table,
        column = column,
        value = value?.toString(),
        operator = operator
      )
    }

    /**
     * The value is wrapped as '%value%'.
     */
    fun addLike(
      table: String,
      column: String,
      value: String
    ): WhereCondition {
      addOperatorCondition(
        table = table,
        column = column,
        value = likeValue(value = value),
        operator = Operator.LIKE
      )
      return this
    }

    /**
     * Non-LIKE values are quoted here, unlike addCondition in JoinCondition.
     */
    fun addOperatorValue(
      table: String,
      column: String,
      operator: Operator,
      value: String?
    ): WhereCondition {
      val queryValue = if (operator == Operator.LIKE) likeValue(value) else quote(value)
      addOperatorCondition(
        table = table,
        column = column,
        value = queryValue,
        operator = operator
      )
      return this
    }

    // Returns whether a WHERE clause has been started in the query.
    fun applyTo(query: StringBuilder, usedWhereParam: Boolean, useOr: Boolean): Boolean {
      // With nothing added, no text is written and the incoming flag is returned unchanged.
      var usedWhere = usedWhereParam
      if (andConditions.isEmpty() && orConditions.isEmpty() && andListConditions.isEmpty() && orListConditions.isEmpty() && orWhereConditions.isEmpty()) return usedWhere
      // The group opens with WHERE ( when no WHERE exists yet, otherwise with OR ( or AND ( as
      // useOr asks.
      if (usedWhere) {
        if (useOr) {
          query.append(" OR (")
        } else {
          query.append(" AND (")
        }
      } else {
        usedWhere = true
        query.append(" WHERE (")
      }
      query
        .append(if (orWhereConditions.isNotEmpty()) "(" else "")
      // A null value renders IS NULL and the operator is dropped.
      andConditions.forEachIndexed { index, condition ->
        if (condition.second.second == null) {
          query.append(condition.second.first)
          query.append(" IS NULL ")
        } else {
          query.append(condition.second.first)
          query.append(condition.first)
          query.append(condition.second.second!!)
        }
        if (index + 1 < andConditions.size) {
          query.append(" AND ")
        }
      }
      // create() with addLongEquals("t","a",1) applied to an empty query gives " WHERE (t.a=1)";
      // createOr() with a=1 and b=2 gives " WHERE (t.a=1 OR t.b=2)".
      if (andConditions.isNotEmpty() && orConditions.isNotEmpty()) {
        query.append(" AND ")
      }
      orConditions.forEachIndexed { index, condition ->
        if (condition.second.second == null) {
          query.append(condition.second.first)
          query.append(" IS NULL ")
        } else {
          query.append(condition.second.first)
          query.append(condition.first)
          query.append(condition.second.second!!)
        }
        if (index + 1 < orConditions.size) {
          query.append(" OR ")
        }
      }
      if ((andConditions.isNotEmpty() || orConditions.isNotEmpty()) && andListConditions.isNotEmpty()) {
        // The separator depends on whether any OR conditions came before.
        query.append(if (orConditions.isEmpty()) " AND " else " OR ")
      }
      andListConditions.forEachIndexed { index, condition ->
        if (condition.second.second == null) {
          query.append(condition.second.first)
          query.append(" IS NULL ")
        } else {
          query.append(condition.second.first)
          query.append(" IN(")
          // The list is rendered by appendValues, so numbers go in bare and other items quoted.
          appendValues(query, condition.second.second!!)
          query.append(")")
        }
        if (index + 1 < andListConditions.size) {
          query.append(" AND ")
        }
      }
      if ((andConditions.isNotEmpty() || orConditions.isNotEmpty() || andListConditions.isNotEmpty()) && orListConditions.isNotEmpty()) {
        query.append(if (orConditions.isNotEmpty()) " OR " else " AND ")
      }
      orListConditions.forEachIndexed { index, condition ->
        if (condition.second.second == null) {
          query.append(condition.second.first)
          query.append(" IS NULL ")
        } else {
          query.append(condition.second.first)
          query.append(" IN(")
          appendValues(query, condition.second.second!!)
          query.append(")")
        }
        if (index + 1 < orListConditions.size) {
          query.append(" OR ")
        }
      }
      // Each nested group sees usedWhere true and opens with OR (, so an outer a=1 with a nested
      // b=2 gives " WHERE ((t.a=1) OR (t.b=2))".
      if (orWhereConditions.isNotEmpty()) {
        query.append(")")
        orWhereConditions.forEach { c ->
          c.applyTo(query, usedWhere, true) // use or
        }
      }
      query.append(")")
      // A group has been written at this point, so WHERE is open.
      return true
    }

    companion object {
      fun create(): WhereCondition {
        return WhereCondition(false)
      }

      fun createOr(): WhereCondition {
        return WhereCondition(true)
      }
    }
  }

  /**
   * Helpers shared by the builder and both condition classes; each either returns a text fragment
   * or appends to the given StringBuilder.
   */
  companion object Helpers {

    /**
     * The capacity is only a starting size; the result has the form "t.c NOT IN(1,'x')".
     */
    fun notInClause(tableName: String, columnName: String, items: Collection<*>): String {
      return StringBuilder(items.size * 3)
        .append(tableName)
        .append(".")
        .append(columnName)
        .append(" NOT IN(")
        .apply { appendValues(this, items) }
        .append(")")
        .toString()
    }

    /**
     * Opens with WHERE or AND, then writes a plain comparison with useOr false.
     */
    fun appendOrCondition(
      sb: StringBuilder,
      tableName: String,
      columnName: String,
      operator: Operator,
      value: String?,
      usedWhere: Boolean
    ) {
      if (usedWhere) {
        sb.append(" AND ")
      } else {
        sb.append(" WHERE ")
      }
      appendCondition(sb, tableName, columnName, operator, value, useOr = false)
    }

    /**
     * Opens with WHERE or AND, then writes a comparison that NULL rows also satisfy.
     */
    fun appendWhereCondition(
      sb: StringBuilder,
      tableName: String,
      columnName: String,
      operator: Operator,
      value: String?,
      usedWhere: Boolean
    ) {
      if (usedWhere) {
        sb.append(" AND ")
      } else {
        sb.append(" WHERE ")
      }
      appendCondition(sb, tableName, columnName, operator, value, useOr = true)
    }

    /**
     * Returns the same builder so callers can keep appending to it.
     */
    fun appendColumn(sb: StringBuilder, tableName: String, columnName: String): StringBuilder {
      return sb.append(tableName)
        .append(".")
        .append(columnName)
    }

    /**
     * Joins the fragments with AND; no fragments give an empty string.
     */
    fun joinConditions(vararg conditions: String): String {
      return StringBuilder(conditions.size * 30)
        .apply {
          conditions.forEachIndexed { index, condition ->
            append(condition)
            if (index + 1 < conditions.size) {
              append(" AND ")
            }
          }
        }
        .toString()
    }

    /**
     * Same form as notInClause without NOT, e.g. "t.c IN(1,2)".
     */
    fun inClause(tableName: String, columnName: String, items: Collection<*>): String {
      return StringBuilder(items.size * 3)
        .append(tableName)
        .append(".")
        .append(columnName)
        .append(" IN(")
        .apply { appendValues(this, items) }
        .append(")")
        .toString()
    }

    /**
     * "ab" becomes "'%ab%'"; null stays null so callers render IS NULL.
     */
    fun likeValue(value: String?): String? {
      if (value == null) return null
      return quote("%$value%")
    }

    /**
     * Writes no WHERE or AND: equalsLong("t","id",5) gives "t.id=5", and a null value "t.id IS
     * NULL".
     */
    fun equalsLong(
      tableName: String,
      columnName: String,
      value: Long?
    ): String {
      return StringBuilder(20)
        .apply {
          appendCondition(
            this,
            tableName,
            columnName,
            Operator.EQUAL,
            value?.toString(),
            useOr = false
          )
        }
        .toString()
    }

    /**
     * equalsValue("t","n","x") gives "t.n='x'".
     */
    fun equalsValue(
      tableName: String,
      columnName: String,
      value: String
    ): String {
      return StringBuilder(20)
        .apply {
          appendCondition(
            this,
            tableName,
            columnName,
            Operator.EQUAL,
            quote(value),
            useOr = false
          )
        }
        .toString()
    }

    /**
     * The only way to get an instance, since the constructor is private.
     */
    fun createQuery(estimatedQueryLength: Int): SQLBuilder {
      return SQLBuilder(estimatedQueryLength)
    }

    // With useOr, rows where the column is NULL match as well.
    fun appendCondition(
      sb: StringBuilder,
      tableName: String,
      columnName: String,
      operator: Operator,
      value: String?,
      useOr: Boolean
    ) {
      // A null value ignores both operator and useOr.
      if (value == null) {
        sb.append(tableName)
          .append(".")
          .append(columnName)
          .append(" IS NULL")
      } else {
        // With useOr, ("t","a",MORE,"3") gives "(t.a>3 OR t.a IS NULL )".
        if (useOr)
          sb.append("(")

        sb.append(tableName)
          .append(".")
          .append(columnName)
          .append(operator.toString())
          .append(value)
        if (useOr)
          sb.append(" OR ")
            .append(tableName)
            .append(".")
            .append(columnName)
            .append(" IS NULL ").append(")")
      }

    }

    /**
     * Each single quote is doubled, so it's becomes 'it''s'; null returns null, which callers turn
     * into IS NULL.
     */
    fun quote(value: String?): String? {
      if (value == null) return null
      val builder = StringBuilder(value.length + 4)

      val quote = '\''
      builder.append(quote)
      // Values without a quote skip the per-character loop.
      if (value.contains(quote))
        value.forEach {
          if (it == quote)
            builder.append(quote)
          builder.append(it)
        }
      else {
        builder.append(value)
      }
      builder.append(quote)
      return builder.toString()
    }

    /**
     * Numbers go in bare and any other item as its quoted toString, so listOf(1,"a") gives
     * "1,'a'"; null items are skipped.
     */
    fun appendValues(
      builder: StringBuilder,
      value: Iterable<*>
    ): StringBuilder {
      value.forEachIndexed { index, item ->
        if (item != null) {
          if (item is Number) {
            builder.append(item.toString())
          } else {
            quote(item.toString())?.let { builder.append(it) }
          }
          // count() walks the whole Iterable for each item, so the input must be iterable more
          // than once.
          if (index + 1 < value.count()) {
            builder.append(",")
          }
        }
      }
      return builder
    }
  }

  /**
   * toString returns the symbol, which is appended straight after the column: EQUAL gives "t.a=1"
   * with no spaces, while LIKE carries its own spaces, as in "t.a LIKE '%x%'".
   */
  enum class Operator(internal val operator: String) {
    EQUAL("="), NOTEQUAL("!="), LESS("<"), LESS_OR_EQUAL("<="), LIKE(" LIKE "),
    MORE(">"), MORE_OR_EQUAL(">=");

    override fun toString(): String {
      return operator
    }
  }

  /**
   * Used only by orderBy, which writes ASC or DESC.
   */
  enum class OrderBy() {
    ASC, DESC
  }
}
