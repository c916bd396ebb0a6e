/*
 * Shows the signed-in customer's orders in a paged RecyclerView. Each page is loaded through
 * CustomerOrdersTask with a continuation token and appended to OrdersAdapter. onCreateView stores
 * the layout_id argument in LayoutIdHolder, which picks one of two row layouts, and then either
 * fetches the first page or opens the login screen. The fields loading, endReached and pageToken
 * are shared by the scroll listener, fetchOrders, refresh and the footer row. Results from the
 * login and order-details screens return through onActivityResult, which either starts the first
 * fetch or replaces an edited order in place.
 */
package beltanex.android.app.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ecommerce.privaza.shopify.account.CustomerOrdersTask
import ecommerce.privaza.shopify.buy3.model.Customer
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility

import java.text.SimpleDateFormat

import beltanex.android.app.MyApplication
import beltanex.android.app.R
import beltanex.android.app.ViewIdHolder
import beltanex.android.app.activities.LoginActivity
import beltanex.android.app.activities.MyOrdersDetailsActivity
import beltanex.android.app.binding.FragmentMyOrdersBinding
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.EndlessRecyclerScrollListener
import beltanex.android.app.helpers.StoreHelper

import privaza.android.baselib.ImageRequestFactory
import privaza.android.baselib.listeners.TaskCallback
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel

/**
 * Fragment hosting the paged order list, its error view and the hand-offs to the login and
 * order-details screens.
 */
class MyOrdersFragment : BaseAppFragment() {

    companion object {
        /**
         * Prefix for AnalyticsLogger messages, giving entries such as "Settings-onResume".
         */
        private val TAG_PREFIX = "Settings-"
    }

    /**
     * Read from preferences once in onCreateView. When true, standard rows format the total with
     * the order's own currency code. The private setter keeps writes inside the fragment.
     */
    var showCurrency: Boolean  = false
        private set
    private var binding: FragmentMyOrdersBinding? = null
    /**
     * True from the start of fetchOrders until either callback runs. The scroll listener reports
     * it, so no second page is requested while one is in flight.
     */
    private var loading = false
    /**
     * Holds the negation of the task's third result object. When the task reports no further page
     * it becomes true, which stops loadMore and makes the footer show the end message.
     */
    private var endReached = false
    /**
     * Set when a TYPE_ORDER_ITEMS row for a PARTIALLY_FULFILLED or FULFILLED order is tapped. The
     * next onResume then reloads the list from the first page.
     */
    var shouldRefresh: Boolean = false
    /**
     * Null until the first non-empty page arrives. refresh sets it back to null so the next page
     * builds a new adapter instead of appending.
     */
    var ordersAdapter: OrdersAdapter? = null
    /**
     * Copied from AppConfig in onCreateView. When non-null, TYPE_ORDER_ITEMS rows size their
     * thumbnail by its image_view_type.
     */
    private var imageConfig: ImageConfigModel?=null
    /**
     * Set to 240 in onCreateView and replaced by the config's half_width_px only when that value
     * is positive.
     */
    private var halfWidthPx: Int = 0

    /**
     * Emptied in onDestroyView so entries do not outlive the fragment's view.
     */
    val viewCache = mutableMapOf<Int,View?>()

    /**
     * Builds the list and reads the row-layout choice and currency flag before any fetch. A
     * logged-in customer gets the first page straight away; otherwise the login screen may be
     * opened for request code 201.
     */
    override fun onCreateView(mInflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AnalyticsLogger.log(TAG_PREFIX + "onCreateView")
        binding = DataBindingUtil.inflate(mInflater, R.layout.fragment_my_orders, container, false)
        val layoutManager = LinearLayoutManager(fragmentActivity)

        if(requireArguments()!=null){
            // The layout_id argument must be a String, or the cast throws. It is stored in a
            // process-wide object that getItemViewType reads on every call.
            var layout_id = requireArguments().get("layout_id") as String
            LayoutIdHolder.layoutId=layout_id
        }
        binding!!.ordersRecyclerView.layoutManager = layoutManager
        // With nested scrolling off and a fixed size, the RecyclerView relies on the scroll
        // listener below, rather than a parent, to trigger paging.
        binding!!.ordersRecyclerView.isNestedScrollingEnabled = false
        binding!!.ordersRecyclerView.setHasFixedSize(true)
        showCurrency= prefs.getBoolean(getString(R.string.tag_shopify_currency), false)
        // Default used when no image config exists or its half_width_px is zero or negative.
        halfWidthPx =240

        if(AppConfig.instance.imageConfigModel != null) {
            imageConfig = AppConfig.instance.imageConfigModel
            if (imageConfig!!.half_width_px > 0) {
                halfWidthPx = imageConfig!!.half_width_px
            }
        }

        // Fetching needs both the logged-in flag and an SDK customer. Otherwise the login screen
        // opens only when checkLogin returns false. If checkLogin returns true, nothing is fetched
        // here and the list keeps its initial state.
        if (Utility.getInstance(fragmentActivity.applicationContext).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            fetchOrders()
        } else if (!MyApplication.getInstance().checkLogin(requireActivity())) {
            var _intent = Intent(fragmentActivity, LoginActivity::class.java)
            _intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_orders))
            _intent.putExtra("is_guest_login", false)

            // Request code 201 routes the result to the login branch of onActivityResult.
            startActivityForResult(_intent, 201)
            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }
        // Paging listener that is given the shared loading and endReached flags. loadMore fetches
        // the next page when online. Offline it only rebinds rows, so the footer switches to the
        // check_internet message.
        var mscrollListener = object : EndlessRecyclerScrollListener(layoutManager) {
            override fun isEndReached(): Boolean {
                return endReached
            }

            override fun isLoading(): Boolean {
                return loading
            }

            override fun loadMore() {
                if (sessionManager.isConnected)
                    fetchOrders()
                else
                    ordersAdapter?.notifyDataSetChanged()
            }

        }
        binding!!.ordersRecyclerView.addOnScrollListener(mscrollListener)
        utils.trackScreen(getString(R.string.tag_analytics_my_order_details), activity);
        return binding!!.root
    }

    /**
     * A pending refresh set by a tapped fulfilled order runs here, after super.onResume.
     */
    override fun onResume() {
        AnalyticsLogger.log(TAG_PREFIX + "onResume")
        super.onResume()
        if (shouldRefresh == true) {
            refresh()
        }
    }

    /**
     * Clears shouldRefresh first, so a later resume does not reload again. Online, it resets the
     * paging state so the next fetch starts from an empty token with a fresh adapter. Offline, it
     * keeps the current rows and only rebinds them.
     */
    fun refresh() {
        shouldRefresh = false
        if (sessionManager.isConnected) {
            // With the adapter dropped, onTaskCompleted creates a new one and sets it on the
            // RecyclerView instead of appending to the old list.
            ordersAdapter = null
            pageToken = ""
            loading = false
            endReached = false
            fetchOrders()
        } else
            ordersAdapter?.notifyDataSetChanged()
    }

    /**
     * Continuation token, empty for the first page. Each result's object2 replaces it; a null
     * object2 leaves the previous token in place.
     */
    private var pageToken = ""
    /**
     * Marks loading and starts the task with the current token. The result is a ConfigModel whose
     * object1 is the page of orders, object2 the next token and object3 a Boolean saying whether
     * more pages exist.
     */
    private fun fetchOrders() {
        loading = true
        CustomerOrdersTask(fragmentActivity, pageToken, object : TaskCallback {
            override fun onTaskCompleted(response: Any) {
                loading = false
                val configModel = response as ConfigModel
                if (configModel.object2 != null)
                    pageToken = configModel.object2 as String
                // For example, object3 true gives endReached false, so scrolling may request
                // another page. object3 must be a Boolean for the cast.
                endReached = !(configModel.object3 as Boolean)
                var orders = configModel.object1 as ArrayList<Customer.Order>

                binding!!.progressBar.visibility = View.GONE
                binding!!.ordersRecyclerView.visibility = View.VISIBLE
                binding!!.errorLayout.errorContainer.visibility = View.GONE
                // A non-empty first page creates and attaches the adapter, and later pages are
                // appended. An empty page shows the error view only when no rows are displayed
                // yet. An empty page after earlier rows leaves the list as it is, apart from the
                // updated endReached.
                if (orders.size > 0) {
                    if (ordersAdapter == null) {
                        ordersAdapter = OrdersAdapter(fragmentActivity, orders)
                        binding!!.ordersRecyclerView.adapter = ordersAdapter
                    } else {
                        ordersAdapter!!.addOrders(orders)
                    }
                } else if (ordersAdapter == null || ordersAdapter!!.orders == null ||
                        ordersAdapter!!.orders!!.size <= 0) {
                    showErrorView(false)
                }
            }

            // Offline failures show the error view. Online failures hide the spinner and reveal
            // the list only if rows already exist; otherwise no message appears.
            override fun onTaskFailed(response: Any) {
                loading = false
                if (!sessionManager.isConnected) {
                    showErrorView(false)
                }
                else{
                    binding!!.progressBar.visibility = View.GONE
                    if(ordersAdapter != null)
                        binding!!.ordersRecyclerView.visibility = View.VISIBLE
                }
            }
        }).execute()
    }

    /**
     * Holds the ArrayList from the first page, which later pages are appended to. It adds one
     * footer row at index orders.size. Rows use TYPE_ORDER or TYPE_ORDER_ITEMS depending on
     * LayoutIdHolder.
     */
    inner class OrdersAdapter(mContext: Context, val orders: ArrayList<Customer.Order>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val context = mContext
        private val TYPE_ORDER: Int = 1
        private val TYPE_FOOTER: Int = 2
        private val TYPE_ORDER_ITEMS: Int=3

        /**
         * One extra row at the end for the footer.
         */
        private val EXTRA_ITEM_COUNT = 1
        private val imageLoader: com.squareup.picasso.Picasso
        init {
            this.imageLoader = ImageRequestFactory.with(mContext)
        }

        /**
         * Inflates the footer or one of the two order layouts. Any unknown view type falls back to
         * the standard order layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            if (viewType == TYPE_FOOTER) {
                val view = fragmentActivity.layoutInflater.inflate(R.layout.home_page_footer, null)
                return FooterViewHolder(view)
            } else if (viewType == TYPE_ORDER) {
                var view = fragmentActivity.layoutInflater.inflate(R.layout.my_orders_new_layout, null)
                return OrderViewHolder(view,TYPE_ORDER)
            } else if(viewType== TYPE_ORDER_ITEMS){
                var view=fragmentActivity.layoutInflater.inflate(R.layout.my_orders_item_new1_layout, null)
                return  OrderViewHolder(view,TYPE_ORDER_ITEMS)
            }else {
                var view = fragmentActivity.layoutInflater.inflate(R.layout.my_orders_new_layout, null)
                return OrderViewHolder(view,TYPE_ORDER)
            }
        }

        /**
         * Appends to the same list the adapter was built with and rebinds every row. When orders
         * is null, the new page is dropped.
         */
        fun addOrders(orderArrayList: ArrayList<Customer.Order>) {
            if (orders != null) {
                orders!!.addAll(orderArrayList)
                notifyDataSetChanged()
            }
        }

        /**
         * Fills a row according to its view type. Order rows index orders directly, so the footer
         * position must never reach these branches.
         */
        override fun onBindViewHolder(v_old: RecyclerView.ViewHolder, position: Int) {
            var viewType = getItemViewType(position)

            if (viewType == TYPE_ORDER) {
                var v=v_old as OrderViewHolder
                v.orderCellLayout.visibility = View.VISIBLE
                var order = orders!!.get(position)
                v.orderIdText.text = String.format(getString(R.string.myorders_tab_order_no), order.orderNumber)
                val date = order.getOrderDate()
                val output = SimpleDateFormat("dd MMM yyyy")
                val d = output.format(date)
                v.orderDateText.text = " | " + d
                var items = order.getLineItems()
                // The count is the number of line items, not the summed quantity.
                v.orderItemText.text = getString(R.string.item) + " " + items!!.size
                if (showCurrency)
                    v.orderTotalText.text = utils.formatPriceWithCurrency(order.getCurrencyCode(), order.getTotalPrice().toString())
                else
                    v.orderTotalText.text = utils.formatPrice(order.getTotalPrice().toString())

                // The status is lowercased and passed through formatStatusText. Any underscore
                // left anywhere in the HTML string, label included, becomes a space before
                // rendering. When the status is null, the text view is not touched.
                if(order.getFulfillmentStatus() != null) {
                    var text = getString(R.string.fulfillment_status) + " : <font color='#000000'><strong> " + utils.formatStatusText(order.getFulfillmentStatus().lowercase()) + "</strong></font>"
                    text = text.replace("_", " ")
                    v.fulfillmentStatusText.text = Html.fromHtml(text)
                }

                // Opens the details screen with request code 302. It passes the order as a
                // Parcelable plus its adapter position, so onActivityResult can replace that row.
                v.orderCellLayout.setOnClickListener { v ->
                    val intent = Intent(fragmentActivity, MyOrdersDetailsActivity::class.java)
                    intent.putExtra("extra_details", order as android.os.Parcelable)
                    intent.putExtra("source_screen", requireContext().getString(R.string.tag_source_screen_my_orders))
                    intent.putExtra("Position", position)
                    startActivityForResult(intent, 302)
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                }
                // Stores the holder as the row view's tag.
                v.cellView.setTag(v)

            }else if(viewType==TYPE_ORDER_ITEMS){

                var v=v_old as OrderViewHolder
                v.orderCellLayout.visibility = View.VISIBLE
                var order = orders!!.get(position)
                var items = order.getLineItems()
                var date = order.getOrderDate()
                // Grey separator followed by the date, both rendered as HTML. The date uses the
                // same dd MMM yyyy pattern in the default locale.
                var s=" <font color='#BEBEBE'>"+"<light>"+"   |   "+"</light></font>"+
                        "<font color='#000000'>" +" "+SimpleDateFormat("dd MMM yyyy").format(date)+"</font>"
                v.orderDateText.text = Html.fromHtml(s)
                v.orderIdText.text=getString(R.string.order_ID)+":"+order.orderNumber
                v.orderItemText.text = getString(R.string.item) + " " + items!!.size +" "
                v.orderTotalText.text = utils.formatPrice(order.getTotalPrice().toString())
                // Only this layout sets shouldRefresh, and only for orders whose status is
                // PARTIALLY_FULFILLED or FULFILLED. The list therefore reloads when the user
                // returns.
                v.orderCellLayout.setOnClickListener { v ->
                    if (orders!!.get(position).status.equals("PARTIALLY_FULFILLED") || orders!!.get(position).status.equals("FULFILLED"))
                        shouldRefresh = true

                    val intent = Intent(fragmentActivity, MyOrdersDetailsActivity::class.java)
                    intent.putExtra("extra_details", order as android.os.Parcelable)
                    intent.putExtra("source_screen", requireContext().getString(R.string.tag_source_screen_my_orders))
                    intent.putExtra("Position", position)
                    startActivityForResult(intent, 302)
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
                }
                // Only the thumbnail height is applied. square uses orderlist_listitem_width and
                // vertical uses product_listitem_height. Any other image_view_type, or a missing
                // config, leaves the inflated height.
                if (imageConfig!=null) {
                    var itemWidth = resources.getDimension(R.dimen.product_listitem_height).toInt()
                    var itemHeight = resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                    if (imageConfig!!.image_view_type == "square") {
                        itemHeight = resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                        v.nextItemImage.layoutParams.height = itemHeight
                    } else if (imageConfig!!.image_view_type == "vertical") {
                        itemWidth = resources.getDimension(R.dimen.orderlist_listitem_width).toInt()
                        itemHeight = resources.getDimension(R.dimen.product_listitem_height).toInt()
                        v.nextItemImage.layoutParams.height = itemHeight
                    }
                }

                // Loads the first line item's image. An order with no line items, or a failure
                // while reading the image, lands in the catch, which only prints the trace and
                // leaves the thumbnail unloaded.
                try {
                    StoreHelper.loadImageWithPlaceholder(context,v.nextItemImage,order.lineItems.get(0).imageInfo.getSrc())
                } catch (e: Exception) {
                    try {
                        e.printStackTrace()
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
               // This layout always hides the fulfillment status, overriding the visibility set in
               // the holder's init.
               v!!.fulfillmentStatusText.visibility=View.GONE
            }
            else if (viewType == TYPE_FOOTER) {
                val holder: FooterViewHolder
                holder = v_old as FooterViewHolder
                // Offline, or after the last page, the footer shows a message. Online with more
                // pages, it shows the spinner.
                if (endReached)
                    holder.showEndMessage(position, context)
                else if (sessionManager.isConnected)
                    holder.showProgress(position, context)
                else
                    holder.showEndMessage(position, context)
            }
        }

        /**
         * For example, with 10 orders the footer sits at position 10. With no orders, position 0
         * counts as the footer, although getItemCount returns 0 then.
         */
        fun isFooterPosition(position: Int): Boolean {
            if (orders != null && orders!!.size > 0) {
                return position == orders!!.size
            } else
                return position == 0
        }

        /**
         * The footer check comes first. A layoutId of "2" selects the item-image layout; "1" and
         * any other value select the standard one.
         */
        override fun getItemViewType(position: Int): Int {
            if (isFooterPosition(position))
                 return TYPE_FOOTER
            else if(LayoutIdHolder.layoutId.equals("1"))
                return TYPE_ORDER
            else if(LayoutIdHolder.layoutId.equals("2"))
                return TYPE_ORDER_ITEMS
            else
                return TYPE_ORDER
        }

        override //totalAdapterSize+1 is for footer message mView
        /**
         * For example, 10 orders give 11 rows. A null or empty list gives 0, so an empty list
         * shows no footer.
         */
        fun getItemCount(): Int {
            return if (orders != null && orders!!.size > 0)
                orders!!.size + EXTRA_ITEM_COUNT
            else
                0
        }

        /**
         * Looks up every view once in init. Both order layouts must contain all these ids, because
         * each non-null cast throws when findViewById returns null.
         */
        inner class OrderViewHolder(val cellView: View, var viewType: Int) : RecyclerView.ViewHolder(cellView) {
            var productDetailsLayout: RelativeLayout
            var orderCellLayout: RelativeLayout
            var orderIdText: TextView
            var orderDateText: TextView
            var orderTotalText: TextView
            var orderItemText: TextView
            var financialStatusText: TextView
            var fulfillmentStatusText: TextView
            var orderListLayout: LinearLayout
            var progressBarLayout: RelativeLayout
            var nextItemImage: ImageView

            init {
                productDetailsLayout = itemView.findViewById<View>(R.id.my_orders_product_details_RelativeLayout) as RelativeLayout
                orderCellLayout = itemView.findViewById(R.id.relative_myorder_cell) as RelativeLayout
                orderIdText = itemView.findViewById(R.id.textview_orderId) as TextView
                orderDateText = itemView.findViewById(R.id.textview_order_date) as TextView
                orderTotalText = itemView.findViewById(R.id.textview_order_total) as TextView
                orderItemText = itemView.findViewById(R.id.textview_order_item) as TextView
                financialStatusText = itemView.findViewById(R.id.textView_financialStatus)as TextView
                fulfillmentStatusText = itemView.findViewById(R.id.textView_fulfillmentStatus)as TextView
                orderListLayout = itemView.findViewById<View>(R.id.linearLayout_order_list) as LinearLayout
                progressBarLayout = itemView.findViewById<View>(R.id.layout_order_progress_bar) as RelativeLayout
                nextItemImage=itemView.findViewById<View>(R.id.my_order_next_item_imageView) as ImageView
                // Shows the fulfillment status when that feature is enabled. TYPE_ORDER_ITEMS rows
                // hide it again when bound.
                if(utils.isFulfillmentStatusEnabled()){
                    fulfillmentStatusText.visibility=View.VISIBLE
                }
            }
        }

        inner class FooterViewHolder
        (itemView: View) : RecyclerView.ViewHolder(itemView) {

            // Shows the spinner and hides the message.
            fun showProgress(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(ViewIdHolder.Ids.footerProgress).visibility = View.VISIBLE
                itemView.findViewById<TextView>(ViewIdHolder.Ids.footerMessage).visibility = View.GONE
            }

            // Online, the message reads no_more_order on a white background. Offline, it reads
            // check_internet and keeps its current background.
            fun showEndMessage(position: Int, context: Context) {
                itemView.findViewById<DotProgressBar>(ViewIdHolder.Ids.footerProgress).visibility = View.GONE
                itemView.findViewById<TextView>(ViewIdHolder.Ids.footerMessage).visibility = View.VISIBLE
                if (sessionManager.isConnected) {
                    itemView.findViewById<TextView>(ViewIdHolder.Ids.footerMessage).setBackgroundColor(ContextCompat.getColor(context, R.color.white_color))
                    itemView.findViewById<TextView>(ViewIdHolder.Ids.footerMessage).text = this@OrdersAdapter.context.getString(R.string.no_more_order)
                } else
                    itemView.findViewById<TextView>(ViewIdHolder.Ids.footerMessage).text = this@OrdersAdapter.context.getString(R.string.check_internet)
            }
        }
    }

    /**
     * Hides the list and spinner and shows the error container. Passing true shows only the retry
     * button. Passing false hides both buttons and sets the message, bringing retry back only when
     * offline. Each call installs a new retry click handler.
     */
    private fun showErrorView(isShowretryView: Boolean) {
        AnalyticsLogger.log("${TAG_PREFIX}showErrorView-isShowretryView${isShowretryView}")
        binding!!.progressBar.visibility = View.GONE
        binding!!.ordersRecyclerView.visibility = View.GONE
        binding!!.errorLayout.errorContainer.visibility = View.VISIBLE
        if (isShowretryView) {
            binding!!.errorLayout.retryButton.visibility = View.VISIBLE
            binding!!.errorLayout.secondaryButton.visibility = View.GONE
        } else {
            binding!!.errorLayout.retryButton.visibility = View.GONE
            binding!!.errorLayout.secondaryButton.visibility = View.GONE

            if (sessionManager.isConnected) {
                binding!!.errorLayout.messageText.text = getString(R.string.no_track_order)
            } else {
                binding!!.errorLayout.retryButton.visibility = View.VISIBLE
                binding!!.errorLayout.messageText.text = getString(R.string.check_internet)
            }
        }
        // Online, retry shows the spinner and fetches again with the current pageToken. Offline,
        // it only repeats the check_internet message. Either way the button plays the base class's
        // fadeAnimation.
        binding!!.errorLayout.retryButton.setOnClickListener {
            if (sessionManager.isConnected) {
                binding!!.progressBar.visibility = View.VISIBLE
                binding!!.errorLayout.errorContainer.visibility = View.GONE
                fetchOrders()
            } else {
                binding!!.errorLayout.messageText.text = getString(R.string.check_internet)
            }
            it.startAnimation(fadeAnimation)
        }
    }

    /**
     * Process-wide holder, so the chosen layout id persists across fragment instances until the
     * next onCreateView overwrites it.
     */
    object LayoutIdHolder{
        var layoutId:String=""
    }

    /**
     * Any exception thrown while handling either result is caught and ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // 201: login screen, 302: order details screen
            when (requestCode) {
                201 -> {
                    if (data != null) {
                        // Only a login extra equal to 10 starts loading, on the UI thread. Other
                        // values do nothing. A null result finishes the host activity.
                        var isLogin = data.getIntExtra("login", 0)
                        if (isLogin == 10) {
                            fragmentActivity.runOnUiThread(Runnable {
                                if (sessionManager.isConnected)
                                    fetchOrders()
                                else
                                    showErrorView(false)
                            })
                        }
                    }else{
                        fragmentActivity.finish()
                    }
                }
                302 -> {
                    if (data != null) {
                        // Defaults to -1 when the extra is absent, which skips the update.
                        var position = -1
                        if (data.hasExtra("Position")) {
                            position = data.getIntExtra("Position", -1)
                        }
                        if (position != -1 && data.hasExtra("extra_details")) {
                            var updatedOrder = data.getParcelableExtra("extra_details") as Customer.Order?
                            if (updatedOrder != null) {
                                // Removing and re-inserting at the same index keeps the list
                                // order. notifyItemChanged then rebinds only that row.
                                ordersAdapter!!.orders!!.removeAt(position)
                                ordersAdapter!!.orders!!.add(position, updatedOrder)
                                ordersAdapter!!.notifyItemChanged(position)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Empties viewCache; onDestroyView calls it.
     */
    fun clearViewCache(){
        viewCache.clear()
    }
    /**
     * The cache is cleared after the view is torn down, so no cached views outlive it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
