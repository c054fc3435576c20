/*
 * Tests ApiPlan, which groups an endpoint's calls by ApiType and counts the progress steps shown
 * while they run. Model.init must run before the endpoints are used. The precalculated step map
 * lives on the HBM_FURNITURES enum constant and outlives each test, so setUp clears it to keep the
 * tests independent.
 */
package app.api.plan

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Catalog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The plan of an endpoint: how its calls share the progress steps of their type, how many steps it
 * shows, and when it downloads a diff.
 */
@RunWith(RobolectricTestRunner::class)
class ApiPlanTest {

    /** The endpoints read the quote connector of the application when they are first used. */
    private class Controller : Model.Controller {
        /**
         * Members the plans never reach throw, so any unexpected use fails the test.
         */
        override fun mainCatalog(): Catalog = throw UnsupportedOperationException()
        override fun isStoreModeEnabled() = false
        override fun isCachedJsonEnabled() = false
        override fun isPreviewModeEnabled() = false
        override fun accessoryConfigFor(furnitureId: Long, assemblyId: Optional<Long>): AccessoryConfig = throw UnsupportedOperationException()
        override fun shadeConfigFor(dressingId: Long): ShadeConfig = throw UnsupportedOperationException()
        override fun quoteEndpoint() = "quotes"
        override fun isUsing3DToolbar(configuration: Configuration) = false
        override fun onUserIdChanged(userId: Optional<String>) {}
    }

    @Before
    fun setUp() {
        // Only the controller is supplied.
        Model.init(null, null, Controller())
        ApiType.HBM_FURNITURES.preCalculatedSteps().clear()
    }

    private fun call(type: ApiType, url: String) = ApiCall(type, ApiCallMode.GET, url, null, null, null)

    @Test
    fun callsOfATypeShareItsStepsAndTheLastTakesWhatRoundingLeaves() {
        val plan = ApiPlan(APIEndpoint.FURNITURES, false)
        plan.addCall(call(ApiType.HBM_FURNITURES, "a"), true)
        plan.addCall(call(ApiType.HBM_FURNITURES, "b"), true)
        // The map checked next holds one entry per call index, showing the steps are spread over
        // all calls added so far.
        plan.addCall(call(ApiType.HBM_FURNITURES, "c"), true)

        // 50 steps over 3 calls: the floors of 16.7, 33.3 and 50 give 16, 17 and 17
        assertEquals(mapOf(0 to 16, 1 to 17, 2 to 17), ApiType.HBM_FURNITURES.preCalculatedSteps())
        // Calls come back in the order they were added.
        assertEquals(listOf("a", "b", "c"), plan.callsFor(ApiType.HBM_FURNITURES).map { it.url })
    }

    @Test
    fun cachedJsonsCountOneStepPerFileAndOtherTypesTheirOwnSteps() {
        val cached = ApiPlan(APIEndpoint.FURNITURES, true)
        cached.apiTypes.add(ApiType.TALREREL)
        cached.apiTypes.add(ApiType.HBM_FURNITURES)
        cached.cachedCalls.add(call(ApiType.TALREREL, "furnitures-1.json"))
        cached.cachedCalls.add(call(ApiType.TALREREL, "furnitures-2.json"))
        // Each cached file counts one step and HBM_FURNITURES adds its own 50, the same 50 that
        // the first test splits.
        assertEquals(2 + 50, cached.countUiSteps())
        assertEquals(2, cached.callsFor(ApiType.TALREREL).size)

        // Without the cached jsons, the endpoint is one direct call
        val direct = ApiPlan(APIEndpoint.FURNITURES, false)
        direct.apiTypes.add(ApiType.TALREREL)
        // A plan that is not cached counts the TALREREL type as one step and has no calls for it,
        // because nothing was added to cachedCalls.
        assertEquals(1, direct.countUiSteps())
        assertEquals(emptyList<ApiCall>(), direct.callsFor(ApiType.TALREREL))
    }

    @Test
    fun onlyServerCallsOfADiffCompatibleEndpointDownloadADiff() {
        val furnitures = ApiPlan(APIEndpoint.FURNITURES, false).apply { apiTypes.add(ApiType.TALREREL) }
        // All three conditions are needed: a plan that is not cached, a diff-capable endpoint such
        // as FURNITURES, and the TALREREL type; each line below breaks exactly one of them.
        assertTrue(furnitures.isDiffEnabled)
        assertFalse(ApiPlan(APIEndpoint.FURNITURES, true).apply { apiTypes.add(ApiType.TALREREL) }.isDiffEnabled)
        assertFalse(ApiPlan(APIEndpoint.USER_INFOS, false).apply { apiTypes.add(ApiType.TALREREL) }.isDiffEnabled)
        assertFalse(ApiPlan(APIEndpoint.FURNITURES, false).apply { apiTypes.add(ApiType.HBM_FURNITURES) }.isDiffEnabled)
    }
}
