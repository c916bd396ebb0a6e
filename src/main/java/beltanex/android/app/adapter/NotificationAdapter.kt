/*
 * Shows notifications in a paged list whose last row can be a footer, either a loading indicator
 * or an end-of-list message. The footer is stored as a placeholder NotificationModel appended to
 * the same list. getItemViewType reports the last position as a footer while hasLoader or
 * hasFooterMessage is set. A caller shows paging progress with addLoader, calls removeLoader
 * before appending the next page, and finishes with addFooterMessage. Row taps are forwarded with
 * their position to the RecyclerViewClickListener given to the constructor.
 */
package beltanex.android.app.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import beltanex.android.app.R
import beltanex.android.app.ViewIdHolder
import beltanex.android.app.helpers.StoreHelper

import privaza.android.baselib.NotificationModel
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.DateHelper
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.listeners.RecyclerViewClickListener

class NotificationAdapter(
    mContext: Context,
    recyclerViewClickListener: RecyclerViewClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val context: Context
    private val clickListener: RecyclerViewClickListener
    /**
     * View type codes returned by getItemViewType. Only footerType changes which layout is
     * inflated.
     */
    private val itemType = 1
    private val footerType = 2
    private val notifications = ArrayList<NotificationModel>()
    private val functions: AnalyticsTracker
    /**
     * Half the screen width as reported by AnalyticsTracker, used to size notification images.
     */
    private var imageWidth: Int = 0
    /**
     * These flags mark the last entry of notifications as a footer placeholder rather than a real
     * notification.
     */
    private var hasLoader = false
    private var hasFooterMessage = false

    init {
        functions = AnalyticsTracker.getInstance(mContext.applicationContext)
        // A screen width of 1080 gives an imageWidth of 540; integer division drops any remainder.
        imageWidth = functions.getScreenWidth() / 2
        this.context = mContext
        clickListener = recyclerViewClickListener

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(viewGroup.context)
        var v: View
        v = inflater.inflate(R.layout.notification_line_item, viewGroup, false)
        viewHolder = NotificationViewHolder(v)
        // The footer type replaces the notification holder with a FooterViewHolder inflated from
        // the footer layout. Every other type keeps the notification row.
        if (i == footerType) {
            v = inflater.inflate(R.layout.home_page_footer, viewGroup, false)
            viewHolder = FooterViewHolder(v)
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val viewType = getItemViewType(i)
        if (viewType == itemType) {
            val holder = viewHolder as NotificationViewHolder
            val notification = notifications[i]
            holder.bind(notification, i, context)
        } else if (viewType == footerType) {
            val holder = viewHolder as FooterViewHolder
            // hasFooterMessage takes precedence over the loader, so once the end message is added
            // the footer shows text instead of the progress dots.
            if (hasFooterMessage) {
                holder.showEndMessage(i, context)
            } else {
                holder.showLoader(i, context)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (notifications.size > 0) notifications.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position can be a footer. With 11 entries and hasLoader set, position 10
        // is the footer and positions 0 to 9 are notifications.
        if (position == notifications.size - 1 && hasLoader) {
            return footerType
        } else if (position == notifications.size - 1 && hasFooterMessage) {
            return footerType
        } else {
            return itemType
        }
    }

    fun addNotification(mc: NotificationModel) {
        notifications.add(mc)
        // Each addition is reported as a single insertion at the end, so existing rows are not
        // rebound.
        notifyItemInserted(notifications.size - 1)
    }

    fun addNotifications(mcList: List<NotificationModel>) {
        // Goes through addNotification for each item, which gives one insertion event per
        // notification.
        for (mc in mcList) {
            addNotification(mc)
        }
    }

    fun addLoader() {
        // Setting the flag first makes the appended placeholder report as footerType when it is
        // bound.
        hasLoader = true
        val c = NotificationModel()
        c.type = "footer_loader"
        addNotification(c)
    }

    fun addFooterMessage() {
        hasFooterMessage = true
        val c = NotificationModel()
        c.type = "footer_message"
        addNotification(c)
    }

    /**
     * Removes whatever entry is last, so it must be called while the loader placeholder is still
     * the last element, before new notifications are appended.
     */
    fun removeLoader() {
        hasLoader = false
        val position = notifications.size - 1
        val c = getNotification(position)
        if (c != null) {
            notifications.removeAt(position)
            notifyItemRemoved(position)
        }
    }


    fun getNotification(position: Int): NotificationModel {
        return notifications[position]
    }


    inner class NotificationViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        fun bind(notificationModel: NotificationModel, position: Int, context: Context) {
            itemView.findViewById<TextView>(ViewIdHolder.Ids.notifications_line_item_title).text =
                notificationModel.title
            itemView.findViewById<TextView>(ViewIdHolder.Ids.notifications_line_item_message).text =
                notificationModel.message

            val clLayout = itemView.findViewById<ConstraintLayout>(ViewIdHolder.Ids.notifications_line_item_layout)
            // The click reports the clicked view and the position captured at bind time.
            clLayout.setOnClickListener { view -> onItemClick( position, view) }
            // The image view is shown only for a non-empty image_url and hidden otherwise, so a
            // recycled row does not show a stale picture.
            if (!TextUtils.isEmpty(notificationModel.image_url)) {
                itemView.findViewById<ImageView>(ViewIdHolder.Ids.notifications_line_item_detailed_imageView).visibility = View.VISIBLE
                // Image height is imageWidth minus the top_margin_15 dimension in pixels, so an
                // imageWidth of 540 and a 45-pixel dimension give 495.
                itemView.findViewById<ImageView>(ViewIdHolder.Ids.notifications_line_item_detailed_imageView).layoutParams.height =
                    imageWidth - context.getResources().getDimension(R.dimen.top_margin_15).toInt()
                StoreHelper.loadImage(this@NotificationAdapter.context, itemView.findViewById<ImageView>(ViewIdHolder.Ids.notifications_line_item_detailed_imageView), notificationModel.image_url!!)
            } else {
                itemView.findViewById<ImageView>(ViewIdHolder.Ids.notifications_line_item_detailed_imageView).visibility = View.GONE
            }

            // A timestamp of zero or less hides the time. Positive values are passed as a string
            // to DateHelper for formatting.
            if (notificationModel.timestamp > 0) {
                itemView.findViewById<TextView>(ViewIdHolder.Ids.notifications_line_item_time).text =
                    DateHelper.getInstance()
                        .getFormattedDate(this@NotificationAdapter.context, notificationModel.timestamp.toString())
                itemView.findViewById<TextView>(ViewIdHolder.Ids.notifications_line_item_time).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(ViewIdHolder.Ids.notifications_line_item_time).visibility = View.GONE
            }

        }

        private fun onItemClick(position: Int, view: View) {
            clickListener.onClicked(view, position)

        }
    }

    inner class FooterViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        /**
         * Only shows the progress dots; the end-message text is left as the footer layout defines
         * it.
         */
        fun showLoader(position: Int, context: Context) {

            itemView.findViewById<DotProgressBar>(ViewIdHolder.Ids.footer_progress_bar)
                .setVisibility(View.VISIBLE)
        }

        fun showEndMessage(position: Int, context: Context) {
            // Hides the dots and shows the end-of-list text from the notifications_list_end
            // resource.
            itemView.findViewById<DotProgressBar>(ViewIdHolder.Ids.footer_progress_bar)
                .setVisibility(View.GONE)
            itemView.findViewById<TextView>(ViewIdHolder.Ids.footer_message)
                .setVisibility(View.VISIBLE)
            itemView.findViewById<TextView>(ViewIdHolder.Ids.footer_message)
                .setText(this@NotificationAdapter.context.getString(R.string.notifications_list_end))
        }
    }
}
