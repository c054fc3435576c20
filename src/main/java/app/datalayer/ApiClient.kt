/*
 * Declares the callback that the receiving side uses to report each server call found in incoming
 * data, with its endpoint and an isLast flag.
 */
package app.datalayer

import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

/**
 * The side that plans the server calls: told of each call found while data is received.
 */
interface ApiClient {
    fun onApiDataReceived(apiEndpoint: APIEndpoint, call: ApiCall, isLast: Boolean)
}
