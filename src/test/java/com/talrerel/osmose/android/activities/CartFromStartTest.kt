/*
 * Starts the app as a back-office login and puts the sofa (furniture 101) in the cart through the
 * cart controller. It then opens the cart from the drawer and checks three things: the cart's
 * rows, which of its list, empty and loading views is shown, and the mail that its send button
 * starts. The role is set before the driver runs, so the drawer offers the Cart entry. The server
 * is stopped in finally whatever fails.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics.ServiceLocator
import app.cache.SubscriptionRegistry
import app.signin.SignIn
import com.google.common.base.Optional
import com.talrerel.osmose.android.AppStartDriver
import com.talrerel.osmose.android.ServerStandInLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import io.reactivex.functions.Action
import java.io.File
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.talrerel.osmose.android.maga.R
import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** The cart and its sending, opened from home as a signed-in back-office user opens them. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-mdpi")
class CartFromStartTest {

    @Test
    fun theDrawerOpensTheCartWithItsItemsAndTotalAndItsSendButtonMailsTheRecap() {
        val server = ServerStandInLauncher.start()
        try {
            SignIn.roles = setOf(SignIn.Role.BACK_OFFICE)
            val driver = AppStartDriver(File("target/screenshots/cart-test"))
            driver.run(120_000L, 1_000L) { it.javaClass.name == HOME }
            // The sofa is put in the cart, as its datasheet's add-to-cart button does.
            var added = false
            // The controller is the one the running app uses, taken from ServiceLocator. The
            // Action runs when the add completes, and the follow below polls for it.
            ServiceLocator.get<app.cart.recap.CartController>()
                .addFurnitureToCart(SubscriptionRegistry(), 101L, Optional.absent(), Action { added = true })
            driver.follow(20_000L, 500L) { added }
            // follow can end on its timeout, so the flag is checked again.
            assertTrue(added)

            driver.openDrawer()
            driver.click("Cart")
            driver.follow(60_000L, 1_000L) { it is CartActivity }

            assertEquals(emptyList<Throwable>(), driver.errors)
            val texts = driver.screens.last().texts
            assertTrue(texts.toString(), texts.contains("Three-seat sofa"))
            // The price is matched as a substring, since its currency and decimals are formatted
            // around it.
            assertTrue(texts.toString(), texts.any { it.contains("899") })
            // With items, the list shows and neither the empty-cart sentence nor the loading does.
            val screen = driver.current!!
            // isShown alone would count a view faded to zero alpha, so the alpha must also be
            // above 0.
            val shown = { id: Int -> screen.findViewById<View>(id).let { it.isShown && it.alpha > 0f } }
            assertEquals(listOf(true, false, false),
                listOf(R.id.fragment_cart_recycler, android.R.id.empty, R.id.item_loading_layout).map(shown))

            // This build sends the cart by mail: the send button hands the recap to a mail app.
            driver.current!!.findViewById<View>(R.id.fragment_cart_button_send).performClick()
            // Robolectric's main looper is paused; idleFor advances its clock by two seconds,
            // running the delayed work that the send posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            val mail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
            // The sofa is the only item, so the total in the recap equals its 899 price.
            val recap = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
            assertTrue(recap, recap.contains("Reference SOF-3"))
            assertTrue(recap, recap.contains("Total price EUR 899.00"))
        } finally {
            server.stop()
        }
    }

    companion object {
        private const val HOME = "app.activities.base.HomeActivity"
    }
}
