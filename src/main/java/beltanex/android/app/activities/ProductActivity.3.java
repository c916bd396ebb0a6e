package beltanex.android.app.activities;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.mutation.NetworkUtils;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.privaza.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import beltanex.android.app.helpers.DebugLogger;
import beltanex.android.app.helpers.ListHelper;
import beltanex.android.app.helpers.ProductUtils;
import beltanex.android.app.listeners.FilterCallbacks;
import org.json.JSONObject;

import privaza.android.baselib.ImageTransformation;
import privaza.android.baselib.callbacks.MessageCallback;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseShopActivity
        implements FilterCallbacks.FilterResultListener, MessageCallback {

    private RecyclerView productRecyclerView;
    private DotProgressBar footerProgressBar;
    private TextView footerMessage;
    private TextView secondaryTextView;
    private String screenTitle;
    private View emptyView;
    public ListHelper listHelper;
    private boolean showVideo;
    private boolean hasCategories;
    private HashMap<Integer, JSONObject> positionConfigs;
    private JSONObject reviewsConfig;
    private ArrayList<Storefront.HasMetafieldsIdentifier> identifiers;
    private IntegrationsModel integrations;
    private IntegrationsModel integrations2;
    private LinearLayout bottomBar;
    private LinearLayout bottomContainer;
    private RelativeLayout buttonsLayout;
    private CategoryModel category;
    private ArrayList<FilterModel> filters;
    private RelativeLayout emptyLayout;
    private TextView emptyTitle;
    private TextView emptyMessage;
    private Button actionButton;
    private boolean showFilter;
    private boolean showDefaultVariantOnly;
    private int imageSize;
    private int customImageSize;
    private View filterDivider;
    Utility utility;
    private DotProgressBar progressBar;
    private LinearLayout actionLayout = null;
    private LinearLayout filterLayout = null;
    TextView priceView = null;
    TextView subtitleView2 = null;
    ProductActivity.ProductSortDialog filterClickListener = null;
    AlertDialog dialog = null;
    ProductActivity.FilterClickListener sortClickListener = null;
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductActivity.ProductAdapter productAdapter = null;
    private String lastTag = "";
    private boolean isLoading = false;
    private boolean hasReachedEnd = false;
    private String sortOrder = "";
    private boolean showOutOfStock = true;
    private boolean isTransparentBackground = false;
    private boolean showItemCount = false;
    private int categoryPosition = -1;
    private boolean hasActiveFilters = false;
    private String cartTag = "";
    private int columnCount = -1;

    /**
     * Dispatches replies by their "what" code: 10 refreshes one category row, 12 is the sort list,
     * 59 a page of products, 33 the filter list and 34 the list settings. Unknown codes go to the
     * base Handler.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 10:
                    ProductActivity.this.refreshCategoryItem(message);
                    break;
                case 12:
                    ProductActivity.this.handleSortResponse(message);
                    break;
                case 59:
                    ProductActivity.this.handleProductsResponse(message);
                    break;
                case 33:
                    ProductActivity.this.handleFilterResponse(message);
                    break;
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
     * Redraws only the row for categoryPosition instead of the whole list. Its adapter index has
     * to allow for the rows placed above the products.
     */
    private void refreshCategoryItem(Message message) {
        try {
            if (message.getData().getBoolean("REQUEST_STATUS")) {
                int position = this.categoryPosition;
                // A category header takes the first adapter slot, so every product row moves down
                // by one.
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
     * Stores the sort options, finds the one that matches the category's own sort order, and then
     * starts the first product load.
     */
    private void handleSortResponse(Message message) {
        try {
            Bundle data = message.getData();
            if (data.getBoolean("REQUEST_STATUS")) {
                sortItems = (ArrayList) data.getSerializable(getResources()
                        .getString(beltanex.android.app.R.string.avail_soting_type_list));
                // The match compares the display label from getSortLabel with each item's sort_by.
                // If no label matches, selectedSortIndex keeps its earlier value, which starts at
                // -1.
                if (!TextUtils.isEmpty(sortOrder = getSortLabel(category.getSortOrder()))) {
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems items = sortItems.get(i);
                        if (!TextUtils.isEmpty(items.getSort_by()) && sortOrder.equals(items.getSort_by())) {
                            selectedSortIndex = i;
                            break;
                        }
                    }
                }
                // isLoading is set after the request so that a second sort reply cannot start a
                // duplicate page load. With no network, the spinner is hidden and the error text
                // is shown instead.
                if (!isLoading && NetworkUtils.isConnected()) {
                    loadProducts();
                    isLoading = true;
                } else {
                    progressBar.setVisibility(View.GONE);
                    showErrorMessage(getString(beltanex.android.app.R.string.check_internet));
                }
                refreshSortSelection();
            } else {
                // If the sort list could not be fetched, the sort bar is hidden completely.
                actionLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.APP_ID,
                    ApiCredentials.APP_KEY, getClass().getSimpleName()).execute(new String[0]);
        }
    }

    /**
     * Maps a category sort key to its display label by substring. The order of the checks matters:
     * "created-desc" must be tested before the bare "created", or descending would map to
     * ascending. A key that matches nothing is returned as the category's raw sort order.
     */
    private String getSortLabel(String sortOrder) {
        DebugLogger.log("PLPg-getSortOrder-sortOrder-" + sortOrder);
        if (!TextUtils.isEmpty(sortOrder)) {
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
     * Decides whether the sort and filter bars are shown, based on the loaded products, the
     * network state and whether filters are active.
     */
    private void updateListVisibility() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;
        ArrayList<ProductModel> list = products;
        if (list != null && list.size() > 0) {
            boolean reachedEnd = hasReachedEnd;
            int showBars = 1;
            // A short list that is already complete, fewer than 6 items with no filters, gets no
            // bars because there is nothing worth sorting or narrowing.
            if (reachedEnd && products.size() < 6 && !hasActiveFilters) {
                showBars = 0;
            } else {
                int showSort;
                if (sortItems.size() > 0 && NetworkUtils.isConnected()) {
                    actionLayout.setVisibility(View.VISIBLE);
                    showSort = 1;
                } else {
                    actionLayout.setVisibility(View.GONE);
                    showSort = 0;
                }
                // The filter button is never shown for the LIMESPOT cart tag. When it is hidden,
                // whether the bars show depends only on the sort state.
                if (!cartTag.equals("LIMESPOT") && showFilter) {
                    filterDivider.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.VISIBLE);
                    // Offline, the filter cannot be used, so the sort state decides whether the
                    // bars show.
                    if (!NetworkUtils.isConnected()) {
                        showBars = showSort;
                    }
                } else {
                    filterDivider.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.GONE);
                    bottomContainer.setLayoutParams(params);
                    showBars = showSort;
                }
            }
            if (showBars != 0) {
                buttonsLayout.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                updateFilterIndicator();
                updateSortIndicator();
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
        // Active filters always bring the bars back, even on an empty result, so the user can
        // still reach and clear them.
        if (hasActiveFilters) {
            buttonsLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            updateFilterIndicator();
        }
    }

    /**
     * Stores the available filters from a "list" reply.
     */
    private void handleFilterResponse(Message message) {
        try {
            DebugLogger.log("PLPg-_handleFilterResponse");
            Bundle data = message.getData();
            // The reply is ignored while filters are active, which keeps the list the current
            // selection was made from.
            if (data.getString("TAG").equalsIgnoreCase(getString(beltanex.android.app.R.string.list)) && !hasActiveFilters) {
                ArrayList parcelableArrayList = data.getParcelableArrayList(getString(beltanex.android.app.R.string.list));
                filters = parcelableArrayList;
                // Only an empty list hides the filter button. A null list leaves the button as it
                // was.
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
     * The filter and default-variant flags change only when the request succeeded. Otherwise the
     * earlier values stay.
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
     * Handles one page of products: it appends the page, decides whether to fetch more, and shows
     * empty or error states. updateListVisibility runs at the end on every path, including after
     * an exception.
     */
    private void handleProductsResponse(Message message) {
        // Both spinners are cleared before the reply is read, so a failed or malformed reply does
        // not leave them spinning.
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            Bundle data = message.getData();
            boolean success = data.getBoolean("REQUEST_STATUS");
            // Items that are out of stock stay visible unless the reply explicitly says otherwise.
            showOutOfStock = data.getBoolean(getString(beltanex.android.app.R.string.json_key_show_out_of_stock_products), true);
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (success) {
                ArrayList parcelableArrayList = data.getParcelableArrayList(getResources()
                        .getString(beltanex.android.app.R.string.product_list));
                hasReachedEnd = data.getBoolean("products_end");
                lastTag = data.getString("TAG");
                if (data.containsKey(getString(beltanex.android.app.R.string.title))
                        && !TextUtils.isEmpty(screenTitle = data.getString(getString(beltanex.android.app.R.string.title)))) {
                    setHtmlTitle(Html.fromHtml(screenTitle));
                }
                if (parcelableArrayList != null && parcelableArrayList.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    // Pages are appended to the existing list, never replacing it. A new search
                    // must clear products before loading.
                    products.addAll(parcelableArrayList);
                    invalidateProductList(false);
                    if (hasReachedEnd) {
                        footerMessage.setVisibility(View.GONE);
                    }
                } else {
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
                // If some products are already shown, a failed later page gets a footer message,
                // which keeps the list on screen.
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
            // The filter flag is applied after the page is handled but before
            // updateListVisibility, so the bars reflect the new state.
            if (data.containsKey(getString(beltanex.android.app.R.string.filter))) {
                hasActiveFilters = data.getBoolean(getString(beltanex.android.app.R.string.filter));
                refreshFilterState();
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, ApiCredentials.APP_ID,
                    ApiCredentials.APP_KEY, getClass().getSimpleName()).execute(new String[0]);
        }
        updateListVisibility();
    }

    /**
     * Passing true, or having no adapter yet, builds a new adapter. Otherwise the existing one
     * only redraws. An empty product list hides the view either way.
     */
    private void invalidateProductList(boolean recreateAdapter) {
        DebugLogger.log("PLPg-invalidateProductList");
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
                toolbar.setSubtitle(products.size() + " items");
            }
        } else {
            productRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Used when nothing matches. An empty message keeps whatever text the view already had. Unlike
     * showErrorMessage, the bars are left alone, so filters can still be changed.
     */
    private void showEmptyMessage(String message) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessage.setText(message);
        }
    }

    /**
     * Same as showEmptyMessage, but it also hides the sort and filter bars because they cannot
     * help after a failed load.
     */
    private void showErrorMessage(String message) {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        buttonsLayout.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(message)) {
            emptyMessage.setText(message);
        }
    }

    /**
     * Loads a square product image of imageSize. GIFs go through ProductUtils. Any other image
     * first loads resized, then retries once without resizing, and finally falls back to the
     * placeholder. skipBackground keeps the view's own background on failure.
     */
    private void loadImage(Picasso imageLoader, ImageView imageView, DotProgressBar loader, ImageInfo imageInfo, boolean skipBackground) {
        if (imageInfo != null) {
            int size = imageSize;
            if (!TextUtils.isEmpty(imageInfo.getSrc()) && imageInfo.getSrc().contains(".gif")) {
                ProductUtils.Companion.loadGif(this, imageView, imageInfo.getSrc(), loader, size, size);
                // The GIF path hides the loader at once instead of waiting for a callback.
                loader.setVisibility(View.GONE);
            } else {
                imageLoader.load(imageInfo.getSrc()).resize(size, size).transform(new ImageTransformation(this, size, size)).centerCrop().into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The first success path checks loader for null, but the retry path and
                        // the GIF path do not. Callers should always pass a loader.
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
                                // The background colour follows isTransparentBackground so the
                                // placeholder matches the grid style.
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
     * Same fallback chain as loadImage, but it first requests a URL built from the original source
     * at customImageSize. On failure it falls back to the plain src.
     */
    private void loadCustomSizedImage(Picasso imageLoader, ImageView imageView, DotProgressBar loader, ImageInfo imageInfo, boolean skipBackground) {
        // An empty original source goes straight to the placeholder, even if a plain src exists.
        if (imageInfo != null && !TextUtils.isEmpty(imageInfo.getOriginalSrc())) {
            int size = customImageSize;
            String customImageURL = ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(),
                    imageInfo.getOriginalSrc(), size);
            if (!TextUtils.isEmpty(customImageURL) && customImageURL.contains(".gif")) {
                ProductUtils.Companion.loadGif(this, imageView, customImageURL, loader, size, size);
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
     * Reads the "show" flag from the stored PDP subscription JSON. Missing, empty or malformed
     * settings count as disabled.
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
     * Reads the list settings from preferences and two config streams. Every parse failure is
     * swallowed, so missing settings leave the field defaults in place.
     */
    private void loadConfig() {
        showVideo = preferences.getBoolean(getString(beltanex.android.app.R.string.show_video), false);
        String settings = preferences.getString(getString(beltanex.android.app.R.string.tag_analytics_plp) + "settings", "");
        if (!TextUtils.isEmpty(settings)) {
            try {
                JSONObject object = new JSONObject(settings);
                if (object.has("grid")) {
                    JSONObject jsonObject = object.getJSONObject("grid");
                    // columnCount stays -1 when the grid has no "after" value.
                    if (jsonObject.has("after")) {
                        columnCount = jsonObject.getInt("after");
                    }
                }
            } catch (Exception e) {}
        }
        io.reactivex.disposables.Disposable disposable = new GetConfigHandler(getApplicationContext(),
                getString(beltanex.android.app.R.string.product), new JSONObject()).sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object o) {
                onConfigLoaded((ConfigModel) o);
            }

            public void onConfigLoaded(ConfigModel model) {
                ProductActivity activity = ProductActivity.this;
                // The out-of-stock flag here comes from the stored PLP setting and replaces any
                // value set earlier.
                activity.showOutOfStock = activity.utility.showOutOfStockProducts(ProductActivity.this.getString(beltanex.android.app.R.string.show_out_of_stock_products_plp));
                if (model.object1 != null) {
                    try {
                        JSONObject config = (JSONObject) model.object1;
                        ProductActivity current = ProductActivity.this;
                        // getBoolean throws when the key is missing. The catch then skips the
                        // default-variant and reviews settings below.
                        current.showFilter = config.getBoolean(current.getString(beltanex.android.app.R.string.filter));
                        ProductActivity.this.showDefaultVariantOnly = config.getBoolean("show_default_variant_only");
                        if (!config.isNull("reviews")) {
                            ProductActivity.this.reviewsConfig = config.getJSONObject("reviews");
                        }
                        if (ProductActivity.this.reviewsConfig != null) {
                            ArrayList list = new ArrayList<>();
                            list.add(ProductActivity.this.reviewsConfig);
                            // identifiers is shared by the review and promo configs. It is created
                            // on first use and deduplicated after each addition, so the order the
                            // two configs arrive in does not matter.
                            if (ProductActivity.this.identifiers == null) {
                                ProductActivity.this.identifiers = new ArrayList<>();
                            }
                            ProductActivity.this.identifiers.addAll(ProductUtils.Companion.getMetafieldIdentifiers(list));
                            ProductActivity.this.identifiers = ProductUtils.Companion.removeDuplicates(ProductActivity.this.identifiers);
                        }
                    } catch (Exception e) {}
                }
            }

            @Override
            public void onComplete() {}

            @Override
            public void onError(Throwable e) {}
        });
        // Adding the subscription to compositeDisposable ties it to the activity's disposables.
        compositeDisposable.add(disposable);
        String promo = preferences.getString(getString(beltanex.android.app.R.string.tag_analytics_plp) + "promo", "");
        if (!TextUtils.isEmpty(promo)) {
            try {
                JSONObject object = new JSONObject(promo);
                // Only the first promo entry is used. A promo with "show" false adds nothing.
                if (object.has("data")) {
                    JSONObject jsonObject = object.getJSONArray("data").getJSONObject(0);
                    if (jsonObject.getBoolean("show")) {
                        // The promo goes right after the header when there is one
                        (positionConfigs = new HashMap<>()).put(hasCategories ? 1 : 0, jsonObject);
                        if (identifiers == null) {
                            identifiers = new ArrayList<>();
                        }
                        ArrayList<JSONObject> list = new ArrayList<>();
                        // The promo's "api" object supplies the metafield identifiers it needs. If
                        // the object is missing, an exception skips the identifiers but the promo
                        // position is kept.
                        list.add(jsonObject.getJSONObject("api"));
                        identifiers.addAll(ProductUtils.Companion.getMetafieldIdentifiers(list));
                        identifiers = ProductUtils.Companion.removeDuplicates(identifiers);
                    }
                }
            } catch (Exception e) {}
        }
        GetConfigHandlerNew.INSTANCE.getPLPConfig(getApplicationContext()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object o) {
                onConfigLoaded((ConfigModel) o);
            }

            public void onConfigLoaded(ConfigModel model) {
                try {
                    // Each of object1 and object2 is stored only when it is an IntegrationsModel.
                    // Anything else leaves the earlier value unchanged.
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
}
