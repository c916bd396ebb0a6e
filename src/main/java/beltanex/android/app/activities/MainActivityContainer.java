/*
 * Hosts a single shop screen inside one activity, picked by a container id that arrives in a JSON
 * "feature_details" intent extra. onCreate copies the intent's extras into fields and registers
 * two local broadcast receivers. onStart then maps the container id to a fragment, builds its
 * argument bundle and swaps it into the main frame. The images list is the exception: it waits for
 * onServiceBound, which reads the "TAG" bundle and position first. The shown fragment is kept in
 * currentFragment, and the options menu, onResume, back handling, forwardBundle and both receivers
 * branch on its type or on containerId. Cart buttons open a fresh instance of this same activity
 * with container id "2".
 */
package beltanex.android.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.adapter.TabsAdapter;
import beltanex.android.app.cart.ShoppingCartFragment;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.CheckoutListener;
import beltanex.android.app.fragments.AboutFragment;
import beltanex.android.app.fragments.AddressFragment2;
import beltanex.android.app.fragments.CartEditFragment;
import beltanex.android.app.fragments.CategoryFallbackFragment;
import beltanex.android.app.fragments.CategoryGridFragment;
import beltanex.android.app.fragments.CategoryTwoFragment;
import beltanex.android.app.fragments.ContactFragment;
import beltanex.android.app.fragments.CheckoutWebViewFragment;
import beltanex.android.app.fragments.EditProfileFragment;
import beltanex.android.app.fragments.HomeFragment;
import beltanex.android.app.fragments.HomeThreeFragment;
import beltanex.android.app.fragments.HomeTwoFragment;
import beltanex.android.app.fragments.ImageGridFragment;
import beltanex.android.app.fragments.ImageListFragment;
import beltanex.android.app.fragments.ImagePagerFragment;
import beltanex.android.app.fragments.MyOrdersFragment;
import beltanex.android.app.fragments.PhoneLoginFragment;
import beltanex.android.app.fragments.ProfileFragment;
import beltanex.android.app.fragments.ProfileInfoFragment;
import beltanex.android.app.fragments.PullNotificationsFragment;
import beltanex.android.app.fragments.RefreshableFragment;
import beltanex.android.app.fragments.SearchFragment;
import beltanex.android.app.fragments.SettingsFragment;
import beltanex.android.app.fragments.WishlistFragment;
import beltanex.android.app.fragments.category.CategoryListFragment;

import org.json.JSONObject;

import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.CartHelper;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.listeners.MessageCallback;
import privaza.android.baselib.listeners.ShippingHostListener;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CustomerImageModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;

public class MainActivityContainer extends BaseShopActivity implements View.OnClickListener, CheckoutListener, MessageCallback, ShippingHostListener {

    /**
     * Assigned only inside showFragment. Until a fragment has been shown it is null; onBackPressed
     * then throws inside its try, the exception is caught, and the press falls through to the
     * default handling.
     */
    protected FragmentManager fragmentManager;
    ArrayList<CustomerImageModel> customerImages;
    private PaymentOptionsModel paymentModel;
    private JSONObject featureDetails;
    private String orderId;
    /**
     * containerId starts empty. onCreate sets it from the feature JSON and fragmentForContainer
     * writes it again. It chooses the fragment, the options-menu branch, some extra arguments and
     * the tag the fragment is added under.
     */
    private String searchText="",titleText="",subtitleText="",containerId="",responseData;
    /**
     * isMainContainer is only assigned here, so every fragment shown by this activity receives
     * true under "is_MainActivityContainer".
     */
    private boolean isFromBuyNow=false, isMainContainer = true, isSubcategory=false;
    /**
     * When the "TAG" extra is present this bundle is handed to the fragment as its arguments
     * object itself, so every later put in showFragment writes into it.
     */
    private Bundle tagBundle=null;
    /**
     * Read from the "payment_amount" float extra, defaulting to 0. It is forwarded to the fragment
     * and copied into every cart-opening intent this activity starts.
     */
    private float paymentAmount;
    private String appFeatureId="";
    /**
     * Set only in onServiceBound from the "position" extra. showFragment adds it to the arguments
     * only when it is greater than zero, so a position of 0 is never passed on.
     */
    private int position = 0;
    private String layoutId = "", path = "";
    private boolean isFavourite=false, isDeeplink=false, isSupportChat = false;
    /**
     * Cleared when the feature name is empty or the text null. A deeplinked search then receives
     * "is_title" = false, so that fragment can hide its own title too.
     */
    private boolean showTitle = true;
    private String searchKey="";
    private AppDetailsHelper appConfig;
    /**
     * The fragment most recently handed to the fragment manager. Several fragmentForContainer
     * cases return this same instance when its type already matches, instead of creating a new
     * one.
     */
    private Fragment currentFragment;
    /**
     * Shared local cart singleton. The orders screen's cart badge counts its lines through
     * CartHelper.
     */
    private final LocalCart localCart = LocalCart.getInstance();
    private ShoppingCartStore shoppingCartStore;
    /**
     * When this equals "Splash Screen" (case ignored), onStart hides the toolbar and showFragment
     * passes the stored response data along with the source page.
     */
    public String sourcePage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls below, or they would return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_container);
        Intent intent = getIntent();
        // The buy-now flag is read only when the extra exists, so an intent without it keeps the
        // default false.
        if (intent != null && intent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = intent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }
        AppLog.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));
        if (intent != null && intent.hasExtra(getString(R.string.tag_payment_model))) {
            // paymentModel stays null when the extra is absent. That null is still put into the
            // fragment arguments by showFragment, and fragmentForContainer uses the extra's
            // presence to choose the checkout web page for container "1".
            paymentModel = intent.getParcelableExtra(getString(R.string.tag_payment_model));
            AppLog.log("payment_model", "Mode " + paymentModel.getName());

        } else {
            AppLog.log("payment_model", "Mode Not Received");
        }
        appConfig = AppDetailsHelper.getInstance();
        // Both reads use getIntent() directly. A missing "payment_amount" gives 0.0 and a missing
        // "orderId" gives null.
        paymentAmount = getIntent().getFloatExtra("payment_amount",0.0f);
        orderId = getIntent().getStringExtra("orderId");
        FloatingActionButton floatingActionButton = (FloatingActionButton)findViewById(R.id.fab);
        RelativeLayout liveStreamingRly = (RelativeLayout) findViewById(R.id.layout_live_Streaming_button);
        // The floating button and the live-streaming button start hidden. The chat widget is set
        // up separately through showFloatingChatWidget when the screen starts.
        floatingActionButton.setVisibility(View.GONE);
        liveStreamingRly.setVisibility(View.GONE);

        // The cart store is fetched before the receivers are registered, because
        // cartUpdateReceiver reads it on every broadcast.
        shoppingCartStore = ShoppingCartStore.getInstance(MainActivityContainer.this);

        // Any failure in this block is reported through ErrorReportTask, for example a missing
        // "feature_details" extra, text that is not JSON, or a feature without "container_id".
        // Because the receiver registrations sit at the end of the same block, they are skipped in
        // that case.
        try {
            if(intent!=null) {
                String featureDetailsJson = intent.getExtras().getString("feature_details");
                featureDetails = new JSONObject(featureDetailsJson);
                // getString throws when "container_id" is absent, so that key is required. The
                // optional keys below each keep their field default when missing.
                containerId = featureDetails.getString("container_id");
                if (featureDetails.has("favourite"))
                    isFavourite = featureDetails.getBoolean("favourite");
                if (featureDetails.has("is_deeplink"))
                    isDeeplink = featureDetails.getBoolean("is_deeplink");
                // "support_chat" is an intent extra, not a JSON key. When it is true,
                // showFloatingChatWidget skips setting up the floating chat widget.
                if(intent.hasExtra("support_chat"))
                    isSupportChat = intent.getBooleanExtra("support_chat",false);
                if (featureDetails.has("search_key"))
                    searchKey = featureDetails.getString("search_key");
                // Only a category screen opened with a "TAG" bundle receives isSubcategory, path
                // and layout_id. showFragment writes them into that bundle.
                if( featureDetails.has("isSubcategory") )
                    isSubcategory = featureDetails.getBoolean("isSubcategory");
                if(featureDetails.has("path")) {
                    path = featureDetails.getString("path");
                }
                if(featureDetails.has("layout_id")) {
                    layoutId = featureDetails.getString("layout_id");
                }
                if(intent.hasExtra("TAG")){
                    tagBundle = intent.getBundleExtra("TAG");
                }
                if(intent.hasExtra("SOURCE PAGE")){
                    sourcePage=intent.getStringExtra("SOURCE PAGE");
                }
                // The response data is forwarded to the fragment only when the source page is the
                // splash screen.
                if(intent.hasExtra("response_data")) {
                    responseData = intent.getStringExtra("response_data");
                }
            }
            // Both receivers stay registered until onDestroy. The cart receiver listens for
            // "cart_update_broadcast" and the polling receiver for "payment_polling_broadcast".
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver2, new IntentFilter("payment_polling_broadcast"));
        }catch (Exception e){
            new ErrorReportTask(this, e, ApiCredentials.appId, ApiCredentials.appKey,
                    this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // sourcePage is checked for emptiness first, so a missing "SOURCE PAGE" extra leaves the
        // toolbar as it is.
        if(!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")){
            toolbar.setVisibility(View.GONE);
        }
        // The images list is shown from onServiceBound instead, after the "TAG" bundle and
        // position have been read there. Because onStart runs on every return to the screen, the
        // other containers pass through showFragment again each time, reusing currentFragment
        // where fragmentForContainer allows it.
        if( !containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")){
            showFragment(fragmentForContainer(containerId),featureDetails,tagBundle,position);
        }
        showFloatingChatWidget();
    }

    /**
     * Builds the argument bundle for the chosen fragment and swaps it into the frame. A category
     * screen opened with a "TAG" bundle gets only layout, subcategory, path and feature-id keys
     * added to that bundle. Every other screen also receives app details, feature details, payment
     * amount, order id, buy-now flag and payment model. Example: container "CONTAINER_CATEGORY"
     * with a tag bundle and a category-4 layout id gets "layout_id" in its bundle but no
     * "feature_details". Failures are reported and nothing is shown.
     */
    public void showFragment(Fragment fragment, JSONObject featureDetails, Bundle tagBundle, int position){
        try{
            if(fragment != null) {
                // floatingWidgetVisible is inherited state. It is raised only when the profile
                // screen is shown.
                if( fragment instanceof ProfileFragment ){
                    floatingWidgetVisible = true;
                }
                Bundle args = new Bundle();
                if(tagBundle != null) {
                    // No copy is made here. args and tagBundle are the same object from this point
                    // on.
                    args = tagBundle;
                }
                // getString throws when "feature_name" is absent, which aborts the whole method. A
                // JSON null comes back from getString as the text null, hence the extra check
                // below.
                String actionBarTitle = featureDetails.getString("feature_name").trim();
                if(!TextUtils.isEmpty(actionBarTitle) && !actionBarTitle.toString().equals("null")) {
                    setHtmlTitle(Html.fromHtml(actionBarTitle));
                } else {
                    setTitle("");
                    showTitle = false;
                }

                // Only a true favourite flag is written, so a fragment that finds no key must
                // treat it as false.
                if(isFavourite)
                    args.putBoolean("favourite",isFavourite);

                if(!TextUtils.isEmpty(sourcePage) && sourcePage.equalsIgnoreCase("Splash Screen")) {
                    args.putString("response_data", responseData);
                    args.putString("SOURCE PAGE", "Splash Screen");
                }

                // Containers "CONTAINER_SEARCH" and "4" both get these search arguments.
                // appFeatureId holds whatever an earlier lookup stored, and is empty on the first
                // show unless fragmentForContainer set it.
                if( containerId.equals("CONTAINER_SEARCH") || containerId.equalsIgnoreCase("4")) {
                    if(!TextUtils.isEmpty("app_feature_id"))
                        args.putString("app_feature_id", appFeatureId);
                    // The search key and the title flag are passed only for deeplinks. is_title is
                    // written only when it is false.
                    if( isDeeplink ){
                        args.putBoolean("is_deeplink",isDeeplink);
                        if( !TextUtils.isEmpty(searchKey) )
                            args.putString("search_key",searchKey);
                        if( !showTitle )
                            args.putBoolean("is_title", showTitle);
                    }
                }
                if(tagBundle!=null && containerId.equals("CONTAINER_CATEGORY")){
                    // Only the category layout ids 3, 4 and 5 are forwarded. Any other layout id
                    // leaves "layout_id" out of the bundle.
                    if(!TextUtils.isEmpty(layoutId)&&(layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_3))||layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4))||layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_5)))) {
                        tagBundle.putString("layout_id", layoutId);
                    }
                    if( isSubcategory )
                        tagBundle.putBoolean("isSubcategory",isSubcategory);
                    if(!TextUtils.isEmpty(path))
                        tagBundle.putString("path",path);
                    if(!TextUtils.isEmpty("app_feature_id"))
                        tagBundle.putString("app_feature_id", appFeatureId);
                } else {
                    // The app details come from AppDetailsHelper and the feature JSON is passed as
                    // text, so the fragment has to parse it again.
                    args.putString("app_details",appConfig.getAppDetails(this).toString());
                    args.putString("feature_details",featureDetails.toString());
                    args.putFloat("payment_amount", paymentAmount);
                    args.putString("orderId", orderId);
                    // The feature id is both passed on and stored in appFeatureId, which later
                    // searches reuse.
                    if( featureDetails.has("app_feature_id")) {
                        args.putString("app_feature_id", featureDetails.getString("app_feature_id"));
                        appFeatureId = featureDetails.getString("app_feature_id");
                    }
                    args.putBoolean("is_MainActivityContainer", isMainContainer);
                    // The cart type is always "secondary" in this activity.
                    args.putString("typeOfCart", "secondary");
                    args.putBoolean(getString(R.string.tag_is_from_buy_now),isFromBuyNow);
                    args.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                }

                if( position > 0 ) {
                    args.putInt("position", position);
                }

                // The product and variant ids are forwarded only as a pair. An intent that has
                // just one of them forwards neither.
                if(getIntent().hasExtra("product_id") && getIntent().hasExtra("variant_id")) {
                    args.putString("product_id", getIntent().getStringExtra("product_id"));
                    args.putString("variant_id", getIntent().getStringExtra("variant_id"));
                }

                // Orders screens get the layout id even though they skip the category branch.
                if( containerId.equals("CONTAINER_MY_ORDERS")) {
                    args.putString("layout_id", layoutId);
                }

                // replace removes whatever sits in the main frame. The fragment is tagged with
                // containerId, which is the tag onBackPressed looks up. commit is asynchronous, so
                // the fragment is attached after this method returns.
                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(args);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.replace(R.id.main_frame_container, fragment, containerId);
                ft.commit();
                // Kept so fragmentForContainer can reuse this instance and onResume, forwardBundle and the
                // receivers can reach it.
                currentFragment = fragment;
            } else{
                // An unknown container id, or a failed fragment build, leaves the screen unchanged
                // apart from this log line.
                AppLog.log("MainMenuTypeThree","Error in creating fragment");
            }

        }catch (Exception e){
             new ErrorReportTask(this, e, ApiCredentials.appId, ApiCredentials.appKey,
                    this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onPageStatus(String url, String actionBarTitle) {
        if(!TextUtils.isEmpty(actionBarTitle) && !actionBarTitle.toString().equals("null")) {
            setHtmlTitle(Html.fromHtml(actionBarTitle));
        } else {
            setTitle("");
        }
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder iBinder) {
        try{
            Intent intent = getIntent();
            if(intent!=null){
                String featureDetailsJson = intent.getExtras().getString("feature_details");
                // fails early when the feature details carry no container id
                new JSONObject(featureDetailsJson).getString("container_id");
                customerImages = new ArrayList<>();
                if(intent.hasExtra("TAG")){
                    tagBundle = intent.getBundleExtra("TAG");
                }
                // A failure while reading the position is swallowed, so the images list is still
                // shown at position 0.
                try {
                    if (intent.hasExtra("position")) {
                        position = intent.getIntExtra("position", 0);
                    }
                }catch (Exception e){}
            }
            // The other containers were already shown from onStart. Only the images list is shown
            // here.
            if( containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST")){
                showFragment(fragmentForContainer(containerId),featureDetails,tagBundle,position);
            }
        } catch(Exception e){
             new ErrorReportTask(this, e, ApiCredentials.appId, ApiCredentials.appKey,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps a container id to a fragment and records the id in containerId. Some cases also store
     * appFeatureId or look up a layout id in the theme. Cases that reuse currentFragment avoid
     * building a second instance when the same screen is shown again. An id with no case returns
     * null, and showFragment then only logs.
     */
    private Fragment fragmentForContainer(String containerId){
        Fragment fragment = null;
        String layoutid = "";
        AppLog.log("appdebug","container_id "+containerId);
        this.containerId=containerId;
        switch (containerId) {
            case "1":
                // Opened with the payment it is for (web payment, 3-D Secure): the checkout's web page
                if(getIntent().hasExtra(getString(R.string.tag_payment_model))){
                    fragment = new CheckoutWebViewFragment();
                } else if(currentFragment instanceof ProfileFragment){
                    fragment = currentFragment;
                } else {
                    fragment = new ProfileFragment();
                }
                break;
            case "2":
                // The layout id comes from the feature's own theme entry when it has an id, or
                // from the shop-cart entry otherwise. If the lookup throws, the layout id stays
                // empty and a new cart fragment is built with "".
                try{
                    if(featureDetails.has("app_feature_id")){
                        appFeatureId = featureDetails.getString("app_feature_id");
                        layoutid = themeManager.getFeatureById(appFeatureId).getString("layout_id");
                    }else{
                        layoutid = themeManager.getFeatureByKey(getString(R.string.config_shop_cart)).getString("layout_id");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(currentFragment instanceof ShoppingCartFragment){
                    fragment = currentFragment;
                } else {
                    fragment = new ShoppingCartFragment(layoutid);
                }
                break;
            case "4":
                // Invalidating the options menu makes onPrepareOptionsMenu run again with the new
                // container id, which shows the cart action for "4".
                invalidateOptionsMenu();
                if (currentFragment != null && currentFragment instanceof CategoryListFragment)
                {
                    fragment = currentFragment;
                }
                else
                    fragment = new CategoryListFragment();
                break;
            case "3":
                fragment = new ContactFragment();
                break;
            case "5":
                // The fragment is built by AppDetailsHelper from the theme feature object. Any
                // exception is swallowed and leaves fragment null, so nothing is shown.
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject featureObject = themeManager.getFeatureById(appFeatureId);
                        fragment = appConfig.createFragment(getApplicationContext(), featureObject);

                    } else {
                        JSONObject featureObject = themeManager.getFeatureByKey(getString(R.string.config_shop_profile));
                        fragment = appConfig.createFragment(getApplicationContext(), featureObject);
                    }

                } catch (Exception ex) {
                }
                break;
            // The two ids share the wishlist screen.
            case "CONTAINER_WISHLIST":
            case "6":
                if(currentFragment instanceof WishlistFragment){
                    fragment = currentFragment;
                } else {
                    fragment = new WishlistFragment();
                }
                break;
            case "7":
                fragment = new AboutFragment();
                break;
            case "8":
                // If the lookup fails the layout id stays empty, and neither home-2 nor home-3
                // matches. Example: an empty layout id falls through to the plain HomeFragment.
                try {
                    if(featureDetails.has("app_feature_id")){
                        appFeatureId = featureDetails.getString("app_feature_id");
                        layoutid = themeManager.getFeatureById(appFeatureId).getString("layout_id");
                    }else {
                        layoutid =  themeManager.getFeatureByKey(getString(R.string.config_shop_home)).getString("layout_id");
                    }
                }catch (Exception e){

                }
                if(layoutid.equalsIgnoreCase(getString(R.string.layout_id_home_3))){
                    fragment = new HomeThreeFragment();
                }else if(layoutid.equalsIgnoreCase(getString(R.string.layout_id_home_2))){
                    fragment = new HomeTwoFragment();
                }else{
                    fragment = new HomeFragment();
                }
                break;
            case "edit_profile_info":
                fragment = new ProfileInfoFragment();
                break;
            case "31":
                fragment = new PullNotificationsFragment();
                break;
            case "0":
                // Shows the toolbar and, because "31" is passed, hides the search image before the
                // edit-profile screen appears.
                updateToolbar(true,"31");
                if(currentFragment instanceof EditProfileFragment){
                    fragment = currentFragment;
                } else {
                    fragment = new EditProfileFragment();
                }
                break;
            case "CONTAINER_CATEGORY":
                // Same lookup as the cart case, with the shop-categories key as fallback.
                try{
                    if(featureDetails.has("app_feature_id")){
                        appFeatureId = featureDetails.getString("app_feature_id");
                        layoutid = themeManager.getFeatureById(appFeatureId).getString("layout_id");
                    }else{
                        layoutid = themeManager.getFeatureByKey(getString(R.string.config_shop_categories)).getString("layout_id");
                    }
                }catch (Exception e){

                }
                // Layout 4 gives the grid and layouts 2 or 3 give CategoryTwoFragment, both reused
                // when already shown. Any other value, including empty, builds a new fallback
                // screen each time.
                if(layoutid.equalsIgnoreCase(getString(R.string.layout_id_category_4))) {
                    if(currentFragment instanceof CategoryGridFragment){
                        fragment = currentFragment;
                    } else {
                        fragment = new CategoryGridFragment();
                    }
                } else if(layoutid.equalsIgnoreCase(getString(R.string.layout_id_category_2)) || layoutid.equals(getString(R.string.layout_id_category_3))) {
                    if(currentFragment instanceof CategoryTwoFragment){
                        fragment = currentFragment;
                    } else {
                        fragment = new CategoryTwoFragment();
                    }
                } else{
                    fragment = new CategoryFallbackFragment();
                }
                break;
            case "CONTAINER_IMAGES_GRID":
                fragment = new ImageGridFragment();
                break;
            case "CONTAINER_SEARCH":
                if(currentFragment instanceof SearchFragment){
                    fragment = currentFragment;
                } else {
                    fragment = new SearchFragment();
                }
                break;
            case "CONTAINER_IMAGES_LIST":
                fragment = new ImageListFragment();
                break;
            case "CONTAINER_SETTINGS":
                fragment = new SettingsFragment();
                break;
            case "phone_number_verification":
                if (currentFragment instanceof PhoneLoginFragment){
                    fragment = currentFragment;
                } else {
                    fragment = new PhoneLoginFragment();
                }
                break;
            case "CONTAINER_MY_ORDERS":
                if(currentFragment instanceof MyOrdersFragment) {
                    fragment = currentFragment;
                } else {
                    fragment = new MyOrdersFragment();
                }
                break;
        }
        return fragment;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(!TextUtils.isEmpty(containerId)) {
            switch (containerId){
                case "4":
                    try{
                        menu.findItem(R.id.action_cart).setVisible(true);
                        // Tapping the cart action opens the cart in a new instance of this
                        // activity.
                        menu.findItem(R.id.action_cart).getActionView().setOnClickListener(view -> openCart(view));
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    break;
                case "0":
                    if (currentFragment instanceof EditProfileFragment)
                        menu.findItem(R.id.action_search).setVisible(false);
                case "2":
                    // The grid/list toggle is hidden. The cart-edit controls are set up only while
                    // the current fragment is a CartEditFragment.
                    menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
                    if(currentFragment instanceof CartEditFragment){
                        menu.findItem(R.id.action_search).setVisible(false);
                        ArrayList<ShoppingCartItem> cartItemsList = getCartItemsWithoutType();
                        MenuItem menuItem = menu.findItem(R.id.action_cart_edit);
                        View actionView = menuItem.getActionView();
                        // subtitleView is inherited state. cartUpdateReceiver later shows or hides
                        // this same view as the item count changes.
                        subtitleView = (TextView) actionView.findViewById(R.id.cart_edit_custom_menu_textView);
                        subtitleView.setTextColor(themeManager.getForegroundColor());
                        // The edit control becomes visible only when the cart has items. An empty
                        // cart leaves it as inflated.
                        if(cartItemsList.size()>0) {
                            subtitleView.setVisibility(View.VISIBLE);
                            menuItem.setVisible(true);
                        }
                        actionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    CartEditFragment cartEditFragment = null;
                                    cartEditFragment = (CartEditFragment) currentFragment;
                                    // The mode is derived from the label text. Showing the "edit"
                                    // string means the tap turns edit mode on and the label
                                    // becomes "done". Any other text turns edit mode off and the
                                    // label goes back to "edit". A failed cast is swallowed.
                                    if (subtitleView.getText().toString().equals(getString(R.string.edit))) {
                                        cartEditFragment.setEditMode(true);
                                        subtitleView.setText(getString(R.string.done));
                                    } else {
                                        cartEditFragment.setEditMode(false);
                                        subtitleView.setText(getString(R.string.edit));
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                    break;
                // These containers keep the inflated menu unchanged.
                case "CONTAINER_WISHLIST":
                case "5":
                case "CONTAINER_CATEGORY":
                case "7":
                case "6":
                    break;
                case "8":
                    // Search is hidden on the second home layout only when the theme shows search
                    // at the top of the screen.
                    if(currentFragment instanceof HomeTwoFragment){
                        if(AppConfig.themeSettings.getMenuThemeModel() !=null && AppConfig.themeSettings.getMenuThemeModel().isShow_search_on_top())
                            menu.findItem(R.id.action_search).setVisible(false);
                    }
                    break;
                case "CONTAINER_IMAGES_LIST":
                case "edit_profile_info":
                case "phone_number_verification":
                    // These screens bring the toolbar back, since it may have been hidden for a
                    // splash-screen source, and hide cart and search.
                    toolbar.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "31":
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "CONTAINER_IMAGES_GRID":
                    toolbar.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "CONTAINER_SEARCH":
                    // Search screens hide the toolbar but still set up the cart action with a
                    // count badge. Example: three cart items show "3", and an empty cart hides the
                    // badge.
                    toolbar.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(true);
                    menu.findItem(R.id.action_search).setVisible(false);
                    MenuItem cartMenuItem = menu.findItem(R.id.action_cart);
                    View actionView = cartMenuItem.getActionView();
                    TextView countTV = (TextView) actionView.findViewById(R.id.cart_custom_menu_textView);
                    countTV.setTextColor(themeManager.getForegroundColor());
                    ArrayList<ShoppingCartItem> cartItemsList = getCartItemsWithoutType();
                    if(cartItemsList.size()>0){
                        countTV.setText(String.valueOf(cartItemsList.size()));
                        countTV.setVisibility(View.VISIBLE);
                    } else {
                        countTV.setVisibility(View.GONE);
                    }
                    // Builds the same cart intent as openCart. This starts a new activity instead
                    // of swapping the fragment in this one.
                    actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject featureDetails = new JSONObject();
                                featureDetails.put("feature_name",themeManager.getFeatureName(getString(R.string.config_shop_cart)));
                                featureDetails.put("container_id","2");
                                Intent intent = new Intent(getApplicationContext(),MainActivityContainer.class);
                                intent.putExtra("feature_details",featureDetails.toString());
                                intent.putExtra("payment_amount",paymentAmount);
                                startActivity(intent);
                            }catch (Exception ex){

                            }
                        }
                    });

                    break;
                case "CONTAINER_MY_ORDERS":
                    menu.findItem(R.id.action_search).setVisible(false);
                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);
                        MenuItem cartMenuItem1 = menu.findItem(R.id.action_cart);
                        View actionView1 = cartMenuItem1.getActionView();
                        TextView countTV1 = (TextView) actionView1.findViewById(R.id.cart_custom_menu_textView);
                        countTV1.setTextColor(themeManager.getForegroundColor());
                        // This badge counts the lines of the local cart through CartHelper, while
                        // the search case counts the items from getCartItemsWithoutType.
                        int cartCount = CartHelper.INSTANCE.countLines(localCart);
                        if (cartCount > 0) {
                            countTV1.setText(String.valueOf(cartCount));
                            countTV1.setVisibility(View.VISIBLE);
                        } else {
                            countTV1.setVisibility(View.GONE);
                        }
                        actionView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONObject featureDetails = new JSONObject();
                                    featureDetails.put("feature_name",themeManager.getFeatureName(getString(R.string.config_shop_cart)));
                                    featureDetails.put("container_id","2");
                                    Intent intent = new Intent(getApplicationContext(),MainActivityContainer.class);
                                    intent.putExtra("feature_details",featureDetails.toString());
                                    intent.putExtra("payment_amount",paymentAmount);
                                    startActivity(intent);
                                }catch (Exception ex){

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Opens the cart as a new instance of this activity. The minimal feature JSON carries the
     * cart's feature name and container id "2", which onCreate reads back, along with the current
     * payment amount.
     */
    private void openCart(View v) {
        try {
            JSONObject featureDetails = new JSONObject();
            featureDetails.put("feature_name",themeManager.getFeatureName(getString(R.string.config_shop_cart)));
            featureDetails.put("container_id","2");
            Intent intent = new Intent(getApplicationContext(),MainActivityContainer.class);
            intent.putExtra("feature_details",featureDetails.toString());
            intent.putExtra("payment_amount",paymentAmount);
            startActivity(intent);
        }catch (Exception ex){
            ex.printStackTrace();

        }
    }

    /**
     * method which override default on back button press event
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        try {
            // The lookup goes through the tag that showFragment used, so it finds the fragment
            // most recently committed under the current container id.
            Fragment currentFragment = fragmentManager.findFragmentByTag(containerId);
            if (currentFragment != null) {
                if (currentFragment instanceof CategoryListFragment) {
                    // A true result means the category list handled the press itself, for example
                    // by going back a level, so the activity stays open.
                    boolean canPopFragment = ((CategoryListFragment)currentFragment).handleBackPressed();
                    if (canPopFragment)
                        handled = true;
                }
                else if (currentFragment instanceof ProfileFragment){
                    // The profile screen always asks before leaving. The press is marked handled
                    // here, and the dialog decides whether the activity closes.
                    confirmLeavePage();
                    handled = true;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if (!handled) {
            // Unhandled presses finish with RESULT_OK and an empty intent, then play the slide-out
            // animation.
            setResult(Activity.RESULT_OK, new Intent());
            super.onBackPressed();
            overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
        }
    }

    private void confirmLeavePage(){
        // The positive button closes the activity and the negative button only dismisses the
        // dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivityContainer.this)
                .setTitle(R.string.leave_page_message_title)
                .setMessage(R.string.leave_page_message)
                .setPositiveButton(R.string.yes_button, (dialog, which) -> onLeaveConfirmed(dialog, which))
                .setNegativeButton(R.string.no_button, (dialog, which) -> onLeaveCancelled(dialog, which));

        alertDialogBuilder.show();
    }

    private void onLeaveConfirmed(DialogInterface dialogInterface, int index) {
        setResult(Activity.RESULT_OK, new Intent());
        // super.onBackPressed is called directly, bypassing this class's override. Going through
        // the override would find the profile fragment again and reopen this dialog.
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    private static void onLeaveCancelled(DialogInterface dialogInterface, int index) {
        dialogInterface.dismiss();
    }


    @Override
    protected void onDestroy() {
        // Both receivers are unregistered before super.onDestroy, so no broadcast reaches a
        // destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentPollingReceiver2);
        super.onDestroy();
    }

    // Refreshes a refreshable fragment and applies the enter transition.
    public void notifyFragmentAttached(Fragment fragment) {
        // Any exception from refresh is swallowed, and the transition is then skipped too.
        try{
            if (fragment instanceof RefreshableFragment)
            {
                RefreshableFragment refreshableFragment = (RefreshableFragment) fragment;
                refreshableFragment.refresh();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        }catch (Exception ex){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof ShoppingCartFragment) {
                    ShoppingCartFragment shoppingCartFragment = (ShoppingCartFragment) currentFragment;
                    shoppingCartFragment.onFragmentVisible(true);
                    updateToolbar(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof CartEditFragment) {
                    CartEditFragment cartEditFragment = (CartEditFragment) currentFragment;
                    cartEditFragment.refresh();
                    updateToolbar(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof EditProfileFragment) {
                    updateToolbar(true, "31");
                } else if (currentFragment instanceof ImagePagerFragment) {
                    ImagePagerFragment imagePagerFragment = (ImagePagerFragment) currentFragment;
                    imagePagerFragment.refresh();
                } else if (currentFragment instanceof MyOrdersFragment) {
                    MyOrdersFragment ordersListFragment = (MyOrdersFragment) currentFragment;
                    // Only a list marked for refresh reloads; the first page is still loading on the first resume.
                    if (ordersListFragment.getShouldRefresh())
                        ordersListFragment.refresh();
                } else if (currentFragment instanceof WishlistFragment) {
                    WishlistFragment wishlistFragment = (WishlistFragment) currentFragment;
                    wishlistFragment.refresh();
                }
            }
        }catch (Exception ex){
            new ErrorReportTask(this, ex, ApiCredentials.appId, ApiCredentials.appKey,
                    this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void showFloatingChatWidget() {
        // A screen opened for support chat skips the floating chat widget.
        if( !this.isSupportChat)
            setupFloatingChatWidget();
    }

    @Override
    protected void onLiveStreamStopped() {
        // Brings back the live-streaming button through the inherited restore method.
        restoreLiveStreamButton();
    }

    @Override
    public void onClick(View v) {
    }


    @Override
    public void onMessage(String dataString, Object data) {
        switch (dataString)
        {
            case "user_profile_page":
            case "user_profile_page_update_address":
            case "user_profile_page_35":
            case "user_profile_page_update_address_35":
                showAddressSheet();
                break;
            default:
                break;
        }
    }

    public void showAddressSheet() {
        // The sheet is told its source screen is "user_profile_page" and is shown with the support
        // fragment manager. getTag is read before the fragment is added, so the tag is null.
        AddressFragment2 addressFragment = new AddressFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", "user_profile_page");
        addressFragment.setArguments(bundle);
        addressFragment.show(getSupportFragmentManager(), addressFragment.getTag());
    }

    /**
     * view toggles the toolbar, and from decides the search image. The cart config key or "31"
     * hides the image, and any other non-empty value shows it. Example: updateToolbar(true, "31")
     * shows the toolbar and hides the image. An empty or null from leaves the image unchanged.
     */
    public void updateToolbar(boolean view, String from){
        if(toolbar != null) {
            if (!view)
                toolbar.setVisibility(View.GONE);
            else
                toolbar.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(from)) {
            if(from.equals(getString(R.string.config_shop_cart))){
                ImageView searchImageView = (ImageView) findViewById(R.id.imageView_search_view);
                if( searchImageView != null) searchImageView.setVisibility(View.GONE);
            } else if(from.equals("31")) {
                ImageView searchImageView = (ImageView) findViewById(R.id.imageView_search_view);
                if( searchImageView != null) searchImageView.setVisibility(View.GONE);
            }else{
                ImageView searchImageView = (ImageView) findViewById(R.id.imageView_search_view);
                if( searchImageView != null) searchImageView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setupToolbar() {
    }

    @Override
    public void openSearch() {}

    /** A hosted screen's link to a feature (a notification's): the feature opens in its own container. */
    @Override
    public void openFeature(String appFeatureId, String source, ConfigModel config) {
        TabsAdapter.openFeature(this, themeManager.getFeatureById(appFeatureId));
    }

    @Override
    public void onConfigUpdated(String dataString, String key, ConfigModel data) {

    }

    @Override
    public void forwardBundle(Bundle bundle) {
        if(currentFragment != null){
            if(currentFragment instanceof SearchFragment){
                SearchFragment searchFragment = (SearchFragment) currentFragment;
                searchFragment.onBundleReceived(bundle);
            }else if(currentFragment instanceof HomeTwoFragment){
                HomeTwoFragment homeTwoFragment = (HomeTwoFragment) currentFragment;
                homeTwoFragment.onBundleReceived(bundle);
            }else if(currentFragment instanceof WishlistFragment){
                WishlistFragment wishlistFragment = (WishlistFragment) currentFragment;
                wishlistFragment.onBundleReceived(bundle);
            } else if(currentFragment instanceof ImagePagerFragment){
                ImagePagerFragment imagePagerFragment = (ImagePagerFragment) currentFragment;
                imagePagerFragment.onBundleReceived(bundle);
            }
        }
    }

    @Override
    public void onBundleMessage(String dataString, Bundle bundle) {

    }

    /**
     * Acts only while the cart store has an active cart. It updates the edit label's visibility
     * from the item count. With cart sync enabled, a "cart_sync" extra of false marks the cart out
     * of sync and true clears that mark. A "source_screen" extra makes a shown cart fragment
     * reload. Any exception is swallowed.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            try{

                if(shoppingCartStore.hasActiveCart()){
                    if(currentFragment != null && currentFragment instanceof CartEditFragment) {
                        // subtitleView must already have been assigned by onPrepareOptionsMenu.
                        // Otherwise this throws and the swallowed exception stops the rest of the
                        // handler.
                        if(getCartItemsWithoutType().size()>0)
                            subtitleView.setVisibility(View.VISIBLE);
                        else
                            subtitleView.setVisibility(View.GONE);
                    }
                    if(AppConfig.ProgressFlags.cartSyncEnabled){
                        Log.d("##cartSyncBroadcast..", "I m coming here3");
                        if(intent!=null && intent.hasExtra("cart_sync")) {
                            Log.d("##cartSyncBroadcast..", "I m coming here4");
                            boolean value = intent.getBooleanExtra("cart_sync", true);
                            if( !value ) {
                                AppConfig.ProgressFlags.cartOutOfSync = true;
                            } else {
                                AppConfig.ProgressFlags.cartOutOfSync = false;
                            }
                        }
                        if(intent!=null && intent.hasExtra("source_screen")){
                            if(currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                                ((ShoppingCartFragment) currentFragment).onFragmentVisible(true);
                            }
                        }
                    }
                }
            }catch (Exception e){

            }
        }
    };

    /**
     * On a payment polling broadcast, a shown cart fragment is reloaded. Any other fragment
     * ignores it, and exceptions are swallowed.
     */
    private BroadcastReceiver paymentPollingReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            try{
                if(currentFragment != null && currentFragment instanceof ShoppingCartFragment) {
                    setupToolbar();
                    ((ShoppingCartFragment) currentFragment).onFragmentVisible(true);
                }
            } catch (Exception e){}
        }
    };

}
