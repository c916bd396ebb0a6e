/*
 * Shows a paged product list for a category or a search result, with a category strip, sort and
 * filter controls and a cart badge. onServiceBound either shows a search result or starts the
 * first load. loadProducts picks a backend from the integration type, the active filters and
 * whether the category is known by id or by handle. Pages reach showProductResult, or
 * handleProductsResponse through MessageHandler; both append to products and update lastTag,
 * hasReachedEnd and the empty, error and bar views. Sort, filter and category changes call
 * resetProductList before reloading. Cart taps in ProductAdapter cells go through updateCart and
 * handleCartUpdate, which broadcast a cart update that this activity also receives.
 */
package beltanex.android.app.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import beltanex.android.app.R;
import beltanex.android.app.adapter.CategoryAdapter;
import beltanex.android.app.filter.FilterBottomSheet;
import beltanex.android.app.helpers.AnalyticsLogger;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.StoreHelper;
import org.json.JSONObject;

import privaza.android.baselib.listeners.ItemClickListener;
import privaza.android.baselib.listeners.MessageCallback;
import privaza.android.baselib.listeners.ScrollListener;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.CartHelper;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import androidx.fragment.app.FragmentManager;
import ecommerce.privaza.shopify.cartsync.CartSyncHandler;
import privaza.android.baselib.callbacks.TaskCallback;
import com.squareup.picasso.Picasso;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import beltanex.android.app.helpers.ListHelper;
import privaza.android.baselib.ImageTransformation;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import ecommerce.plobalapps.shopify.buy3.callback.ApiCallbacks.ProductsCallback;
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.plobalapps.shopify.buy3.mutation.ProductFilterFetcher;
import ecommerce.plobalapps.shopify.buy3.mutation.ProductHandleFetcher;
import ecommerce.plobalapps.shopify.account.ProductFetchTask;
import ecommerce.privaza.shopify.catalog.CategoryFilterHandler;
import ecommerce.privaza.shopify.search.ProductSearchApi;
import ecommerce.privaza.shopify.search.SearchManager;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import org.json.JSONException;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Callback;
import ecommerce.plobalapps.shopify.data.products.ProductsRepository;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONArray;
import privaza.android.baselib.ImageRequestFactory;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.google.gson.Gson;
import beltanex.android.app.fragments.VariantSelectionFragment;
import privaza.android.baselib.model.ProductOptions;
import android.app.ActivityOptions;
import android.graphics.Color;
import android.graphics.Paint;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportConstants;
import privaza.android.baselib.cart.WishListHelper;
import android.app.Dialog;
import android.view.HapticFeedbackConstants;
import android.view.Window;
import android.widget.EditText;
import android.view.Gravity;
import android.widget.RatingBar;
import androidx.cardview.widget.CardView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import privaza.android.baselib.customView.FlowLayout;

/*
 * Product listing screen: product grid, horizontal category strip,
 * sort and filter controls, and the cart counter in the options menu.
 */
/*
 * This activity will display the given collection products. (Note : Also have options to search and filter products) .
 */
/**
 * Displays a list of available products
 *
 */
public class ProductActivity extends BaseShopActivity implements FilterBottomSheet.FilterResultListener, MessageCallback{

    /**
     * Handler created while onCreate runs, so its callbacks run on the main thread. messenger3
     * wraps it, and sendMessage hands that messenger to dispatchMessage, so messages delivered to
     * it arrive here and are routed by their what code to one handler method each. Codes not
     * listed fall to the base Handler, whose handleMessage does nothing.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Code 10 is also the code that toggleWishList, WishListClickListener and
                // onActivityResult send. refreshCategoryItem redraws the cell whose product index
                // was stored in categoryPosition.
                case 10:
                    ProductActivity.this.refreshCategoryItem(message);
                    break;
                // Code 12 is what onServiceBound and the retry button send. handleSortResponse
                // stores the sort options and, when no load is running, starts the first page.
                case 12:
                    ProductActivity.this.handleSortResponse(message);
                    break;
                // Code 59 is sent by the retry button, onPause and onServiceBound. A message with
                // this code that arrives here is read as a product page by handleProductsResponse.
                case 59:
                    ProductActivity.this.handleProductsResponse(message);
                    break;
                // No sendMessage call in this class uses code 33. A message with it is read as the
                // list of available filters.
                case 33:
                    ProductActivity.this.handleFilterResponse(message);
                    break;
                // Code 34 is sent from onServiceBound with the product tag. handleConfigResponse
                // reads the filter flag and the default-variant flag from a message with this
                // code.
                case 34:
                    ProductActivity.this.handleConfigResponse(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    /**
     * Static flag shared by every instance. onCreate and refreshConfig set it and onDestroy clears
     * it, so it reflects the latest of those calls made on any instance.
     */
    public static boolean isActive;
    /**
     * Most recently created or refreshed instance, returned by getInstance. onDestroy resets
     * isActive but leaves this reference in place.
     */
    public static ProductActivity instance;
    /**
     * Shared AppDetailsHelper, assigned in onCreate before any load. It is used for product
     * processing, promos, price binding, sticker conditions, impressions and the app options that
     * loadProducts sends.
     */
    public AppDetailsHelper config;
    Utility utility;
    private RecyclerView productRecyclerView;
    /**
     * Full-screen loader. It shows while the first page loads or while the list is rebuilt after a
     * sort pick, and showProductResult and handleProductsResponse hide it.
     */
    private DotProgressBar progressBar;

    /**
     * Side of the square image, taken from themeManager. Full-width rows (view type 3) and
     * loadCustomSizedImage use it.
     */
    private int imageSizeLarge;
    private boolean isRefreshing;
    /**
     * Created once in onCreate. It is shown while AddToCartListener fetches full product details
     * before the variant picker opens.
     */
    private AlertDialog loadingDialog;
    private RecyclerView categoryRecyclerView;
    /**
     * Container of the category strip. It is brought to the front in onCreate and passed to the
     * scroll listener wrapper together with the paging callback.
     */
    private RelativeLayout categoryLayout;

    /**
     * Strip items from the intent extra. The strip and its header row appear only when this list
     * holds more than one category.
     */
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    /**
     * Set from the intent only on the tagged request path in onServiceBound. Its id and extra
     * details feed message 59 and the analytics bundles; on other paths it stays null.
     */
    private LayoutModel layoutModel;
    /**
     * Maps an adapter position to promo JSON. Each loadConfig run puts at most one entry into a
     * fresh map: at position 1 with the category strip and at 0 without it. The map's size becomes
     * the adapter's footerCount and is subtracted when positions are mapped to product indexes.
     */
    private HashMap<Integer, JSONObject> positionConfigs;
    /**
     * First integration from the PLP config, set asynchronously in loadConfig. Its type decides
     * how loadProducts turns active filters into a request, and it is passed to the filter
     * screens.
     */
    private IntegrationsModel integrations;
    private LinearLayout topLayout;
    private LinearLayout bottomBar;
    /**
     * Current category. onServiceBound reads it from the intent and a strip tap replaces it. Its
     * id, handle, sort order and tags shape the requests that loadProducts builds.
     */
    private CategoryModel category;
    /**
     * True when at least one filter has a selected value. It selects the filtered branches of
     * loadProducts, the filter button styling and the text of the no-products message.
     */
    private boolean hasActiveFilters = false;
    private ImageView filterIcon;
    private ImageView rightIcon;
    private RelativeLayout emptyLayout;
    private TextView emptyTitle;
    private TextView emptyMessage2;
    private Button actionButton;
    private boolean hasFilterApplied;
    /**
     * Recomputed at the start of each loadProducts from selectedSortIndex. It is passed to the
     * fetchers and to processProducts.
     */
    private boolean hasSortApplied;
    /**
     * Image config from AppConfig. Its half width overrides defaultImageWidth, and its view type
     * picks the cell layouts and image sizes in onCreateViewHolder.
     */
    private ImageConfigModel imageConfig;

    /**
     * Divider between the sort and filter buttons. It is hidden together with the filter button.
     */
    private View buttonsDivider;

    private LayoutInflater inflater;

    /**
     * Preference flag. When true, pages from the search backends also go through
     * setInitialProducts.
     */
    private boolean showCurrency;

    /**
     * Cart store singleton. onCreate also stores it in wishListHelper, so cart and wishlist
     * lookups use the same object.
     */
    private ShoppingCartStore helper;
    /**
     * Two-span grid, attached to the product list in onCreate. Its span lookup gives the header,
     * the footer and the chosen rows the full width.
     */
    private PAGridLayoutManager gridLayoutManager;
    /**
     * One-column manager. The scroll listener reads it instead of the grid when isGridLayout is
     * false.
     */
    private PAGridLayoutManager listLayoutManager;
    /**
     * Loader inside the footer row. It shows while a later page loads and is hidden when a page
     * result arrives.
     */
    private DotProgressBar footerProgressBar;
    /**
     * Text inside the footer row. footerMessage points at the same view, so changing either name
     * changes this one view.
     */
    private TextView emptyMessage;
    /**
     * Badge text inside the cart menu item. onPrepareOptionsMenu binds it anew each time, and
     * updateCartCount writes to it.
     */
    private TextView cartCountText;
    private String pageTitle;
    /**
     * Footer row layout, inflated once in onCreate and passed to ProductAdapter, which wraps it as
     * the single footer holder.
     */
    private View emptyView;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog;
    /**
     * True when the category strip is shown. It adds a header spacer at adapter position 0 and
     * shifts by one the positions used for promos, spans and cart redraws.
     */
    private boolean hasCategories;
    /**
     * Metafield identifiers from the reviews config and from the promo's api object, merged and
     * deduplicated in loadConfig. A non-empty list makes fetched pages go through processProducts,
     * and the list is passed to the collection fetchers.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * Metafields returned with a collection response (object3) and handed to createPromoView. It
     * is set to null when a response carries none.
     */
    private ArrayList<MetaFieldModel> metaFields;
    private IntegrationsModel otherIntegrations;
    /**
     * Product list container. setupBottomBar gives it a margin equal to the bar height, and
     * updateListVisibility replaces that with zero-margin params when the bar is hidden.
     */
    private LinearLayout bottomContainer;
    private LinearLayout bottomToolbar;
    /**
     * Row that holds the sort and filter buttons. updateListVisibility, showErrorMessage and the
     * empty-result paths show or hide it.
     */
    private RelativeLayout buttonsLayout;
    /**
     * Filter groups with their selected values. handleFilterResponse fills it while no filter is
     * active, and a filter screen result replaces it.
     */
    private ArrayList<FilterModel> filters;

    /**
     * Side in pixels of the square product image in ordinary cells. It is 240 unless the image
     * config gives a positive half width.
     */
    private int defaultImageWidth;
    /**
     * Cart service created in onCreate. It performs local database cart updates and sends cart
     * analytics, and onDestroy clears it.
     */
    private CartService cartService3;
    /**
     * Messenger around MessageHandler, passed to dispatchMessage by sendMessage.
     */
    private Messenger messenger3;
    /**
     * Holds the sort button row (linear_layout_sort). updateListVisibility shows it only when sort
     * options exist and the device is online.
     */
    private LinearLayout actionLayout = null;
    /**
     * Holds the filter button row. It is hidden when the filter list is empty, when showFilter is
     * false, and on the tagged request path.
     */
    private LinearLayout filterLayout = null;
    /**
     * Sort label. Tapping it opens sorting just as its row does, and updateSortColors restyles it.
     */
    TextView priceView = null;
    /**
     * Filter label. Tapping it opens filtering just as its row does, and updateFilterColors
     * restyles it.
     */
    TextView subtitleView2 = null;
    /**
     * Holds the ProductSortDialog listener that is attached to the sort row and the sort label.
     */
    ProductSortDialog filterClickListener = null;
    AlertDialog alertDialog = null;
    /**
     * Holds the FilterClickListener that is attached to the filter row and the filter label.
     */
    FilterClickListener sortClickListener = null;
    /**
     * Index into sortItems of the chosen sort, or -1 for none. Choosing the already chosen item
     * again resets it to -1.
     */
    private int selectedSortIndex = -1;

    /**
     * Every product row loaded so far, in page order. Pages are appended, resetProductList empties
     * it, and the adapter reads it directly.
     */
    private ArrayList<ProductModel> products = null;
    /**
     * Sort options from handleSortResponse. While the list is empty the sort button stays hidden
     * and the sort pickers ignore taps.
     */
    private ArrayList<SortItems> sortItems = null;
    /**
     * Picks grid or list cell layouts and which layout manager the scroll listener reads. It is
     * also passed to the image loaders as skipBackground.
     */
    private boolean isGridLayout = true;
    private ProductAdapter productAdapter = null;
    private String filterQuery = "";
    /**
     * True while a page request is in flight. The scroll listener and handleSortResponse skip new
     * requests while it is set, and the result handlers clear it.
     */
    private boolean isLoading = false;
    /**
     * Set from the products_end flag of the last page. Once it is true, scrolling starts no
     * further requests.
     */
    private boolean hasReachedEnd = false;
    /**
     * Id of the current category. Strip taps compare against it, and collection responses that
     * carry another id are dropped.
     */
    private String categoryId = "";

    /**
     * sort order passed on to the filter screen
     */
    private String sortOrder = "";
    /**
     * Whether out-of-stock products are shown. It is re-read from utility and from product
     * responses, and passed to the search backends and to the variant picker.
     */
    private boolean showOutOfStock = true;
    /**
     * Preference that switches grid, image and strip backgrounds to their transparent colours.
     */
    private boolean isTransparentBackground = false;
    private boolean filterLoaded = false;
    private int selectedPosition = -1;
    /**
     * Limits the no-internet toast to one each time the list end is reached. It is reset when the
     * user scrolls back from the end.
     */
    boolean errorShown = false;
    private long lastClickTime = 0L;
    /**
     * TAG extra from the intent. One special value defines the tagged request path: onServiceBound
     * and the retry button then request products by message 59 using layoutModel, instead of
     * calling loadProducts.
     */
    private String cartTag = "";
    String pageSource = "";
    private String pageNumber = "1";
    /**
     * The 'after' grid setting from the PLP settings. With a value n, every (n + 1)-th product
     * cell spans both columns. The value -1 leaves only promo positions at full width.
     */
    private int columnCount = -1;
    private boolean showTitle = true;
    private boolean showPrice = true;
    private boolean showVendor = true;
    private int currentPage = 0;
    private boolean isFirstLaunch = true;
    private int categoryIndex = 0;
    private boolean isCategoryFiltered = false;
    /**
     * Bar style from the layout_id preference. version_1 colours the selected sort and filter,
     * version_2 makes them bold, and other values leave them as they are.
     */
    private String layoutType = "version_1";
    /**
     * Filters with selected values, copied from the last filter result and handed to the filter
     * bottom sheet. It is emptied when no filter is active and on back.
     */
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();
    /**
     * Storefront product filters, rebuilt on every loadProducts. It can be non-empty only when the
     * integration type is shopify_filters and filters are active, and that sends the load down the
     * filtered-collection branch.
     */
    private ArrayList<Storefront.ProductFilter> productFilters = null;
    /**
     * Shared local cart. Its line count feeds the badge and its per-variant quantity feeds the
     * quantity stepper.
     */
    private final LocalCart localCart = LocalCart.getInstance();

    private TextView infoTextView;
    /**
     * Single-choice sort dialog built by showSortDialog. Its own click handler dismisses it.
     */
    AlertDialog sortDialog = null;
    /**
     * TAG value of the last page response, sent as the tag of the next request. resetProductList
     * empties it, so the next request starts without one.
     */
    private String lastTag = "";
    /**
     * When true, the toolbar subtitle shows the number of loaded products.
     */
    private boolean showItemCount=false;
    /**
     * Time the screen last resumed. onPause uses it to compute time spent when the feature flag is
     * on.
     */
    private long lastRequestTime = 0L;

    /**
     * SOURCE PAGE extra. When it is empty, the analytics and cart bundles use the category tag
     * instead.
     */
    String sourcePage = "";
    /**
     * Same TextView as emptyMessage: the end-of-list text or error text in the footer row.
     */
    private TextView footerMessage;
    private TextView secondaryTextView;
    /**
     * Title from the last product message, shown as HTML in the toolbar.
     */
    private String screenTitle;
    public ListHelper listHelper;
    private boolean showVideo;
    /**
     * Reviews section of the product config. When it is set, its identifiers join
     * metafieldIdentifiers and cells bind their ratings through applyProductConfig.
     */
    private JSONObject reviewsConfig;
    /**
     * Second integration from the PLP config. In the unfiltered branch of loadProducts its type
     * decides how a collection is resolved; a null value takes the default case.
     */
    private IntegrationsModel integrations2;
    /**
     * Product config flag. When it is false the filter button stays hidden.
     */
    private boolean showFilter;
    private boolean showDefaultVariantOnly;
    AlertDialog dialog = null;

    /**
     * Product index of the last wishlist tap. refreshCategoryItem turns it back into an adapter
     * position and redraws that cell.
     */
    private int categoryPosition = -1;
    private TextView titleView;
    private LinearLayout contentLayout = null;
    TextView subtitleView = null;
    private int selectedIndex = -1;
    /**
     * Sort bottom sheet created by ProductSortDialog. SortAdapter closes it after a successful
     * pick.
     */
    private BottomSheetDialog bottomSheet;
    TextView sortTextView = null;
    TextView filterTextView = null;
    public static boolean refreshRequired;
    TextView additionalInfoView = null;
    TextView descriptionView = null;
    ProductSortDialog wishListener = null;

    /**
     * Grid layout id from the display config. '2' selects the product_grid_item_2 cells, the
     * corner action slots and the corner discount labels; other values select other cell layouts.
     */
    private String columnMode = "1";
    /**
     * From the original-price config. When false, the struck-through compare price is hidden.
     */
    private boolean showComparePrice = true;
    /**
     * From the percentage config's show flag. It controls the discount-percent label in cells.
     */
    private boolean showCategories = true;
    /**
     * These values match getItemViewType: 1 is an ordinary product cell, 2 the footer, 3 a
     * full-width product cell and 4 a promo row. The header uses the literal 0.
     */
    private static final int TYPE_PRODUCT = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_PRODUCT_LARGE = 3;
    private static final int TYPE_COLLECTIONS = 4;
    private TextView titleTextView;
    private LinearLayout headerLayout = null;
    TextView messageTextView = null;
    /**
     * Same ShoppingCartStore object as helper. It is used for wishlist id lookups when the
     * favourite icon is bound.
     */
    private WishListHelper wishListHelper;
    private TextView emptyMessageView;
    private TextView subtitleView1;
    private TextView labelText;

    /**
     * Unregisters both local receivers registered in onCreate, so broadcasts stop reaching this
     * destroyed screen. It then clears the cart service created in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;

        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);

        if(cartService3 != null){
            cartService3.clearService();
        }
    }

    /**
     * Builds the views, listeners and configuration but loads no products. The first load is
     * started from onServiceBound, which relies on the views and on messenger3 set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        AnalyticsLogger.log("PLPg-onCreate");

        // Initialize member variables
        products = new ArrayList<ProductModel>();
        // Starts as the activity label. onServiceBound and search intents replace it with the
        // title extra, and the collection fetchers fill it when it is blank.
        pageTitle = getTitle().toString();
        helper = ShoppingCartStore.getInstance(this);
        wishListHelper = helper;

        cartService3 = new CartService(this);

        // Fallback width for ordinary cells, replaced below when the image config gives a positive
        // half width.
        defaultImageWidth = 240;

        // Reused by every detail fetch that AddToCartListener starts.
        if (loadingDialog == null) {
            loadingDialog = StoreHelper.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }

        instance = this;
        isActive = true;

        // A half width of 360, for example, makes ordinary cells request 360-pixel square images
        // instead of 240-pixel ones.
        if (AppConfig.current.getImageConfigModel() != null) {
            imageConfig = AppConfig.current.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                defaultImageWidth = imageConfig.getHalf_width_px();
            }
        }



        Intent intent = getIntent();
        // Strip categories arrive as a parcelable list. Without the extra, the field keeps its
        // empty list and the strip stays hidden.
        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }

        isTransparentBackground = preferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);

        imageSizeLarge = themeManager.getLargeImageSize();

        inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // One footer view serves the whole screen. Its loader and text are driven directly through
        // footerProgressBar and emptyMessage, while the adapter shows the view as the last row.
        emptyView = inflater.inflate(R.layout.home_page_footer, null);
        // These views are looked up in the footer view, not in the activity layout, so they belong
        // to the adapter's last row.
        footerProgressBar = (DotProgressBar) emptyView.findViewById(R.id.home_screen_collections_popular_product_progress);
        emptyMessage = (TextView) emptyView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        footerMessage = emptyMessage;

        categoryRecyclerView = (RecyclerView)findViewById(R.id.recyclerview_category_list);
        categoryLayout = (RelativeLayout) findViewById(R.id.relative_layout_category_list);
        // Draws the strip above its sibling views in the same parent.
        categoryLayout.bringToFront();

        // A single category shows no strip. hasCategories then stays false, so the adapter gets no
        // header row and positions are not shifted.
        if (categories != null && categories.size() > 1) {
            categoryLayout.setVisibility(View.VISIBLE);
            hasCategories = true;
            setupCategoryList();
        }

        productRecyclerView = (RecyclerView) findViewById(R.id.product_recyclerview);
        // Two spans: a cell takes 1 for half width or 2 for the full row.
        gridLayoutManager = new  PAGridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // productAdapter is assigned before setAdapter in invalidateProductList, so it
                // exists whenever the grid asks for span sizes.
                if (productAdapter.isHeaderPosition(position) || productAdapter.isFooterPosition(position)) {
                    return gridLayoutManager.getSpanCount(); // Full-width span for header/footer
                } else {
                    return ProductActivity.this.getSpanSizeForPosition(position);
                }
            }
        });

        listLayoutManager = new PAGridLayoutManager(this,1);

        productRecyclerView.setLayoutManager(gridLayoutManager);

        productRecyclerView.setHasFixedSize(true);


        utility = Utility.getInstance(getApplicationContext());

        RelativeLayout r = (RelativeLayout)emptyView.findViewById(R.id.rlLoaderContainer);
        if(isTransparentBackground){

            r.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryLayout.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }

        // The init broadcast reloads the configuration through refreshReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("init_update_broadcast"));
        // A cart change, here or on another screen, refreshes the badge and the cards.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver,
                new IntentFilter("cart_update_broadcast"));

        // Register scroll listener on the product recyclerview.
        productRecyclerView.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryLayout, new ScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Trigger for the next page. With 20 products and the last visible position at 17,
                // 17 + 3 = 20 reaches the size and a load starts. Positions include the header and
                // promo rows, so with those present the trigger comes a product or two earlier.
                int lastItem = isGridLayout ? gridLayoutManager.findLastVisibleItemPosition() : listLayoutManager.findLastVisibleItemPosition();
                int currentTotalCount = lastItem + 3;

                if(currentTotalCount >= products.size()) {
                    try {
                        // Skips the request while one is in flight or after the last page has
                        // arrived.
                        if ((!isLoading) && (!hasReachedEnd)) {
                            if(emptyMessage.getVisibility() == View.VISIBLE) {
                                emptyMessage.setVisibility(View.GONE);
                            }

                            // Offline, the footer shows the end-error text, and the toast appears
                            // once until the user scrolls away from the end.
                            if (networkChecker.isConnected()) {
                                // The footer loader shows only when rows exist; for an empty list,
                                // loadProducts2 shows the full-screen loader instead.
                                if(products.size() > 0) {
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                }

                                if(emptyMessage.getVisibility() == View.VISIBLE) {
                                    emptyMessage.setVisibility(View.GONE);
                                }

                                // loadProducts2 sets isLoading, which stops later scroll events
                                // from starting another request until the page arrives.
                                loadProducts2();
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                emptyMessage.setText(R.string.popular_product_end_error);
                                emptyMessage.setVisibility(View.VISIBLE);
                                if(!errorShown) {
                                    showToast(getString(R.string.check_internet));
                                    errorShown = true;
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // Errors in the paging trigger are reported to ErrorReportTask rather than
                        // thrown, so scrolling goes on.
                        new ErrorReportTask(ProductActivity.this, e, ApiCredentials.apiKey, ApiCredentials.apiSecret, getClass().getSimpleName()).execute();
                    }
                } else {
                    errorShown = false;
                    footerProgressBar.setVisibility(View.GONE);
                }
            }
        }));

        progressBar = (DotProgressBar) findViewById(R.id.product_image_progressBar);

        // Messages delivered to this messenger run MessageHandler on the main thread.
        messenger3 = new Messenger(new MessageHandler());
        // Empty until handleSortResponse fills it, so the sort button does nothing before then.
        sortItems = new ArrayList<SortItems>();
        // Header View
        actionLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterLayout = (LinearLayout) findViewById(R.id.linear_layout_filter);
        priceView = (TextView) findViewById(R.id.textView_sort);
        subtitleView2 = (TextView) findViewById(R.id.textView_filter);
        filterIcon = (ImageView) findViewById(R.id.imageview_filter_img);
        rightIcon = (ImageView) findViewById(R.id.imageview_sort_img);

        // The sort row and its label share one ProductSortDialog, and the filter row and its label
        // share one FilterClickListener.
        filterClickListener = new ProductSortDialog();
        actionLayout.setOnClickListener(filterClickListener);
        priceView.setOnClickListener(filterClickListener);
        sortClickListener = new FilterClickListener();
        filterLayout.setOnClickListener(sortClickListener);
        subtitleView2.setOnClickListener(sortClickListener);

        config = AppDetailsHelper.getInstance();
        // The error screen views are shared by showEmptyMessage and showErrorMessage; the retry
        // button below belongs to the same screen.
        emptyLayout = (RelativeLayout) findViewById(R.id.error_screen_view);
        emptyTitle = (TextView) findViewById(R.id.error_screen_title);
        emptyMessage2 = (TextView) findViewById(R.id.error_screen_description);
        actionButton = (Button) findViewById(R.id.error_screen_retry_btn);
        bottomToolbar = findViewById(R.id.line_layout_transparent);
        topLayout = findViewById(R.id.line_layout_top);
        bottomContainer = findViewById(R.id.layout_products);
        bottomBar = findViewById(R.id.bottomLayout);
        buttonsLayout = findViewById(R.id.linear_layout_buttons);
        buttonsDivider = findViewById(R.id.linear_layout_buttons_divider);
        showCurrency = preferences.getBoolean(getString(R.string.tag_shopify_currency),false);

        // Retry from the error screen. It hides that screen and the list, then repeats the first
        // request of the path that onServiceBound chose.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("PLPg-error_screen_retry_btn");
                emptyLayout.setVisibility(View.GONE);
                productRecyclerView.setVisibility(View.INVISIBLE);

                // Online, the full-screen loader covers the empty list until a result arrives.
                if (networkChecker.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);

                    // The tagged path rebuilds the message that onServiceBound sent, so
                    // layoutModel from the intent must be set by now.
                    if(cartTag.equals("LIMESPOT")){
                        Bundle bun = new Bundle();
                        bun.putString("TAG", "LIMESPOT");
                        if(!TextUtils.isEmpty(layoutModel.getExtra_details())){
                            bun.putString(getString(R.string.type), layoutModel.getExtra_details());
                        }
                        bun.putString("ID", layoutModel.getId());
                        bun.putString(ProductActivity.this.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                        sendMessage(59, bun);
                    } else {
                        Bundle bun = new Bundle();


                        // Other paths ask for the sort options again with an empty bundle, and
                        // handleSortResponse calls loadProducts once the options arrive.
                        sendMessage(12,bun);
                    }

                } else {
                    // Show error message
                    // Hide the progress bar
                    progressBar.setVisibility(View.GONE);
                    // Offline, the error screen comes back with the no-internet text.
                    showErrorMessage(getString(R.string.check_internet));
                }
                v.startAnimation(fadeAnimation);
            }
        });


        // Read here so that setupBottomBar and the later colour updates see the current bar style.
        layoutType = preferences.getString("layout_id", "version_1");

        // The config is loaded before the toolbar and the sort/filter bar are placed and before
        // the strip is raised, so all see the current settings.
        loadConfig();

        // Both methods read the same position preference, and they need the bar views found above.
        setupToolbar();
        setupBottomBar();

        categoryRecyclerView.bringToFront();
    }

    /**
     * Re-applies settings that an init broadcast may change: image width, bar visibility, bar
     * style, transparency and the out-of-stock setting. It does not reload products or call
     * setupBottomBar, so the bar's position and height keep their earlier layout.
     */
    private void refreshConfig(){
        instance = this;
        isActive = true;

        if (AppConfig.current.getImageConfigModel() != null) {
            imageConfig = AppConfig.current.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                defaultImageWidth = imageConfig.getHalf_width_px();
            }
        }

        // Runs against the current products, so the bar reflects the list as it stands now.
        updateListVisibility();

        layoutType = preferences.getString("layout_id", "version_1");
        isTransparentBackground = preferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);

        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
    }

    // Setup category list
    private void setupCategoryList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(mLayoutManager);

        Intent intent = getIntent();

        // The ID extra names the current category. The adapter highlights it, and taps on it are
        // ignored.
        if(intent.hasExtra("ID")) {
            categoryId = intent.getStringExtra("ID");
        }

        // Tapping another category clears filters and sort, empties the list and loads the new
        // category's first page. Tapping the current one does nothing.
        CategoryAdapter adapter = new CategoryAdapter(this, categories, categoryId, new ItemClickListener() {
            @Override
            public void onClicked(View v, int position) {
                String cat_id = categories.get(position).getCategory_id();
                // An item is selectable when no category is current yet or when the tapped id
                // differs from the current one.
                boolean canBeSelectable = TextUtils.isEmpty(ProductActivity.this.categoryId) || !ProductActivity.this.categoryId.equals(cat_id);

                if(canBeSelectable) {
                    category = categories.get(position);
                    setToolbarTitle(Html.fromHtml(category.getCategory_name()));

                    categoryId = categories.get(position).getCategory_id();
                    isCategoryFiltered = false;
                    // Filters and sort belong to the previous category, so both are cleared and
                    // their buttons restyled before the reload.
                    if(filters != null){
                        filters.clear();
                    }
                    hasActiveFilters = false;
                    sortOrder ="";
                    selectedSortIndex = -1;
                    updateFilterColors();
                    updateSortColors();
                    // Without an adapter no page has arrived yet, so there is no list to clear.
                    if(productAdapter != null) {
                        resetProductList();
                    }

                    if(networkChecker.isConnected()) {
                        emptyMessage.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        // With the list reset, this request builds a fresh list for the new
                        // category.
                        loadProducts2();
                        // Keeps the tapped item in view inside the strip.
                        categoryRecyclerView.scrollToPosition(position);
                    } else {
                        // Show error message
                        // Hide the progress bar
                        progressBar.setVisibility(View.GONE);
                        showErrorMessage(getString(R.string.check_internet));
                    }
                }
            }
        }, isTransparentBackground);
        // The strip scrolls horizontally; this manager replaces the one set at the top of the
        // method.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setAdapter(adapter);

        // Finds the current category in the strip, ignoring case. If several match, the last one
        // wins; with no match, categoryIndex keeps its previous value, which is 0 on first use.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                categoryIndex = i;
            }
        }
        // Scrolls the strip so the current category is visible.
        categoryRecyclerView.scrollToPosition(categoryIndex);
    }


    // Span size of a product cell: every (columnCount + 1)-th cell takes the full row.
    private int getSpanSizeForPosition(int position) {

        // Without a grid setting, only promo positions span the full row.
        if(columnCount == -1) {
            return getAdType(position);
        }
        int modelPosition = position;
        // Without the header row the position is shifted by one. With columnCount 4, the fifth
        // cell (position 4) becomes 5 and takes the full row; with the header, position 5 is
        // already the fifth cell and needs no shift.
        if(hasCategories){
            modelPosition = position;
        } else {
            modelPosition = position + 1;
        }

        // Promo rows are not products, so their count is removed from other positions. With the
        // strip, one promo at 1 and columnCount 4, position 6 becomes 5 and spans the row.
        if(positionConfigs != null && positionConfigs.size() > 0 && !positionConfigs.containsKey(position)) {
            modelPosition -= positionConfigs.size();
        }
        // 2 is the grid's span count, so the cell fills the row; in every other case getAdType
        // decides.
        return (modelPosition % (columnCount + 1)) == 0 ? 2 : getAdType(position);
    }

    // Positions that have their own config take the full row.
    private int getAdType(int position) {
        if(positionConfigs != null && positionConfigs.containsKey(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Runs each time the menu is prepared. It hides the grid/list toggle, shows the cart item,
     * rebinds the badge text view and makes a tap open the cart screen.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item1 = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem item2 = menu.findItem(R.id.action_cart);

        item1.setVisible(false);
        item2.setVisible(true);

        View actionview = item2.getActionView();
        // The badge view must be found before updateCartCount, which writes into it.
        cartCountText = (TextView) actionview.findViewById(R.id.cart_custom_menu_textView);
        updateCartCount();

        // The click is set on the item's action view itself.
        actionview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("PLPg-cart_custom_menu_textView-setOnClickListener");
                    JSONObject feature_details = new JSONObject();
                    // The cart opens as a feature inside MainActivityContainer, described by this
                    // JSON with container id '2'.
                    feature_details.put("feature_name", themeManager.getFeatureName(getString(R.string.config_shop_cart)));

                    feature_details.put("container_id", "2");
                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", feature_details.toString());
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ApiCredentials.apiKey, ApiCredentials.apiSecret, getClass().getSimpleName()).execute();
                }
            }
        });
        return true;
    }


    /**
     * Badge text is the local cart's line count, or blank when the count is zero, so an empty cart
     * shows no number. It needs cartCountText from onPrepareOptionsMenu.
     */
    private void updateCartCount(){
        if(localCart != null){
            int count = CartHelper.INSTANCE.countLines(localCart);

            if(count > 0){
                cartCountText.setText(String.valueOf(count));
            } else {
                cartCountText.setText("");
            }
        } else {
            cartCountText.setText("");
        }
    }

    // Reloads the configuration when the shop initialisation broadcast arrives.
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // loadConfig reloads settings and promos before refreshConfig applies them to the
            // screen.
            loadConfig();
            refreshConfig();
        }
    };


    /**
     * Results from the filter bottom sheet take the same path as the filter activities' result
     * (request 101).
     */
    @Override
    public void onResult(int featureType, Intent responseIntent) {
        applyFilterResult(responseIntent);
    }

    /**
     * Applies a filter screen result: a new sort order if one is sent, then the filter list.
     * hasActiveFilters becomes true when any group has a selected value, for example with counts
     * 0, 2, 0. appliedFilters is then replaced by a copy, or emptied otherwise, and the list is
     * reset and reloaded.
     */
    private void applyFilterResult(Intent data){
        if (data!=null) {
            // sort_order is sent only when set, so a missing key keeps the current sort.
            if (data.hasExtra("sort_order")) {
                sortOrder = data.getStringExtra("sort_order");
            }
            // Without a list extra nothing reloads, and the filter button is restyled only when no
            // filters are known.
            if (data.hasExtra(getString(R.string.list))) {
                this.filters = data.getParcelableArrayListExtra(getString(R.string.list));
                if (filters != null && filters.size() > 0) {
                    boolean valueSelected = false;
                    for (int i = 0; i < filters.size(); i++) {
                        if (filters.get(i).getValues_selected_count() > 0) {
                            valueSelected = true;
                            break;
                        }
                    }
                    hasActiveFilters = valueSelected;
                    if (appliedFilters != null && appliedFilters.size() > 0) {
                        appliedFilters.clear();
                    }
                    if (hasActiveFilters) {
                        if (appliedFilters != null) {
                            // A new list holding the same filter objects, so later changes to the
                            // filters list itself leave appliedFilters as it is.
                            appliedFilters.addAll(new ArrayList<FilterModel>(filters));
                        }
                    }
                } else {
                    hasActiveFilters = false;
                }
                // Reset before loading, so results for the new filter do not append to rows from
                // the old one.
                resetProductList();
                loadProducts2();
                // Hides the footer loader and the texts that belonged to the previous list.
                footerProgressBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
                updateFilterColors();
            } else {
                if(filters==null || filters.size()==0){
                    hasActiveFilters = false;
                    updateFilterColors();
                }
            }
        }
    }

    /**
     * Styles the sort button by bar style. version_1 colours the text and icon with the selected
     * colour when a sort is chosen, and version_2 switches the label to bold. Errors are reported,
     * not thrown.
     */
    private void updateSortColors(){
        try {
            if (!TextUtils.isEmpty(layoutType)) {
                if (layoutType.equalsIgnoreCase("version_1")) {
                    if (selectedSortIndex != -1) {
                        priceView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        priceView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutType.equalsIgnoreCase("version_2")) {
                    if (selectedSortIndex != -1) {
                        priceView.setTypeface(AppConfig.appTypeface, Typeface.BOLD);
                    } else {
                        priceView.setTypeface(AppConfig.appTypeface, Typeface.NORMAL);
                    }
                }
            }
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex, ApiCredentials.subdomain, ApiCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Same styling as updateSortColors for the filter button, keyed on hasActiveFilters instead of
     * the sort index.
     */
    private void updateFilterColors() {
        try {
            if (!TextUtils.isEmpty(layoutType)) {
                if (layoutType.equalsIgnoreCase("version_1")) {
                    if (hasActiveFilters) {
                        subtitleView2.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        subtitleView2.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutType.equalsIgnoreCase("version_2")) {
                    if (hasActiveFilters) {
                        subtitleView2.setTypeface(AppConfig.appTypeface, Typeface.BOLD);
                    } else {
                        subtitleView2.setTypeface(AppConfig.appTypeface, Typeface.NORMAL);
                    }
                }
            }
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex, ApiCredentials.subdomain, ApiCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Redraws the visible cells, whose quantities and wishlist icons are read from the local cart
     * and the wishlist at bind time, then logs the screen view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(productAdapter!=null){
            productAdapter.notifyDataSetChanged();
        }
        AnalyticsLogger.log("PLPg-onResume");
        if (AppConfig.FeatureFlags.limeSpotEnabled) {
            // Start time for the time-spent log sent from onPause.
            lastRequestTime = System.currentTimeMillis();
        }
        trackScreenView();
    }

    /**
     * When the feature flag is on, sends a time-spent log by message 59 if the computed value is
     * over 5.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (AppConfig.FeatureFlags.limeSpotEnabled) {
            long time = System.currentTimeMillis();
            // Seconds since resume, modulo 60. For example, 75 seconds gives 15 and the log is
            // sent, while 62 seconds gives 2 and it is not.
            long diff = ((time - lastRequestTime) / 1000) % 60;
            if (diff > 5) {
                Bundle d = new Bundle();
                d.putString("TAG", "LIMESPOT");
                d.putString(getString(R.string.type), "ACTIVTY_LOG");
                // The current categoryId is logged together with the time spent.
                d.putString("ID", categoryId);
                d.putString("CollectionTimeSpend", String.valueOf(diff));
                if (TextUtils.isEmpty(sourcePage)) {
                    d.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                } else {
                    d.putString("SOURCE PAGE", sourcePage);
                }
                // The extra details of layoutModel go under SOURCE only when its type equals the
                // literal checked here.
                if(layoutModel!=null && layoutModel.getType().equals("limespot")){
                    if(!TextUtils.isEmpty(layoutModel.getExtra_details())){
                        d.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                    }
                }
                d.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                sendMessage(59, d);
            }
        }
    }

    /**
     * Sends one screen event with the product-listing feature name and the platform. Failures go
     * to ErrorReportTask.
     */
    private void trackScreenView() {
        try {
            JSONObject properties = new JSONObject();
            String channelName = getString(R.string.tag_analytics_productlisting);
            properties.put(getString(R.string.tag_analytics_feature_name), channelName);
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> quee = new HashMap<>();
            quee.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            Analytics.logScreenEvent(quee, properties);
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex,AppConfig.appDetails.getApp_id(),"", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Classic sort picker, used when sorting_layout_id is version_1. It lists the sortItems names
     * with the current choice checked, and a pick reloads the list from scratch.
     */
    private void showSortDialog() {
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < sortItems.size(); i++) {
            tempList.add(sortItems.get(i).getName());
        }

        final CharSequence[] item = tempList.toArray(new CharSequence[tempList.size()]);
        AlertDialog.Builder builder = null;
        // Uses the Material light alert theme on Lollipop and newer, and the default dialog theme
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ProductActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(ProductActivity.this);
        }
        builder.setTitle(getString(R.string.sort));
        // A selectedSortIndex of -1 shows the list with nothing checked.
        builder.setSingleChoiceItems(item, selectedSortIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsLogger.log("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-"+which);
                if (networkChecker.isNetworkAvailable()) {
                    // previousSelected holds the earlier item's id, read before the index moves.
                    // The clear below happens only when that id equals the new item's sort_by
                    // value.
                    String previousSelected = "";
                    if(selectedSortIndex!=-1){
                        previousSelected = sortItems.get(selectedSortIndex).getId().toString();
                        selectedSortIndex = which;
                    } else {
                        selectedSortIndex = which;
                    }
                    sortOrder = sortItems.get(selectedSortIndex).getSort_by();
                    // Choosing the already selected option clears the sort
                    if(!TextUtils.isEmpty(previousSelected)) {
                        if(previousSelected.equalsIgnoreCase(sortOrder)){
                            sortOrder = "";
                            selectedSortIndex = -1;
                        }
                    }
                    // The list hides behind the full-screen loader while it is emptied and the
                    // first page of the new order loads.
                    progressBar.setVisibility(View.VISIBLE);
                    productRecyclerView.setVisibility(View.GONE);
                    footerProgressBar.setVisibility(View.GONE);
                    resetProductList();
                    loadProducts2();
                    // No toast is shown when the pick cleared the sort.
                    if (!TextUtils.isEmpty(sortOrder)) {
                        showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                    }
                    // Logs the tapped item's name even when the pick cleared the sort.
                    logSortSelected(item[which].toString());
                } else {
                    // Offline, the sort is not changed.
                    showToast(getString(R.string.internet_unavailble));
                }
                // Dismissed in both branches, then the sort button is restyled.
                sortDialog.dismiss();
                updateSortColors();
            }
        });
        sortDialog = builder.create();
        sortDialog.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        sortDialog.show();
    }

    /**
     * Clears the list for a new query. It stops scrolling first, so the layout is not mid-fling
     * while rows vanish, then disposes every subscription held in compositeDisposable, empties
     * products and lastTag, and redraws. Exceptions are swallowed.
     */
    private void resetProductList(){
        try{
            if(productRecyclerView!=null)
            productRecyclerView.stopScroll();
            // This also disposes page requests that registered in their onSubscribe and a pending
            // config request from loadConfig, since all share this container.
            compositeDisposable.clear();
            products.clear();
            lastTag = "";
            if(productAdapter!=null) {
                productAdapter.notifyDataSetChanged();
            }
        }catch (Exception ex){

        }

    }

    /**
     * Sends one sort analytics event carrying the chosen option's name.
     */
    private void logSortSelected(String sortItem) {
        try {
            JSONObject properties = new JSONObject();
            String channelName = getString(R.string.tag_analytics_productlisting);
            properties.put(getString(R.string.tag_analytics_feature_name), channelName);
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));
            HashMap<String, Object> quee = new HashMap<>();
            quee.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            quee.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            quee.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            quee.put(getString(R.string.tag_analytics_macro_sorting_option), sortItem);
            Analytics.logEvent(quee, properties);
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex, ApiCredentials.subdomain, ApiCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * A search intent delivered to the running screen replaces the list with the new results.
     */
    @Override
    public void onNewIntent( Intent intent) {
        super.onNewIntent(intent);
        AnalyticsLogger.log("PLPg-onNewIntent");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        }
    }

    /**
     * Shows a search result handed over in the intent: first the title extra, then the product
     * list extra. An empty or missing list closes the screen with the back animation.
     */
    private void handleSearchIntent(Intent intent){
        try {
            if(intent.hasExtra(getString(R.string.title))){
                pageTitle = intent.getStringExtra(getString(R.string.title));
            }
            setTitleText(pageTitle);
            // The product list replaces products entirely, so earlier rows are dropped.
            this.products = (ArrayList) intent.getExtras().getParcelable(getResources().getString(R.string.product_list));
            if(products!=null && products.size()>0) {
                // Creates the adapter if none exists yet; otherwise it only redraws.
                invalidateProductList(false);
                if (products.size() > 0) {
                    if(showItemCount) {
                        toolbar.setSubtitle(products.size() + " items");
                    }
                    productAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }else{
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex, ApiCredentials.subdomain, ApiCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Request 101 returns from FilterActivity2 or FilterActivity3 with a filter result. Request
     * 201 returns from the login started by a wishlist tap, after which message 10 is sent with
     * the list tag and the listing feature name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnalyticsLogger.log("PLPg-onActivityResult-requestCode-"+requestCode);
        if (requestCode == 101) {
            applyFilterResult(data);
        }

        if (requestCode == 201) {
            Bundle d = new Bundle();
            d.putString("TAG", getString(R.string.list));
            d.putString(getString(R.string.tag_analytics_feature_name),getString(R.string.tag_analytics_productlisting));
            sendMessage(10, d);
        }
    }

    /**
     * super.onBackPressed finishes the activity first; appliedFilters is then emptied and the back
     * transition applied.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(appliedFilters!=null){
            appliedFilters.clear();
        }
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Entry point for loading, called once the base activity's service is bound. A search intent
     * shows its product list. Otherwise the intent's id, category, title, source and tag are read,
     * and either the tagged request (message 59) is sent, or config and sort options are requested
     * and handleSortResponse starts the first page.
     */
    @Override
    protected void onServiceBound(ComponentName arg0, IBinder arg1) {
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            // loadProducts reads the category's fields, so the category extra has to be present on
            // this path as well as the ID extra.
            categoryId = intent.getStringExtra("ID");
            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = intent.getParcelableExtra(getString(R.string.categorymodel));
                // With an id present the handle is cleared, so loadProducts goes by id; collection
                // responses fill the handle back in from object4.
                if(!TextUtils.isEmpty(category.getCategory_id())) {
                    category.setHandle("");
                }
            }
            if (intent.hasExtra(getString(R.string.title))) {
                pageTitle = intent.getStringExtra(getString(R.string.title));
            }
            if(intent.hasExtra("SOURCE PAGE")){
                sourcePage = intent.getStringExtra("SOURCE PAGE");
            }
            // A blank title leaves the toolbar empty, and the collection fetchers may fill it
            // later from their response.
            if (!TextUtils.isEmpty(pageTitle)) {
                setHtmlTitle(Html.fromHtml(pageTitle));
            } else {
                setTitle("");
            }
            if(intent.hasExtra("TAG")){
                cartTag = intent.getStringExtra("TAG");
            }
            // The full-screen loader stays until the first result arrives.
            progressBar.setVisibility(View.VISIBLE);
            if(cartTag.equals("LIMESPOT")){
                // The tagged path takes its request details from a LayoutModel extra.
                layoutModel = intent.getParcelableExtra("LIMESPOT");
                Bundle d = new Bundle();
                d.putString("TAG", "LIMESPOT");
                // The type is added only when extra details exist.
                if(!TextUtils.isEmpty(layoutModel.getExtra_details()))
                d.putString(getString(R.string.type), layoutModel.getExtra_details());
                d.putString("ID", layoutModel.getId());
                d.putString(getString(R.string.tag_analytics_macro_source_screen),getString(R.string.source_screen_plp));
                sendMessage(59, d);
            }else {
                Bundle d = new Bundle();
                d.putString("TAG", getString(R.string.product));
                // Message 34 is sent with the product tag, and handleConfigResponse reads the
                // filter flags from it.
                sendMessage(34, d);
                // Reloads settings and promos; then message 12 asks for the sort options, and
                // handleSortResponse starts the first page.
                loadConfig();
                sendMessage(12, new Bundle());
            }
            // View log sent alongside the load when the feature flag is on, with the same source
            // fields as the time-spent log in onPause.
            if (AppConfig.FeatureFlags.limeSpotEnabled) {
                Bundle d = new Bundle();
                d.putString("TAG", "LIMESPOT");
                d.putString(getString(R.string.type), "ACTIVTY_LOG");
                d.putString("ID", categoryId);
                if (TextUtils.isEmpty(sourcePage)) {
                    d.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                } else {
                    d.putString("SOURCE PAGE", sourcePage);
                }
                if(layoutModel!=null && layoutModel.getType().equals("limespot")){
                    if(!TextUtils.isEmpty(layoutModel.getExtra_details())){
                        d.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                    }
                }
                d.putString("ACTIVTY_LOG", "CollectionView");
                sendMessage(59, d);
            }
        }
        Analytics.logPageView(getString(R.string.tag_analytics_plp), this);
    }

    /**
     * Used by scrolling, strip taps, sort and filter changes, and empty-page skips. Online, it
     * marks the load in flight, shows the full-screen loader if no rows exist and calls
     * loadProducts. Offline, it shows a toast and clears the loading state and footer views.
     */
    private void loadProducts2(){
        try {
            if(networkChecker.isNetworkAvailable()){
                AnalyticsLogger.log("PLPg-callProductList-popular_products_page_number-"+lastTag);
                // Set before the request, so a second scroll event during it is ignored.
                isLoading = true;
                // With rows already shown the full-screen loader stays hidden, and only the footer
                // loader, if the caller showed it, marks progress.
                if (products == null || products.size() <= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                loadProducts();
            } else{
                showToast(getString(R.string.check_internet));
                isLoading = false;
                footerProgressBar.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex, ApiCredentials.subdomain, ApiCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Every message in this class goes through here with messenger3 attached.
     */
    @Override
    public void sendMessage(int what, Bundle data) {
        dispatchMessage(what, data, messenger3);
    }

    /**
     * Opens the filter bottom sheet once; a fragment already shown under this tag blocks a second
     * one. The sheet gets the filter list, the applied filters, the sort order if set, the
     * integration and the category, and it reports back through onResult.
     */
    private void showFilterSheet() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("FilterBottomSheetFragment") == null) {
            FilterBottomSheet filterBottomSheet = new FilterBottomSheet();

            Bundle b = new Bundle();
            // The full list goes under the list key and the applied selection under 'filters'.
            b.putParcelableArrayList(getString(R.string.list), filters);
            b.putParcelableArrayList("filters", appliedFilters);
            if(!TextUtils.isEmpty(sortOrder)) {
                b.putString("sort_order", sortOrder);
            }
            if(integrations!=null){
                b.putSerializable(getString(R.string.integrations), integrations);
            }
            b.putParcelable(getString(R.string.categorymodel), category);
            filterBottomSheet.setArguments(b);
            filterBottomSheet.setOnFilterResultListener(this);


            filterBottomSheet.show(getSupportFragmentManager(), "FilterBottomSheetFragment");
        }
    }

    /**
     * Pushes the local cart to the server when cart sync is enabled, behind a progress dialog the
     * user cannot cancel. With sync off nothing happens here, and the saved pending item stays in
     * preferences.
     */
    private void runWithProgress() {
        if (AppConfig.CartSyncSettings.isEnabled) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getApplicationContext().getString(R.string.please_wait));
            progressDialog.show();
            // The pending cart edit stays saved until this push is through, so a cart fetch or
            // merge meanwhile keeps it
            CartSyncHandler.INSTANCE.pushLocalCartToServer(this, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    progressDialog.dismiss();
                    // Removed on success and on failure alike, so the pending item lasts for only
                    // one push attempt.
                    preferences.edit().remove(AppConfig.Keys.cartKey).apply();
                }

                @Override
                public void onTaskFailed(Object error) {
                    progressDialog.dismiss();
                    preferences.edit().remove(AppConfig.Keys.cartKey).apply();
                }
            });
        }
    }

    /**
     * Redraws the cell of the last wishlist tap when message 10 reports success.
     */
    private void refreshCategoryItem(Message message) {
        try {
            if (message.getData().getBoolean("REQUEST_STATUS")) {
                // categoryPosition is a product index. For example, 4 becomes 5 with the strip and
                // 6 with a promo, which is that product's adapter position.
                int position = this.categoryPosition;
                if (hasCategories) {
                    position++;
                }
                HashMap<Integer, JSONObject> configs = this.positionConfigs;
                // A promo entry shifts the list by one more item
                int itemPosition = configs != null && configs.size() > 0 ? position + 1 : position;
                productAdapter.notifyItemChanged(itemPosition);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.APP_ID,
                    ApiCredentials.APP_KEY, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    /**
     * Handles the sort options. It stores them, turns the category's sort order into a label with
     * getSortLabel and checks the option whose sort_by equals that label, then starts the first
     * page when idle and online. A failed request hides the sort button.
     */
    private void handleSortResponse(Message message) {
        try {
            Bundle data = message.getData();
            if (data.getBoolean("REQUEST_STATUS")) {
                sortItems = (ArrayList) data.getSerializable(getResources()
                        .getString(beltanex.android.app.R.string.avail_soting_type_list));
                // The assignment also sets the sortOrder field, which loadProducts then sends. An
                // empty label leaves the selection as it was.
                if (!TextUtils.isEmpty(sortOrder = getSortLabel(category.getSortOrder()))) {
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems items = sortItems.get(i);
                        if (!TextUtils.isEmpty(items.getSort_by()) && sortOrder.equals(items.getSort_by())) {
                            selectedSortIndex = i;
                            break;
                        }
                    }
                }
                // Calls loadProducts directly, then marks the load in flight. Offline, the error
                // screen replaces the loader.
                if (!isLoading && networkChecker.isConnected()) {
                    loadProducts();
                    isLoading = true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(beltanex.android.app.R.string.check_internet));
                }
                updateSortColors();
            } else {
                // Without sort options the sort button is hidden, and this handler starts no page
                // load.
                actionLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.APP_ID,
                    ApiCredentials.APP_KEY, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    /**
     * Maps a collection sort key to a display string by substring, in a fixed order.
     * 'created-desc' is tested before 'created', so 'created-descending' maps to created_desc and
     * not created_asc. An empty or unmatched key returns the category's own sort order unchanged.
     */
    private String getSortLabel(String sortOrder) {
        AnalyticsLogger.log("PLPg-getSortOrder-sortOrder-" + sortOrder);
        if (!TextUtils.isEmpty(sortOrder)) {
            // 'price-desc' is tested before 'price-asc', so a key such as 'price-descending'
            // matches this first test.
            if (sortOrder.contains("price-desc")) {
                return getString(beltanex.android.app.R.string.price_desc);
            }
            if (sortOrder.contains("price-asc")) {
                return getString(beltanex.android.app.R.string.price_asc);
            }
            if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending")) {
                return getString(beltanex.android.app.R.string.title_desc);
            }
            if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending")) {
                return getString(beltanex.android.app.R.string.title_asc);
            }
            if (sortOrder.contains("created-desc")) {
                return getString(beltanex.android.app.R.string.created_desc);
            }
            if (sortOrder.contains("created")) {
                return getString(beltanex.android.app.R.string.created_asc);
            }
            if (sortOrder.contains("manual")) {
                return getString(beltanex.android.app.R.string.manual_asc);
            }
            if (sortOrder.contains("best-selling")) {
                return getString(beltanex.android.app.R.string.best_selling_desc);
            }
        }
        return category.getSortOrder();
    }

    /**
     * Decides whether the sort/filter bar shows. With rows, it is hidden when the last page
     * arrived with fewer than 6 products and no active filter. Otherwise the sort button shows
     * when options exist and the device is online, the filter button shows when filtering is
     * enabled off the tagged path, and the bar shows when the filter shows while online or when
     * the sort shows.
     */
    private void updateListVisibility() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These zero-margin params replace the margin that setupBottomBar reserved whenever the
        // bar is hidden.
        params.bottomMargin = 0;
        ArrayList<ProductModel> list = products;
        if (list != null && list.size() > 0) {
            boolean reachedEnd = hasReachedEnd;
            int showBars = 1;
            // For example, 4 products with the last page reached and no filter hide the bar.
            if (reachedEnd && products.size() < 6 && !hasActiveFilters) {
                showBars = 0;
            } else {
                int showSort;
                if (sortItems.size() > 0 && networkChecker.isConnected()) {
                    actionLayout.setVisibility(View.VISIBLE);
                    showSort = 1;
                } else {
                    actionLayout.setVisibility(View.GONE);
                    showSort = 0;
                }
                if (!cartTag.equals("LIMESPOT") && showFilter) {
                    buttonsDivider.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);
                    // Offline, the filter alone does not keep the bar; it shows only if the sort
                    // button does.
                    if (!networkChecker.isConnected()) {
                        showBars = showSort;
                    }
                } else {
                    buttonsDivider.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    bottomContainer.setLayoutParams(params);
                    showBars = showSort;
                }
            }
            if (showBars != 0) {
                buttonsLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                updateFilterColors();
                updateSortColors();
            } else {
                buttonsLayout.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                bottomContainer.setLayoutParams(params);
            }
        } else {
            buttonsLayout.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            bottomContainer.setLayoutParams(params);
        }
        // Active filters always bring the bar back, so the filter button stays reachable even when
        // filtered results are few or none.
        if (hasActiveFilters) {
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            updateFilterColors();
        }
    }

    /**
     * Stores the available filters from a message tagged with the list string, but only while no
     * filter is active, so a user's selection is not overwritten. An empty list hides the filter
     * button.
     */
    private void handleFilterResponse(Message message) {
        try {
            AnalyticsLogger.log("PLPg-_handleFilterResponse");
            Bundle data = message.getData();
            if (data.getString("TAG").equalsIgnoreCase(getString(beltanex.android.app.R.string.list)) && !hasActiveFilters) {
                ArrayList parcelableArrayList = data.getParcelableArrayList(getString(beltanex.android.app.R.string.list));
                filters = parcelableArrayList;
                // A null list keeps the button; only an empty list hides it.
                if (parcelableArrayList != null && parcelableArrayList.size() == 0) {
                    filterLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.APP_ID,
                    ApiCredentials.APP_KEY, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    /**
     * Reads the filter flag and the default-variant flag when the request succeeded; a failure
     * leaves both unchanged.
     */
    private void handleConfigResponse(Message message) {
        try {
            Bundle data = message.getData();
            if (data.getBoolean("REQUEST_STATUS")) {
                showFilter = data.getBoolean(getString(beltanex.android.app.R.string.filter));
                showDefaultVariantOnly = data.getBoolean("show_default_variant_only");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.APP_ID,
                    ApiCredentials.APP_KEY, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    /**
     * Message-based counterpart of showProductResult. It reads the status, page, end flag, tag and
     * title from the bundle, which may also carry the active-filter flag. It runs
     * updateListVisibility at the end, including after an exception.
     */
    private void handleProductsResponse(Message message) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            Bundle data = message.getData();
            boolean success = data.getBoolean("REQUEST_STATUS");
            // The out-of-stock flag defaults to true when the bundle lacks it.
            showOutOfStock = data.getBoolean(getString(beltanex.android.app.R.string.json_key_show_out_of_stock_products), true);
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (success) {
                ArrayList parcelableArrayList = data.getParcelableArrayList(getResources()
                        .getString(beltanex.android.app.R.string.product_list));
                hasReachedEnd = data.getBoolean("products_end");
                // The page's TAG is what the next request sends.
                lastTag = data.getString("TAG");
                // screenTitle is assigned inside the test, and an empty title leaves the toolbar
                // as it is.
                if (data.containsKey(getString(beltanex.android.app.R.string.title))
                        && !TextUtils.isEmpty(screenTitle = data.getString(getString(beltanex.android.app.R.string.title)))) {
                    setHtmlTitle(Html.fromHtml(screenTitle));
                }
                if (parcelableArrayList != null && parcelableArrayList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    // Appended, so earlier pages stay.
                    products.addAll(parcelableArrayList);
                    invalidateProductList(false);
                    if (hasReachedEnd) {
                        footerMessage.setVisibility(View.GONE);
                    }
                } else {
                    // For an empty page with rows shown and more pages left, the next page is
                    // requested at once through loadProducts, without loadProducts2's network
                    // check. With no rows and the end reached, the empty message shows and the
                    // bars hide.
                    ArrayList<ProductModel> list = products;
                    if (list != null && list.size() >= 1) {
                        if (hasReachedEnd) {
                            footerMessage.setVisibility(View.GONE);
                        } else {
                            loadProducts();
                            footerProgressBar.setVisibility(View.VISIBLE);
                        }
                    } else if (hasReachedEnd) {
                        showEmptyMessage(hasActiveFilters ? getString(beltanex.android.app.R.string.no_prod_for_filter)
                                : getString(beltanex.android.app.R.string.no_prod_for_category));
                        actionButton.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        loadProducts();
                        footerProgressBar.setVisibility(View.GONE);
                    }
                }
            } else if (data.containsKey(getString(beltanex.android.app.R.string.message))) {
                String errorMessage = data.getString(getString(beltanex.android.app.R.string.message));
                ArrayList<ProductModel> list = products;
                if (list != null && list.size() >= 1) {
                    footerProgressBar.setVisibility(View.GONE);
                    footerMessage.setVisibility(View.VISIBLE);
                    footerMessage.setText(beltanex.android.app.R.string.popular_product_end_error);
                } else {
                    if (hasActiveFilters) {
                        showEmptyMessage(errorMessage);
                    } else {
                        showErrorMessage(errorMessage);
                    }
                    actionButton.setVisibility(View.GONE);
                }
            }
            if (data.containsKey(getString(beltanex.android.app.R.string.filter))) {
                hasActiveFilters = data.getBoolean(getString(beltanex.android.app.R.string.filter));
                updateFilterColors();
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.APP_ID,
                    ApiCredentials.APP_KEY, getClass().getSimpleName()).execute(new String[0]);
        }
        // Runs even when the block above threw, so the bar follows the final state.
        updateListVisibility();
    }

    /**
     * Shows the products, or hides the list when there are none. With recreateAdapter false an
     * existing adapter is only notified; otherwise a new ProductAdapter is built. The adapter
     * copies hasCategories and the promo count when it is constructed, so later changes to those
     * count only once a new adapter is built.
     */
    private void invalidateProductList(boolean recreateAdapter) {
        AnalyticsLogger.log("PLPg-invalidateProductList");
        ArrayList<ProductModel> list = products;
        if (list != null && list.size() > 0) {
            ProductActivity.ProductAdapter adapter = productAdapter;
            if (adapter != null && !recreateAdapter) {
                adapter.notifyDataSetChanged();
            } else {
                ProductActivity.ProductAdapter newAdapter = productAdapter = new ProductActivity.ProductAdapter(emptyView, this);
                productRecyclerView.setAdapter(newAdapter);
            }
            productRecyclerView.setVisibility(View.VISIBLE);
            if (showItemCount) {
                // The subtitle counts every loaded product, for example '40 items' after two pages
                // of 20.
                toolbar.setSubtitle(products.size() + " items");
            }
        } else {
            productRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty-result view. It hides the title, shows the message (keeping the previous text when the
     * message is empty) and leaves the sort/filter bar alone, so filters can still be changed.
     */
    private void showEmptyMessage(String message) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage2.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessage2.setText(message);
        }
    }

    /**
     * Error view: the same as showEmptyMessage, except that it also hides the sort/filter bar.
     */
    private void showErrorMessage(String message) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage2.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessage2.setText(message);
        }
    }

    /**
     * Loads a square product image of imageSize. GIFs go through StoreHelper. Any other image
     * first loads resized, then retries once without resizing, and finally falls back to the
     * placeholder. skipBackground keeps the view's own background on failure.
     */
    private void loadImage(Picasso imageLoader, ImageView imageView, DotProgressBar loader, ImageInfo imageInfo, boolean skipBackground) {
        if (imageInfo != null) {
            // One side serves both dimensions; for example, 240 gives a 240 by 240 request.
            int size = defaultImageWidth;
            // A source containing '.gif' anywhere goes through StoreHelper instead of Picasso's
            // resize and transform chain.
            if (!TextUtils.isEmpty(imageInfo.getSrc()) && imageInfo.getSrc().contains(".gif")) {
                StoreHelper.INSTANCE.loadResizedImage(this, imageView, imageInfo.getSrc(), loader, size, size);
                loader.setVisibility(View.GONE);
            } else {
                // Resized and centre-cropped to a square, then transformed; onSuccess hides the
                // loader.
                imageLoader.load(imageInfo.getSrc()).resize(size, size).transform(new ImageTransformation(this, size, size)).centerCrop().into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        DotProgressBar bar = loader;
                        if (bar != null) {
                            bar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Retry without resizing
                        imageLoader.load(imageInfo.getSrc()).transform(new ImageTransformation(ProductActivity.this, size, size))
                                .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                loader.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                // Callers pass isGridLayout here, so grid cells keep their own
                                // background on failure while list cells get the grey or
                                // transparent one.
                                if (!skipBackground) {
                                    if (ProductActivity.this.isTransparentBackground) {
                                        imageView.setBackgroundColor(ProductActivity.this.getResources()
                                                .getColor(beltanex.android.app.R.color.grid_item_background_color_transparent));
                                    } else {
                                        imageView.setBackgroundColor(ProductActivity.this.getResources()
                                                .getColor(beltanex.android.app.R.color.image_background_gray));
                                    }
                                }
                                if (loader != null) {
                                    loader.setVisibility(View.GONE);
                                }
                                imageView.setImageResource(beltanex.android.app.R.drawable.icon_product_no_image);
                            }
                        });
                    }
                });
            }
        } else {
            // With no image info the placeholder shows at once, under the same background rule.
            if (!skipBackground) {
                if (isTransparentBackground) {
                    imageView.setBackgroundColor(getResources()
                            .getColor(beltanex.android.app.R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(beltanex.android.app.R.color.image_background_gray));
                }
            }
            imageView.setImageResource(beltanex.android.app.R.drawable.icon_product_no_image);
            if (loader != null) {
                loader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Image loader for full-width rows. It builds a sized URL from the original source at
     * imageSizeLarge, loads it resized and cropped, falls back to the plain source, and ends with
     * the placeholder. Without an original source, the placeholder shows at once.
     */
    private void loadCustomSizedImage(Picasso imageLoader, ImageView imageView, DotProgressBar loader, ImageInfo imageInfo, boolean skipBackground) {
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getOriginalSrc())) {
            int size = imageSizeLarge;
            String customImageURL = ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(),
                    imageInfo.getOriginalSrc(), size);
            // GIF URLs skip the Picasso chain, as in loadImage.
            if (!TextUtils.isEmpty(customImageURL) && customImageURL.contains(".gif")) {
                StoreHelper.INSTANCE.loadResizedImage(this, imageView, customImageURL, loader, size, size);
                loader.setVisibility(View.GONE);
            } else {
                imageLoader.load(customImageURL).resize(size, size).transform(new ImageTransformation(this, size, size)).centerCrop()
                        .into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Fall back to the original image source
                        imageLoader.load(imageInfo.getSrc()).transform(new ImageTransformation(ProductActivity.this, size, size))
                                .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                loader.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                if (!skipBackground) {
                                    if (ProductActivity.this.isTransparentBackground) {
                                        imageView.setBackgroundColor(ProductActivity.this.getResources()
                                                .getColor(beltanex.android.app.R.color.grid_item_background_color_transparent));
                                    } else {
                                        imageView.setBackgroundColor(ProductActivity.this.getResources()
                                                .getColor(beltanex.android.app.R.color.image_background_gray));
                                    }
                                }
                                loader.setVisibility(View.GONE);
                                imageView.setImageResource(beltanex.android.app.R.drawable.icon_product_no_image);
                            }
                        });
                    }
                });
            }
        } else {
            if (!skipBackground) {
                if (isTransparentBackground) {
                    imageView.setBackgroundColor(getResources()
                            .getColor(beltanex.android.app.R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(beltanex.android.app.R.color.image_background_gray));
                }
            }
            imageView.setImageResource(beltanex.android.app.R.drawable.icon_product_no_image);
            loader.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the 'show' flag from the PDP subscription preference JSON. An empty value, a missing
     * flag or unparsable JSON all give false.
     */
    private boolean isSubscriptionEnabled() {
        String subscriptionConfig = preferences.getString(getString(beltanex.android.app.R.string.tag_analytics_pdp) + "subscription",
                "");
        if (!TextUtils.isEmpty(subscriptionConfig)) {
            try {
                JSONObject object = new JSONObject(subscriptionConfig);
                if (object.has("show")) {
                    return object.getBoolean("show");
                }
            } catch (Exception e) {}
        }
        return false;
    }

    /**
     * Gathers listing settings from several places. The PLP settings preference gives columnCount.
     * Two config requests, answered asynchronously on the main thread, give the filter,
     * default-variant and reviews flags and the two integrations. The PLP promo preference gives
     * positionConfigs. loadProducts uses whatever values are present when it runs.
     */
    private void loadConfig() {
        showVideo = preferences.getBoolean(getString(beltanex.android.app.R.string.show_video), false);
        String settings = preferences.getString(getString(beltanex.android.app.R.string.tag_analytics_plp) + "settings", "");
        if (!TextUtils.isEmpty(settings)) {
            try {
                JSONObject object = new JSONObject(settings);
                if (object.has("grid")) {
                    JSONObject jsonObject = object.getJSONObject("grid");
                    if (jsonObject.has("after")) {
                        // For example, 'after' set to 4 makes every fifth product cell span the
                        // row.
                        columnCount = jsonObject.getInt("after");
                    }
                }
            } catch (Exception e) {}
        }
        // Added to compositeDisposable below, so resetProductList also disposes it if it has not
        // answered yet.
        io.reactivex.disposables.Disposable disposable = new GetConfigHandler(getApplicationContext(),
                getString(beltanex.android.app.R.string.product), new JSONObject()).sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object o) {
                onConfigLoaded((ConfigModel) o);
            }

            public void onConfigLoaded(ConfigModel model) {
                ProductActivity activity = ProductActivity.this;
                activity.showOutOfStock = activity.utility.showOutOfStockProducts(ProductActivity.this.getString(beltanex.android.app.R.string.show_out_of_stock_products_plp));
                // object1 of the product config holds a JSONObject with the flags read below.
                if (model.object1 != null) {
                    try {
                        JSONObject config = (JSONObject) model.object1;
                        ProductActivity current = ProductActivity.this;
                        // getBoolean throws when a key is missing, and the catch then skips the
                        // remaining reads, so a config without the filter key sets neither flag
                        // nor the reviews section.
                        current.showFilter = config.getBoolean(current.getString(beltanex.android.app.R.string.filter));
                        ProductActivity.this.showDefaultVariantOnly = config.getBoolean("show_default_variant_only");
                        if (!config.isNull("reviews")) {
                            ProductActivity.this.reviewsConfig = config.getJSONObject("reviews");
                        }
                        if (ProductActivity.this.reviewsConfig != null) {
                            ArrayList list = new ArrayList<>();
                            list.add(ProductActivity.this.reviewsConfig);
                            if (ProductActivity.this.metafieldIdentifiers == null) {
                                ProductActivity.this.metafieldIdentifiers = new ArrayList<>();
                            }
                            // loadConfig runs from onCreate, from onServiceBound and on the init
                            // broadcast, and each run appends; deduplication stops the list from
                            // filling with repeats.
                            ProductActivity.this.metafieldIdentifiers.addAll(StoreHelper.INSTANCE.parseMetafieldIdentifiers(list));
                            ProductActivity.this.metafieldIdentifiers = StoreHelper.INSTANCE.removeDuplicateIdentifiers(ProductActivity.this.metafieldIdentifiers);
                        }
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onComplete() {}

            @Override
            public void onError(Throwable e) {}
        });
        compositeDisposable.add(disposable);
        // Only the first promo entry is read. When it is shown, a fresh map holding that one entry
        // replaces positionConfigs; a hidden or missing promo leaves the map as it was.
        String promo = preferences.getString(getString(beltanex.android.app.R.string.tag_analytics_plp) + "promo", "");
        if (!TextUtils.isEmpty(promo)) {
            try {
                JSONObject object = new JSONObject(promo);
                if (object.has("data")) {
                    // An empty data array throws here, and the catch leaves positionConfigs as it
                    // was.
                    JSONObject jsonObject = object.getJSONArray("data").getJSONObject(0);
                    if (jsonObject.getBoolean("show")) {
                        // The promo goes right after the header when there is one
                        (positionConfigs = new HashMap<>()).put(hasCategories ? 1 : 0, jsonObject);
                        if (metafieldIdentifiers == null) {
                            metafieldIdentifiers = new ArrayList<>();
                        }
                        ArrayList<JSONObject> list = new ArrayList<>();
                        // The promo's api object contributes its metafield identifiers, merged and
                        // deduplicated like the reviews identifiers.
                        list.add(jsonObject.getJSONObject("api"));
                        metafieldIdentifiers.addAll(StoreHelper.INSTANCE.parseMetafieldIdentifiers(list));
                        metafieldIdentifiers = StoreHelper.INSTANCE.removeDuplicateIdentifiers(metafieldIdentifiers);
                    }
                }
            } catch (Exception e) {}
        }
        // Second request: the PLP config carries the two integrations in object1 and object2.
        GetConfigHandlerNew.INSTANCE.getPLPConfig(getApplicationContext()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object o) {
                onConfigLoaded((ConfigModel) o);
            }

            public void onConfigLoaded(ConfigModel model) {
                try {
                    // Each field is set only when the object is an IntegrationsModel; any other
                    // object leaves the field unchanged.
                    if (model.object1 != null && model.object1 instanceof IntegrationsModel) {
                        ProductActivity.this.integrations = (IntegrationsModel) model.object1;
                    }
                    if (model.object2 != null && model.object2 instanceof IntegrationsModel) {
                        ProductActivity.this.integrations2 = (IntegrationsModel) model.object2;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete() {}

            @Override
            public void onError(Throwable e) {}
        });
    }

    /**
     * Requests the next page using the current state and sends the result to showProductResult.
     * Active filters that yield a query string go to a search backend or to ProductFetchTask.
     * Active filters that yield Storefront product filters go to the filtered-collection fetcher.
     * Otherwise the collection is loaded by handle or by id, as integrations2's type decides.
     */
    private void loadProducts() {
        // Recomputed on each call, so the fetchers see the current sort choice.
        hasSortApplied = selectedSortIndex != -1;
        String query = "";
        // Local copy, empty when the field is null; the callbacks read this copy.
        final String sortOrder = (this.sortOrder != null) ? this.sortOrder : "";



        // Paging tag from the previous page, empty after resetProductList.
        String tag = lastTag;
        // Snapshot used by the request callbacks, even if a strip tap replaces the field in the
        // meantime.
        final CategoryModel category = this.category;
        productFilters = new ArrayList<>();
        String filterQuery = "";
        if (this.hasActiveFilters && filters != null) {
            // A null integration and the two types named here build the query with StoreHelper.
            if (integrations == null || integrations.getType().equalsIgnoreCase("instantsearchplus") || integrations.getType().equalsIgnoreCase("searchtap")) {
                filterQuery = StoreHelper.INSTANCE.buildFilterQuery(filters);
            } else {

                // A type with no case leaves both filterQuery and productFilters empty, so the
                // load falls through to the unfiltered branch even with filters active.
                switch (integrations.getType()) {
                    case "searchspring":
                        filterQuery = SearchManager.getSharedInstance().buildFilterQuery(filters);
                        break;
                    case "algolia":
                        filterQuery = StoreHelper.INSTANCE.buildFilterQuery(filters);
                        break;
                    case "boost_commerce":
                        filterQuery = ProductSearchApi.getInstance().buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        filterQuery = SearchManager.getSharedInstance().buildFilterQuery(filters);
                        break;
                    // This type produces productFilters and no query string, which selects the
                    // second branch.
                    case "shopify_filters":
                        CategoryFilterHandler categoryFilterHandler = new CategoryFilterHandler();
                        productFilters = categoryFilterHandler.buildProductFilters(filters);
                        break;
                }

            }
        }


        // First branch: a non-empty query string.
        if (!TextUtils.isEmpty(filterQuery)) {
            query = filterQuery;

            try {
                // Only searchspring, searchanise and boost_commerce run their own category search
                // here. Any other type that reaches this test matches no case in the switch and
                // loads nothing. A null integration, algolia, instantsearchplus and searchtap go to
                // the ProductFetchTask branch.
                if (integrations != null && !integrations.getType().equals("algolia")
                        && !integrations.getType().equals("instantsearchplus") &&  !integrations.getType().equals("searchtap")) {
                    switch (integrations.getType()) {
                        case "searchanise":
                        case "searchspring":
                            // Search-backend page: object1 holds the products and object2 the
                            // request info.
                            SearchManager.getSharedInstance().searchByCategory(this.getApplicationContext(), integrations, category, tag, query, sortOrder, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {

                                }

                                @Override
                                public void onNext(Object o) {

                                    if (((ConfigModel) o).object1 != null) {
                                        try {

                                            ArrayList<ProductModel> productListArray = ((ArrayList<ProductModel>) ((ConfigModel) o).object1);

                                            JSONObject requestInfo = new JSONObject();
                                            // Default tag used when the response carries none.
                                            String tagData = "1";
                                            if (((ConfigModel) o).object2 != null ) {
                                                requestInfo = (JSONObject) ((ConfigModel) o).object2;


                                                // Only a successful request info updates the end
                                                // flag and the tag. Otherwise the page still goes to
                                                // showProductResult with tag '1' and the current end
                                                // flag, or true for an empty page.
                                                if (null != requestInfo && requestInfo.length() > 0 && requestInfo.getBoolean("REQUEST_STATUS")) {
                                                    // With metafield identifiers the page goes through
                                                    // refreshProductList; without them it goes through
                                                    // appendProducts when the theme asks for it. Both
                                                    // redraw the adapter when their processing
                                                    // completes.
                                                    if (ProductActivity.this.metafieldIdentifiers != null && ProductActivity.this.metafieldIdentifiers.size() > 0) {
                                                        refreshProductList(productListArray);
                                                    } else {
                                                        if (themeManager.shouldAppendProducts()) {
                                                            appendProducts(productListArray);
                                                        }
                                                    }

                                                    if (ProductActivity.this.showCurrency) {
                                                        setInitialProducts(productListArray);
                                                    }

                                                    if (requestInfo.has("products_end")) {
                                                        hasReachedEnd = requestInfo.getBoolean("products_end");
                                                    }

                                                    if (requestInfo.has("TAG"))
                                                        tagData = requestInfo.getString("TAG");

                                                }
                                            }




                                            // An empty list ends paging, so the loading state is
                                            // cleared and the no-products message can show.
                                            if (null != productListArray && productListArray.size() > 0) {
                                                showProductResult(true, "", productListArray, hasReachedEnd, tagData);
                                            } else {
                                                showProductResult(true, "", productListArray, true, tagData);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                            try {
                                                showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }


                                        }

                                    } else {

                                        try {
                                            showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }


                                    }

                                }

                                // A stream error becomes a failed page with the no-products text;
                                // with rows already shown, showProductResult turns it into the
                                // footer error.
                                @Override
                                public void onError(Throwable e) {
                                    try {

                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                            break;
                        case "boost_commerce":
                            // Handled like the case above, with the search request made through
                            // ProductSearchApi; its subscription is added to compositeDisposable,
                            // so resetProductList disposes it if still pending.
                            ProductSearchApi.getInstance().searchCategoryProducts(this.getApplicationContext(), integrations, category, tag, query, sortOrder, showOutOfStock ,getApplicationContext().getString(R.string.source_screen_plp)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    compositeDisposable.add(disposable);
                                }

                                @Override
                                public void onNext(Object o) {

                                    if (((ConfigModel) o).object1 != null) {
                                        try {

                                            ArrayList<ProductModel> productListArray = ((ArrayList<ProductModel>) ((ConfigModel) o).object1);

                                            JSONObject requestInfo = new JSONObject();
                                            String tagData = "1";
                                            if (((ConfigModel) o).object2 != null ) {
                                                requestInfo = (JSONObject) ((ConfigModel) o).object2;


                                                if (null != requestInfo && requestInfo.length() > 0 && requestInfo.getBoolean("REQUEST_STATUS")) {
                                                    if (ProductActivity.this.metafieldIdentifiers != null && ProductActivity.this.metafieldIdentifiers.size() > 0) {
                                                        refreshProductList(productListArray);
                                                    } else {
                                                        if (themeManager.shouldAppendProducts()) {
                                                            appendProducts(productListArray);
                                                        }
                                                    }

                                                    if (ProductActivity.this.showCurrency) {
                                                        setInitialProducts(productListArray);
                                                    }

                                                    if (requestInfo.has("products_end")) {
                                                        hasReachedEnd = requestInfo.getBoolean("products_end");
                                                    }

                                                    if (requestInfo.has("TAG"))
                                                        tagData = requestInfo.getString("TAG");

                                                }
                                            }




                                            if (null != productListArray && productListArray.size() > 0) {
                                                showProductResult(true, "", productListArray, hasReachedEnd, tagData);
                                            } else {
                                                showProductResult(true, "", productListArray, true, tagData);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                            try {
                                                showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }


                                        }

                                    } else {

                                        try {
                                            showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }


                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {

                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                            break;
                    }
                } else {
                    // ProductFetchTask path. The filter query is narrowed to the collection by a
                    // clause built from the filters_collection_key preference. For example, query
                    // q, key k and id 123 give 'q AND (k ==123)'; the one other type tested here
                    // sends q alone.
                    String filtersCollectionKey = preferences.getString(getString(R.string.filters_collection_key), "");
                    String finalQuery;

                    if (integrations == null) {
                        finalQuery = query + " AND (" + filtersCollectionKey + " ==" + category.getCategory_id() + ")";
                    } else {
                        if (integrations.getType().equals("searchtap")) {
                            finalQuery = query;
                        } else {
                            finalQuery = query + " AND (" + filtersCollectionKey + " ==" + category.getCategory_id() + ")";
                        }
                    }

                    // App options JSON from AppDetailsHelper goes to ProductFetchTask together
                    // with the tag, the sort and the query.
                    String options = config.getAppOptions(this).toString();

                    JSONObject jsonObject = new JSONObject(options);
                    // Fetched on the IO scheduler and observed on the main thread, with the
                    // subscription held in compositeDisposable.
                    new ProductFetchTask(getApplicationContext(), jsonObject, getString(R.string.source_screen_plp), tag, sortOrder, finalQuery, category, integrations).fetchProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            compositeDisposable.add(disposable);
                        }

                        @Override
                        public void onNext(Object response) {
                            try {
                                Bundle pageAndResource = (Bundle) response;
                                // The task answers with a Bundle holding the status, the product
                                // list under the product_list key, products_end and TAG.
                                if (pageAndResource.getBoolean("REQUEST_STATUS")) {
                                    ArrayList<ProductModel> productListArray = pageAndResource.getParcelableArrayList(getResources().getString(R.string.product_list));
                                    // With metafield identifiers, the page is handed to processing
                                    // before it is shown.
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                        refreshProductList(productListArray);
                                    }
                                    showProductResult(true, "", productListArray, pageAndResource.getBoolean("products_end"), pageAndResource.getString("TAG"));
                                } else {
                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");

                                }
                            } catch (final RuntimeException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }

            }catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (productFilters != null && productFilters.size() > 0) {

            // Second branch: Storefront product filters, sent together with the category id, tag,
            // sort and category tags.
            if (integrations != null && integrations.getType().equalsIgnoreCase("shopify_filters")) {
                final ConfigModel configModel = new ConfigModel();
                configModel.object1 = metafieldIdentifiers;

                ProductFilterFetcher productFilterFetcher = new ProductFilterFetcher(StorefrontClients.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasSortApplied);
                productFilterFetcher.fetchFilteredProducts(productFilters, categoryId, configModel, tag, sortOrder, category.getTagsForCategory(), new ProductsCallback() {
                    @Override
                    public void onResponse(Object countryList, Object currentCurrency, Object hasReachedEnd, Object userData) {
                        handleResponse((ArrayList<ProductModel>) countryList, (String) currentCurrency, (Boolean) hasReachedEnd, (ConfigModel) userData);
                    }

                    public void handleResponse(ArrayList<ProductModel> countryList, String currentCurrency, Boolean hasReachedEnd, ConfigModel switchCollectionDomain) {
                        try {
                            // The callback's third value is inverted before it is used as
                            // hasReachedEnd, so a true from the fetcher becomes false here.
                            boolean hasReachedEndFlag = !hasReachedEnd.booleanValue();
                            String title = "";

                            // The response title (object2) is used only when the page title is
                            // blank; otherwise title stays empty and the toolbar keeps its text.
                            if (ProductActivity.this.pageTitle != null && TextUtils.isEmpty(ProductActivity.this.pageTitle.trim())) {
                                if (null != switchCollectionDomain.object2) {
                                    ProductActivity.this.pageTitle = String.valueOf(switchCollectionDomain.object2);
                                    title = ProductActivity.this.pageTitle;
                                }
                            }

                            // Responses for another collection id (object1) are dropped, so a page
                            // requested before a strip tap is not added to the new category's
                            // list.
                            boolean sameCategory = true;
                            if (switchCollectionDomain.object1 != null) {
                                String newCategoryId = String.valueOf(switchCollectionDomain.object1);
                                if (!newCategoryId.equals(categoryId)) {
                                    sameCategory = false;
                                }
                            }

                            // A blank handle is filled from object4.
                            if (null != switchCollectionDomain && null != switchCollectionDomain.object4 && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                String handle = String.valueOf(switchCollectionDomain.object4);
                                ProductActivity.this.category.setHandle(handle);
                            }

                            // metaFields follows each response and is null when the response has
                            // none; createPromoView receives it.
                            if (null != switchCollectionDomain.object3) {
                                metaFields = (ArrayList<MetaFieldModel>) switchCollectionDomain.object3;
                            } else {
                                metaFields = null;
                            }

                            if (sameCategory) {
                                showProductResult(true, title, countryList, hasReachedEndFlag, currentCurrency);
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }


        } else {
           // Third branch, no active filters. integrations2's type picks the case, and a null
           // integration gives an empty string, which takes the default case.
           final String integrationType = (integrations2 != null) ? integrations2.getType() : "";
            ConfigModel metaChainQuery = new ConfigModel();
            // The metafield identifiers travel in object1 of a ConfigModel.
            metaChainQuery.object1 = metafieldIdentifiers;

            // Category known only by its handle: resolve it before loading products
            if (category != null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                switch (integrationType) {
                    case "algolia":

                        if (TextUtils.isEmpty(category.getCategory_id())) {
                            ProductHandleFetcher productHandleFetcher = new ProductHandleFetcher(StorefrontClients.getInstance(), SDKUtility.graphClient(), this.getApplicationContext());
                            // Resolves the collection by its handle, stores the handle and
                            // metafields, then loads through ProductsRepository in fetchProducts
                            // with the paging tag.
                            productHandleFetcher.fetchCollectionByHandle(category.getHandle(), metaChainQuery, new ResponseCallback() {
                                @Override
                                public void onResponse(Object version) {
                                    handleResponse((ConfigModel) version);
                                }

                                public void handleResponse(ConfigModel switchCollectionDomain) {
                                    try {
                                        if (switchCollectionDomain.object4 != null) {
                                            String handle = String.valueOf(switchCollectionDomain.object4);
                                            category.setHandle(handle);
                                        }

                                        if (null != switchCollectionDomain.object3) {
                                            metaFields = (ArrayList<MetaFieldModel>) switchCollectionDomain.object3;
                                        } else {
                                            metaFields = null;
                                        }
                                        fetchProducts(category, tag);
                                    } catch (Exception e) {
                                        // Errors while reading the response end the load as a
                                        // failed page.
                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                }
                            });
                        } else {
                            fetchProducts(category, tag);
                        }
                        break;

                    default:
                        // Default for categories known only by handle: products load directly by
                        // handle with the paging tag.
                        ProductFilterFetcher switchCollection = new ProductFilterFetcher(StorefrontClients.getInstance(), SDKUtility.graphClient(), this.getApplicationContext(), getString(R.string.source_screen_plp), hasSortApplied);
                        switchCollection.fetchProductsByHandle(category.getHandle(), metaChainQuery, tag, new ProductsCallback() {
                            @Override
                            public void onResponse(Object countryList, Object currentCurrency, Object hasReachedEnd, Object userData) {
                                handleResponse((ArrayList<ProductModel>) countryList, (String) currentCurrency, (Boolean) hasReachedEnd, (ConfigModel) userData);
                            }

                            public void handleResponse(ArrayList<ProductModel> countryList, String currentCurrency, Boolean hasReachedEnd, ConfigModel switchCollectionDomain) {
                                try {
                                    boolean hasReachedEndFlag = !hasReachedEnd.booleanValue();
                                    // The resolved id is stored in categoryId and in category, so
                                    // the next page goes by id through the last branch.
                                    if (null != switchCollectionDomain.object1) {
                                        categoryId = String.valueOf(switchCollectionDomain.object1);
                                        category.setCategory_id(categoryId);
                                    }

                                    if (null != switchCollectionDomain.object3) {
                                        metaFields = (ArrayList<MetaFieldModel>) switchCollectionDomain.object3;
                                    } else {
                                        metaFields = null;
                                    }
                                    // The response's object2 is passed as the title.
                                    showProductResult(true, String.valueOf(switchCollectionDomain.object2), countryList, hasReachedEndFlag, currentCurrency);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                try {
                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                }


            } else {
                // Category known by id. The first case loads through ProductsRepository, resolving
                // the handle by id first when it is blank; the default case loads the collection
                // by id through ProductFilterFetcher.
                switch (integrationType) {
                    case "algolia":
                        if (TextUtils.isEmpty(category.getHandle())) {
                            ProductHandleFetcher productHandleFetcher = new ProductHandleFetcher(StorefrontClients.getInstance(), SDKUtility.graphClient(), this.getApplicationContext());
                            productHandleFetcher.fetchCollectionById(categoryId, metaChainQuery, new ResponseCallback() {
                                @Override
                                public void onResponse(Object version) {
                                    handleResponse((ConfigModel) version);
                                }

                                public void handleResponse(ConfigModel switchCollectionDomain) {
                                    try {
                                        if (switchCollectionDomain.object4 != null) {
                                            String handle = String.valueOf(switchCollectionDomain.object4);
                                            category.setHandle(handle);
                                        }

                                        if (null != switchCollectionDomain.object3) {
                                            metaFields = (ArrayList<MetaFieldModel>) switchCollectionDomain.object3;
                                        } else {
                                            metaFields = null;
                                        }
                                        // Handle and metafields are stored before the products
                                        // request, which sends both id and handle.
                                        fetchProducts(category, tag);
                                    } catch (Exception e) {
                                        // Ignore
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Ignore
                                }
                            });
                        } else {
                            fetchProducts(category, tag);
                        }

                        break;
                    default:
                        ProductFilterFetcher productFilterFetcher = new ProductFilterFetcher(StorefrontClients.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasSortApplied);
                        // Sends categoryId, tag, sort and category tags, and handles the response
                        // with the same steps as the filtered-collection callback above.
                        productFilterFetcher.fetchCollectionProducts(categoryId, metaChainQuery, tag, sortOrder, category.getTagsForCategory(), new ProductsCallback() {
                            @Override
                            public void onResponse(Object countryList, Object currentCurrency, Object hasReachedEnd, Object userData) {
                                handleResponse((ArrayList<ProductModel>) countryList, (String) currentCurrency, (Boolean) hasReachedEnd, (ConfigModel) userData);
                            }

                            public void handleResponse(ArrayList<ProductModel> countryList, String currentCurrency, Boolean hasReachedEnd, ConfigModel switchCollectionDomain) {
                                try {
                                    boolean hasReachedEndFlag = !hasReachedEnd.booleanValue();
                                    String title = "";

                                    if (ProductActivity.this.pageTitle != null && TextUtils.isEmpty(ProductActivity.this.pageTitle.trim())) {
                                        if (null != switchCollectionDomain.object2) {
                                            ProductActivity.this.pageTitle = String.valueOf(switchCollectionDomain.object2);
                                            title = ProductActivity.this.pageTitle;
                                        }
                                    }

                                    boolean sameCategory = true;
                                    if (switchCollectionDomain.object1 != null) {
                                        String newCategoryId = String.valueOf(switchCollectionDomain.object1);
                                        if (!newCategoryId.equals(categoryId)) {
                                            sameCategory = false;
                                        }
                                    }

                                    if (null != switchCollectionDomain && null != switchCollectionDomain.object4 && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                        String handle = String.valueOf(switchCollectionDomain.object4);
                                        ProductActivity.this.category.setHandle(handle);
                                    }

                                    if (null != switchCollectionDomain.object3) {
                                        metaFields = (ArrayList<MetaFieldModel>) switchCollectionDomain.object3;
                                    } else {
                                        metaFields = null;
                                    }

                                    if (sameCategory) {
                                        showProductResult(true, title, countryList, hasReachedEndFlag, currentCurrency);
                                    }
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                try {
                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                }
            }
        }
    }

    /**
     * Loads a page through ProductsRepository for the category's id and handle, with the sortOrder
     * field and the integrations; the second argument carries the paging tag from loadProducts.
     * Success goes to showProductResult with pageTitle as the title, and errors and exceptions end
     * as a failed page.
     */
    private void fetchProducts(CategoryModel category, String query) {
        ProductsRepository.getInstance()
                .getProducts(getApplicationContext(), category.getCategory_id(), category.getHandle(), sortOrder,
                        integrations, query, getString(R.string.source_screen_search), 6)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object response) {
                        onResponse((ConfigModel) response);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Registered so that resetProductList disposes a pending page.
                        compositeDisposable.add(disposable);
                    }

                    public void onResponse(ConfigModel response) {
                        try {
                            Object data = response.object2;
                            ArrayList list = null;
                            JSONObject result;
                            if (data != null) {
                                result = (JSONObject) response.object2;
                            } else {
                                result = null;
                            }
                            if (result != null && result.length() > 0) {
                                // getBoolean throws if REQUEST_STATUS is absent, and the catch
                                // below reports the page as failed.
                                boolean success = result.getBoolean("REQUEST_STATUS");
                                if (result.has(getString(R.string.keywords))) {
                                    result.getString(getString(R.string.keywords));
                                }
                                if (success) {
                                    if (result.has("products_end")) {
                                        // The end flag changes only when the result carries it.
                                        hasReachedEnd = result.getBoolean("products_end");
                                    }
                                    if (response.object1 != null) {
                                        list = (ArrayList) response.object1;
                                    }
                                    String tag = "";
                                    if (result.has("TAG")) {
                                        tag = result.getString("TAG");
                                    }
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                        // The page is handed to showProductResult right after
                                        // processing starts; completion only redraws the adapter.
                                        config.processProducts(getApplicationContext(), list, compositeDisposable,
                                                hasSortApplied, false, metafieldIdentifiers, new TaskCallback() {
                                            @Override
                                            public void onTaskCompleted(Object response) {
                                                if (productAdapter != null) {
                                                    productAdapter.notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object response) {

                                            }
                                        });
                                    }
                                    // Passing pageTitle sets the toolbar to it on each page when
                                    // it is not empty.
                                    showProductResult(true, pageTitle, list, hasReachedEnd, tag);
                                }
                            }
                        } catch (Exception ex) {
                            showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                    }
                });
    }

    /**
     * Single sink for page results. Success sets hasReachedEnd and lastTag, shows a non-empty
     * title and appends rows. An empty page with rows shown requests the next page unless the end
     * was reached; an empty page with no rows shows the empty message at the end and requests
     * again otherwise. Failure shows the footer error when rows exist, else the empty or error
     * view with title as its text.
     */
    private void showProductResult(boolean success, String title, ArrayList<ProductModel> list, boolean reachedEnd, String tag) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (success) {
                // The end flag and the tag are taken from every successful result, including empty
                // ones.
                hasReachedEnd = reachedEnd;
                lastTag = tag;
                if (!TextUtils.isEmpty(title)) {
                    setToolbarTitle(Html.fromHtml(title));
                }
                if (list != null && list.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    products.addAll(list);
                    // Creates the adapter on the first page and afterwards only notifies it.
                    invalidateProductList(false);
                    if (hasReachedEnd) {
                        footerMessage.setVisibility(View.GONE);
                    }
                } else {
                    ArrayList<ProductModel> currentProducts = products;
                    if (currentProducts != null && currentProducts.size() >= 1) {
                        if (hasReachedEnd) {
                            footerMessage.setVisibility(View.GONE);
                        } else {
                            // An empty page that is not the last is skipped by requesting the next
                            // one at once, with the footer loader shown.
                            loadProducts2();
                            footerProgressBar.setVisibility(View.VISIBLE);
                        }
                    } else if (hasReachedEnd) {
                        // The text depends on whether filters are active.
                        showEmptyMessage(hasActiveFilters ? getString(R.string.no_prod_for_filter)
                                : getString(R.string.no_prod_for_category));
                        actionButton.setVisibility(View.GONE);
                        buttonsLayout.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        loadProducts2();
                        footerProgressBar.setVisibility(View.GONE);
                    }
                }
            } else {
                ArrayList<ProductModel> currentProducts = products;
                if (currentProducts != null && currentProducts.size() >= 1) {
                    footerProgressBar.setVisibility(View.GONE);
                    footerMessage.setVisibility(View.VISIBLE);
                    footerMessage.setText(R.string.popular_product_end_error);
                } else {
                    if (hasActiveFilters) {
                        // On failure, the title argument carries the message text.
                        showEmptyMessage(title);
                    } else {
                        showErrorMessage(title);
                    }
                    actionButton.setVisibility(View.GONE);
                }
            }
            updateListVisibility();
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, ApiCredentials.errorEndpoint, ApiCredentials.errorKey,
                    getClass().getSimpleName()).execute();
        }
        // Runs again here so the bar is updated even after an exception above.
        updateListVisibility();
    }

    /**
     * Shows a configured sticker over the product image. Stickers come from the
     * product_image_sticker preference as a JSON array and are tested in order. A sticker that is
     * shown, has conditions and matches the variant (the first variant when none is given) is made
     * visible, loads its image URL and is aligned to the image. Parsing errors are swallowed.
     */
    public void showImageSticker(LinearLayout stickerLayout, ImageView stickerImage, TextView labelView, Variant variant,
            ProductModel product, ImageView productImage, DotProgressBar stickerProgress) {
        try {
            String stickersJson = preferences.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickersJson)) {
                JSONArray stickers = new JSONArray(stickersJson);
                Variant selectedVariant = variant;
                for (int i = 0; i < stickers.length(); i++) {
                    JSONObject sticker = stickers.getJSONObject(i);
                    if (sticker.has("show") && sticker.getBoolean("show") && !sticker.isNull("conditions")) {
                        JSONArray conditions = sticker.getJSONArray("conditions");
                        if (conditions.length() > 0) {
                            // The first variant stands in once and stays selected for the rest of
                            // the loop.
                            if (selectedVariant == null) {
                                selectedVariant = (Variant) product.getVariantList().get(0);
                            }
                            ConfigModel model = new ConfigModel();
                            model.object1 = selectedVariant;
                            model.object2 = product;
                            // matchesConditions receives the variant in object1 and the product in
                            // object2.
                            if (this.config.matchesConditions(conditions, model)) {
                                stickerLayout.setVisibility(View.VISIBLE);
                                // A shown sticker hides the text label.
                                labelView.setVisibility(View.GONE);
                                stickerLayout.bringToFront();
                                if (sticker.has("type")) {
                                    String type = sticker.getString("type");
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String url = sticker.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            stickerProgress.setVisibility(View.VISIBLE);
                                            ImageRequestFactory.with(getApplicationContext()).load(url)
                                                    .into(stickerImage, new Callback() {
                                                @Override
                                                public void onSuccess() {
                                                    stickerImage.setVisibility(View.VISIBLE);
                                                    stickerProgress.setVisibility(View.GONE);
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                    stickerProgress.setVisibility(View.GONE);
                                                }
                                            });
                                        }
                                    }
                                }
                                if (sticker.has("position")) {
                                    String position = sticker.getString("position");
                                    StoreHelper.INSTANCE.alignStickerToImage(stickerLayout, position, productImage);
                                }
                                // Sticker size is relative to the product image width; the first sized sticker ends the search
                                try {
                                    // A matching sticker without image_layout lets the loop go on,
                                    // so a later sticker can still change the layout or hide it; a
                                    // later sticker that fails its conditions hides the layout
                                    // again.
                                    if (!sticker.has("image_layout")) {
                                        continue;
                                    }
                                    JSONObject imageLayout = sticker.getJSONObject("image_layout");
                                    // Both dimensions use the product image width: with width 300,
                                    // multipliers 0.25 and 0.5 give 75 by 150.
                                    double baseWidth = productImage.getLayoutParams().width;
                                    if (imageLayout.has("width_multiplier")) {
                                        stickerImage.getLayoutParams().width = (int) (baseWidth * imageLayout.getDouble("width_multiplier"));
                                    }
                                    if (imageLayout.has("height_multiplier")) {
                                        stickerImage.getLayoutParams().height = (int) (baseWidth * imageLayout.getDouble("height_multiplier"));
                                    }
                                    // The first matching sticker that has image_layout ends the
                                    // search.
                                    return;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                // A shown sticker whose conditions do not match hides the sticker
                                // layout.
                                stickerLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Sizes and places the sort/filter bar. version_1 uses the 45 height dimension, shows both
     * icons and sizes the divider to the bar; other styles keep the 60 dimension. The position
     * preference puts the bar at the bottom or the top and gives the product container a matching
     * margin. Other position values leave the inflated layout as it is.
     */
    public void setupBottomBar() {
        int barHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
        int dividerWidth = (int) getResources().getDimension(R.dimen.top_margin_1);
        if (!TextUtils.isEmpty(layoutType) && layoutType.equalsIgnoreCase("version_1")) {
            barHeight = (int) getResources().getDimension(R.dimen.top_margin_45);
            filterIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
            buttonsLayout.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams dividerParams = buttonsDivider.getLayoutParams();
            dividerParams.width = dividerWidth;
            dividerParams.height = barHeight;
            buttonsDivider.setLayoutParams(dividerParams);
            buttonsLayout.getLayoutParams().height = barHeight;
            RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            barParams.height = barHeight;
            bottomBar.setLayoutParams(barParams);
            buttonsDivider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            actionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            filterLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
        // Same preference key that setupToolbar reads.
        String barPosition = preferences.getString("position", "bottom");
        switch (barPosition) {
            case "bottom": {
                RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                barParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBar.setLayoutParams(barParams);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The list leaves room for the bar; updateListVisibility drops this margin when
                // the bar is hidden.
                containerParams.bottomMargin = barHeight;
                bottomContainer.setLayoutParams(containerParams);
                break;
            }
            case "top": {
                RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                barParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomBar.setLayoutParams(barParams);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                containerParams.topMargin = barHeight;
                bottomContainer.setLayoutParams(containerParams);
                RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // At the top, the empty and error view is placed below the bar so the bar does not
                // cover it.
                emptyParams.addRule(RelativeLayout.BELOW, R.id.bottomLayout);
                emptyLayout.setLayoutParams(emptyParams);
                break;
            }
        }
    }

    /**
     * Shows the top or the bottom toolbar container, based on the same position preference as
     * setupBottomBar; other values leave both as inflated.
     */
    public void setupToolbar() {
        String toolbarPosition = preferences.getString("position", "bottom");
        switch (toolbarPosition) {
            case "bottom":
                bottomToolbar.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);

                break;
            case "top":
                topLayout.setVisibility(View.VISIBLE);
                bottomToolbar.setVisibility(View.GONE);

                break;

        }
    }

    /**
     * Rebuilds the promo row. Old children are removed because recycled holders keep them, then
     * the promo view is created with the current metaFields.
     */
    private void showPromotionView(LinearLayout linearLayout, JSONObject promotionView) {
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.removeAllViews();
        linearLayout.addView(config.createPromoView(this, promotionView, metaFields));
    }

    /**
     * Treats an incoming cart result as an add. The item, position and message come from the
     * bundle and go to handleCartUpdate without a local database write.
     */
    @Override
    public void onCartItemAction(Bundle resultData) {
        ShoppingCartItem cartItem = resultData.getParcelable(getString(R.string.cart_item));
        int action = R.string.add;
        int position = resultData.getInt("product_position");
        String message = resultData.getString(getString(R.string.add));
        boolean addDirectToDB = false;
        this.handleCartUpdate(cartItem, action, position, message, addDirectToDB, resultData);
    }

    public static ProductActivity getInstance() {
        return instance;
    }

    /**
     * Runs processProducts on a page with the metafield identifiers and redraws when it completes.
     * The append flag is false here and true in appendProducts.
     */
    public void refreshProductList(ArrayList<ProductModel> filterProductList) {
        this.config.processProducts(getApplicationContext(), filterProductList, this.compositeDisposable, this.hasSortApplied, false, this.metafieldIdentifiers, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {

                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onTaskFailed(Object response) {

            }
        });

    }

    /**
     * Runs processInitialProducts on a page and redraws when it completes; failures are ignored.
     */
    private void setInitialProducts(ArrayList<ProductModel> products) {
        this.config.processInitialProducts(this, products, "", this.compositeDisposable, true, true, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object response) {

            }
        });
    }

    /**
     * Same as refreshProductList, but with the append flag set to true.
     */
    public void appendProducts(ArrayList<ProductModel> products) {
        this.config.processProducts(getApplicationContext(), products, this.compositeDisposable, this.hasSortApplied, true, this.metafieldIdentifiers, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                if (productAdapter != null) {
                    productAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFailed(Object response) {

            }
        });
    }

    /**
     * Updates the screen after a cart change. The product index becomes an adapter position, the
     * result message is checked against the success text for the action, and a mismatch is shown
     * while the item is removed from the local cart. Each known action then pushes the cart,
     * redraws and broadcasts a cart update.
     */
    private void handleCartUpdate(ShoppingCartItem item, int action, int position, String message, boolean isMergedItem, Bundle response) {
        try {
            if (hasCategories) {
                // For example, index 0 with the strip becomes 1, and with the promo at 1 it
                // becomes 2.
                position++;
            }
            if (this.positionConfigs != null && this.positionConfigs.size() > 0) {
                if (positionConfigs.containsKey(position)) {
                    position++;
                }
            }
            switch (action) {
                case R.string.add:
                    // Any message other than the success text counts as a failure: the item leaves
                    // the local cart and its quantity drops to 0.
                    if (!message.equalsIgnoreCase(getString(R.string.added_to_your_bag))) { //something went wrong
                        showToast(message);
                        CartHelper.INSTANCE.removeItem(this.localCart, item, "");
                        item.setQuantity(0);
                    } else {
                        cartService3.sendAnalytics(item, response, action);
                        showToast(getString(R.string.added_to_your_bag));
                    }
                    // When cart sync is on, the push also clears the pending item saved by
                    // AddToCartListener.
                    runWithProgress();
                    break;
                case R.string.delete:
                    // Removals send analytics without a message check.
                    cartService3.sendAnalytics(item, response, action);

                    runWithProgress();
                    break;
                case R.string.tag_update:
                    if (!message.equalsIgnoreCase(getString(R.string.product_update_to_cart))) { //something went wrong
                        showToast(message);
                        CartHelper.INSTANCE.removeItem(this.localCart, item, "");

                        item.setQuantity(0);
                    } else {//for update to cart

                        cartService3.sendAnalytics(item, response, action);

                        showToast(getString(R.string.product_update_to_cart));
                    }
                    runWithProgress();
                    break;
                default:
                    // An action outside add, delete and tag_update lands in the catch below and is
                    // sent through ErrorReportTask. The adapter and the cart badge are not
                    // refreshed.
                    throw new IllegalStateException("Unexpected value: " + cartTag);
            }

            if (position != -1) {
                productAdapter.notifyDataSetChanged();
            }
            // This activity's updateReceiver also gets the broadcast and refreshes the badge and
            // the list.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cart_update_broadcast"));

        } catch (Exception ex) {
            ex.printStackTrace();

            new ErrorReportTask(this, ex, ApiCredentials.errorEndpoint, ApiCredentials.errorKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Updates the local cart first, then runs the database operation, whose returned message
     * handleCartUpdate checks for success.
     */
    void updateCart(ShoppingCartItem item, int action, Integer position, boolean isMergedCart, Bundle resultData) {
        //local update to cart db
        CartHelper.INSTANCE.addItem(this.localCart, item, isMergedCart, this.preferences.getString("excluded_attributes", null));
        String message = this.cartService3.performDBOperation(item, action, item.getQuantity());
        //update ui, send analytics
        handleCartUpdate(item, action, position, message, isMergedCart, resultData);

    }

    /**
     * List adapter for the bottom-sheet sort picker, with one row per option name and the chosen
     * one checked. A tap applies the same pick rules as showSortDialog and closes the sheet.
     */
    private class SortAdapter extends RecyclerView.Adapter {
        private ArrayList<String> items;

        public SortAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // There is a single view type, so every holder is a SortItemViewHolder.
            bindItemView((SortItemViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public SortItemViewHolder createItemView(ViewGroup parent, int viewType) {

            // Inflated without a parent, so the RecyclerView supplies default layout params for
            // the row.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text, null);
            return new SortItemViewHolder(itemView);
        }

        public void bindItemView(SortItemViewHolder holder, final int position) {
            holder.itemText.setText(items.get(position));
            // Only the chosen row shows its check icon, tinted with the selected colour.
            if (selectedSortIndex != -1 && selectedSortIndex == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            }

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (networkChecker.isNetworkAvailable()) {
                            // prevOrderBy holds the earlier item's id, which is compared with the
                            // new item's sort_by below.
                            String prevOrderBy = "";
                            if (selectedSortIndex != -1) {
                                prevOrderBy = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = position;
                            } else {
                                selectedSortIndex = position;
                            }
                            sortOrder = sortItems.get(selectedSortIndex).getSort_by();
                            // Selecting the already applied sort clears it
                            if (!TextUtils.isEmpty(prevOrderBy)) {
                                if (prevOrderBy.equalsIgnoreCase(sortOrder)) {
                                    sortOrder = "";
                                    selectedSortIndex = -1;
                                }
                            }

                            // The list hides behind the full-screen loader while it is emptied and
                            // reloaded.
                            progressBar.setVisibility(View.VISIBLE);
                            productRecyclerView.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            resetProductList();

                            loadProducts2();

                            if (!TextUtils.isEmpty(sortOrder)) {
                                showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                            }
                            // logSortSelected runs for every successful pick, including one that
                            // clears the sort.
                            logSortSelected(items.get(position).toString());
                            if (bottomSheet != null) {
                                if (bottomSheet.isShowing()) {
                                    bottomSheet.dismiss();
                                }
                            }
                        } else {
                            showToast(getString(R.string.internet_unavailble));
                        }
                        updateSortColors();
                    } catch (Exception ex) {

                    }
                }
            });
        }

        public class SortItemViewHolder extends RecyclerView.ViewHolder {
            ConstraintLayout itemContainer;
            TextView itemText;
            ImageView selectedIcon;

            public SortItemViewHolder(View itemView) {
                super(itemView);
                itemContainer = itemView.findViewById(R.id.sort_list_item_main);
                itemText = itemView.findViewById(R.id.txtListItem);
                selectedIcon = itemView.findViewById(R.id.imgview_selected);
            }
        }
    }

    /**
     * Click handler for the add-to-cart controls. With isAddMode true, it adds one of the first
     * variant or opens the variant picker, as the variant settings require. With false, used by
     * the stepper's plus, it raises the current quantity by one. The clicked view's tag holds the
     * product index.
     */
    class AddToCartListener implements View.OnClickListener {
        private int cartQuantity;
        boolean isAddMode;
        final ProductActivity activity = ProductActivity.this;

        public AddToCartListener(boolean isAddToCartMode) {
            this.isAddMode = isAddToCartMode;
        }

        /**
         * Quantity now in the cart for this cell's first variant, set at bind time.
         */
        public void setCartQuantity(int quantity) {
            this.cartQuantity = quantity;
        }

        @Override
        public void onClick(View view) {

            // A view without an index tag is ignored.
            final Integer position = (Integer) view.getTag();
            if (position == null) {
                return;
            }

            // Offline taps only show a toast.
            if (!networkChecker.isConnected()) {
                showToast(getResources().getString(R.string.internet_unavailble));
                return;
            }
            if (!(products != null && products.size() > 0)) {
                return;
            }

            final ProductModel productModel = products.get(position);
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + productModel.getProduct_id());
            String optionValues = "";
            // Builds one line per option, pairing the product option name with the first variant's
            // value at the same index, for example '\nSize : M\nColor : Red'.
            if ((productModel.getVariantList() != null && productModel.getVariantList().size() > 0)) {
                final Variant selectedVariantModel = productModel.getVariantList().get(0);
                ArrayList<ProductOptions> products_options = productModel.getOptionList();

                ArrayList<ProductOptions> variant_options = selectedVariantModel.getOptionList();

                if (variant_options != null && products_options != null && variant_options.size() > 0 && products_options.size() > 0) {
                    for (int i = 0; i < variant_options.size(); i++) {
                        optionValues += "\n" + products_options.get(i).getName() + " : " + variant_options.get(i).getName();
                    }
                }
            }
            // Stepper mode swaps in the default title text, which sends the check below to the
            // direct cart-update branch instead of the variant picker.
            if (!isAddMode) {
                optionValues = getResources().getString(R.string.default_title_value);
            }
            // Decide from the variant display settings whether the option picker is needed
            boolean isSingleVariant = true;
            // isSingleVariant true means the picker branch is taken. hide_single_variant opens it
            // for two or more variants, and hide never opens it. hide_listed_options with a
            // non-empty option_list skips it only when every product option name is listed, or the
            // product has none. Unknown types and errors keep true.
            if (AppConfig.variantConfig != null) {
                try {
                    switch (AppConfig.variantConfig.getString("variant_options_display_type")) {
                        case "hide_single_variant":
                            isSingleVariant = (productModel.getVariantList() != null &&
                                    productModel.getVariantList().size() >= 2);
                            break;
                        case "hide":
                            isSingleVariant = false;
                            break;
                        case "hide_listed_options":
                            if (!AppConfig.variantConfig.isNull("option_list")) {
                                JSONArray array = AppConfig.variantConfig.getJSONArray("option_list");
                                if (array.length() > 0) {
                                    ArrayList<ProductOptions> options = productModel.getOptionList();
                                    boolean isFound = true;
                                    main:
                                    if (options != null && options.size() > 0) {
                                        for (int i = 0; i < options.size(); i++) {
                                            isFound = false;
                                            for (int j = 0; j < array.length(); j++) {
                                                // For example, option_list ['Title'] with product
                                                // options ['Title'] adds directly, while options
                                                // ['Size'] open the picker.
                                                if (array.getString(j).equals(options.get(i).getName())) {
                                                    isFound = true;
                                                    break;
                                                }
                                            }
                                            if (!isFound) {
                                                break main;
                                            }
                                        }
                                    }
                                    isSingleVariant = !isFound;
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    isSingleVariant = true;
                }
            }

            // Picker branch. Out of stock only shows a toast. A product lacking full details is
            // fetched first, and the picker opens from the callback with the fetched model, which
            // replaces the old one at the same index. Otherwise the picker opens below.
            if (!optionValues.contains(getResources().getString(R.string.default_title_value)) && isSingleVariant) {
                if (productModel.isOutOfStock) {
                    showToast(getString(R.string.no_quantity));
                } else if (!productModel.isAllDetailsAvailable()) {
                    // The loading dialog covers the detail fetch.
                    loadingDialog.show();
                    ConfigModel configModel = new ConfigModel();
                    configModel.object1 = metafieldIdentifiers;

                    config.fetchDetails(getApplicationContext(), productModel, configModel, getString(R.string.tag_analytics_plp),  new TaskCallback() {
                        @Override
                        public void onTaskCompleted(Object result) {
                            if (loadingDialog != null || loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            if (result != null && result instanceof ProductModel) {
                                ProductModel model = (ProductModel) result;
                                model.setIsAllDetailsAvailable(true);
                                if (model.getOptionList() != null && model.getOptionList().size() > 0) {
                                    // Same index, new object, so later binds and clicks use the
                                    // full details.
                                    products.remove(productModel);
                                    products.add(position, model);
                                    VariantSelectionFragment variantSelectionFragment = new VariantSelectionFragment();
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                    bundle1.putParcelable("TAG", model);
                                    bundle1.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    variantSelectionFragment.setArguments(bundle1);
                                    variantSelectionFragment.show(getSupportFragmentManager(), variantSelectionFragment.getTag());
                                }
                            }
                        }

                        @Override
                        public void onTaskFailed(Object result) {
                            if (loadingDialog != null || loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    productModel.setIsAllDetailsAvailable(true);
                }
                // The fetch path marks the fetched result complete, not productModel, so when the
                // result is a new object this check fails and only the callback opens the picker.
                if (productModel != null && productModel.isAllDetailsAvailable() && productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                    VariantSelectionFragment variantSelectionFragment = new VariantSelectionFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                    bundle.putParcelable("TAG", productModel);
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                    variantSelectionFragment.setArguments(bundle);
                    variantSelectionFragment.show(getSupportFragmentManager(), variantSelectionFragment.getTag());
                }
            } else {
                // Direct branch: when subscriptions are enabled, a single in-stock variant that
                // has a subscription plan opens the picker instead of being added.
                if (isSubscriptionEnabled() && productModel.getVariantList().size() == 1 && !productModel.isOutOfStock
                        && productModel.getVariantList().get(0).getVariantSubscriptionPlanModel() != null) {
                    VariantSelectionFragment variantSelectionFragment = new VariantSelectionFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelable("TAG", productModel);
                    bundle1.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                    variantSelectionFragment.setArguments(bundle1);
                    variantSelectionFragment.show(getSupportFragmentManager(), variantSelectionFragment.getTag());
                    return;
                }
                // Direct add of the first variant with quantity 1, no selling plan and an
                // availability quantity of -1.
                ShoppingCartItem cartItemModel = new ShoppingCartItem();
                cartItemModel.setProduct(productModel);
                cartItemModel.setSelling_plan_id("");
                cartItemModel.setAvailableForSale(true);
                cartItemModel.setAvailQuantity(-1);
                cartItemModel.setQuantity(1);

                /*Here variableIdex, variantId corresponds to first variant of the
                product model*/
                cartItemModel.setVariantIndex(0);
                cartItemModel.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());

                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                int actionResId;
                boolean isUpdate;
                // In stepper mode, a plus tap with a quantity already in the cart becomes an
                // update to one more, for example 2 to 3, with the previous quantity under ID.
                if (!isAddMode && cartQuantity > 0) {
                    cartItemModel.setQuantity(cartQuantity + 1);
                    bundle.putString("TAG", getString(R.string.tag_update));
                    bundle.putInt("ID", cartQuantity);
                    actionResId = R.string.tag_update;
                    isUpdate = true;
                } else {
                    isUpdate = false;
                    actionResId = R.string.add;
                }

                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                bundle.putParcelable(getString(R.string.cart_item), cartItemModel);
                if (TextUtils.isEmpty(sourcePage)) {
                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                } else {
                    bundle.putString("SOURCE PAGE", sourcePage);
                }
                if (layoutModel != null && layoutModel.getType().equals("limespot")) {
                    if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                        bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                    }
                }
                // The product index, which handleCartUpdate shifts to an adapter position.
                bundle.putInt("product_position", position);
                Gson gson = new Gson();
                String cartJson = gson.toJson(cartItemModel);
                // The cart item is saved as JSON under cartKey before updateCart is called; the
                // cart's push (runWithProgress) drops it once it is through.
                preferences.edit().putString(AppConfig.Keys.cartKey, cartJson).apply();
                // isUpdate is passed in as updateCart's merged-cart flag.
                updateCart(cartItemModel, actionResId, position, isUpdate, bundle);

            }
        }
    }

    /**
     * Adapter for the listing rows, all read from the outer products list. It shows an optional
     * header spacer at 0 when the strip is shown, promo rows at their configured positions, the
     * products and one footer. For example, 10 products with the strip and one promo give 13 rows:
     * 0 header, 1 promo, 2 to 11 products and 12 footer.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int spanCount = 1;
        /**
         * 1 when the strip is shown, fixed at construction.
         */
        private int headerCount = 0;
        /**
         * Number of promo entries at construction. It is added to the item count and subtracted
         * from positions to get product indexes.
         */
        private int footerCount = 0;

        private final Context context;
        private Picasso imageLoader;
        /**
         * Unliked and liked favourite icons, decoded once and reused by the binds.
         */
        private Bitmap placeholderBitmap = null;
        private Bitmap likedBitmap = null;
        private ProductActivity.AddToCartListener cartListener = null;
        private WishListClickListener wishListener = null;
        private ShareClickListener shareListener = null;
        /**
         * Content alignment from the grid config. Any value other than 'center' aligns title and
         * price to the start in column mode 2.
         */
        private String alignment = "center";
        private View footerView;
        /**
         * The product_actions_plp preference, read once at construction: the JSON array of actions
         * added to each cell.
         */
        private String actionsJson;

        /**
         * Reads the display config into the outer fields columnMode, showCategories,
         * showComparePrice and showPrice and into alignment, skipping missing or bad values, then
         * fixes the header and promo counts.
         */
        public ProductAdapter(View footerView, Context context) {
            this.context = context;
            this.footerView = footerView;
            this.imageLoader = ImageRequestFactory.getImageLoader(context);
            this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            this.likedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            this.wishListener = new WishListClickListener();
            // The shared add-to-cart listener is in add mode; stepper plus buttons get their own
            // stepper-mode instances.
            this.cartListener = new ProductActivity.AddToCartListener(true);
            this.shareListener = new ShareClickListener();
            actionsJson = preferences.getString(getString(R.string.product_actions_plp), "");
            if (AppConfig.displayConfig != null) {
                if (AppConfig.displayConfig.gridConfigJsonObject != null && !AppConfig.displayConfig.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        columnMode = AppConfig.displayConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }

                if (AppConfig.displayConfig.gridConfigJsonObject != null && !AppConfig.displayConfig.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        this.alignment = AppConfig.displayConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.displayConfig.percentageConfigJsonObject != null && !AppConfig.displayConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        showCategories = AppConfig.displayConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }

                if (AppConfig.displayConfig.originalPriceConfigJsonObject != null && !AppConfig.displayConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showComparePrice = AppConfig.displayConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }

                if (AppConfig.displayConfig.priceConfigJsonObject != null && !AppConfig.displayConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfig.displayConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
            }
            if (hasCategories) {
                headerCount = 1;
            }
            if (positionConfigs != null && positionConfigs.size() > 0) {
                footerCount = positionConfigs.size();
            }

        }

        public boolean isHeaderPosition(int position) {
            return ((hasCategories) && position == 0);
        }

        /**
         * With rows, the footer follows the last product, so 10 products, the strip and one promo
         * put it at 12. Without rows, the single row at 0 counts as the footer, though with the
         * strip getItemViewType reports it as the header first.
         */
        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
                return position == (products.size() + headerCount + footerCount);
            } else {
                return position == 0;
            }
        }

        // View types: 0 header, 1 product, 2 footer, 3 inserted block, 4 configured position
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            }
            // Without a grid setting, only promo positions differ from plain cells.
            if (columnCount == -1) {
                return getCellType(position);
            } else {
                // Mirrors getSpanSizeForPosition, with the promo count taken from footerCount, so
                // a full-width span gets the large cell type 3.
                int adjustedPosition = hasCategories ? position : position + 1;
                if (positionConfigs != null && positionConfigs.size() > 0) {
                    if (!positionConfigs.containsKey(position)) {
                        adjustedPosition = adjustedPosition - footerCount;
                    }
                }
                if (adjustedPosition % (columnCount + 1) == 0) {
                    return 3;
                } else {
                    return getCellType(position);
                }
            }
        }

        /**
         * Returns 4 for configured promo positions and 1 otherwise.
         */
        private int getCellType(int position) {
            if (positionConfigs != null && positionConfigs.containsKey(position)) {
                return 4;
            } else {
                return 1;
            }

        }

        /**
         * Creates the row view for its type. Product cells pick their layout from grid or list
         * mode, the image view type and columnMode, and compute an image size. A size of -1 leaves
         * most sizes to the layout, though in grid mode the holder still sets the image width to
         * defaultImageWidth.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            switch (viewType) {
                case 0:
                    // Header spacer for position 0, under the strip.
                    View dummyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new DummyViewHolder(dummyView);
                case TYPE_COLLECTIONS:
                    View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(v2);
                case TYPE_PRODUCT:
                case TYPE_PRODUCT_LARGE:
                    ProductViewHolder productViewHolder;
                    View view;
                    int imageWidth, imageHeight;
                    if (isGridLayout) {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "vertical":
                                    // Vertical images are 1.5 times as tall as they are wide.
                                    // Large cells use imageSizeLarge; plain cells subtract 2.5
                                    // item margins, so width 240 with an 8-pixel margin gives 360
                                    // − 20 = 340.
                                    if (viewType == TYPE_PRODUCT_LARGE) {
                                        imageWidth = imageSizeLarge;
                                        imageHeight = (int) (imageSizeLarge * 1.5);
                                    } else {
                                        imageWidth = defaultImageWidth;
                                        imageHeight = (int) (defaultImageWidth * 1.5) - ((int) (getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    }
                                    if (columnMode.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                // Square images: large cells use imageSizeLarge both ways, and
                                // plain cells are the width minus 2.5 item margins tall.
                                case "square":
                                    if (viewType == TYPE_PRODUCT_LARGE) {
                                        imageWidth = imageSizeLarge;
                                        imageHeight = imageSizeLarge;
                                    } else {
                                        imageWidth = defaultImageWidth;
                                        imageHeight = defaultImageWidth - ((int) (getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    }

                                    if (columnMode.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                // Other image types: column mode 2 keeps the width with the
                                // original-height dimension, and the first mode lets the layout
                                // decide.
                                default:
                                    if (columnMode.equals("2")) {
                                        imageWidth = defaultImageWidth;
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                        imageHeight = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                    } else {
                                        imageWidth = imageHeight = -1;
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    }
                                    break;
                            }

                        } else {
                            if (columnMode.equals("2")) {
                                imageWidth = defaultImageWidth;
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                imageHeight = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            } else {
                                imageWidth = imageHeight = -1;
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            }
                        }


                    } else {
                        // List mode sizes images from the list item width dimension, 1.5 times as
                        // tall for vertical images.
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "vertical":
                                    imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    imageHeight = (int) (imageWidth * 1.5);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                case "square":
                                    imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    imageHeight = imageWidth;
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                default:
                                    imageWidth = imageHeight = -1;
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    break;
                            }
                        } else {
                            imageWidth = imageHeight = -1;
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        }
                    }
                    productViewHolder = new ProductViewHolder(view, imageWidth, imageHeight);

                    return productViewHolder;
                // Wraps the shared footer view created in onCreate.
                case TYPE_FOOTER:
                    return new EmptyViewHolder(footerView);
            }
            // Unknown view types return no holder.
            return null;
        }

        /**
         * Binds product rows (types 1 and 3) and promo rows (type 4); the header and the footer
         * need no binding.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProductAdapter.ProductViewHolder gridItemHolder;
            ConfigModel configModel;

            int viewType = holder.getItemViewType();
            if (viewType == 1 || viewType == 3) {
                // Adapter positions run: the spacer row under the category strip (headerCount is 1
                // when hasCategories), then the promo row if configured (footerCount), then
                // products; with the strip and no promo, position 3 maps to products.get(2).
                int productIndex = position - headerCount - footerCount;
                if (holder instanceof ProductAdapter.ProductViewHolder) {
                        gridItemHolder = (ProductViewHolder) holder;
                    final ProductModel productModel = products.get(productIndex);
                    boolean promoApplied = false;
                        AppLog.log("Product list size..", String.valueOf(products.size()));

                    if (isGridLayout) {
                        // In grid mode, config supplies a per-product layout. object1 set with no
                        // object4 shows a promo banner in place of the cell, and object4
                        // 'shop_the_look' shows that layout; either one skips the normal binding.
                        configModel = config.getProductConfig(ProductActivity.this, productModel);
                        if (configModel.object1 != null ) {
                            if (configModel.object4 == null) {
                                gridItemHolder.gridItemLayout.setVisibility(View.GONE);
                                gridItemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                config.bindPromoBanner(ProductActivity.this, configModel, productModel, gridItemHolder.promoBannerLayout, gridItemHolder.promoBannerImage, gridItemHolder.promoBannerProgress, defaultImageWidth, imageLoader);
                                promoApplied = true;
                            }else if(configModel.object4!=null && configModel.object4!=null && configModel.object4.toString().equalsIgnoreCase("shop_the_look")){
                                gridItemHolder.gridItemLayout.setVisibility(View.GONE);
                                gridItemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                if (gridItemHolder.shopTheLookButton!=null) gridItemHolder.shopTheLookButton.setVisibility(View.VISIBLE);

                                config.bindShopTheLook(ProductActivity.this, configModel, productModel, gridItemHolder.shopTheLookLayout, gridItemHolder.shopTheLookImage, gridItemHolder.shopTheLookProgress, defaultImageWidth, imageLoader);
                                promoApplied = true;
                            }
                        }
                    }

                    // Holders are recycled, so the normal binding first restores the visibility
                    // that a promo or shop-the-look bind may have changed.
                    if (!promoApplied) {
                        try {
                            if (gridItemHolder.shopTheLookButton != null) {
                                gridItemHolder.shopTheLookButton.setVisibility(View.GONE);
                            }
                            gridItemHolder.promoBannerLayout.setVisibility(View.GONE);
                            gridItemHolder.shopTheLookLayout.setVisibility(View.GONE);
                            gridItemHolder.gridItemLayout.setVisibility(View.VISIBLE);
                        } catch (Exception ignored) {
                        }

                        // The layout's own add-to-cart button is hidden; the actions come from
                        // actionsJson below.
                        if (gridItemHolder.addToCartButton != null) {
                            gridItemHolder.addToCartButton.setVisibility(View.GONE);
                        }
                        AppDetailsHelper configActivityDetail = ProductActivity.this.config;
                        ProductActivity productActivity = ProductActivity.this;
                        configActivityDetail.trackProductImpression(productActivity,productActivity.getString(R.string.tag_analytics_plp),gridItemHolder.additionalLabelLayout, null, productModel,columnMode ,alignment);

                        // Out of stock gives a half-transparent image with the label. In stock,
                        // the label is INVISIBLE in grids, keeping its space, and GONE in lists.
                        if (productModel.isOutOfStock()) {
                            gridItemHolder.productImage.setAlpha(0.5f);
                            gridItemHolder.outOfStockText.setVisibility(View.VISIBLE);
                        } else {
                            gridItemHolder.productImage.setAlpha(1.0f);
                            if (isGridLayout) {
                                gridItemHolder.outOfStockText.setVisibility(View.INVISIBLE);
                            } else {
                                gridItemHolder.outOfStockText.setVisibility(View.GONE);
                            }
                        }
                        if (!TextUtils.isEmpty(productModel.getTitle())) {
                            gridItemHolder.titleText.setText(Html.fromHtml(productModel.getTitle()));
                        } else {
                            gridItemHolder.titleText.setText("");
                        }
                        if (gridItemHolder.wishIcon!=null)gridItemHolder.wishIcon.bringToFront();
                        if (reviewsConfig!=null) {
                            try {
                                // The review text is tagged with the product id before
                                // applyProductConfig fills the text and the rating bar.
                                gridItemHolder.reviewText.setTag(productModel.getProduct_id());
                                ConfigModel reviewModel = new ConfigModel();
                                {
                                    reviewModel.object3 = gridItemHolder.reviewText;
                                    reviewModel.object4 = gridItemHolder.reviewRatingBar;
                                }
                                config.applyProductConfig(getApplicationContext(),productModel,reviewsConfig,reviewModel);
                            } catch (Exception err) {

                            }
                        }
                        themeManager.applyTitleStyle(productModel, gridItemHolder.titleText);
                        // Full-width rows (type 3) load the larger custom-sized image.
                        if (holder.getItemViewType() != 3) {
                            loadImage(this.imageLoader, gridItemHolder.productImage, gridItemHolder.imageProgress, productModel.getImageInfo(), isGridLayout);
                        } else {
                            loadCustomSizedImage(this.imageLoader, gridItemHolder.productImage, gridItemHolder.imageProgress, productModel.getImageInfo(), isGridLayout);
                        }

                        // The compare price is struck through.
                        gridItemHolder.mrpText.setPaintFlags(gridItemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        try {
                            // The corner slots exist only in column mode 2. Clearing them drops
                            // views added by an earlier bind of this recycled holder.
                            if (gridItemHolder.actionBottomLeftLayout!=null) {
                                gridItemHolder.actionBottomLeftLayout.removeAllViews();
                                gridItemHolder.actionBottomRightLayout.removeAllViews();
                                gridItemHolder.actionTopRightLayout.removeAllViews();
                                gridItemHolder.actionTopLeftLayout.removeAllViews();
                            }
                            if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                                // Price, discount and stickers all come from the first variant.
                                Variant variant = (Variant) productModel.getVariantList().get(0);
                                float variantPrice = variant.getPrice();

                                if (variant != null) {
                                    showImageSticker(gridItemHolder.stickerLayout, gridItemHolder.stickerImage, gridItemHolder.stickerTitle, variant, productModel, gridItemHolder.productImage, gridItemHolder.stickerProgress);
                                }

                                // bindPriceDetails runs first, and then the text is set to the
                                // formatted variant price.
                                if (showPrice) {
                                    config.bindPriceDetails(ProductActivity.this,gridItemHolder.discountedPriceText,variant,productModel);
                                    gridItemHolder.discountedPriceText.setText(themeManager.formatPrice(String.valueOf(variantPrice), "product.price"));
                                } else {
                                    gridItemHolder.discountedPriceText.setVisibility(View.GONE);
                                }

                                float discount = variant.getTotal_discount();
                                // Discount branch. The compare price shows when enabled and
                                // positive. The percent label goes in the cell, or, in column mode
                                // 2 grids, into the corner named by the theme's discount position.
                                if (discount > 0) {
                                    String displayMode = ProductActivity.this.columnMode;
                                    float compareAtPrice = variant.getOriginal_price();

                                    if (showComparePrice && compareAtPrice > 0) {
                                        gridItemHolder.mrpText.setVisibility(View.VISIBLE);
                                        gridItemHolder.mrpText.setText(themeManager.formatPrice(String.valueOf(compareAtPrice), "product.compare_at_price"));
                                    } else {
                                        gridItemHolder.mrpText.setVisibility(View.GONE);
                                    }

                                    // In list mode displayMode becomes '1', so the in-cell label
                                    // is used when it exists.
                                    if (!isGridLayout) {
                                        displayMode = "1";
                                    }

                                    if (showCategories && (!displayMode.equals("2") && gridItemHolder.discountPercentText != null)) {
                                        String formattedDiscount = themeManager.formatPercent(String.valueOf(discount));
                                        gridItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                        gridItemHolder.discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), formattedDiscount));
                                    } else if (isGridLayout && (columnMode.equals("2") && showCategories)) {
                                        if (AppConfig.ThemeConfig.gridConfigJsonObject.has("discount_percentage")) {
                                            JSONObject discountJson = AppConfig.ThemeConfig.gridConfigJsonObject.getJSONObject("discount_percentage");
                                            if (discountJson.has("position")) {
                                                View discountLayout = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                                TextView discountPercentText = discountLayout.findViewById(R.id.txt_discount_percent);

                                                String formattedDiscount = themeManager.formatPercent(String.valueOf(discount));
                                                discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), formattedDiscount));

                                                String discountPosition = discountJson.getString("position");
                                                switch (discountPosition) {
                                                    case "top-left":
                                                        if (gridItemHolder.actionTopLeftLayout != null) {
                                                            gridItemHolder.actionTopLeftLayout.addView(discountLayout);
                                                        }
                                                        break;
                                                    case "top-right":
                                                        if (gridItemHolder.actionTopRightLayout != null) {
                                                            gridItemHolder.actionTopRightLayout.addView(discountLayout);
                                                        }
                                                        break;
                                                    case "bottom-left":
                                                        if (gridItemHolder.actionBottomLeftLayout != null) {
                                                            gridItemHolder.actionBottomLeftLayout.addView(discountLayout);
                                                        }
                                                        break;
                                                    case "bottom-right":
                                                        if (gridItemHolder.actionBottomRightLayout != null) {
                                                            gridItemHolder.actionBottomRightLayout.addView(discountLayout);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Without a discount, the compare price is hidden and the
                                    // percent label keeps its space.
                                    gridItemHolder.mrpText.setVisibility(View.GONE);
                                    if (gridItemHolder.discountPercentText!=null)gridItemHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception error) {
                            new ErrorReportTask(ProductActivity.this, error, ErrorReportConstants.CATEGORY, ErrorReportConstants.ACTION, getClass().getSimpleName()).execute();
                        }
                        try {
                            // The actions row is rebuilt on each bind.
                            gridItemHolder.actionLayout.removeAllViews();

                            if (!TextUtils.isEmpty(actionsJson)) {
                                // In column mode 2 grids, icon actions go to the corner slots
                                // instead of the row.
                                boolean overlaySecondColumn = ProductActivity.this.columnMode.equals("2") && isGridLayout;
                                JSONArray actionsArray = new JSONArray(actionsJson);
                                LayoutInflater actionLayoutInflater = ProductActivity.this.getLayoutInflater();

                                for (int index = 0; index < actionsArray.length(); index++) {
                                    JSONObject actionJson = actionsArray.getJSONObject(index);
                                    String actionType = actionJson.getString("type");
                                    String actionLayoutId = actionJson.getString("layout_id");
                                    View actionView = null;
                                    boolean shouldAddToLayout = true;

                                    // Actions with a layout id other than '1' are button-style and
                                    // clear the row first, so only the last such action stays.
                                    if (!actionLayoutId.equals("1")) {
                                        gridItemHolder.actionLayout.setVisibility(View.VISIBLE);
                                        gridItemHolder.actionLayout.removeAllViews();
                                        gridItemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                                        if (actionLayoutId.equals("2")) {
                                            // Quantity of the first variant in the local cart,
                                            // shown between minus and plus.
                                            int cartQuantity = CartHelper.INSTANCE.getVariantQuantity(localCart, productModel, 0);
                                            actionView = actionLayoutInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);

                                            // Lists use the non-grid stepper layout.
                                            if (!isGridLayout) {
                                                actionView = actionLayoutInflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                            }

                                            ImageView plusButton = actionView.findViewById(R.id.product_item_addtocart_plus);
                                            ImageView minusButton = actionView.findViewById(R.id.product_item_addtocart_minus);
                                            TextView quantityText = actionView.findViewById(R.id.product_item_addtocart_total_quantity);

                                            // Product index tags let the listeners find the
                                            // product.
                                            plusButton.setTag(productIndex);
                                            minusButton.setTag(productIndex);
                                            quantityText.setText(String.valueOf(cartQuantity));

                                            // Plus uses a stepper-mode AddToCartListener that
                                            // carries the current quantity.
                                            ProductActivity.AddToCartListener addToCartListener = new ProductActivity.AddToCartListener(false);
                                            plusButton.setOnClickListener(addToCartListener);
                                            addToCartListener.setCartQuantity(cartQuantity);

                                            // An empty listener makes the row consume its taps, so
                                            // taps between the stepper buttons do not reach the
                                            // cell click that opens product details.
                                            gridItemHolder.actionLayout.setOnClickListener(view -> ignoreView(view));
                                            // Tapping the number opens the quantity dialog, and
                                            // minus takes one away.
                                            quantityText.setOnClickListener(view -> showQuantityDialog(quantityText, productIndex, cartQuantity, view));
                                            minusButton.setOnClickListener(view -> removeOneFromCart(quantityText, view));
                                            gridItemHolder.actionLayout.addView(actionView);
                                        } else {
                                            View theLayout = actionLayoutInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);

                                            // Optional theme colours. A bad colour string throws,
                                            // and the catch below stops adding actions for this
                                            // cell.
                                            if (actionJson.has("theme")) {
                                                JSONObject themeJson = actionJson.getJSONObject("theme");
                                                RelativeLayout containerLayout = theLayout.findViewById(R.id.product_item_main_relative_layout);
                                                TextView buttonText = theLayout.findViewById(R.id.product_item_addtocart_textView);
                                                containerLayout.setBackgroundColor(Color.parseColor(themeJson.getString("bg_color")));
                                                buttonText.setTextColor(Color.parseColor(themeJson.getString("title_color")));
                                            }

                                            theLayout.setTag(productIndex);
                                            theLayout.setOnClickListener(cartListener);
                                            gridItemHolder.actionLayout.addView(theLayout);
                                        }
                                    } else {
                                        // Layout id '1' means icon actions. Favourite, share and
                                        // add-to-cart are known; other types are not added.
                                        actionView = actionLayoutInflater.inflate(R.layout.product_action_item, null);
                                        if (overlaySecondColumn) {
                                            actionView = actionLayoutInflater.inflate(R.layout.product_action_item_2, null);
                                        }

                                        ImageView iconView = actionView.findViewById(R.id.product_action_item_imgView);
                                        if (actionType.equals(ProductActivity.this.getString(R.string.product_action_fav))) {
                                            final int clickedIndex = productIndex;
                                            iconView.setTag("unlike");
                                            int wishlistId;
                                            // When the wishlist needs a login, a saved entry is
                                            // looked up by first variant only for a logged-in
                                            // customer; otherwise the icon starts unliked.
                                            boolean isAppInLoginMode = AppConfig.WishListConfig.loginRequired;

                                            if (isAppInLoginMode) {
                                                if (Utility.getInstance(ProductActivity.this.getApplicationContext()).IsUserLoggedIn()
                                                        && SDKUtility.getCustomer() != null) {
                                                    wishlistId = wishListHelper.findWishId(productModel, ((Variant) productModel.getVariantList().get(0)).getVariants_Id());
                                                } else {
                                                    wishlistId = -1;
                                                }
                                            } else {
                                                wishlistId = wishListHelper.findWishId(productModel);
                                            }

                                            Bitmap iconToSet;
                                            // The like/unlike tag is read by toggleWishList to
                                            // flip the icon.
                                            if (wishlistId != -1) {
                                                iconToSet = likedBitmap;
                                                iconView.setTag("like");
                                            } else {
                                                iconToSet = placeholderBitmap;
                                                iconView.setTag("unlike");
                                            }

                                            // Falls back to the fav drawable when a bitmap failed
                                            // to decode.
                                            if (iconToSet != null) {
                                                iconView.setImageBitmap(iconToSet);
                                            } else {
                                                iconView.setImageResource(R.drawable.fav);
                                                iconView.setTag("unlike");
                                            }

                                            actionView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Stores the index so refreshCategoryItem can redraw
                                                    // this cell after message 10.
                                                    ProductActivity.this.categoryPosition = clickedIndex;
                                                    toggleWishList(ProductActivity.this.products.get(clickedIndex), iconView);
                                                }
                                            });
                                        } else if (actionType.equals(ProductActivity.this.getString(R.string.product_action_share))) {
                                            iconView.setImageResource(R.drawable.share);
                                            // Share and add-to-cart icons use the adapter's shared
                                            // listeners.
                                            actionView.setOnClickListener(shareListener);
                                        } else if (actionType.equals(ProductActivity.this.getString(R.string.product_action_addtocart))) {
                                            iconView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                            actionView.setOnClickListener(cartListener);
                                        } else {
                                            shouldAddToLayout = false;
                                        }

                                        // The last action hides its divider.
                                        if (actionsArray.length() - 1 == index) {
                                            TextView divider = actionView.findViewById(R.id.product_action_item_divider);
                                            divider.setVisibility(View.GONE);
                                        }

                                        actionView.setTag(productIndex);
                                        if (shouldAddToLayout) {
                                            // Placed in the row or, in corner mode, as a small
                                            // icon with 3-dimension margins in the slot named by
                                            // 'position'; an action without a position is not
                                            // added.
                                            if (!overlaySecondColumn) {
                                                gridItemHolder.actionLayout.addView(actionView);
                                            } else {
                                                TextView divider = actionView.findViewById(R.id.product_action_item_divider);
                                                divider.setVisibility(View.GONE);

                                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ProductActivity.this.getResources().getDimension(R.dimen.wish_icon_small_size), (int) ProductActivity.this.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                layoutParams.setMargins((int) ProductActivity.this.getResources().getDimension(R.dimen.top_margin_3), (int) ProductActivity.this.getResources().getDimension(R.dimen.top_margin_3), (int) ProductActivity.this.getResources().getDimension(R.dimen.top_margin_3), (int) ProductActivity.this.getResources().getDimension(R.dimen.top_margin_3));
                                                iconView.setLayoutParams(layoutParams);

                                                if (actionJson.has("position")) {
                                                    String actionPosition = actionJson.getString("position");
                                                    switch (actionPosition) {
                                                        case "top-left":
                                                            if (gridItemHolder.actionTopLeftLayout != null) {
                                                                gridItemHolder.actionTopLeftLayout.addView(actionView);
                                                            }
                                                            break;
                                                        case "top-right":
                                                            if (gridItemHolder.actionTopRightLayout != null) {
                                                                gridItemHolder.actionTopRightLayout.addView(actionView);
                                                            }
                                                            break;
                                                        case "bottom-left":
                                                            if (gridItemHolder.actionBottomLeftLayout != null) {
                                                                gridItemHolder.actionBottomLeftLayout.addView(actionView);
                                                            }
                                                            break;
                                                        case "bottom-right":
                                                            if (gridItemHolder.actionBottomRightLayout != null) {
                                                                gridItemHolder.actionBottomRightLayout.addView(actionView);
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception error) {
                            error.printStackTrace();
                        }
                        // Opening details passes the product, the first variant id and the listing
                        // source, with a scale-up transition from the cell.
                        gridItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                AnalyticsLogger.logEvent("PLPg-gridItemHolder-setOnClickListener-id-"+productModel.getProduct_id());
                                Intent toProductDetails = new Intent(ProductAdapter.this.context, ProductDetailsActivity.class);
                                toProductDetails.putExtra("TAG", (android.os.Parcelable) productModel);
                                // The TYPE extra is added only when a layout model of the checked
                                // type has extra details.
                                if (!TextUtils.isEmpty(cartTag) && layoutModel != null) {
                                    if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                        toProductDetails.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                    }
                                }
                                toProductDetails.putExtra("ID", ProductAdapter.this.getFirstVariantId(productModel));
                                toProductDetails.putExtra("SOURCE PAGE",getString(R.string.tag_analytics_productlisting));
                                Bundle options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                                ProductAdapter.this.context.startActivity(toProductDetails, options);
                            }
                        });
                        // Index stored on the holder, which is set as the item view's tag.
                        gridItemHolder.position = productIndex;
                        gridItemHolder.itemView.setTag(gridItemHolder);
                    }
                }
            } else if (viewType == 4) {
                CollectionViewHolder collectionsHolder = (CollectionViewHolder) holder;
                showPromotionView(collectionsHolder.collectionsContainer, positionConfigs.get(position));
            }
        }

        /**
         * Shares the product whose index is the clicked view's tag, after haptic feedback.
         */
        private class ShareClickListener implements View.OnClickListener {

            private ShareClickListener() {
            }

            @Override
            public void onClick(View view) {
                try {
                    ProductActivity.this.performHaptic(view, 6);
                    int position = ((Integer) view.getTag()).intValue();
                    final ProductModel productModel = ProductActivity.this.products.get(position);

                    AnalyticsLogger.logEvent("PLPg-product_action_LinearLayout-ShareProductClickListener-id-"+productModel.getProduct_id());
                    StoreHelper.INSTANCE.shareProduct(ProductActivity.this,productModel,getString(R.string.tag_analytics_productlisting));

                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorReportConstants.CATEGORY, ErrorReportConstants.ACTION, getClass().getSimpleName()).execute(new String[0]);
                }
            }
        }

        /**
         * No-op used to make a view consume its taps.
         */
        private static void ignoreView(View itemView) {
        }

        /**
         * Dialog to type a cart quantity for the first variant, prefilled with the shown number.
         * If the line is not in the cart and the value is positive, it adds, or updates to lastQty
         * when that is positive. If the line is in the cart or the value is zero, it updates to
         * the typed value, or deletes at zero. An empty field only shows a toast.
         */
        private void showQuantityDialog(final TextView textView, final int itemPosition, final int lastQty, View view) {
                  try{
                      Dialog mEditQtyDialog = new Dialog(context);
                      mEditQtyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                      mEditQtyDialog.setContentView(R.layout.dialog_edit_qty);
                      mEditQtyDialog.setCancelable(true);
                      final EditText qtyField = (EditText) mEditQtyDialog.findViewById(R.id.editText_qty);
                      TextView qtySubmit = (TextView) mEditQtyDialog.findViewById(R.id.qty_dialog_button_submit);

                      qtyField.setText(textView.getText().toString());
                      qtySubmit.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              if (!TextUtils.isEmpty(qtyField.getText().toString())) {
                                  Integer position = itemPosition;
                                  if (position != null) {
                                      if (networkChecker.isConnected()) {
                                          // A non-number throws here, before the dismiss, and the
                                          // catch at the end swallows it while the dialog stays
                                          // open.
                                          int param = Integer.parseInt(qtyField.getText().toString());
                                          mEditQtyDialog.dismiss();
                                          ShoppingCartItem cartItem;
                                          if (products != null && products.size() > 0) {
                                              final ProductModel product = products.get(position);
                                              cartItem = new ShoppingCartItem();
                                              cartItem.setProduct(product);
                                              cartItem.setQuantity(param);
                                              cartItem.setAvailableForSale(true);
                                              cartItem.setSelling_plan_id("");
                                              cartItem.setVariantIndex(0);
                                              cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                              cartItem.setAvailQuantity(-1);

                                              // Identifies the cart line from the variant, custom
                                              // attributes, product, selling plan and excluded
                                              // attributes; itemPresence returns -1 when no such
                                              // line exists.
                                              String lineItemId = CartHelper.INSTANCE.generateLineItemId(cartItem.getVariant_id(),cartItem.getCustomAttributes(),cartItem.getProduct(),cartItem.getSelling_plan_id(),preferences.getString("excluded_attributes",null));
                                              Bundle bundle = new Bundle();
                                              if (CartHelper.INSTANCE.itemPresence(localCart,lineItemId) == -1 && param > 0) {
                                                  int actionRes;
                                                  boolean isUpdate;
                                                  if (lastQty > 0) {
                                                      cartItem.setQuantity(lastQty);
                                                      bundle.putString("TAG", getString(R.string.tag_update));
                                                      bundle.putInt("ID", param);
                                                      actionRes = R.string.tag_update;
                                                      isUpdate = true;
                                                  } else {
                                                      bundle.putString("TAG", getString(R.string.add));
                                                      actionRes = R.string.add;
                                                      isUpdate = false;
                                                  }
                                                  bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                  bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                  if (TextUtils.isEmpty(sourcePage)) {
                                                      bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                  } else {
                                                      bundle.putString("SOURCE PAGE", sourcePage);
                                                  }
                                                  if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                      bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                  }
                                                  bundle.putInt("product_position", position);
                                                  updateCart(cartItem, actionRes, position, isUpdate, bundle);
                                              } else {
                                                  int actionRes;
                                                  // For example, 2 in the cart and 5 typed give an
                                                  // update to 5 with ID 2, while 0 typed gives a
                                                  // delete.
                                                  if (param > 0) {
                                                      cartItem.setQuantity(param);
                                                      bundle.putString("TAG", getString(R.string.tag_update));
                                                      bundle.putInt("ID", lastQty);
                                                      actionRes = R.string.tag_update;
                                                  } else {
                                                      bundle.putString("TAG", getString(R.string.delete));
                                                      cartItem.setQuantity(param);
                                                      actionRes = R.string.delete;
                                                  }
                                                  if (TextUtils.isEmpty(sourcePage)) {
                                                      bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                  } else {
                                                      bundle.putString("SOURCE PAGE", sourcePage);
                                                  }
                                                  if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                      bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                  }
                                                  bundle.putInt("product_position", position);
                                                  bundle.putInt("ID", lastQty);
                                                  bundle.putBoolean("send_order_details", true);
                                                  bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                  // Changes to an existing line are passed with the
                                                  // merged-cart flag set.
                                                  updateCart(cartItem, actionRes, position, true, bundle);
                                              }
                                          }
                                      } else {
                                          showToast(getResources().getString(R.string.internet_unavailble));
                                      }
                                  }
                              } else {
                                  showToast(getString(R.string.cart_edit_quantity_empty));
                              }
                          }
                      });
                      mEditQtyDialog.show();
                  } catch (Exception e) {
                      e.printStackTrace();
                  }

        }

        /**
         * Minus takes one from the shown quantity, and '0' does nothing. For example, '3' becomes
         * an update to 2 with ID 3, and '1' becomes a delete at 0. The product index comes from
         * the minus button's tag.
         */
        private void removeOneFromCart(final TextView quantity_txt, View view) {
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-removeCartLayout");
            try {

                if (!quantity_txt.getText().toString().equals("0")) {
                    Integer position = (Integer) view.getTag();
                    if (position != null) {
                        if (networkChecker.isConnected()) {
                            int param = Integer.parseInt(quantity_txt.getText().toString());
                            int lastQty = param - 1;
                            ShoppingCartItem cartItem;
                            if (products != null && products.size() > 0) {
                                final ProductModel product = products.get(position);
                                cartItem = new ShoppingCartItem();
                                cartItem.setProduct(product);
                                cartItem.setAvailableForSale(true);
                                cartItem.setSelling_plan_id("");
                                cartItem.setQuantity(lastQty);
                                cartItem.setVariantIndex(0);
                                cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                cartItem.setAvailQuantity(-1);

                                Bundle bundle = new Bundle();
                                int actionRes = R.string.tag_update;
                                if (lastQty > 0) {
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    bundle.putInt("ID", param);
                                } else {
                                    bundle.putString("TAG", getString(R.string.delete));
                                    actionRes = R.string.delete;
                                }
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                bundle.putInt("product_position", position);
                                updateCart(cartItem, actionRes, position, true, bundle);
                            }
                        } else {
                            showToast(getResources().getString(R.string.internet_unavailble));
                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns '0' when the product has no variants.
         */
        private String getFirstVariantId(ProductModel product_details) {
            if (product_details.getVariantList() == null || product_details.getVariantList().size() <= 0) {
                return "0";
            } else return product_details.getVariantList().get(0).getVariants_Id();
        }

        /**
         * Rows are the products plus the footer, the header and the promo rows; an empty list has
         * only one row.
         */
        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0) {
                return (products.size() + 1) + headerCount + footerCount;
            } else {
                return 1;
            }
        }

        /**
         * Functions to toggle wishlist
         */

        public void toggleWishList(ProductModel model, ImageView wishListButton) {
            // Without wishlist sync, it shows a toast based on current presence and sends message
            // 10, and the icon is redrawn later by refreshCategoryItem. With sync, a logged-in
            // user's toggle sends message 10 with the variant and flips the icon at once, and
            // other users go to login for result 201.
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + model.getProduct_id());
            // Without wishlist sync, the local wishlist is updated
            if (!AppConfig.SessionState.wishlistEnabled) {
                // Presence is checked before the toggle, so it chooses between the remove toast
                // and the add toast.
                int index = helper.wishListIndexOf(model);
                if (index != -1) {
                    showToast(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showToast(getResources().getString(R.string.adding_to_wishlist));
                }
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putParcelable(getString(R.string.wish_list), model);
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendMessage(10, bundle);
                return;
            }
            // if logged in, send request, toggle icon
            if (networkChecker.isConnected()) {
                if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list), model);
                    bundle.putString("VARIANT", model.getVariantList().get(0).getVariants_Id());
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendMessage(10, bundle);
                    // The icon's tag records its current state and flips with the bitmap.
                    if (wishListButton.getTag().toString().equalsIgnoreCase("unlike")) {
                        wishListButton.setTag("like");
                        wishListButton.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                        showToast(getResources().getString(R.string.adding_to_wishlist));
                    } else {
                        wishListButton.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                        wishListButton.setTag("unlike");
                        showToast(getResources().getString(R.string.remove_from_wishlist));
                    }
                } else {
                    // Login returns through onActivityResult with request 201.
                    Intent myIntent = new Intent(ProductActivity.this, LoginActivity.class);
                    myIntent.putExtra("is_guest_login", false);
                    myIntent.putExtra("isFromPlaceOrder", true);
                    myIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                    startActivityForResult(myIntent, 201);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else {
                showToast(getString(R.string.internet_unavailble));
            }
        }

        /**
         * wishlist listener
         */
        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // Index from the clicked view's tag, stored for refreshCategoryItem. This listener
                // sends message 10 without toasts or an icon flip, and sends users who are not
                // logged in to login.
                categoryPosition = (int) view.getTag();
                ProductModel model = products.get(categoryPosition);
                AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + model.getProduct_id());
                if (!AppConfig.SessionState.wishlistEnabled) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list), model);
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendMessage(10, bundle);
                    return;
                }
                // if logged in, send request
                if (networkChecker.isConnected()) {
                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putParcelable(getString(R.string.wish_list), model);
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        sendMessage(10, bundle);
                    } else {
                        Intent myIntent = new Intent(ProductActivity.this, LoginActivity.class);
                        myIntent.putExtra("is_guest_login", false);
                        myIntent.putExtra("isFromPlaceOrder", true);
                        myIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        startActivityForResult(myIntent, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
            }
        }

        /**
         * Alternate constructor that sets only the context, the span count and the alignment; the
         * image loader, the listeners and the footer view stay unset.
         */
        ProductAdapter(int spanCount, String alignment) {
            this.context = ProductActivity.this;
            this.spanCount = spanCount;
            this.alignment = alignment;
        }

        final ProductActivity getOuterActivity() {
            return ProductActivity.this;
        }

        /**
         * Finds a cell's views for grid or list layouts, which use different ids, and applies the
         * image size. Views that a layout lacks stay null, and the bind code checks for that with
         * the corner slots, the wish icon and the share button.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {

            int position;
            View itemView;
            LinearLayout reviewLayout;
            TextView discountedPriceText, mrpText, discountPercentText;
            DotProgressBar imageProgress, stickerProgress, shopTheLookProgress, promoBannerProgress;
            LinearLayout productLayout, stickerLayout, actionLayout, additionalLabelLayout;
            RelativeLayout shopTheLookLayout, promoBannerLayout;
            ImageView shopTheLookImage, promoBannerImage;
            LinearLayout actionTopLeftLayout, actionTopRightLayout, actionBottomLeftLayout, actionBottomRightLayout;
            TextView shopTheLookButton;
            LinearLayout gridItemLayout;
            TextView titleText, reviewText, outOfStockText;
            //Grid/List Image View
            ImageView productImage, wishIcon, stickerImage, shareIcon, videoPlayIcon;

            //Button
            Button addToCartButton;

            RatingBar reviewRatingBar;
            TextView stickerTitle;

            public ProductViewHolder(View itemView, int width, int height) {

                super(itemView);
                this.itemView = itemView;

                discountedPriceText = itemView.findViewById(R.id.txt_price_discounted);
                mrpText = itemView.findViewById(R.id.txt_price_mrp);
                reviewLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);

                if (isGridLayout) {

                    promoBannerProgress = itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);

                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);

                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);

                    if (isTransparentBackground) {
                        shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }

                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);

                    gridItemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    titleText = itemView.findViewById(R.id.txt_product_title);
                    productImage = itemView.findViewById(R.id.imageview_product);

                    if (isTransparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }

                    wishIcon = itemView.findViewById(R.id.imageview_wish_icon);

                    // A width of -1 falls back to defaultImageWidth for the product and
                    // shop-the-look images.
                    if (width != -1) {
                        promoBannerImage.getLayoutParams().width = width;
                        shopTheLookImage.getLayoutParams().width = width;
                    } else {
                        productImage.getLayoutParams().width = defaultImageWidth;
                        shopTheLookImage.getLayoutParams().width = defaultImageWidth;
                    }
                    // Promo banner views get the image height plus the 60 dimension.
                    if (height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerProgress.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;


                    }
                    // The corner slots and the alignment options exist only in the column mode 2
                    // layout.
                    if (columnMode.equals("2")) {
                        actionTopLeftLayout = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        actionTopRightLayout = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        actionBottomLeftLayout = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        actionBottomRightLayout = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);

                        FlowLayout linearLayout=itemView.findViewById(R.id.flow_layout_price);

                        // An alignment other than 'center' moves the title, price and labels to
                        // the start.
                        if(!alignment.equals("center")){
                            LinearLayout titleLayout=itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout=itemView.findViewById(R.id.linear_layout_price);
                            titleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setGravity(Gravity.START);
                              FlowLayout.LayoutParams params= (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(params);

                            if(additionalLabelLayout!=null) {
                                LinearLayout.LayoutParams lParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                               additionalLabelLayout.setLayoutParams(lParams);
                               additionalLabelLayout.setGravity(Gravity.START);
                            }


                        }else{

                            linearLayout.setGravity(Gravity.CENTER);
                        }

                        CardView cardView = itemView.findViewById(R.id.product_grid_item_cardview);


                        // Card and cell backgrounds follow transparent mode.
                        cardView.setBackgroundColor(getResources().getColor(isTransparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));
                        gridItemLayout.setBackgroundColor(getResources().getColor(isTransparentBackground? R.color.grid_item_background_color_transparent: R.color.grid_item_background_color));



                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_1),(int) getResources().getDimension(R.dimen.top_margin_1),(int) getResources().getDimension(R.dimen.top_margin_1),(int) getResources().getDimension(R.dimen.top_margin_1));
                        cardView.setLayoutParams(layoutParams);

                        reviewLayout.setGravity(Gravity.CENTER_HORIZONTAL);




                    }


                } else {
                    // List layouts have separate name and image ids and their own add-to-cart
                    // button.
                    titleText = itemView.findViewById(R.id.txtView_product_name);
                    productImage = itemView.findViewById(R.id.imgView_product_image);

                    if (isTransparentBackground) {
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }

                    wishIcon = itemView.findViewById(R.id.imgView_remove_product);

                    addToCartButton = itemView.findViewById(R.id.btn_add_to_cart);
                }
                stickerLayout = itemView.findViewById(R.id.layout_sticker);
                stickerImage = itemView.findViewById(R.id.pdp_image_sticker);
                stickerTitle = itemView.findViewById(R.id.txt_sticker_title);

                //set width and height
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }

                imageProgress = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                stickerProgress = itemView.findViewById(R.id.progressbar_pdp_image_sticker);

                reviewRatingBar = itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = itemView.findViewById(R.id.product_review_TextView);

                outOfStockText = itemView.findViewById(R.id.out_of_stock);

                actionLayout = itemView.findViewById(R.id.product_action_linearLayout);

                shareIcon = itemView.findViewById(R.id.imageview_share_icon);

                videoPlayIcon = itemView.findViewById(R.id.imageView_video_play);
                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);

                // The loader starts visible until an image callback hides it.
                StoreHelper.INSTANCE.showProgressBar(context, productImage, imageProgress);

            }


        }

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {

            /* *** LAYOUTS **************************** * */
            LinearLayout collectionsContainer;

            public CollectionViewHolder(View view) {
                super(view);

                collectionsContainer = view.findViewById(R.id.home_screen_collections_LinearLayout);

            }


        }

        /**
         * Header spacer at position 0, fixed at the top_margin_60 height while the strip is shown.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout homeDummyLayout = itemView.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60));
                homeDummyLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Cart broadcast: refreshes the badge and redraws the cells without any network request.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProductActivity.this.updateCartCount();
            ProductActivity.this.invalidateProductList(false);
        }
    };

    /**
     * Opens sorting when options and rows exist. sorting_layout_id version_1 uses the classic
     * dialog; otherwise a bottom sheet lists the options through SortAdapter.
     */
    private class ProductSortDialog implements  View.OnClickListener {
        @Override
        public void onClick(View vw) {
            AnalyticsLogger.log("PLPg-SortOnClickListener-onClick");
            if (sortItems.size() > 0) {
                if (products != null && products.size() > 0) {
                    String _sortingId = preferences.getString("sorting_layout_id", "");

                    //Check new variant is configured
                    if (!TextUtils.isEmpty(_sortingId) && _sortingId.equalsIgnoreCase("version_1")) {
                        showSortDialog();

                    } else {

                        // A new sheet is created on each tap, and the field keeps the latest one
                        // so SortAdapter can dismiss it.
                        bottomSheet = new BottomSheetDialog(ProductActivity.this);

                        bottomSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

                        View inflate = inflater.inflate(R.layout.item_recyclerview_view, null);
                        RecyclerView r1 = inflate.findViewById(R.id.option_listview);


                        bottomSheet.setContentView(inflate);

                        bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {
                                BottomSheetDialog d = (BottomSheetDialog) dialog;
                                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                                // Opens fully expanded, so every option is visible without
                                // dragging.
                                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        });

                        ArrayList<String> options = new ArrayList<>();

                        for (int i = 0; i < sortItems.size(); i++) {
                            options.add(sortItems.get(i).getName());
                        }

                        r1.setLayoutManager(new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.VERTICAL, false));
                        r1.setHasFixedSize(true);
                        SortAdapter adapter = new SortAdapter(options);
                        r1.setAdapter(adapter);

                        bottomSheet.show();
                    }
                }
            }
        }
    }

    /**
     * Opens filtering when online. filter_version 'filter_v1.0' starts FilterActivity2 and
     * 'filter_v1.2' opens the bottom sheet; any other value starts FilterActivity3. The activities
     * receive the filters, integration, category, source and sort, and answer through request 101.
     */
    private class FilterClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            AnalyticsLogger.log("PLPg-FilterOnClickListener-onClick");
            if (networkChecker.isConnected()) {
                try {

                    // Keeps the filter extra non-null before it is handed over.
                    if (ProductActivity.this.filters == null) {
                        ProductActivity.this.filters = new ArrayList<>();
                    }

                    Intent j = null;
                    try {

                        String versionInfo = preferences.getString("filter_version", "");
                        if (!TextUtils.isEmpty(versionInfo) && versionInfo.equalsIgnoreCase("filter_v1.0")) {

                            j = new Intent(view.getContext(), FilterActivity2.class);

                        } else if (!TextUtils.isEmpty(versionInfo) && versionInfo.equalsIgnoreCase("filter_v1.2")) {

                            showFilterSheet();

                        } else {

                            j = new Intent(view.getContext(), FilterActivity3.class);

                        }
                        if (j != null) {
                            j.putExtra(getString(R.string.list), filters);

                            if (integrations != null) {
                                j.putExtra(getString(R.string.integrations), integrations);
                            }

                            j.putExtra(getString(R.string.categorymodel), (android.os.Parcelable) category);
                            j.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));

                            if (!TextUtils.isEmpty(sortOrder)) {
                                j.putExtra("sort_order", sortOrder);
                            }
                            startActivityForResult(j, 101);

                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        }
                    } catch (Exception e) {
                        new ErrorReportTask(ProductActivity.this, e, ApiCredentials.appId,
                                ApiCredentials.appSecret, this.getClass().getSimpleName()).execute();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ApiCredentials.appId,
                            ApiCredentials.appSecret, this.getClass().getSimpleName()).execute();
                }
            } else {
                showToast(getString(R.string.internet_unavailble));
            }

        }
    }
}
