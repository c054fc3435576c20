package app.api.plan

import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import app.database.Database
import kotlin.math.max

/** Tracks the current progress of the plan download. */
object DownloadState {
    var documentSizeReal: Long = 0
    var documentSizeEstimated: Long = 0

    internal var documentStepsDone = 0
    internal var apiStepsDone = 0
    var documentSizeRealDone: Long = 0

    var apiSize = 0L
    internal var apiSteps = 0
    internal var documentStepSize = 0

    private var apiStepSize = 0.0

    var enablePreviewMode = false
    var useEstimatedMode = false
    var postProcessSteps = 0

    /** How many steps [plan] and all its endpoint will take */
    fun stepsFor(plan: ApiPlan, call: ApiCall? = null, forApi: Boolean = true): Int = when {
        // JSONS never contributes steps, matching its exclusion from the api size.
        plan.endpoint == APIEndpoint.JSONS -> 0
        !forApi -> plan.countUiSteps()
        // Diff plans rely on stepCount having been set by computeApisSizes.
        plan.isDiffEnabled -> plan.stepCount // Diff plans use their already computed steps
        call != null -> call.computedSteps
        else -> plan.apiTypes.flatMap { plan.callsFor(type = it) }.sumOf { it.computedSteps }
    }

    fun updateDocumentStepsDone() {
        val currentProgress: Double =
            if (documentSizeReal == 0L) 0.0 else documentSizeRealDone.toDouble() * 100 / documentSizeReal.toDouble()
        documentStepsDone =
            ((currentProgress * documentStepSize) / 100.0).coerceAtMost(documentStepSize.toDouble()).toInt()
    }

    /** Number of steps done in total, not separated by [DownloadStep] */
    @JvmStatic
    fun currentProgress(isDocuments: Boolean): Int = when {
        enablePreviewMode -> apiStepsDone + postProcessSteps + documentStepsDone
        isDocuments -> documentStepsDone
        else -> apiStepsDone + postProcessSteps
    }.coerceAtMost(1000).also { println("DownloadState : Current progress : $it/1000") }

    /** Update [apiStepsDone] when receiving a new endpoint */
    internal fun resetApiStateTo(nextEndpoint: APIEndpoint) {
        apiStepsDone = if (enablePreviewMode) {
            // Preview mode counts only the computed api steps of earlier endpoints.
            ApiCacheDownloader.endpoints().takeWhile { it != nextEndpoint }
                .sumOf { stepsFor(ApiCacheDownloader.planFor(it)) }
        } else {
            // Otherwise progress is counted in UI steps, the same unit apiSize uses when preview
            // is off.
            stepsBefore(nextEndpoint, true)
        }
    }


    /** Computes the api size and splits the steps between api and documents */
    internal fun computeApisSizes() {
        val endpoints = ApiCacheDownloader.endpoints().filterNot { it == APIEndpoint.JSONS }
        apiSize = if (enablePreviewMode) {
            endpoints.sumOf { endpoint ->
                ApiCacheDownloader.planFor(endpoint)
                    .let { plan -> plan.apiTypes.flatMap { plan.callsFor(type = it) } }
                    .mapNotNull { it.fileSize }
                    .sum()
            }
        } else stepsBefore(null, false).toLong()
        // Fixed document size estimate, plus the Vuforia data when needed.
        documentSizeEstimated =
            if (useEstimatedMode) 0L else 4L * 1024L * 1024L
        if (ModelConfiguration.needsVuforiaData) documentSizeEstimated += 6L * 1024L * 1024L

        Database.getCacheManager().updateSizes(
            if (enablePreviewMode) apiSize else 0L,
            documentSizeEstimated
        )

        // We split our steps between api and document
        val steps = 1000
        val postProcessSteps = 10
        val totalStepSize =
            (apiSize * 10) + if (enablePreviewMode) documentSizeEstimated else 0L
        apiSteps =
            if (totalStepSize == 0L) 0
            else max(0, (apiSize * 10 * steps / totalStepSize).toInt() - postProcessSteps)
        documentStepSize = if (enablePreviewMode) steps - (apiSteps + postProcessSteps) else steps
        // Recomputed because documentStepSize may have changed.
        updateDocumentStepsDone()
        // Tricky since we can get division by zero.
        apiStepSize = if (apiSteps == 0) 0.0 else apiSize.toDouble() / apiSteps.toDouble()

        // We make sure that the sum of steps = apiSteps.
        var totalStepsAsked = 0
        var actualSizeUsed = 0L
        var nextStepRequired = 0.0

        // Adds [size] to the used size and returns how many steps it completes.
        val getStepsNeeded = { size: Long ->
            actualSizeUsed += size
            var iterationStepsAsked = 0
            while (apiStepSize > 0.0 && nextStepRequired <= actualSizeUsed) {
                iterationStepsAsked += 1
                nextStepRequired += apiStepSize
            }
            iterationStepsAsked
        }
        endpoints.forEachIndexed { endpointIndex, endpoint ->
            val plan = ApiCacheDownloader.planFor(endpoint)
            val isLast = endpointIndex == endpoints.size - 1
            if (plan.isDiffEnabled) {
                plan.stepCount =
                    if (isLast) apiSteps - totalStepsAsked else getStepsNeeded(plan.countUiSteps().toLong())
                totalStepsAsked += plan.stepCount
            } else {
                val calls = plan.apiTypes.flatMap { plan.callsFor(type = it) }
                calls.forEachIndexed { callIndex, call ->
                    call.computedSteps = 0
                    when {
                        // The last call of the last endpoint takes whatever is left, so the
                        // per-call steps always sum to apiSteps despite rounding.
                        isLast && callIndex == calls.size - 1 -> apiSteps - totalStepsAsked // Force reach end.
                        enablePreviewMode -> call.fileSize?.takeIf { it != 0L }?.let(getStepsNeeded) // We use fileSize
                        else -> getStepsNeeded(call.type.uiSteps().toLong()) // We use UI steps
                    }?.let { call.computedSteps = it }
                    totalStepsAsked += call.computedSteps
                }
            }
        }
        log("Api size ready ! Api size : $apiSize in $apiSteps steps of $apiStepSize, estimated document size : $documentSizeEstimated")
    }

    internal fun log(text: String) = println("DownloadState : $text")

    /** How many steps are taken by the endpoints before [endpoint].
     * [apiOnly] is passed to [stepsFor] as forApi */
    internal fun stepsBefore(endpoint: APIEndpoint?, apiOnly: Boolean): Int =
        ApiCacheDownloader.endpoints().takeWhile { it != endpoint }
            .sumOf { stepsFor(ApiCacheDownloader.planFor(it), forApi = apiOnly) }

    /** Phase of the download, with the data needed to resume it */
    enum class DownloadStep {
        API,
        POST_PROCESS,
        DOCUMENTS;

        /**
         * Enum constants are singletons, so these values are shared by every user of that step.
         */
        var alreadyDownloadedDocuments: Long? = null
        var nextEndpoint: APIEndpoint? = null
        var savedDocumentSize: Long? = null
    }

}
