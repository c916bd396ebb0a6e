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
import ecommerce.privaza.shopify.common.Utility;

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

/*
 * Product listing screen: product grid, horizontal category strip,
 * sort and filter controls, and the cart counter in the options menu.
 */
public class ProductActivity extends BaseShopActivity implements FilterBottomSheet.FilterSectionActivity, MessageCallback{

    // Dispatches service replies to the matching handler by message id.
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Replies are routed by message.what. The ids match the ones this screen sends: 12 for
            // products and 59 for the LIMESPOT request.
            int what = message.what;
            if (what == 10) {
                ProductActivity.this.handleCollectionResponse(message);
            } else if (what == 12) {
                ProductActivity.this.handleProductsResponse(message);
            } else if (what == 59) {
                ProductActivity.this.handleLimespotResponse(message);
            } else if (what == 33) {
                ProductActivity.this.handleCartAddResponse(message);
            } else if (what == 34) {
                ProductActivity.this.handleCartUpdateResponse(message);
            } else {
                // Ids this screen does not handle go to the default Handler behaviour.
                super.handleMessage(message);
            }
        }
    }

    public static boolean isActive;
    public static ProductActivity instance;
    public AppDetailsHelper config;
    Utility utility;
    private RecyclerView productRecyclerView;
    private DotProgressBar progressBar;
    private int imageSizeLarge;
    private boolean isRefreshing;
    private AlertDialog loadingDialog;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryLayout;

    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private LayoutModel layoutModel;
    private HashMap<Integer, JSONObject> positionConfigs;
    private JSONObject contentJson;
    private IntegrationsModel integrations;
    private LinearLayout topLayout;
    private LinearLayout bottomBar;
    private CategoryModel category;
    private boolean hasActiveFilters = false;
    private ImageView filterIcon;
    private ImageView rightIcon;
    private RelativeLayout emptyLayout;
    private TextView emptyTitle;
    private TextView emptyMessage2;
    private Button actionButton;
    private boolean hasFilterApplied;
    private boolean hasSortApplied;
    private ImageConfigModel imageConfig;

    private View buttonsDivider;

    private LayoutInflater inflater;

    private boolean showCurrency;

    private ShoppingCartStore helper;
    private PAGridLayoutManager gridLayoutManager;
    private PAGridLayoutManager listLayoutManager;
    private DotProgressBar footerProgressBar;
    private TextView emptyMessage;
    private TextView cartCountText;
    private String pageTitle;
    private View emptyView;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheetDialog;
    private boolean hasCategories;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<MetaFieldModel> metaFields;
    private IntegrationsModel otherIntegrations;
    private LinearLayout bottomContainer;
    private LinearLayout bottomToolbar;
    private RelativeLayout buttonsLayout;
    private ArrayList<FilterModel> filters;
    private int defaultImageWidth;
    private CartService cartService3;
    private Messenger messenger3;
    private LinearLayout actionLayout = null;
    private LinearLayout filterLayout = null;
    TextView priceView = null;
    TextView subtitleView2 = null;
    ProductSortDialog filterClickListener = null;
    AlertDialog alertDialog = null;
    FilterClickListener sortClickListener = null;
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private boolean isGridLayout = true;
    private ProductAdapter productAdapter = null;
    private String filterQuery = "";
    private boolean isLoading = false;
    private boolean hasReachedEnd = false;
    private String categoryId = "";
    private String sortOrder = "";
    private boolean showOutOfStock = true;
    private boolean isTransparentBackground = false;
    private boolean filterLoaded = false;
    private int selectedPosition = -1;
    boolean errorShown = false;
    private long lastClickTime = 0L;
    private String cartTag = "";
    String pageSource = "";
    private String pageNumber = "1";
    private int columnCount = -1;
    private boolean showTitle = true;
    private boolean showPrice = true;
    private boolean showVendor = true;
    private int currentPage = 0;
    private boolean isFirstLaunch = true;
    private int categoryIndex = 0;
    private boolean isCategoryFiltered = false;
    private String layoutType = "version_1";
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();
    private ArrayList<Storefront.ProductFilter> productFilters = null;
    private final LocalCart localCart = LocalCart.getInstance();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so other code reading the static flag stops treating this screen as live.
        // The static instance field keeps its reference.
        isActive = false;

        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);

        // cartService3 is checked for null because onDestroy can run without onCreate having
        // completed.
        if(cartService3 != null){
            cartService3.clearService();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        AnalyticsLogger.log("PLPg-onCreate");

        // Initialize member variables
        products = new ArrayList<ProductModel>();
        pageTitle = getTitle().toString();
        helper = ShoppingCartStore.getInstance(this);

        cartService3 = new CartService(this);

        // 240 is used only when the image config gives no positive half width.
        defaultImageWidth = 240;

        if (loadingDialog == null) {
            loadingDialog = StoreHelper.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }

        instance = this;
        isActive = true;

        if (AppConfig.current.getImageConfigModel() != null) {
            imageConfig = AppConfig.current.getImageConfigModel();
            // A zero or negative half width keeps the 240 default.
            if (imageConfig.getHalf_width_px() > 0) {
                defaultImageWidth = imageConfig.getHalf_width_px();
            }
        }



        Intent intent = getIntent();
        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }

        // The preference key is the PLP analytics tag string with "is_transparent_bg" appended. It
        // defaults to an opaque background.
        isTransparentBackground = preferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);

        imageSizeLarge = themeManager.getLargeImageSize();

        inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        emptyView = inflater.inflate(R.layout.home_page_footer, null);
        footerProgressBar = (DotProgressBar) emptyView.findViewById(R.id.home_screen_collections_popular_product_progress);
        emptyMessage = (TextView) emptyView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

        categoryRecyclerView = (RecyclerView)findViewById(R.id.recyclerview_category_list);
        categoryLayout = (RelativeLayout) findViewById(R.id.relative_layout_category_list);
        // Keeps the category strip drawn above the product list, which it overlaps.
        categoryLayout.bringToFront();

        // The strip appears only with two or more categories. A single category has nothing to
        // switch to.
        if (categories != null && categories.size() > 1) {
            categoryLayout.setVisibility(View.VISIBLE);
            hasCategories = true;
            setupCategoryList();
        }

        productRecyclerView = (RecyclerView) findViewById(R.id.product_recyclerview);
        gridLayoutManager = new  PAGridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows take every span, so they fill a whole row in the
                // two-column grid.
                if (productAdapter.isHeaderView(position) || productAdapter.isFooterView(position)) {
                    // The grid manager is built with 2 spans, so this returns 2.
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

        // Must match the action name the shop initialisation broadcast is sent with, or the
        // refresh never runs.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver,
                new IntentFilter("init_update_broadcast"));

        // Register scroll listener on the product recyclerview.
        productRecyclerView.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryLayout, new ScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The layout manager in use decides the last visible index, so paging keeps
                // working after a grid or list switch.
                int lastItem = isGridLayout ? gridLayoutManager.findLastVisibleItemPosition() : listLayoutManager.findLastVisibleItemPosition();
                // The next page is requested once the last visible item is within 3 of the loaded
                // count. With 20 products, a last visible index of 17 gives 20 >= 20 and triggers
                // a load.
                int currentTotalCount = lastItem + 3;

                if(currentTotalCount >= products.size()) {
                    try {
                        // isLoading stops a second request while one is in flight. hasReachedEnd
                        // stops requests once no more pages exist. Scroll events arrive many times
                        // per gesture.
                        if ((!isLoading) && (!hasReachedEnd)) {
                            if(emptyMessage.getVisibility() == View.VISIBLE) {
                                emptyMessage.setVisibility(View.GONE);
                            }

                            if (networkChecker.isConnected()) {
                                // The footer spinner is shown only when products are already
                                // listed. An empty list relies on the main progress bar instead.
                                if(products.size() > 0) {
                                    footerProgressBar.setVisibility(View.VISIBLE);
                                }

                                if(emptyMessage.getVisibility() == View.VISIBLE) {
                                    emptyMessage.setVisibility(View.GONE);
                                }

                                loadProducts2();
                            } else {
                                footerProgressBar.setVisibility(View.GONE);
                                emptyMessage.setText(R.string.popular_product_end_error);
                                emptyMessage.setVisibility(View.VISIBLE);
                                // The offline toast is shown once per approach to the list end.
                                // errorShown is reset only after scrolling back out of the
                                // threshold.
                                if(!errorShown) {
                                    showToast(getString(R.string.check_internet));
                                    errorShown = true;
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        // Failures while paging are reported, not rethrown, so a scroll callback
                        // never crashes the screen.
                        e.printStackTrace();
                        new ErrorReportTask(ProductActivity.this, e, ApiCredentials.apiKey, ApiCredentials.apiSecret, getClass().getSimpleName()).execute();
                    }
                } else {
                    // Leaving the threshold rearms the offline toast and hides the footer spinner.
                    errorShown = false;
                    footerProgressBar.setVisibility(View.GONE);
                }
            }
        }));

        progressBar = (DotProgressBar) findViewById(R.id.product_image_progressBar);

        messenger3 = new Messenger(new MessageHandler());
        sortItems = new ArrayList<SortItems>();
        // Header View
        actionLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterLayout = (LinearLayout) findViewById(R.id.linear_layout_filter);
        priceView = (TextView) findViewById(R.id.textView_sort);
        subtitleView2 = (TextView) findViewById(R.id.textView_filter);
        filterIcon = (ImageView) findViewById(R.id.imageview_filter_img);
        rightIcon = (ImageView) findViewById(R.id.imageview_sort_img);

        filterClickListener = new ProductSortDialog();
        actionLayout.setOnClickListener(filterClickListener);
        priceView.setOnClickListener(filterClickListener);
        sortClickListener = new FilterClickListener();
        filterLayout.setOnClickListener(sortClickListener);
        subtitleView2.setOnClickListener(sortClickListener);

        config = AppDetailsHelper.getInstance();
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

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.log("PLPg-error_screen_retry_btn");
                emptyLayout.setVisibility(View.GONE);
                productRecyclerView.setVisibility(View.INVISIBLE);

                if (networkChecker.isConnected()) {
                    progressBar.setVisibility(View.VISIBLE);

                    // The retry repeats the kind of request that loaded the list. LIMESPOT lists
                    // re-request message 59 using layoutModel's id and extra details. Everything
                    // else re-requests products with 12.
                    if(cartTag.equals("LIMESPOT")){
                        Bundle bun = new Bundle();
                        bun.putString("TAG", "LIMESPOT");
                        // The type extra is added only when extra details exist, so an empty value
                        // is never sent.
                        if(!TextUtils.isEmpty(layoutModel.getExtra_details())){
                            bun.putString(getString(R.string.type), layoutModel.getExtra_details());
                        }
                        bun.putString("ID", layoutModel.getId());
                        bun.putString(ProductActivity.this.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                        sendMessage(59, bun);
                    } else {
                        Bundle bun = new Bundle();


                        sendMessage(12,bun);
                    }

                } else {
                    // Show error message
                    // Hide the progress bar
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(R.string.check_internet));
                }
                // The fade plays on every retry tap, whether or not the device is online.
                v.startAnimation(fadeAnimation);
            }
        });


        // "version_1" is the layout used when no layout_id has been stored.
        layoutType = preferences.getString("layout_id", "version_1");

        // The config is loaded before sendLogoutMessage and before the strip is raised, so both
        // see the current settings.
        loadConfig();

        sendLogoutMessage();

        categoryRecyclerView.bringToFront();
    }

    private void refreshConfig(){
        instance = this;
        isActive = true;

        if (AppConfig.current.getImageConfigModel() != null) {
            imageConfig = AppConfig.current.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                defaultImageWidth = imageConfig.getHalf_width_px();
            }
        }

        updateListVisibility();

        layoutType = preferences.getString("layout_id", "version_1");
        isTransparentBackground = preferences.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);

        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
    }

    // Setup category list
    private void setupCategoryList() {
        // This vertical manager is replaced by the horizontal one below before any adapter is
        // attached.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(mLayoutManager);

        Intent intent = getIntent();

        // Without an "ID" extra, categoryId stays empty, so no category starts out marked as
        // selected.
        if(intent.hasExtra("ID")) {
            categoryId = intent.getStringExtra("ID");
        }

        CategoryAdapter adapter = new CategoryAdapter(this, categories, categoryId, new ItemClickListener() {
            @Override
            public void onClicked(View v, int position) {
                String cat_id = categories.get(position).getCategory_id();
                // Tapping the category already shown does nothing. With no current category every
                // tap is accepted.
                boolean canBeSelectable = TextUtils.isEmpty(ProductActivity.this.categoryId) || !ProductActivity.this.categoryId.equals(cat_id);

                if(canBeSelectable) {
                    category = categories.get(position);
                    setToolbarTitle(Html.fromHtml(category.getCategory_name()));

                    categoryId = categories.get(position).getCategory_id();
                    // Switching category clears filters and sort, so a new category never loads
                    // with the previous one's criteria.
                    isCategoryFiltered = false;
                    if(filters != null){
                        filters.clear();
                    }
                    hasActiveFilters = false;
                    sortOrder ="";
                    selectedSortIndex = -1;
                    // The sort and filter controls are recoloured after their state is reset, so
                    // they show the cleared state.
                    updateFilterColors();
                    updateSortColors();
                    // The list is reset only once an adapter exists. Before the first load there
                    // is nothing to clear.
                    if(productAdapter != null) {
                        resetProductList();
                    }

                    // Offline, the selection fields are already updated but nothing is loaded, and
                    // the error screen is shown instead.
                    if(networkChecker.isConnected()) {
                        emptyMessage.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loadProducts2();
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setAdapter(adapter);

        // The match ignores case and the last match wins. With no match, categoryIndex stays 0.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                categoryIndex = i;
            }
        }
        categoryRecyclerView.scrollToPosition(categoryIndex);
    }


    // Span size of a product cell: every (columnCount + 1)-th cell takes the full row.
    private int getSpanSizeForPosition(int position) {

        // -1 means no column rule is set, so only the positions listed in positionConfigs decide
        // which cells take the full row.
        if(columnCount == -1) {
            return getAdType(position);
        }
        int modelPosition = position;
        // Without the category strip the index is shifted by one, so the full-width cells fall one
        // position earlier than with the strip.
        if(hasCategories){
            modelPosition = position;
        } else {
            modelPosition = position + 1;
        }

        // For a position that has no config of its own, the whole count of config entries is
        // subtracted, whether those entries come before or after it. With 2 entries, position 7
        // and no categories gives 8 - 2 = 6.
        if(positionConfigs != null && positionConfigs.size() > 0 && !positionConfigs.containsKey(position)) {
            modelPosition -= positionConfigs.size();
        }
        // Worked example with columnCount 3, no categories and no position configs: position 3
        // gives modelPosition 4, and 4 % 4 == 0, so the cell spans 2. Position 4 gives 5, which is
        // not a multiple of 4, so it falls back to getAdType.
        return (modelPosition % (columnCount + 1)) == 0 ? 2 : getAdType(position);
    }

    // Positions that have their own config take the full row.
    private int getAdType(int position) {
        // Any position listed in positionConfigs spans 2, the grid's full width, whatever the
        // column rule says.
        if(positionConfigs != null && positionConfigs.containsKey(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem item1 = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem item2 = menu.findItem(R.id.action_cart);

        // The grid/list toggle is always hidden on this screen, and the cart action is always
        // shown.
        item1.setVisible(false);
        item2.setVisible(true);

        View actionview = item2.getActionView();
        // The count view is looked up again each time the menu is prepared, because the action
        // view can be recreated.
        cartCountText = (TextView) actionview.findViewById(R.id.cart_custom_menu_textView);
        updateCartCount();

        actionview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    AnalyticsLogger.log("PLPg-cart_custom_menu_textView-setOnClickListener");
                    JSONObject feature_details = new JSONObject();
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


    private void updateCartCount(){
        if(localCart != null){
            // The badge shows the number of cart lines, not the total quantity.
            int count = CartHelper.INSTANCE.countLines(localCart);

            // A zero count clears the badge text instead of showing "0".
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
            // The configuration is reloaded first, so refreshConfig then reads the updated values.
            loadConfig();
            refreshConfig();
        }
    };


    @Override
    public void onResult(int featureType, Intent responseIntent) {
        // Filter results from the bottom sheet arrive through this callback, whatever the feature
        // type.
        applyFilterResult(responseIntent);
    }
}
