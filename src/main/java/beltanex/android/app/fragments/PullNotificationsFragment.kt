/*
 * Shows a paged list of pull notifications fetched from a remote API, and opens the target of a
 * tapped notification as a collection, a product, a custom tab or an app feature.
 * loadNotifications runs the request on an IO thread and handles results on the main thread. Each
 * page is appended to the adapter, and the id of the last loaded item becomes the cursor for the
 * next request. An empty first page or a failure switches to the error layout, whose button either
 * retries or navigates away. The scroll listener reads isLoading and isRefreshing and triggers the
 * next page. Requests live in a CompositeDisposable that is cleared with the view.
 */
package beltanex.android.app.fragments

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import ecommerce.privaza.shopify.api.ApiRequestHandler
import beltanex.android.app.MainMenuTypeSeven
import beltanex.android.app.R
import beltanex.android.app.activities.MainActivityContainer
import beltanex.android.app.activities.ProductActivity
import beltanex.android.app.activities.ProductDetailsActivity
import beltanex.android.app.adapter.NotificationAdapter
import beltanex.android.app.binding.PullNotificationsBinding
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.helpers.AppDetailsHelper
import beltanex.android.app.helpers.CheckoutListener as FragmentCommunication
import beltanex.android.app.helpers.EndlessRecyclerScrollListener
import org.json.JSONObject
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.cart.ApiCredentials
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.ErrorReportTask
import privaza.android.baselib.customView.PALinearLayoutManager
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ProductModel
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class PullNotificationsFragment : BaseAppFragment() {

    companion object {
        private const val TAG_PREFIX = "PullNoti-"
        private const val REQUEST_CODE = 201
        private const val PAGE_SIZE = 10
    }

    private lateinit var adapter: NotificationAdapter
    private lateinit var appDetailsHelper: AppDetailsHelper
    private lateinit var binding: PullNotificationsBinding

    private var fragmentCommunication: FragmentCommunication? = null

    /**
     * True while a request is in flight; PaginationScrollListener reports it to its base class
     * through isLoading().
     */
    private var isLoading: Boolean = false
    /**
     * Set only when a page comes back empty, and no method here clears it;
     * PaginationScrollListener reports it through isRefreshing().
     */
    private var isRefreshing: Boolean = false
    /**
     * True when the host activity's simple class name matches MainActivityContainer or
     * MainMenuTypeSeven. It decides whether the empty-state button finishes the activity and
     * whether the first page marks notifications seen at once. openNotification overwrites it for
     * feature links.
     */
    private var isMainContainer: Boolean = false
    /**
     * Set by onShownToUser and cleared in onDestroy, not in onResume, so it tracks whether the
     * list has been shown to the user.
     */
    private var isResumed: Boolean = false
    /**
     * Set after any non-empty page, so onShownToUser can still mark notifications seen when the
     * first page arrived while the screen was hidden.
     */
    private var pendingRefresh: Boolean = false
    private val disposables = CompositeDisposable()


    /**
     * onRetryClicked reads this to choose between leaving the screen (1) and reloading (other
     * values).
     */
    private var errorState = 2 // -1 internet error, 0 server error, 1 empty state, 2-initial/no state
    /**
     * Paging cursor: empty asks for the first page; after each non-empty page it holds the id of
     * the last adapter item, which is passed to fetchNotifications for the next page.
     */
    private var lastNotificationId = "";

    override fun onCreateView(mInflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        AnalyticsLogger.log(TAG_PREFIX + "onCreateView")
        binding = DataBindingUtil.inflate(mInflater, R.layout.fragment_pull_notifications, group, false)
        val linearLayoutManager = PALinearLayoutManager(fragmentActivity)
        val rootView = binding.root
        // The host activity must implement CheckoutListener (imported as FragmentCommunication),
        // or this cast throws ClassCastException.
        fragmentCommunication = fragmentActivity as FragmentCommunication
        appDetailsHelper = AppDetailsHelper.getInstance()

        binding.notificationsRecyclerView.layoutManager = linearLayoutManager
        binding.notificationsRecyclerView.setHasFixedSize(true)

        val dividerItemDecoration = DividerItemDecoration(binding.notificationsRecyclerView.getContext(), DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(fragmentActivity.baseContext, R.drawable.recylerview_gray_divider)
        dividerItemDecoration.setDrawable(divider!!)

        binding.notificationsRecyclerView.addItemDecoration(dividerItemDecoration)

        // A new adapter and an empty cursor are created with each view, so the list always starts
        // again from the first page.
        adapter = NotificationAdapter(fragmentActivity, { view, pos -> onItemClick(view, pos) })
        lastNotificationId = "" //fresh case
        binding.notificationsRecyclerView.adapter = adapter

        val childCount = adapter.itemCount
        // An empty adapter triggers the first-page load; otherwise the spinner is hidden and the
        // existing rows are shown without a request.
        if (childCount == 0) {
            loadNotifications()
        } else {
            if (binding.progressBar.visibility == View.VISIBLE) {
                binding.progressBar.visibility = View.GONE
            }
            binding.notificationsRecyclerView.visibility = View.VISIBLE
        }

        binding.notificationsRecyclerView.addOnScrollListener(PaginationScrollListener(linearLayoutManager, this))

        // Compared by simple class name, so any activity with the same simple name in another
        // package also counts as a main container.
        if (fragmentActivity.javaClass.simpleName == MainActivityContainer::class.java.simpleName || fragmentActivity.javaClass.simpleName == MainMenuTypeSeven::class.java.simpleName) {
            isMainContainer = true
        }

        // One button serves as both "try again" and "continue shopping"; showErrorState sets its
        // label and errorState decides what it does.
        binding.continueShoppingButton.setOnClickListener { v -> onRetryClicked(v) }

        utils.trackScreen(this.getString(R.string.source_screen_pull_notifications), activity)


        return rootView
    }

    /**
     * Looks up the tapped row by adapter position and ignores rows that have no notification
     * model.
     */
    private fun onItemClick(view: View, pos: Int) {
        val notificationData: NotificationModel? = adapter.getNotification(pos)

        if (notificationData != null) {
            openNotification(notificationData)
        }
    }

    /**
     * Online with the empty state (1), it leaves: it finishes a main container or switches the
     * host to the home tab. Online after an error, it shows the spinner and reloads from the
     * current cursor. Offline, it shows the internet error again. Online, errorState returns to 2;
     * offline, showErrorState sets it to -1.
     */
    private fun onRetryClicked(view: View) {
        AnalyticsLogger.log(TAG_PREFIX + "error_screen_retry_btn")
        binding.errorScreenLayout.visibility = View.GONE
        if (sessionManager.isNetworkAvailable) {
            if (errorState == 1) {
                if (isMainContainer) {
                    fragmentActivity.finish()
                } else {
                    fragmentCommunication!!.changeTab(fragmentActivity.getString(R.string.config_shop_home), "change_tab_to_home")
                }
            } else {
                binding.progressBar.visibility = View.VISIBLE
                loadNotifications()
            }
            errorState = 2
        } else {
            errorState = 2
            binding.progressBar.visibility = View.GONE
            val errorMsg = this.getString(R.string.check_internet)
            showErrorState(-1, errorMsg)
        }
        view.startAnimation(fadeAnimation)
    }


    /**
     * Only logs the request code; if logging throws, the exception is reported through
     * ErrorReportTask instead of propagating.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        try {
            AnalyticsLogger.log(TAG_PREFIX + "onActivityResult-requestCode-$requestCode")
        } catch (e: Exception) {
            ErrorReportTask(fragmentActivity, e, ApiCredentials.appId, ApiCredentials.apiKey, this.javaClass.simpleName).execute()
        }

    }

    override fun onResume() {
        AnalyticsLogger.log(TAG_PREFIX + "onResume")
        super.onResume()
    }

    /**
     * When offline, no request is made: an empty list shows the internet error, and a non-empty
     * list just drops the loader row that loadNextPage appended.
     */
    fun loadNotifications() {

        if (sessionManager.isNetworkAvailable) {
            isLoading = true

            if (lastNotificationId == null) {
                lastNotificationId=""
            }
            val applicationContext = fragmentActivity.applicationContext

            // The subscription is kept in disposables so that onDestroyView can cancel it before
            // the binding it updates is gone.
            disposables.add(ApiRequestHandler(applicationContext, "").fetchNotifications(lastNotificationId)
                                    .observeOn(AndroidSchedulers.mainThread()) // read response on main thread
                    .subscribeOn(Schedulers.io()) // request data in background
                    .subscribeWith(object : DisposableObserver<ArrayList<NotificationModel>>() {
                        // With no rows, connectivity is checked again to choose between the
                        // server-failure message (0) and the internet message (-1). With rows,
                        // only the loader row is removed, so the loaded list stays visible.
                        override fun onError(e: Throwable) {
                            isLoading = false
                            if (adapter.itemCount == 0) {
                                if (sessionManager.isNetworkAvailable) {
                                    val errorMsg = getString(R.string.base_url_failure)
                                    showErrorState(0, errorMsg)
                                } else {
                                    val errorMsg = getString(R.string.check_internet)
                                    showErrorState(-1, errorMsg)
                                }
                            } else {
                                adapter.removeLoader()
                            }
                        }

                override fun onNext(list: ArrayList<NotificationModel>) {
                    // A non-empty cursor means this is a follow-up page whose loader row must be
                    // removed; the first page hides the full-screen spinner instead.
                    if (!TextUtils.isEmpty(lastNotificationId)) {
                        adapter.removeLoader()
                    } else {
                        if (binding.progressBar.visibility == View.VISIBLE) {
                            binding.progressBar.visibility = View.GONE
                        }
                    }

                    if (list.size > 0) {
                        adapter.addNotifications(list)
                        pendingRefresh = true
                        // The cursor comes from the last adapter item after appending, so it is
                        // the id of the newest row just added.
                        val notificationData = adapter.getNotification(adapter.itemCount - 1)
                        val notificationId = notificationData.notificationId

                        // Marks notifications seen only on the first page, and only if the screen
                        // is visible or hosted as the main container. Otherwise pendingRefresh
                        // defers it to onShownToUser.
                        if (TextUtils.isEmpty(lastNotificationId)) {
                            if (isResumed || isMainContainer) {
                                markNotificationsSeen()
                            }
                        }
                        // A null id resets the cursor to empty, which makes the next request ask
                        // for the first page again.
                        lastNotificationId = notificationId ?: ""

                    } else {
                        // An empty page adds a footer only below existing rows, and it sets
                        // isRefreshing, which stays true for the rest of this fragment's life.
                        if (adapter.itemCount > 0) {
                            adapter.addFooterMessage()
                        }
                        isRefreshing = true
                    }

                    isLoading = false

                    // Rows remain visible whenever the adapter holds any. An empty first page
                    // instead leads to the empty state (1), whose button navigates away rather
                    // than retrying.
                    if (adapter.itemCount > 0) {
                        binding.notificationsRecyclerView.visibility = View.VISIBLE
                    } else {
                        //empty case, no data
                        val errorMsg = this@PullNotificationsFragment.getString(R.string.no_notifications)
                        showErrorState(1, errorMsg)
                    }
                }

                        override fun onComplete() {

                        }
                    }))

        } else {
            if (adapter.itemCount == 0) {
                val errorMsg = getString(R.string.check_internet)
                showErrorState(-1, errorMsg)
            } else {
                adapter.removeLoader()
            }
        }
    }

    /**
     * Error types -1 and 0 label the button "try again" and hide the subtext; type 1 shows the
     * subtext and labels it "continue shopping". A null or empty message leaves the previous title
     * text in place.
     */
    private fun showErrorState(errorType: Int, errorMsg: String?) {
        errorState = errorType
        binding.progressBar.visibility = View.GONE
        binding.errorScreenLayout.visibility = View.VISIBLE
        if (!TextUtils.isEmpty(errorMsg)) {
            binding.errorTitleTextView.text = errorMsg
        }
        // -1 internet, 0 failure/not completed configuration, 1 empty state
        if (errorType < 1) {//if error then replace retry and text
            binding.continueShoppingButton.text = getString(R.string.tryagain)
            binding.errorSubTextView.visibility = View.INVISIBLE
        } else {
            binding.errorSubTextView.visibility = View.VISIBLE
            binding.continueShoppingButton.text = this.getString(R.string.continue_shopping)
        }
    }

    /**
     * Routes on notification type, and notificationData.id carries the collection id, product id,
     * URL or feature id to match. An empty or unknown type does nothing.
     */
    private fun openNotification(notificationData: NotificationModel) {
        if (!TextUtils.isEmpty(notificationData.type)) {

            val type = notificationData.type
            if (type == "collections") {
                // The collection is passed both as a raw "ID"/title pair and as a CategoryModel
                // parcel for ProductActivity.
                val intent = Intent(fragmentActivity, ProductActivity::class.java)
                intent.putExtra("ID", notificationData.id)
                intent.putExtra(this.getString(R.string.title), notificationData.title)
                val category = CategoryModel()
                category.category_id = notificationData.id
                category.category_name = notificationData.title
                intent.putExtra(this.getString(R.string.categorymodel), category as android.os.Parcelable)
                startActivity(intent)
            } else if (type == "products") {
                val intent = Intent(fragmentActivity, ProductDetailsActivity::class.java)
                val product = ProductModel()
                product.product_id = notificationData.id
                product.title = notificationData.title
                intent.putExtra("TAG", product as android.os.Parcelable)
                intent.putExtra("ID", 0)
                startActivity(intent)
            } else if (type == getString(R.string.external_webview)) {

                // For the external webview type, the id is used as the URL and opened in a Custom
                // Tab styled with the app toolbar colour and back-arrow close icon.
                val myUri = Uri.parse(notificationData.id)
                val builder = CustomTabsIntent.Builder()
                val toolbarColor = utils.getToolbarColor()
                builder.setToolbarColor(toolbarColor)
                builder.setShowTitle(true)
                builder.setCloseButtonIcon(BitmapFactory.decodeResource(resources, R.drawable.back_arrow))
                builder.addDefaultShareMenuItem()
                val customTabsIntent = builder.build()
                customTabsIntent.launchUrl(fragmentActivity, myUri)
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            } else if (type == "feature_link" && !TextUtils.isEmpty(notificationData.id)) {
                // Feature details are looked up by id, and an empty lookup result opens nothing.
                val detailString = utils.getFeatureDetails(notificationData.id)
                if (!TextUtils.isEmpty(detailString)) {
                    val featureJson = JSONObject(detailString)

                    val app_feature_id = featureJson.getString("app_feature_id")
                    val feature_id = featureJson.getString("feature_id")
                    val feature_name = featureJson.getString("feature_name")
                    // Overwrites the fragment-wide flag for this feature, which also changes what
                    // the empty-state button and later first pages do.
                    isMainContainer = utils.isFeatureMain(app_feature_id)
                    openFeatureLink(featureJson, feature_id, app_feature_id, feature_name)
                }
            }
        }
    }

    /**
     * Adds a container_id to the feature JSON by comparing feature_id case-insensitively against
     * config strings; an unmatched id leaves the JSON unchanged. A main-container feature starts
     * MainActivityContainer with the JSON as "feature_details"; any other is handed to the host's
     * openFeature with "more_page" and a new ConfigModel. Any exception, including one from event
     * logging, is swallowed.
     */
    fun openFeatureLink(jsonObject: JSONObject, feature_id: String, app_feature_id: String, feature_name: String) {
        try {
            if (this.getString(R.string.config_shop_more).equals(feature_id, true)) {
                jsonObject.put("container_id", "7")
            } else if (this.getString(R.string.config_shop_profile).equals(feature_id, true)) {
                jsonObject.put("container_id", "5")
            } else if (this.getString(R.string.config_shop_cart).equals(feature_id, true)) {
                jsonObject.put("container_id", "2")
            } else if (this.getString(R.string.config_shop_categories).equals(feature_id, true)) {
                jsonObject.put("container_id", "CONTAINER_CATEGORY")
            } else if (this.getString(R.string.config_shop_home).equals(feature_id, true)) {
                jsonObject.put("container_id", "8")
            } else if (this.getString(R.string.config_shop_image_gallery).equals(feature_id, true)) {
                jsonObject.put("container_id", "CONTAINER_IMAGES_GRID")
            } else if ("31".equals(feature_id, true)) {
                jsonObject.put("container_id", "31")
            }

            if (isMainContainer) {
                val bundle = Bundle()
                bundle.putString("app_details", appDetailsHelper.getAppDetails(fragmentActivity).toString())
                bundle.putString("feature_details", jsonObject.toString())
                bundle.putString("app_feature_id", app_feature_id)
                val intent = Intent(fragmentActivity, MainActivityContainer::class.java)
                intent.putExtra("feature_details", jsonObject.toString())
                fragmentActivity.startActivity(intent)
            } else {
                val configModel = ConfigModel()
                fragmentCommunication!!.openFeature(app_feature_id, "more_page", configModel)
            }
            eventLogger.sendFeatureLinkedEvent(fragmentActivity, app_feature_id, feature_name, this.getString(R.string.source_screen_pull_notifications))
        } catch (ex: Exception) {
            //If I am getting any exception then just pass this code
        }
    }


    /**
     * Clears the global unread count and broadcasts only when it was non-zero, so repeated calls
     * send no extra broadcasts. Then it stores the current time in whole seconds, truncated (5,999
     * ms becomes 5), using a synchronous commit.
     */
    fun markNotificationsSeen() {

        if (AppConfig.notificationCount != 0) {
            AppConfig.notificationCount = 0
            val messageIntent = Intent("pull_notifications_update_broadcast")
            LocalBroadcastManager.getInstance(fragmentActivity).sendBroadcast(messageIntent)
        }
        val date = Date()
        val calendar = Calendar.getInstance()
        calendar.time = date
        prefsEditor.putLong("last_visited_notification_id", TimeUnit.MILLISECONDS.toSeconds(calendar.timeInMillis))
        prefsEditor.commit()
    }

    /**
     * After this, first pages mark notifications seen at once; if a page already loaded while
     * hidden, they are marked now.
     */
    fun onShownToUser() {
        isResumed = true
        if (pendingRefresh){
            markNotificationsSeen()
        }

    }

    /**
     * Adapts EndlessRecyclerScrollListener to the fragment's flags. loadNextPage appends a loader
     * row first, and onNext, onError or the offline branch of loadNotifications removes it.
     */
    private class PaginationScrollListener constructor(layoutManager: PALinearLayoutManager, private val fragment: PullNotificationsFragment) : EndlessRecyclerScrollListener(layoutManager) {

        override fun isRefreshing(): Boolean {
            return fragment.isRefreshing
        }

        override fun isLoading(): Boolean {
            return fragment.isLoading
        }

        override fun loadNextPage() {
            fragment.adapter.addLoader()
            fragment.loadNotifications()

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the visibility flag so that a later instance state does not mark notifications
        // seen before onShownToUser runs.
        isResumed = false
    }

    override fun onDestroyView() {
        // clear() cancels pending requests but leaves the CompositeDisposable usable, so a
        // recreated view can add new requests to it.
        disposables.clear()
        super.onDestroyView()
    }


}
