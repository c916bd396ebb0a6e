package beltanex.android.app.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shopify.buy3.Storefront;
import com.squareup.picasso.Callback;

import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.data.products.ProductsRepository;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import beltanex.android.app.R;
import beltanex.android.app.filter.FilterBottomSheet;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.StoreHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageRequestFactory;
import privaza.android.baselib.callbacks.MessageCallback;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.CartHelper;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.Variant;

/**
 * Product listing screen that shows a paged, sortable and filterable product grid with image
 * stickers, a sort/filter bar and cart actions. It receives filter results through
 * FilterResultListener.
 */
public class ProductActivity extends BaseShopActivity implements FilterBottomSheet.FilterResultListener, MessageCallback {

    public static boolean isActive;
    public static ProductActivity instance;

    private RecyclerView productRecyclerView;
    private DotProgressBar footerProgressBar;

    private TextView footerMessage;
    private TextView titleView;
    private String pageTitle;

    public AppDetailsHelper config;
    private BottomSheetDialog bottomSheet;

    private boolean hasCategories;
    private HashMap<Integer, JSONObject> positionConfigs;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<MetaFieldModel> metaFields;

    private IntegrationsModel integrations;

    private LinearLayout bottomBar;
    private LinearLayout bottomContainer;

    private LinearLayout bottomToolbar;
    private LinearLayout topLayout;
    private RelativeLayout buttonsLayout;
    private ImageView filterIcon;

    private ImageView rightIcon;
    private RelativeLayout emptyLayout;
    private Button actionButton;

    private boolean hasSortApplied;

    private View buttonsDivider;

    private CartService cartService;

    private DotProgressBar progressBar;
    private LinearLayout sortLayout = null;
    private LinearLayout filterLayout = null;
    TextView sortTextView = null;
    TextView filterTextView = null;
    ProductActivity.FilterClickListener filterClickListener = null;
    AlertDialog alertDialog = null;
    ProductActivity.SortClickListener sortClickListener = null;
    private int selectedSortIndex = -1;

    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductActivity.ProductAdapter productAdapter = null;
    private String currentTag = "";
    private boolean isLoading = false;

    private boolean hasReachedEnd = false;

    private String sortOrder = "";
    private boolean hasActiveFilters = false;
    private String cartTag = "";
    private String layoutType = "version_1";
    private final LocalCart localCart = LocalCart.getInstance();

    /**
     * Requests one page of products for the category with the current sortOrder and the search
     * query. The result is delivered on the main thread, and the subscription is added to
     * compositeDisposable so it ends with the screen.
     */
    private void searchProducts(CategoryModel category, String query) {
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
                        compositeDisposable.add(disposable);
                    }

                    public void onResponse(ConfigModel response) {
                        try {
                            Object data = response.object2;
                            ArrayList list = null;
                            JSONObject result;
                            // object2 carries the JSON status object and object1 the product list;
                            // a null object2 or an empty object means nothing is shown or changed.
                            if (data != null) {
                                result = (JSONObject) response.object2;
                            } else {
                                result = null;
                            }
                            if (result != null && result.length() > 0) {
                                // getBoolean throws if REQUEST_STATUS is absent, and the catch
                                // below drops the whole response silently, so the loading state is
                                // not cleared for that page.
                                boolean success = result.getBoolean("REQUEST_STATUS");
                                if (result.has(getString(R.string.keywords))) {
                                    result.getString(getString(R.string.keywords));
                                }
                                if (success) {
                                    if (result.has("products_end")) {
                                        hasReachedEnd = result.getBoolean("products_end");
                                    }
                                    if (response.object1 != null) {
                                        list = (ArrayList) response.object1;
                                    }
                                    String tag = "";
                                    if (result.has("TAG")) {
                                        tag = result.getString("TAG");
                                    }
                                    // Metafield processing finishes asynchronously and only
                                    // refreshes the adapter when done. handleProductsResponse
                                    // below runs right away, so the list first appears without
                                    // metafield data.
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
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
                                    // Always reported as a success here; failures never reach the
                                    // error branch of handleProductsResponse from this path.
                                    handleProductsResponse(true, pageTitle, list, hasReachedEnd, tag);
                                }
                            }
                        } catch (Exception ex) {

                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Applies one page of results. The spinners are hidden and isLoading is cleared before
     * anything else, so a later exception does not leave the screen stuck loading. finishLoading
     * runs after the try, so it is reached even when an exception is reported.
     */
    private void handleProductsResponse(boolean success, String title, ArrayList<ProductModel> list, boolean reachedEnd, String tag) {
        progressBar.setVisibility(View.GONE);
        productRecyclerView.setVisibility(View.VISIBLE);
        try {
            isLoading = false;
            footerProgressBar.setVisibility(View.GONE);
            if (success) {
                hasReachedEnd = reachedEnd;
                currentTag = tag;
                if (!TextUtils.isEmpty(title)) {
                    setToolbarTitle(Html.fromHtml(title));
                }
                if (list != null && list.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    // Pages accumulate: each non-empty page is appended to products, never
                    // replacing them. A new sort or filter must call resetProductList first.
                    products.addAll(list);
                    refreshAdapter(false);
                    if (hasReachedEnd) {
                        footerMessage.setVisibility(View.GONE);
                    }
                } else {
                    // An empty page that is not the last one fetches the next page straight away.
                    // This repeats until a non-empty page arrives or products_end is true.
                    ArrayList<ProductModel> currentProducts = products;
                    if (currentProducts != null && currentProducts.size() >= 1) {
                        if (hasReachedEnd) {
                            footerMessage.setVisibility(View.GONE);
                        } else {
                            loadProducts2();
                            footerProgressBar.setVisibility(View.VISIBLE);
                        }
                    } else if (hasReachedEnd) {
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
                // On failure with items already shown, the list stays and only the footer shows an
                // error. With no items, the title argument is shown as the message text.
                ArrayList<ProductModel> currentProducts = products;
                if (currentProducts != null && currentProducts.size() >= 1) {
                    footerProgressBar.setVisibility(View.GONE);
                    footerMessage.setVisibility(View.VISIBLE);
                    footerMessage.setText(R.string.popular_product_end_error);
                } else {
                    if (hasActiveFilters) {
                        showEmptyMessage(title);
                    } else {
                        showErrorMessage(title);
                    }
                    actionButton.setVisibility(View.GONE);
                }
            }
            updateViews();
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, ApiCredentials.errorEndpoint, ApiCredentials.errorKey,
                    getClass().getSimpleName()).execute();
        }
        finishLoading();
    }

    /**
     * Shows the first configured sticker whose conditions match this product and variant. Stickers
     * come from the "product_image_sticker" preference as a JSON array; a missing or empty value
     * shows nothing, and any parse error is swallowed.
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
                    // Only stickers with show true and a non-null, non-empty conditions array are
                    // tested.
                    if (sticker.has("show") && sticker.getBoolean("show") && !sticker.isNull("conditions")) {
                        JSONArray conditions = sticker.getJSONArray("conditions");
                        if (conditions.length() > 0) {
                            // Without a chosen variant, the product's first variant is used for
                            // matching. An empty variant list throws here, and the outer catch
                            // stops checking the rest of the stickers.
                            if (selectedVariant == null) {
                                selectedVariant = (Variant) product.getVariantList().get(0);
                            }
                            ConfigModel model = new ConfigModel();
                            model.object1 = selectedVariant;
                            model.object2 = product;
                            // A sticker that matches makes the sticker layout visible and hides
                            // labelView. One that does not match hides the layout, so the outcome
                            // depends on the order of the array.
                            if (this.config.matchesConditions(conditions, model)) {
                                stickerLayout.setVisibility(View.VISIBLE);
                                labelView.setVisibility(View.GONE);
                                stickerLayout.bringToFront();
                                if (sticker.has("type")) {
                                    String type = sticker.getString("type");
                                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                        String url = sticker.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            // The progress indicator is cleared on both success
                                            // and error, so a failed image load never leaves it
                                            // spinning.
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
                                    StoreHelper.INSTANCE.positionSticker(stickerLayout, position, productImage);
                                }
                                // Sticker size is relative to the product image width; the first sized sticker ends the search
                                try {
                                    // A matching sticker without image_layout does not end the
                                    // loop. A later matching sticker can still reposition or
                                    // reload into the same views.
                                    if (!sticker.has("image_layout")) {
                                        continue;
                                    }
                                    JSONObject imageLayout = sticker.getJSONObject("image_layout");
                                    // Both width and height scale from the product image width.
                                    // For example, width 300 with width_multiplier 0.25 gives 75
                                    // and height_multiplier 0.2 gives 60. A layout width of
                                    // MATCH_PARENT or WRAP_CONTENT is negative here, so the result
                                    // is negative too.
                                    double baseWidth = productImage.getLayoutParams().width;
                                    if (imageLayout.has("width_multiplier")) {
                                        stickerImage.getLayoutParams().width = (int) (baseWidth * imageLayout.getDouble("width_multiplier"));
                                    }
                                    if (imageLayout.has("height_multiplier")) {
                                        stickerImage.getLayoutParams().height = (int) (baseWidth * imageLayout.getDouble("height_multiplier"));
                                    }
                                    return;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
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
     * Sizes the sort/filter bar and pins it to the top or bottom edge according to the "position"
     * preference, which defaults to bottom. Any other value leaves the current rules in place.
     */
    public void setupBottomBar() {
        int barHeight = (int) getResources().getDimension(R.dimen.top_margin_60);
        int dividerWidth = (int) getResources().getDimension(R.dimen.top_margin_1);
        // Layout version_1 uses the 45 height instead of 60. The divider and the buttons row take
        // that same height so they line up with the bar.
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
            sortLayout.setBackgroundColor(getResources().getColor(R.color.white));
            filterLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
        String barPosition = preferences.getString("position", "bottom");
        switch (barPosition) {
            case "bottom": {
                // The rule for the opposite edge is removed before the new one is added. A
                // RelativeLayout child aligned to both edges would stretch between them.
                RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                barParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBar.setLayoutParams(barParams);
                RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The content margin equals the bar height, so the list is not drawn under the
                // bar. The 45 or 60 value chosen above must reach this line.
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
                // In top mode the empty-state view sits below the bar so its message is not
                // covered.
                emptyParams.addRule(RelativeLayout.BELOW, R.id.bottomLayout);
                emptyLayout.setLayoutParams(emptyParams);
                break;
            }
        }
    }

    public void setupToolbar() {
        // Reads the same "position" key as setupBottomBar, so the toolbar and the bar always
        // follow one setting.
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
     * Replaces any earlier promotion in the container, so calling this again never stacks views.
     */
    private void showPromotionView(LinearLayout linearLayout, JSONObject promotionView) {
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout.removeAllViews();
        linearLayout.addView(config.createPromoView(this, promotionView, metaFields));
    }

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
     * Runs the filtered list through the metafield processing and refreshes the adapter once it
     * finishes. Failures leave the list as it was.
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
     * Same as refreshProductList, but passes true for the append flag to processProducts.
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
     * The adapter position is shifted to match the item's row in the list. A category header adds
     * one, and a configured slot at that position adds one more. For example, position 3 with
     * categories gives 4, and if positionConfigs has key 4 it becomes 5. Only one slot is checked,
     * so two configured slots in a row shift by one only.
     */
    private void handleCartUpdate(ShoppingCartItem item, int action, int position, String message, boolean isMergedItem, Bundle response) {
        try {
            if (hasCategories) {
                position++;
            }
            if (this.positionConfigs != null && this.positionConfigs.size() > 0) {
                if (positionConfigs.containsKey(position)) {
                    position++;
                }
            }
            switch (action) {
                case R.string.add:
                    // Success is detected only by comparing the message with the added_to_your_bag
                    // text. Any other message is shown to the user, and the item is removed from
                    // the local cart and its quantity set to 0, so the UI does not show an item
                    // that was not added.
                    if (!message.equalsIgnoreCase(getString(R.string.added_to_your_bag))) { //something went wrong
                        showToast(message);
                        CartHelper.INSTANCE.removeItem(this.localCart, item, "");
                        item.setQuantity(0);
                    } else {
                        cartService.sendAnalytics(item, response, action);
                        showToast(getString(R.string.added_to_your_bag));
                    }
                    runWithProgress();
                    break;
                case R.string.delete:
                    cartService.sendAnalytics(item, response, action);

                    runWithProgress();
                    break;
                // Mirrors the add case, using the product_update_to_cart text as the success
                // marker.
                case R.string.tag_update:
                    if (!message.equalsIgnoreCase(getString(R.string.product_update_to_cart))) { //something went wrong
                        showToast(message);
                        CartHelper.INSTANCE.removeItem(this.localCart, item, "");

                        item.setQuantity(0);
                    } else {//for update to cart

                        cartService.sendAnalytics(item, response, action);

                        showToast(getString(R.string.product_update_to_cart));
                    }
                    runWithProgress();
                    break;
                default:
                    // An action outside add, delete and tag_update lands in the catch below and is
                    // sent through ErrorReportTask. The adapter is not refreshed and polling is
                    // not stopped.
                    throw new IllegalStateException("Unexpected value: " + cartTag);
            }

            if (position != -1) {
                productAdapter.notifyDataSetChanged();
            }
            stopLiveStreamPolling();

        } catch (Exception ex) {
            ex.printStackTrace();

            new ErrorReportTask(this, ex, ApiCredentials.errorEndpoint, ApiCredentials.errorKey,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * The item is written to the local cart first. performDBOperation then returns the message
     * that handleCartUpdate uses to decide success or roll back, so these two steps must stay in
     * this order.
     */
    private void updateCart(ShoppingCartItem item, int action, Integer position, boolean isMergedCart, Bundle resultData) {
        //local update to cart db
        CartHelper.INSTANCE.addItem(this.localCart, item, isMergedCart, this.preferences.getString("excluded_attributes", null));
        String message = this.cartService.performDBOperation(item, action, item.getQuantity());
        //update ui, send analytics
        handleCartUpdate(item, action, position, message, isMergedCart, resultData);

    }

    /**
     * Bottom-sheet list of sort names. Tapping a row applies that sort and reloads from the first
     * page; tapping the active sort again clears it.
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

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_text, null);
            return new SortItemViewHolder(itemView);
        }

        public void bindItemView(SortItemViewHolder holder, final int position) {
            holder.itemText.setText(items.get(position));
            if (selectedSortIndex != -1 && selectedSortIndex == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
            }

            holder.itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (networkChecker.isNetworkAvailable()) {
                            // Stays empty when no sort is selected, so the first pick is never
                            // treated as a repeat and always applies.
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

                            // The old list is hidden and cleared before loading. Otherwise the
                            // sorted page would be appended after the products already loaded in
                            // the old order.
                            progressBar.setVisibility(View.VISIBLE);
                            productRecyclerView.setVisibility(View.GONE);
                            footerProgressBar.setVisibility(View.GONE);
                            resetProductList();

                            loadProducts2();

                            if (!TextUtils.isEmpty(sortOrder)) {
                                showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                            }
                            // The cart sync runs for every successful pick, including one that
                            // clears the sort.
                            syncCart(items.get(position).toString());
                            if (bottomSheet != null) {
                                if (bottomSheet.isShowing()) {
                                    bottomSheet.dismiss();
                                }
                            }
                        } else {
                            // Offline, the sort and the list stay unchanged. Only the colours are
                            // refreshed below.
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

}
