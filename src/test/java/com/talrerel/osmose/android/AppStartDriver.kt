/*
 * Drives a Robolectric app session for the tests. run prepares the network and storage shadows and
 * opens the launcher activity. follow then advances the main looper in 100 ms slices, records each
 * screen's visible texts and switches to any activity the app starts. screens, current and errors
 * are shared state: open appends a Screen before building its activity, so screens.last() is the
 * entry that capture and the text tracking write into. The public helpers act on current and are
 * followed by another follow call to let their effects run.
 */
package com.talrerel.osmose.android

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.FeatureInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.activities.base.AbstractVisualizationActivity
import app.activities.base.HomeActivity
import app.cache.ConfiguratorOpener
import app.cache.SubscriptionRegistry
import app.configurator.state.ProjectState
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.maga.R
import com.google.common.base.Optional
import io.reactivex.functions.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.io.FileOutputStream
import java.io.PrintStream
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs the app under Robolectric as Android starts it. Robolectric has already created the
 * Application named in the manifest; the driver opens the launcher activity of the manifest, lets
 * the main looper run, and opens in turn each activity that the app starts. A service that the app
 * binds is the real one of the manifest (robolectric.bindRealServices). For each screen it prints
 * the texts shown whenever they change, and saves a PNG of the screen when the app leaves it and
 * at the end.
 */
class AppStartDriver(private val screenshotDir: File, private val out: PrintStream = System.out) {

    /** A screen reached: its activity class and the last texts it showed. */
    class Screen(val activityClass: String) {
        /**
         * Replaced, not appended to, each time follow sees a change, so it holds only the texts of
         * the latest change.
         */
        var texts: List<String> = emptyList()
        /**
         * Stays null until capture saves a PNG, which happens when the app leaves the screen or
         * when follow ends.
         */
        var screenshot: File? = null
    }

    /**
     * One entry per activity class that open could resolve and load, in the order reached; the
     * entry is added even when building the activity then throws.
     */
    val screens = ArrayList<Screen>()

    /** Errors thrown by the app while it ran (the run stops at the first). */
    val errors = ArrayList<Throwable>()

    /**
     * The Application that Robolectric built from the manifest; every shadow below is reached
     * through it.
     */
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs until [isDone] holds for the current screen and its texts have not changed for
     * [settleMillis], until the app stops starting screens, or until [timeoutMillis] has passed.
     */
    fun run(timeoutMillis: Long, settleMillis: Long, isDone: (Activity) -> Boolean): List<Screen> {
        // Set before the launcher is built, so bindings made while the first screen is set up
        // already see it.
        System.setProperty("robolectric.bindRealServices", "true")
        // Done before the launcher opens, so even the first screen sees the prepared network and
        // storage.
        useUnmeteredNetwork()
        useFreeStorage()

        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        if (launchIntent == null) {
            out.println("The manifest names no launcher activity.")
            return screens
        }
        // If the launcher cannot be opened, current stays null and the screens recorded so far are
        // returned; this may include one entry for a build that failed.
        current = open(launchIntent) ?: return screens
        return follow(timeoutMillis, settleMillis, isDone)
    }

    /** The screen shown now. */
    var current: Activity? = null
        /**
         * Only the driver moves it: from open's result in run and follow, or through returnTo.
         */
        private set

    /**
     * Goes on from the current screen (after a test's own action on it), as [run] does: follows the
     * screens that the app starts until [isDone] holds and the texts have settled.
     */
    fun follow(timeoutMillis: Long, settleMillis: Long, isDone: (Activity) -> Boolean): List<Screen> {
        // The local copy tracks the screen during the loop and is written back to the property
        // whenever the app moves on. With no current screen, nothing runs.
        var current: Activity = this.current ?: return screens
        var lastTexts: List<String> = emptyList()
        // lastChange restarts whenever the texts change or a new screen opens, and isDone ends the
        // loop only once settleMillis have passed since then. Example: with settleMillis 1000 and
        // texts last changed at 4.2 s, the loop ends at the first check at or after 5.2 s.
        var lastChange = System.currentTimeMillis()
        val end = System.currentTimeMillis() + timeoutMillis
        val mainLooper = shadowOf(Looper.getMainLooper())

        while (System.currentTimeMillis() < end) {
            try {
                // idleFor advances the main looper's clock by 100 ms and runs the messages that
                // fall due, so the app's posted delays pass without real waiting. An exception
                // thrown by app code on the main thread surfaces here and ends the loop.
                mainLooper.idleFor(Duration.ofMillis(100))
            } catch (error: Throwable) {
                report(error)
                break
            }
            // Background work (network, database) runs on its own threads
            Thread.sleep(20)

            // Texts are compared as a whole ordered list, so a change in any visible text, or in
            // their order, counts as a change and is printed.
            val texts = textsOf(current)
            if (texts != lastTexts) {
                lastTexts = texts
                lastChange = System.currentTimeMillis()
                screens.last().texts = texts
                out.println("[${current.javaClass.simpleName}] " + texts.joinToString(" | "))
            }

            // nextStartedActivity removes the intent it returns, so each started activity is
            // opened once; when several are queued, one is taken per turn of the loop.
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                // The screen being left is captured before open adds the next Screen, so its PNG
                // lands in its own entry.
                capture(current)
                // When open returns null, the loop stops and the property keeps pointing at the
                // screen that was left.
                current = open(next) ?: break
                this.current = current
                // Clearing lastTexts makes the new screen's first texts count as a change, so they
                // are stored in its new entry.
                lastTexts = emptyList()
                lastChange = System.currentTimeMillis()
                continue
            }
            // This check comes after the started-activity check, so a screen that finishes after
            // starting another is followed instead of ending the run.
            if (current.isFinishing) {
                out.println("[${current.javaClass.simpleName}] finished, and no other screen was started.")
                break
            }
            if (isDone(current) && System.currentTimeMillis() - lastChange >= settleMillis) break
        }
        if (System.currentTimeMillis() >= end) out.println("Stopped after ${timeoutMillis / 1000} s.")
        // Reached after a timeout as well as after every break, so the last screen reached always
        // gets a final screenshot.
        capture(current)
        return screens
    }

    private fun open(intent: Intent): Activity? {
        // An explicit component is used as it is; otherwise the package manager resolves the
        // implicit intent against the manifest.
        val component = intent.component ?: intent.resolveActivity(app.packageManager)
        if (component == null) {
            out.println("No activity of the manifest answers $intent.")
            return null
        }
        val activityClass = try {
            // Loads the class by name from the test classpath; asSubclass types it as an Activity
            // class for buildActivity.
            Class.forName(component.className).asSubclass(Activity::class.java)
        } catch (missing: ClassNotFoundException) {
            out.println("Screen ${component.className} is not in the build yet.")
            return null
        }
        // Added before building, so a screen whose build throws is still listed in screens.
        screens.add(Screen(activityClass.name))
        out.println("Opening ${activityClass.name}")
        return try {
            // setup runs Robolectric's full launch sequence (create, start, post-create, resume,
            // visible), with the intent delivered as the activity's own.
            Robolectric.buildActivity(activityClass, intent).setup().get()
        } catch (error: Throwable) {
            report(error)
            null
        }
    }

    /** Opens the drawer of the current screen with its toolbar's navigation button. */
    fun openDrawer() {
        // Throws if there is no current screen or its layout has no view with this id.
        val toolbar = current!!.findViewById<androidx.appcompat.widget.Toolbar>(com.talrerel.osmose.android.maga.R.id.activity_base_toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        // One second of main-looper time lets the drawer's opening and any posted work finish
        // before the caller looks at the drawer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** Clicks the view of the current screen that shows [text] (or its nearest clickable parent). */
    fun click(text: String) {
        // Searches the whole window, drawer included, for a TextView whose text is exactly equal;
        // the first match in depth-first order wins.
        val view = find(current!!.window.decorView, text) ?: throw AssertionError("no view shows $text")
        var clickable: View = view
        // Climbs to the nearest ancestor that has a click listener, such as a row whose label has
        // none; if no ancestor has one, the topmost View ancestor is clicked. The click's effects
        // run only when the caller next idles the looper, usually through follow.
        while (!clickable.hasOnClickListeners() && clickable.parent is View) clickable = clickable.parent as View
        clickable.performClick()
    }

    private fun find(view: View, text: String): View? {
        // Unlike collectTexts, this search also enters views that are not visible.
        if (view is TextView && view.text?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun report(error: Throwable) {
        // Recorded errors are never cleared, so an assertion on errors covers everything since
        // this driver was made.
        errors.add(error)
        out.println("The app failed: $error")
        error.printStackTrace(out)
    }

    /** The device is on an unmetered network with internet (the server stand-in is on loopback). */
    private fun useUnmeteredNetwork() {
        // Without a connectivity service or an active network, the shadow's default state is left
        // as it is.
        val connectivityManager = app.getSystemService(ConnectivityManager::class.java) ?: return
        val network = connectivityManager.activeNetwork ?: return
        // These capabilities replace those of the active network: Wi-Fi transport with internet
        // and not-metered capabilities.
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
        shadowOf(connectivityManager).setNetworkCapabilities(network, capabilities)
    }

    /** The app's storage has the free space of the disk that its folders are on. */
    private fun useFreeStorage() {
        val folder = app.filesDir
        // StatFs counts blocks as Int, so byte counts are divided by the shadow's block size and
        // capped at Int.MAX_VALUE. Example: if BLOCK_SIZE were 4096, 8 GiB of free space would
        // become 2,097,152 blocks.
        val blocks = { bytes: Long -> (bytes / ShadowStatFs.BLOCK_SIZE).coerceAtMost(Int.MAX_VALUE.toLong()).toInt() }
        // Registered for filesDir only, with the real disk's figures, so the app's space checks on
        // that path see the build machine's totals.
        ShadowStatFs.registerStats(folder, blocks(folder.totalSpace), blocks(folder.freeSpace), blocks(folder.usableSpace))
    }

    private fun textsOf(activity: Activity): List<String> {
        val texts = ArrayList<String>()
        collectTexts(activity.window.decorView, texts)
        return texts
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        // A view that is not VISIBLE is skipped together with all its children, so texts in hidden
        // or gone panels never count.
        if (view.visibility != View.VISIBLE) return
        // Blank texts are dropped, so clearing a field does not by itself register as a change.
        if (view is TextView && !view.text.isNullOrBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }

    private fun capture(activity: Activity) {
        // Without a Screen entry there is nowhere to record the file, so nothing is captured.
        val screen = screens.lastOrNull() ?: return
        val root = activity.window.decorView
        // A window that was never laid out has size 0. It is measured and laid out exactly at the
        // display size: with the tests' w411dp-h731dp-mdpi qualifiers, density 1 makes that 411 by
        // 731 pixels.
        if (root.width == 0 || root.height == 0) {
            val metrics = activity.resources.displayMetrics
            root.measure(
                View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY)
            )
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        screenshotDir.mkdirs()
        // Numbered by the count of screens so far plus the activity's simple name; for example, a
        // second screen HomeActivity gives 02-HomeActivity.png. A second capture of the same
        // screen overwrites its file.
        val file = File(screenshotDir, String.format("%02d-%s.png", screens.size, activity.javaClass.simpleName))
        // The PNG format is lossless and ignores the quality argument.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        screen.screenshot = file
        out.println("[${activity.javaClass.simpleName}] screenshot ${file.path}")
    }

    /** The view and every view under it, depth first. */
    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /**
     * Opens the configurator screen on the default configuration of the furniture, as the
     * datasheet's "display in 3D" button does, on a device that reports OpenGL ES 3.0 (as the 3D
     * view asks of the system features); the opener's errors go to [errors].
     */
    fun openConfigurator(furnitureId: Long): AbstractVisualizationActivity {
        reportGlEs3()
        // The opener gets a fresh SubscriptionRegistry, an absent Optional and the clean load
        // mode. Its error consumer sends failures into errors instead of throwing.
        ConfiguratorOpener.displayDefaultConfig(
            SubscriptionRegistry(), furnitureId, Optional.absent(), ProjectState.LoadMode.CLEAN_LOAD_CONFIG, Consumer { report(it) })
        // Follows for up to 60 s until a visualization screen has settled for 2 s; the cast below
        // throws if none was reached.
        follow(60_000L, 2_000L) { it is AbstractVisualizationActivity }
        return current as AbstractVisualizationActivity
    }

    /** The device reports OpenGL ES 3.0, as the 3D view asks of the system features. */
    fun reportGlEs3() {
        val gles = FeatureInfo().apply { reqGlEsVersion = 0x30000 }
        shadowOf(app.packageManager).addSystemAvailableFeature(gles)
    }

    /** Makes [activity], a screen opened before and still under the current one, the current screen again. */
    fun returnTo(activity: Activity) {
        // No looper time passes and no Screen entry is added, so the next follow tracks this
        // activity while screens.last() still names the screen opened last.
        current = activity
    }

    /** Runs [read] on the engine's render thread and hands back what it read. */
    fun <T> onRenderThread(read: () -> T): T {
        var value: T? = null
        // The latch blocks the test thread until the posted block has run on the render thread.
        // Counting it down also makes the value written there visible to this thread.
        val done = CountDownLatch(1)
        Gdx.app.postRunnable {
            value = read()
            done.countDown()
        }
        // check throws IllegalStateException if the block has not run within 30 s.
        check(done.await(30, TimeUnit.SECONDS)) { "the render thread ran nothing in 30 s" }
        return value!!
    }

    /** Taps the configurator's 3D view at [at], a point the scene camera projected (y up). */
    fun tap3d(screen: AbstractVisualizationActivity, at: Vector3) {
        // Finds the main visualization fragment by its tag, then the 3D fragment's view among its
        // children; the cast, the !! and requireView throw if the screen is not built that way.
        val main = screen.supportFragmentManager.findFragmentByTag("MainVisualizationFragmentTag") as VisualizationMainFragment
        val view = main.childFragmentManager.findFragmentById(R.id.fragment_visualization_3d)!!.requireView()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Touch y grows downward, so the projected y is flipped against the surface height;
            // for example, with height 731 a point at y 200 is tapped at 531. A down and an up at
            // the same place and time make a tap.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, Gdx.graphics.height - at.y, 0))
        }
    }

    companion object {
        /** From the program's start to home, whose drawer's catalog entry the user taps. */
        fun openCatalogsFromTheDrawer(name: String): AppStartDriver {
            // Each name gets its own screenshot folder, so different tests do not overwrite each
            // other's PNGs.
            val driver = AppStartDriver(File("target/screenshots/$name"))
            driver.run(120_000L, 1_000L) { it is HomeActivity }
            assertEquals(emptyList<Throwable>(), driver.errors)
            driver.openDrawer()
            // The entry is found by the string resource's text in the current locale, as the user
            // sees it.
            driver.click(driver.current!!.getString(R.string.catalog))
            driver.follow(60_000L, 1_000L) { it is CatalogActivity }
            assertEquals(emptyList<Throwable>(), driver.errors)
            assertTrue(driver.current is CatalogActivity)
            return driver
        }

        /** The fragments of [activity] and every fragment under them, depth first. */
        fun fragments(activity: FragmentActivity): List<Fragment> = fragments(activity.supportFragmentManager)

        /**
         * Each fragment comes before the fragments of its child manager, giving a depth-first,
         * pre-order list.
         */
        private fun fragments(manager: FragmentManager): List<Fragment> =
            manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
    }
}
