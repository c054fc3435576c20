/*
 * Describes the calls planned for one API endpoint and how many progress steps they should report.
 * Calls are added per API type through addCall, which, when asked, recomputes how that type's
 * fixed UI step count is split across all of its calls so far. countUiSteps and callsFor treat
 * TALREREL specially: with caching on and a cache-compatible endpoint they use cachedCalls,
 * otherwise the single direct call.
 */
package app.api.plan

import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.api.ApiType.TALREREL
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import java.io.Serializable
import kotlin.math.floor

class ApiPlan(
    val endpoint: APIEndpoint,
    val cacheEnabled: Boolean)
    : Serializable {
    val diffUrl: String? = endpoint.diffUrl
    val removeUrl: String? = endpoint.toRemoveUrl
    /**
     * Construction fails with a NullPointerException when the endpoint has no API name.
     */
    val apiName: String = endpoint.apiName!!
    /**
     * Resolved once at construction; directCall and callsFor both read this stored value.
     */
    private val directApiCall: ApiCall? = endpoint.directCall()
    internal var stepCount = 0

    fun countUiSteps(): Int {
        var steps = 0
        for (type in apiTypes) {
            steps += when (type) {
                // Cached TALREREL data counts one step per cached call; otherwise the whole API
                // counts as a single step.
                TALREREL -> if (cacheEnabled && endpoint.isCachedJsonCompatible) {
                    cachedCalls.size
                } else {
                    1
                }
                else -> type.uiSteps()
            }
        }
        return steps
    }

    val directCall: ApiCall?
        get() = directApiCall

    fun addCall(call: ApiCall, countSteps: Boolean) {
        val calls = callsByType.getOrPut(call.type) { mutableListOf() }
        calls.add(call)
        if (countSteps) {
            val uiSteps = call.type.uiSteps()
            val preCalculatedSteps = call.type.preCalculatedSteps()
            if (calls.isNotEmpty() && uiSteps != 0) {
                // Each call's increment is the change in the floor of a running total; for 5 steps
                // over 3 calls, totals 1.67, 3.33, 5.0 give increments 1, 2, 2.
                val stepsPerCall = uiSteps.toDouble() / calls.size.toDouble()
                var accumulated = 0.0
                for (i in calls.indices) {
                    val pastTotalSteps = floor(accumulated).toInt()
                    accumulated += stepsPerCall
                    val nowTotalSteps = floor(accumulated).toInt()
                    preCalculatedSteps[i] = nowTotalSteps - pastTotalSteps
                }
                // Normalizing step increments for this type of calls
                // (rounding leaves a hole between actual total and expected total )
                val actualTotal = preCalculatedSteps.values.sum()
                // Floating-point accumulation can end just under uiSteps, so any gap goes onto the
                // last call and the increments always sum to uiSteps.
                if (actualTotal != uiSteps) {
                    val lastEndPointIndex = calls.size - 1
                    preCalculatedSteps[lastEndPointIndex] =
                        uiSteps - actualTotal + preCalculatedSteps[lastEndPointIndex]!!
                }
            } else {
                // A type with zero UI steps keeps no per-call increments.
                preCalculatedSteps.clear()
            }
        }
    }

    /**
     * True only without caching, with a diff-compatible endpoint, and with TALREREL among
     * apiTypes.
     */
    val isDiffEnabled: Boolean
        get() = !cacheEnabled && endpoint.isDiffCompatible && apiTypes.any { apiType: ApiType ->
            apiType === TALREREL
        }

    override fun toString(): String {
        return "$endpoint with apis : $apiTypes"
    }

    val cachedCalls = mutableListOf<ApiCall>()
    val apiTypes = mutableListOf<ApiType>()
    val callsByType = mutableMapOf<ApiType, MutableList<ApiCall>>()
    fun callsFor(type: ApiType): List<ApiCall> = if (type == TALREREL) {
        // With caching, TALREREL uses the cached calls; otherwise only the direct call, or
        // nothing if there is none.
        if (cacheEnabled && endpoint.isCachedJsonCompatible) cachedCalls else directApiCall?.let { listOf(it) }.orEmpty()
    } else {
        callsByType[type].orEmpty()
    }
}
