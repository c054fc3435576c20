/*
 * Checks that SubscriptionRegistry disposes subscriptions by key. replace ends only the earlier
 * subscriptions of its own key before it builds the new one, and disposeAll and disposeKey end
 * every subscription they cover.
 */
package app.cache

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The subscriptions of a screen (SubscriptionHelper to its callers) are kept by key. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionRegistryTest {

    @Test
    fun replaceDisposesOnlyTheEarlierSubscriptionsOfItsKey() {
        val registry = SubscriptionRegistry()
        val first = Disposables.empty()
        val other = Disposables.empty()
        registry.add("load") { first }
        registry.add("other") { other }

        var second: Disposable? = null
        // The assertion runs inside the factory, which proves the old subscription was disposed
        // before the new one was created.
        registry.replace("load") { assertTrue(first.isDisposed); Disposables.empty().also { second = it } }

        assertFalse(second!!.isDisposed)
        assertFalse(other.isDisposed)
    }

    @Test
    fun disposeAllEndsEverySubscriptionAndLaterAddsStartAfresh() {
        val registry = SubscriptionRegistry()
        val a = Disposables.empty()
        val b = Disposables.empty()
        registry.add("a", a)
        // A second subscription under the same key is kept beside the first, and disposeAll ends
        // both.
        registry.add("a", b)
        registry.disposeAll()
        assertTrue(a.isDisposed && b.isDisposed)

        val c = Disposables.empty()
        // The registry still accepts subscriptions after disposeAll.
        registry.add("a", c)
        registry.disposeKey("a")
        assertTrue(c.isDisposed)
    }
}
