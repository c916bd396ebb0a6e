/*
 * Runs keyword product searches and shows the results in a paged list whose rows open the product
 * or add it to the cart. search resets the state and picks a source: with a searchspring
 * integration stored in the preferences, loadPage fetches page after page as the scroll listener
 * asks; otherwise a single query of up to 20 products goes to the Shopify graph client and paging
 * stays off. Both paths end in showResults, which appends to the results list that SearchAdapter
 * reads directly. Add-to-cart clicks go through SearchAddToCartClickListener, which fetches the
 * full product and either opens the variant chooser or builds a cart item. All Rx subscriptions
 * sit in one CompositeDisposable, cleared on each new search and when the view is destroyed.
 */
package beltanex.android.app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductDetailsActivity;
import beltanex.android.app.helpers.AnalyticsLogger;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.StoreHelper;
import ecommerce.plobalapps.shopify.buy3.cart.ProductQuery;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.search.SearchManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.ImageRequestFactory;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.cart.CartHelper;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The search feature (container CONTAINER_SEARCH): products matching the typed keyword (or the
 * "search_key" argument, or a forwarded bundle's), found by the configured search integration
 * (searchspring) or else by the shop's own product search. A row opens the product; its button
 * adds the product to the cart, through the variant chooser when it has options to choose.
 */
public class SearchFragment extends BaseAppFragment {
    final String logTag = "Search-";
    /**
     * Created in onCreateView. The add-to-cart click shows it, and its callbacks or
     * handleCartAction dismiss it.
     */
    AlertDialog progressDialog;
    private EditText searchInput;
    private TextView emptyText;
    private View progress;
    private SearchAdapter searchAdapter;
    /**
     * The one list the adapter binds from; search clears it and showResults only appends to it.
     */
    private final ArrayList<ProductModel> results = new ArrayList<>();
    /**
     * nextPage is the integration's page token; it starts at "1" and is replaced by the "TAG"
     * value of each response.
     */
    private String keyword = "", nextPage = "1";
    /**
     * loading stops the scroll listener from starting a second request while one runs. reachedEnd
     * starts true, so scrolling before any search fetches nothing.
     */
    private boolean loading, reachedEnd = true;
    /**
     * Holding every subscription lets a new search or the view teardown cancel requests still in
     * flight, so their late answers are not appended.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        searchInput = root.findViewById(R.id.search_input);
        emptyText = root.findViewById(R.id.search_empty);
        progress = root.findViewById(R.id.search_progress);
        RecyclerView list = root.findViewById(R.id.search_results);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        searchAdapter = new SearchAdapter(this);
        list.setAdapter(searchAdapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                // The next page is asked for as the list shows its last rows, as the product list does.
                if (!loading && !reachedEnd && ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition() + 3 >= results.size()) {
                    // Three rows of lead: with 20 results, a last visible index of 17 gives 17 + 3
                    // = 20 >= 20 and triggers this call.
                    loadPage();
                }
            }
        });
        // Built once per view, so the click listener and handleCartAction share the same dialog.
        progressDialog = StoreHelper.INSTANCE.createProgressDialog(requireContext(), getString(R.string.please_wait), inflater);
        root.findViewById(R.id.search_go).setOnClickListener(v -> search(searchInput.getText().toString()));
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(searchInput.getText().toString());
                return true;
            }
            return false;
        });
        // A "search_key" argument runs the search as soon as the view exists and also shows the
        // key in the input.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("search_key"))) {
            searchInput.setText(getArguments().getString("search_key"));
            search(getArguments().getString("search_key"));
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }

    /** A search the host forwards (a search deeplink): its "search_key". */
    public void onBundleReceived(Bundle bundle) {
        // searchInput is null until onCreateView runs, so a bundle that arrives earlier is
        // ignored.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("search_key")) && searchInput != null) {
            searchInput.setText(bundle.getString("search_key"));
            search(bundle.getString("search_key"));
        }
    }

    /** The search integration the config turns on for search ({type, url, siteId, ...}), or null. */
    private IntegrationsModel searchIntegration() {
        // The stored value is a JSON object under a key built from three string resources; an
        // absent or empty value means there is no integration.
        String stored = prefs.getString(getString(R.string.search) + getString(R.string.pref_filters) + getString(R.string.integrations_human_name), "");
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            // Only an enabled searchspring integration with a non-empty url is used. Any other
            // type, a disabled one or a missing url falls back to the shop's own search.
            if (!json.optBoolean("enabled", false) || !"searchspring".equals(json.optString("type")) || TextUtils.isEmpty(json.optString("url"))) {
                return null;
            }
            IntegrationsModel model = new IntegrationsModel();
            model.setType(json.optString("type"));
            model.setUrl(json.optString("url"));
            model.setSiteId(json.optString("siteId"));
            if (json.has("filters")) {
                // Filters are enabled only if the nested "filters" object says so. A "filters"
                // value that is not an object throws, and the catch below returns null.
                model.setFilterEnabled(json.getJSONObject("filters").optBoolean("enabled"));
            }
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    void search(String keyword) {
        // The parameter shadows the field. It is trimmed here and stored in this.keyword only
        // after the empty and offline checks pass, so a rejected search leaves the previous
        // keyword and results untouched.
        keyword = keyword == null ? "" : keyword.trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (!sessionManager.isConnected()) {
            showToast(getString(R.string.check_internet));
            return;
        }
        AnalyticsLogger.log(logTag + "search-" + keyword);
        // Cancels any earlier search or page request before the results are cleared, so its answer
        // cannot land in the new list.
        disposables.clear();
        results.clear();
        searchAdapter.notifyDataSetChanged();
        emptyText.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        Context context = requireContext().getApplicationContext();
        this.keyword = keyword;
        nextPage = "1";
        reachedEnd = false;
        // Paging is turned on only for the integration path, whose first page is loaded with
        // nextPage "1".
        if (searchIntegration() != null) {
            loadPage();
        } else {
            // The shop's own search returns one batch of up to 20 products, so reachedEnd stays
            // true and scrolling never asks for more.
            reachedEnd = true;
            SDKUtility.getInstance(context);
            String source = getString(R.string.source_screen_search);
            disposables.add(new ProductQuery(SDKUtility.graphClient())
                    .fetchProducts(keyword, null, 20, new ecommerce.privaza.shopify.buy3.localization.ProductQuery(ImageQueryGenerator.INSTANCE.getImageQuery(context, source, -1), null, context))
                    .map(connection -> {
                        ArrayList<ProductModel> found = new ArrayList<>();
                        for (Storefront.ProductEdge edge : connection.getEdges()) {
                            // Products the mapper returns null for are skipped rather than shown
                            // as empty rows.
                            ProductModel product = ShopifyMapper.toProductModel(context, edge.getNode(), source, null, false);
                            if (product != null) found.add(product);
                        }
                        return found;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showResults, e -> showResults(null)));
        }
    }

    /** The integration's next page of results for the keyword, added under those shown. */
    private void loadPage() {
        loading = true;
        // searchIntegration() is read again here, so the preferences are consulted for every page.
        disposables.add(SearchManager.getSharedInstance().searchByKeyword(requireContext().getApplicationContext(), searchIntegration(), keyword, nextPage, "", true, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    JSONObject pagination = (JSONObject) ((ConfigModel) result).object2;
                    // A missing pagination object or a missing "products_end" flag both count as
                    // the end, so paging stops unless the response says more products remain.
                    reachedEnd = pagination == null || pagination.optBoolean("products_end", true);
                    // Keeps the current token when the response has none; for example, no
                    // pagination object leaves nextPage at "1".
                    nextPage = pagination == null ? nextPage : pagination.optString("TAG", nextPage);
                    showResults((ArrayList<ProductModel>) ((ConfigModel) result).object1);
                }, e -> {
                    // An error ends paging, so the scroll listener does not request the same page
                    // again on every scroll.
                    reachedEnd = true;
                    showResults(null);
                }));
    }

    private void showResults(ArrayList<ProductModel> found) {
        // An answer that arrives after the fragment has left its host must not touch its views or
        // resources.
        if (!isAdded()) {
            return;
        }
        loading = false;
        progress.setVisibility(View.GONE);
        // null marks a failure: the rows already shown stay, and only the progress view is hidden.
        if (found != null) {
            results.addAll(found);
        }
        searchAdapter.notifyDataSetChanged();
        emptyText.setText(R.string.no_search_results);
        // The empty message shows only when no rows exist at all, so a failed later page keeps the
        // earlier results visible.
        emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the item in the cart (the local cart and the cart table) and tells the user the cart's
     * answer; the host's cart badge hears of it through "cart_update_broadcast".
     */
    public void handleCartAction(ShoppingCartItem item, int action, int position, boolean isMerged, Bundle bundle, int quantity) {
        // The item goes into the in-memory local cart first and then into the cart table, whose
        // returned text becomes the toast.
        CartHelper.INSTANCE.addItem(LocalCart.getInstance(), item, isMerged, prefs.getString("excluded_attributes", null));
        String message = new CartService(requireContext()).performDBOperation(item, action, quantity);
        // Closes the dialog that the add-to-cart click opened, before the result is shown.
        progressDialog.dismiss();
        // An empty answer from the cart table shows the default added message.
        showToast(TextUtils.isEmpty(message) ? getString(R.string.added_to_your_bag) : message);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("cart_update_broadcast"));
    }

    /** The search results: image, title, price and an add-to-cart button per product. */
    public static class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultViewHolder> {
        final SearchFragment fragment;

        SearchAdapter(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @NonNull
        @Override
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            // Reads the fragment's results directly, so every change to that list must be followed
            // by a notify call, as search and showResults do.
            ProductModel product = fragment.results.get(position);
            holder.title.setText(Html.fromHtml(product.getTitle() == null ? "" : product.getTitle()));
            if (product.getVariantList() != null && !product.getVariantList().isEmpty()) {
                // The price shown is the first variant's; a product without variants gets no price
                // set here.
                holder.price.setText(fragment.utils.formatPrice(String.valueOf(product.getVariantList().get(0).getPrice()), "product.price"));
            }
            if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
                ImageRequestFactory.getImageLoader(fragment.requireContext()).load(product.getImageInfo().getSrc()).into(holder.image);
            }
            holder.action.setText(R.string.add_to_cart_label);
            // A new listener on each bind captures this row's product and position.
            holder.action.setOnClickListener(new SearchAddToCartClickListener(this, product, position));
            holder.itemView.setOnClickListener(v -> fragment.startActivity(ProductDetailsActivity.Companion.intent(fragment.requireContext(), product,
                    fragment.getString(R.string.tag_analytics_search))));
        }

        @Override
        public int getItemCount() {
            return fragment.results.size();
        }

        static class ResultViewHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView title, price;
            final Button action;

            ResultViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.product_row_image);
                title = itemView.findViewById(R.id.product_row_title);
                price = itemView.findViewById(R.id.product_row_price);
                action = itemView.findViewById(R.id.product_row_action);
            }
        }
    }
}

/**
 * The add-to-cart button of a search result (holding the results' adapter, the row's product and
 * position). The product is fetched with all its variants; one with options to choose opens the
 * variant chooser, whose choice comes back to CartVariantAddListener; one without goes straight
 * into the cart.
 */
class SearchAddToCartClickListener implements View.OnClickListener {
    final SearchFragment.SearchAdapter adapter;
    final ProductModel product;
    final int position;

    SearchAddToCartClickListener(SearchFragment.SearchAdapter adapter, ProductModel product, int position) {
        this.adapter = adapter;
        this.product = product;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        SearchFragment fragment = adapter.fragment;
        // Offline clicks stop here, before the dialog is shown.
        if (!fragment.sessionManager.isConnected()) {
            fragment.showToast(fragment.getString(R.string.internet_unavailble));
            return;
        }
        AnalyticsLogger.log(fragment.logTag + "add-id-" + product.getProduct_id());
        // Shown before the fetch; both callbacks dismiss it, and handleCartAction dismisses it
        // again after a cart write.
        fragment.progressDialog.show();
        AppDetailsHelper.getInstance().fetchDetails(fragment.requireContext(), product, new ConfigModel(), fragment.getString(R.string.source_screen_search), new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                // Dismissed before the isAdded check, so the dialog never stays up when the
                // fragment is gone.
                fragment.progressDialog.dismiss();
                if (!fragment.isAdded()) {
                    return;
                }
                ProductModel full = (ProductModel) response;
                // More than one variant needs a choice, so the chooser opens with out-of-stock
                // variants shown, and its pick goes to CartVariantAddListener.
                if (full.getVariantList() != null && full.getVariantList().size() > 1) {
                    VariantSelectionFragment chooser = new VariantSelectionFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("TAG", full);
                    args.putBoolean(fragment.getString(R.string.json_key_show_out_of_stock_products), true);
                    args.putString("SOURCE PAGE", fragment.getString(R.string.tag_analytics_search));
                    chooser.setArguments(args);
                    chooser.setOnVariantChosen(new CartVariantAddListener(SearchAddToCartClickListener.this));
                    chooser.show(fragment.getChildFragmentManager(), "VariantSelectionFragment");
                } else if (full.getVariantList() != null && !full.getVariantList().isEmpty()) {
                    ShoppingCartItem item = new ShoppingCartItem();
                    item.setProduct(full);
                    item.setQuantity(1);
                    item.setVariantIndex(0);
                    item.setVariant_id(full.getVariantList().get(0).getVariants_Id());
                    // An out-of-stock product sends null to the listener instead of the item, and
                    // the toast below tells the user.
                    new CartVariantAddListener(SearchAddToCartClickListener.this).onTaskCompleted(full.isOutOfStock() ? null : item);
                    if (full.isOutOfStock()) {
                        fragment.showToast(fragment.getString(R.string.no_quantity));
                    }
                }
            }

            @Override
            public void onTaskFailed(Object error) {
                fragment.progressDialog.dismiss();
                if (!fragment.isAdded()) {
                    return;
                }
                // A failed fetch is reported with the no-results text.
                fragment.showToast(fragment.getString(R.string.no_search_results));
            }
        });
    }
}
