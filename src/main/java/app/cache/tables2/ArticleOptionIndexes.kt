/*
 * Holds one ascending index statement on current_article_id of ecolix_option, which the shared
 * builder names ecolix_option_current_article_id_idx.
 */
package app.cache.tables2

import app.cache.index.IndexSqlBuilder
import app.database.sql.SQLBuilder

object ArticleOptionIndexes
{
    // ========================================================================
    // SQL
    // ========================================================================

    val currentArticleIndexSql = IndexSqlBuilder.buildIndexSql("ecolix_option", SQLBuilder.OrderBy.ASC, "current_article_id")
}
