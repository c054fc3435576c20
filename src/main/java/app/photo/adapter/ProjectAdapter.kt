/*
 * Shows saved projects as list rows, with optional header and footer spacer rows. Each row shows
 * the project's name, date, customer and seller tags, price, product count and main photo. Two
 * flags are read once in the constructor: isMultimeuble from the session version and the
 * edition-screen flag from resources. They decide what a row shows and which listener method a row
 * click calls. Each bind attaches fresh listeners to the row's remove and visualize buttons,
 * carrying the bound position.
 */
package app.photo.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.configuration.DateFormats
import app.datalayer.AppSession
import app.list.HeaderFooterAdapter
import app.list.items.AbstractListItem
import app.ui.callbacks.OnProjectButtonClicked
import app.ui.list.expandable.ExpandableItem
import app.ui.util.ResourceUtils
import app.util.PhotoStyle
import com.bumptech.glide.request.RequestOptions
import app.util.AppUtils
import com.talrerel.osmose.android.maga.R
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import unnamed.ProjectNotifyClickListener

class ProjectAdapter : HeaderFooterAdapter<ProjectAdapter.ProjectItem> {
    /**
     * Listeners told about row clicks. Because this is a set, adding one listener twice keeps a
     * single entry.
     */
    val buttonsListeners = hashSetOf<OnProjectButtonClicked>()
    private val sideMargins: Int

    private val isMultimeuble: Boolean
    private val hasEditionScreen: Boolean

    constructor(context: Fragment, sideMargins: Int) {
        // The fragment is held weakly, so the adapter does not keep it alive. It is stored before
        // getAttachedContext is called for the edition flag two lines below.
        fragmentRef = WeakReference(context)
        this.sideMargins = sideMargins
        // A missing session version, or one whose flag is not true, gives false. The value stays
        // fixed for the adapter's lifetime.
        isMultimeuble = AppSession.current().version().orNull()?.enableMultimeuble == true
        hasEditionScreen = this.getAttachedContext().resources.getBoolean(R.bool.enable_project_edition_screen)
    }

    fun addListener(listener: OnProjectButtonClicked) {
        buttonsListeners.add(listener)
    }

    override fun onItemClickInternal(item: ProjectItem, position: Int): Boolean {
        // Each listener gets exactly one call per click. With the edition screen enabled it gets
        // onModeSelected with the project; otherwise it gets the delete callback with the row
        // position.
        for (listener in buttonsListeners) {

            if (hasEditionScreen) {
                listener.onModeSelected(item.content())
            } else {
                listener.onProjectDeleteClicked(item.content(), position)
            }
        }
        return false
    }

    fun header(height: Int): ProjectItem {
        return ProjectItem(true, height)
    }

    fun footer(height: Int): ProjectItem {
        return ProjectItem(false, height)
    }

    fun contentItem(project: Project): ProjectItem {
        return ProjectItem(project)
    }

    inner class ProjectItem : AbstractListItem<Project, FlexibleViewHolder> {

        /** The adapter the row belongs to. */
        val owner: ProjectAdapter
            get() = this@ProjectAdapter

        constructor(isHeader: Boolean, height: Int) : super(isHeader, height, false)

        constructor(project: Project) : super(project)

        override fun getLayoutResInternal(): Int {
            return R.layout.item_project
        }

        override fun createViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder {
            // The cast requires the item view to already carry RecyclerView layout params. The
            // params are reassigned after both side margins are set so that the view uses the new
            // margins. Empty holders skip this step and keep their own margins.
            val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.rightMargin = sideMargins
            layoutParams.leftMargin = sideMargins
            itemView.layoutParams = layoutParams
            return ViewHolder(itemView, adapter, false)
        }

        override fun createEmptyViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, itemView: View): eu.davidea.viewholders.FlexibleViewHolder {
            return ViewHolder(
                itemView,
                adapter,
                true
            )
        }

        fun setTagText(view: TextView, category: LocalTag.ProjectTagCategory) {
            // Example: a customer tag named A gives the customer label followed by " : A". With no
            // tag of the category, the view is cleared and hidden, so the row gives it no space.
            // Only the customer-name and user-login categories are handled; any other category
            // throws, but only when the project actually has a tag of it.
            val optionalTag = content().firstTagOfCategory(category)
            if (optionalTag.isPresent) {
                val builder = StringBuilder(20)
                when (category) {
                    LocalTag.ProjectTagCategory.CUSTOMER_NAME -> builder.append(view.resources.getString(R.string.customer))
                    LocalTag.ProjectTagCategory.USER_LOGIN -> builder.append(view.resources.getString(R.string.seller))
                    else -> throw IllegalArgumentException("Unsuported tag category : $category")
                }
                builder.append(" : ").append(optionalTag.get().name())
                view.text = builder.toString()
                view.visibility = View.VISIBLE
            } else {
                view.text = null
                view.visibility = View.GONE
            }
        }

        override fun bindViewHolderInternal(adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>, viewHolder: eu.davidea.viewholders.FlexibleViewHolder, position: Int, payloads: List<*>) {
            val holder = viewHolder as ViewHolder
            val itemView = holder.itemView
            val context = itemView.context
            holder.name.text = content().name()
            holder.date.text = DateFormats.formatLongDate(content().lastUpdateDate)
            setTagText(holder.customer, LocalTag.ProjectTagCategory.CUSTOMER_NAME)
            setTagText(holder.login, LocalTag.ProjectTagCategory.USER_LOGIN)

            // When the price is hidden its text is also cleared, so a recycled row never keeps
            // another project's price.
            val showPrice = content().displayPrice()
            holder.totalPrice.visibility = if (showPrice) View.VISIBLE else View.GONE
            holder.totalPrice.text = if (showPrice)
            content().getTotalPriceAsStringWithMoneySymbol()
            else
                null
            // Configurations are counted only when isMultimeuble is set, and the count line
            // appears only for more than one. For example, 3 configurations give the bullet
            // symbol, "3" and the products label, while 0 or 1 hides the line.
            val photoCountCount = if (isMultimeuble)
                content().basicConfigurations().size
            else
                0
            if (photoCountCount > 1) {
                holder.productCount.visibility = View.VISIBLE
                holder.productCount.text = "${AppUtils.getString(context, R.string.inn_bullet_symbol)} $photoCountCount ${context.getString(R.string.products)}"
            } else {
                holder.productCount.visibility = View.GONE
            }

            val optionalPhotoUrl = content().mainPhoto()
            if (optionalPhotoUrl.isPresent) {
                // The thumbnail request first loads the same photo at a tenth of its size and
                // shows it until the full image arrives.
                holder.photo.set(
                    getRequestManager(context)
                        .load(optionalPhotoUrl.get())
                        .apply(GLIDE_OPTIONS)
                        .thumbnail(0.1f)
                )
            } else {
                holder.photo.setImageResource(R.drawable.placeholder_no_photo)
            }

            // New listeners are created on every bind and replace those left from the view's
            // previous row. Code 0 marks the remove button and 1 the visualize button; both
            // capture the position as it was at this bind.
            holder.removeButton.setOnClickListener(
                ProjectNotifyClickListener(
                    0,
                    position,
                    this))
            holder.visualizeButton.setOnClickListener(
                ProjectNotifyClickListener(
                    1,
                    position,
                    this))
        }
    }

    inner class ViewHolder(itemView: View,
                           adapter: eu.davidea.flexibleadapter.FlexibleAdapter<*>,
                           isEmpty: Boolean) : ExpandableItem(itemView, adapter) {
        /**
         * These are assigned only for non-empty holders, so reading one on an empty holder throws.
         * A missing view id fails at construction through the not-null assertions.
         */
        internal lateinit var date: TextView
        internal lateinit var customer: TextView
        internal lateinit var login: TextView
        internal lateinit var name: TextView
        internal lateinit var totalPrice: TextView
        internal lateinit var removeButton: View
        internal lateinit var visualizeButton: View
        internal lateinit var productCount: TextView
        internal lateinit var photo: TalrerelImageView

        init {
            if (!isEmpty) {
                date = itemView.findViewById(R.id.item_project_date)!!
                customer = itemView.findViewById(R.id.item_project_customer)!!
                login = itemView.findViewById(R.id.item_project_login)!!
                name = itemView.findViewById(R.id.item_project_name)!!
                totalPrice =
                    itemView.findViewById(R.id.item_project_total_price)!!
                productCount =
                    itemView.findViewById(R.id.item_project_product_count)!!
                photo = itemView.findViewById(R.id.item_project_photo)!!
                removeButton = itemView.findViewById(R.id.item_project_button_remove)!!
                visualizeButton = itemView.findViewById(R.id.item_project_visualize)!!
            }
        }
    }

    companion object {

        /**
         * Shared by all project rows. It starts from the center-crop style options and scales by
         * the low-heap multiplier. It shows the no-photo placeholder while loading and the error
         * drawable if the load fails.
         */
        @JvmField
        internal val GLIDE_OPTIONS: RequestOptions = AppUtils.requestOptionsOf(PhotoStyle.CENTER_CROP)
            .sizeMultiplier(ResourceUtils.lowHeapMultiplier)
            .centerCrop()
            .placeholder(R.drawable.placeholder_no_photo)
            .error(R.drawable.placeholder_photo_error)
    }
}
