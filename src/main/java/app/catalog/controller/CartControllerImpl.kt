/*
 * Runs a cart screen's logic: it loads cart items from the cart storage into `items`, tells the
 * registered CartListener objects when a load starts and when the data has changed, and handles
 * each row's actions (delete after confirmation, quantity or variant change, visualize). Loads and
 * removals are RxJava subscriptions kept in one SubscriptionRegistry under CartSubscriptions keys,
 * and onStop disposes all of them. A single delete is a two-step flow: the item is stored in
 * itemToDelete, then the dialog's positive button removes it from storage and reloads the list.
 * Prices are summed over configuration rows only.
 */
package app.catalog.controller

import android.content.DialogInterface
import android.util.Log
import app.android.dialogs.AbstractDialog
import app.android.dialogs.ConfirmationDialog
import app.cache.ConfiguratorOpener
import app.cache.SubscriptionRegistry
import app.configurator.state.ProjectState
import catalog.logs.CameraError
import catalog.logs.CameraError.ErrorFactory
import app.analytics.ServiceLocator
import app.database.DataManager
import app.datalayer.AppSession
import app.datalayer.DataLayer
import app.fields.switches.BaseController
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.interfaces.activities.cart.CartListener
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItem
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItemConfig
import com.talrerel.osmose.android.runtimeObjects.cart.adapteritems.CartItemProject
import app.ui.util.ErrorMessageConsumer
import app.geometry.Color2
import app.geometry.Placement
import app.geometry.Vector32
import com.google.common.collect.Lists
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.core.model.utils.PriceUtils
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.math.BigDecimal
import java.util.ArrayList
import java.util.HashSet
import java.util.Locale

class CartControllerImpl(instanceKey: BaseController.ControllerPlacement) : BaseControllerImpl(instanceKey),
    CartController {
    /**
     * Set by deleteItemFromCart before the confirmation dialog shows and read by the dialog's
     * positive button; only the negative button clears it.
     */
    private var itemToDelete: CartItem? = null
    private val subscriptions: SubscriptionRegistry = SubscriptionRegistry()
    private val mListeners = ListenerManager()

    /** The cart screens told of the cart's changes. */
    val listeners: ListenerManager
        get() = mListeners
    /**
     * Holds the last fully loaded list; it changes only when a load completes, so a load that
     * fails leaves the previous rows in place.
     */
    internal val items = ArrayList<CartItem>()

    /**
     * Keys under which subscriptions are kept; single-item and delete-all removals share REMOVE.
     */
    enum class CartSubscriptions {
        CONNECTOR,
        DATA_LOADING,
        REMOVE
    }

    class ListenerManager {
        val registered = HashSet<CartListener>()

        /**
         * Accepts Any and ignores whatever is not a CartListener; because registered is a HashSet,
         * adding the same listener twice keeps one entry.
         */
        fun add(listener: Any) {
            if (listener is CartListener) {
                registered.add(listener)
            }
        }
    }

    private val deleteItemListener: (DialogInterface, Int) -> Unit = { _, which: Int ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                itemToDelete?.let { item ->
                    val removal = when (item.rowType) {
                        CartItem.RowType.CONFIG -> DataManager.getCartStorage()
                            .removeConfigurations(Lists.newArrayList((item as CartItemConfig).data().id))
                        CartItem.RowType.PROJECT -> DataManager.getCartStorage()
                            .removeProject((item as CartItemProject).data().id())
                        else -> null
                    }

                    removal?.let { toRemove ->
                        subscriptions.replace(CartSubscriptions.REMOVE) {
                            // After a successful removal the list is reloaded so the listeners see
                            // the item gone; a failure goes to the activity as an error.
                            toRemove.subscribe(
                                { requestItemLoad() },
                                { throwable -> activity.onError(ErrorFactory.create(throwable).camera) }
                            )
                        }
                    }
                }
            }
            // Cancelling forgets the pending item, so a later positive click with no new item
            // removes nothing.
            DialogInterface.BUTTON_NEGATIVE -> itemToDelete = null
            else -> Log.i("StudioCartActivity", "Delete dialog button not handled.")
        }
    }

    /**
     * Only the positive button acts; it removes every cart entry and then reloads, and every other
     * button just logs.
     */
    private val deleteAllListener: (DialogInterface, Int) -> Unit = { _, which: Int ->
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                subscriptions.replace(CartSubscriptions.REMOVE) {
                    DataManager.getCartStorage().removeAll().subscribe(
                        { requestItemLoad() },
                        { throwable -> activity.onError(ErrorFactory.create(throwable).camera) }
                    )
                }
            }
            else -> Log.i("StudioCartFragment", "Empty dialog button not handled.")
        }
    }

    /**
     * Dismisses any delete confirmation with this controller's tags that is still attached to the
     * fragment manager when the screen starts.
     */
    override fun onStart() {
        (activity.supportFragmentManager.findFragmentByTag(CartDialog.DELETE_ALL.tag(this)) as ConfirmationDialog?)?.dismiss()
        (activity.supportFragmentManager.findFragmentByTag(CartDialog.DELETE_ONE_ITEM.tag(this)) as ConfirmationDialog?)?.dismiss()
    }

    override fun onStop() {
        // Ends pending loads and removals so their callbacks no longer reach the activity after
        // the screen stops; the dialogs are dismissed allowing state loss because the state may
        // already be saved.
        subscriptions.disposeAll()
        CartDialog.values().forEach { dialog ->
            (activity.supportFragmentManager.findFragmentByTag(dialog.tag(this)) as AbstractDialog?)?.dismissAllowingStateLoss()
        }
    }

    enum class CartDialog {
        DELETE_ALL, DELETE_ONE_ITEM;

        /**
         * The tag is scoped through key, so two controller instances do not find each other's
         * dialogs.
         */
        fun tag(controller: BaseControllerImpl) = controller.key("CartControllerDialog-$name")
    }

    /** Readies the cart the first time its screen shows it, opened the way [openingMode] says. */
    fun init(openingMode: BaseFragment.FragmentOpeningMode) {
        // `ready` keeps the home behavior from being set again when init is called more than once
        // on the same controller.
        if (!ready) {
            setHomeBehavior(openingMode)
            ready = true
        }
    }

    override fun requestItemLoad() {
        for (listener in mListeners.registered) {
            // Listeners hear that loading started before the subscription is made; rows gather in
            // a local list rather than in `items`.
            listener.onLoadingStarted()
        }
        val loadedItems = ArrayList<CartItem>()

        subscriptions.replace(CartSubscriptions.DATA_LOADING) {
            // observeOn moves the item, error and completion callbacks to the main thread, where
            // `items` is changed and listeners are called.
            DataManager.getCartStorage().items().observeOn(AndroidSchedulers.mainThread()).subscribe(
                { item -> loadedItems.add(item) },
                { throwable -> activity.onError(ErrorFactory.create(throwable).camera) },
                {
                    // Clearing and refilling happen together only on completion, so listeners
                    // never see a half-loaded list.
                    items.clear()
                    items.addAll(loadedItems)
                    for (listener in mListeners.registered) {
                        listener.onCartDataChanged()
                    }
                }
            )
        }
    }

    override fun startCartSendProcess() {
        // Only configuration rows are sent as recaps; project rows are skipped. The `!!` throws if
        // no listener supplies a sender.
        val recapViews = items.filter { it.rowType == CartItem.RowType.CONFIG }.map { (it as CartItemConfig).data() }
        linkedSender()!!.sendRecaps(recapViews, {}, {})
    }

    /**
     * Returns the first non-null sender in the HashSet's iteration order, which is unspecified
     * when several listeners have one.
     */
    private fun linkedSender(): SenderController? {
        for (listener in mListeners.registered) {
            val sender = listener.linkedSender()
            if (sender != null) {
                return sender
            }
        }
        return null
    }

    override fun totalPriceAndEcotax(): Pair<String?, String?> {
        var total = BigDecimal.ZERO
        var ecotax = BigDecimal.ZERO

        // For example, two configuration rows priced 10 and 5.50 with ecotax 0.20 and 0.30 give a
        // total of 15.50 and an ecotax of 0.50 before formatting; project rows add nothing.
        for (item: CartItem in items) {
            if (item.rowType == CartItem.RowType.CONFIG) {
                val recapView = (item as CartItemConfig).data()
                total = total.add(recapView.totalPrice())
                ecotax = ecotax.add(recapView.totalEcotax())
            }
        }

        // The `!!` throws if the session has no current catalog.
        val currentCatalog = AppSession.current().currentCatalog(false)!!
        val totalPriceString =
            PriceUtils.priceAsString(currentCatalog, total)?.let {
                // Builds the capitalized "total" label followed by the formatted price, separated
                // by a space.
                String.format(Locale.getDefault(), "%s %s", activity.getString(R.string.total).capitalize(), it)
            }
        // The ecotax text exists only when the total text does, and a leading space is added so it
        // can follow the total.
        val ecotaxPriceString = totalPriceString?.let {
            PriceUtils.ecotaxAsString(currentCatalog, ecotax)?.let { " $it" }
        }

        return Pair(totalPriceString, ecotaxPriceString)
    }

    private fun deleteItemFromCart(item: CartItem) {
        // Stored before the dialog shows because deleteItemListener reads the item only when a
        // button is clicked.
        itemToDelete = item
        ConfirmationDialog.newInstance(
            true,
            activity.getString(R.string.delete),
            activity.getString(R.string.remove_from_cart),
            activity.getString(R.string.delete)
        ).apply {
            this.mClickListener = deleteItemListener
        }.show(activity.supportFragmentManager, CartDialog.DELETE_ONE_ITEM.tag(this))
    }

    override fun onCartItemDeleteClicked(item: CartItemProject, position: Int) = deleteItemFromCart(item)

    override fun onCartItemQuantityChanged(item: CartItemConfig, position: Int) {
        item.updateConfiguration()
    }

    override fun onCartItemVisualizeClicked(item: CartItemConfig, position: Int) {
        // The configuration returned by copy() gets id -1 and a placement of default Vector32 and
        // Color2 before the configurator opens it with CLEAN_LOAD_CONFIG.
        val configurationToDisplay = item.data().configuration.copy()
        configurationToDisplay.setId(-1L)
        configurationToDisplay.setTransformations(Placement(Vector32(), Color2()))
        ConfiguratorOpener.displayConfig(
            subscriptions,
            configurationToDisplay,
            ProjectState.LoadMode.CLEAN_LOAD_CONFIG,
            ErrorMessageConsumer(activity::onError, activity)
        )
    }

    override fun onCartItemDeleteClicked(item: CartItemConfig, position: Int) = deleteItemFromCart(item)

    override fun onCartItemVariantChanged(item: CartItemConfig, position: Int) {
        val toLoad = item.data().configuration
        // The parts of the chosen variant's configuration are filled again before saving, so the
        // update works on the configuration just chosen.
        DataLayer.configurations().updateConfiguration(listOf(toLoad))
        // After the configuration update, the item is saved and the cart list is reloaded.
        item.updateConfiguration()
    }

    private fun CartItemConfig.updateConfiguration() {
        // Saves the row's data through the CartController found in ServiceLocator; success reloads
        // the list, and a failure reports the error with the row's configuration attached.
        ServiceLocator.get<app.cart.recap.CartController>().updateItem(
            subscriptions,
            Action { requestItemLoad() },
            Consumer<Throwable> { throwable ->
                val errorBuilder = ErrorFactory.create(throwable)
                errorBuilder.setConfiguration(data().configuration)
                activity.onError(errorBuilder.camera)
            },
            data()
        )
    }

    override fun onCartItemVisualizeClicked(item: CartItemProject, position: Int) {
        val projectToDisplay = item.data().copy()
        // The project returned by copy() gets id -1 and an empty name before it is shown; an error
        // while opening it carries that project.
        projectToDisplay.setId(-1L)
        projectToDisplay.setName("")
        ConfiguratorOpener.displayProject(
            subscriptions,
            Consumer<Throwable> { throwable ->
                val errorBuilder = ErrorFactory.create(throwable)
                errorBuilder.setProject(projectToDisplay)
                activity.onError(errorBuilder.camera)
            },
            projectToDisplay
        )
    }
}
