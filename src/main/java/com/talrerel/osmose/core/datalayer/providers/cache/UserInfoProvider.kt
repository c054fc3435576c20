package com.talrerel.osmose.core.datalayer.providers.cache

import app.datalayer.DataResult

/**
 * The stored user info.
 */
interface UserInfoProvider {
    /** The user info row: server_id, autolog_email, language, is_preview_mode. */
    fun result(): DataResult
}
