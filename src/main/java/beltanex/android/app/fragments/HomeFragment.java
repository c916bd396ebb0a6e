/*
 * Shows the products of one configured collection as rows. onViewCreated reads the
 * featured-products settings from the stored init JSON, keeps the collection id and label, and
 * calls refresh(). refresh() queries the storefront for that collection on an io thread and
 * delivers the result to showProducts on the main thread. Every request is held in disposables,
 * which onDestroyView clears. Tapping a row opens the product details screen.
 */
package beltanex.android.app.fragments;

import android.content.Context;
import beltanex.android.app.activities.ProductDetailsActivity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.adapter.RowAdapter;
import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.privaza.shopify.common.SDKUtility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.ProductModel;

/**
 * The home feature: the products of the home's featured collection (settings.home.featured_products
 * of the init config) under its label; a tap opens the product's page.
 */
public class HomeFragment extends RowsFragment implements RefreshableFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Both stay "" unless the settings exist and are shown; an empty id makes refresh() show an
     * empty list instead of querying.
     */
    private String collectionId = "", label = "";

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        JSONObject featured = readFeaturedProducts(requireContext());
        // A missing "show" key counts as true, so only an explicit false hides the collection.
        if (featured != null && featured.optBoolean("show", true)) {
            collectionId = featured.optString("collection_id");
            label = featured.optString("label");
        }
        showHeader(label);
        refresh();
    }

    @Override
    public void refresh() {
        // With no collection configured, this shows the empty list with the no-products message
        // and makes no network call.
        if (collectionId.isEmpty()) {
            showRows(new ArrayList<>(), getString(R.string.no_products));
            return;
        }
        showLoading(true);
        SDKUtility.getInstance(requireContext());
        ID id = new ID("gid://shopify/Collection/" + collectionId);
        // Asks for the first 10 products only, each with its title, handle, featured image url and
        // the price of its first variant, which is all a row uses.
        disposables.add(GraphClientAdapter.fromQueryCall(SDKUtility.graphClient().queryGraph(Storefront.query(root -> root
                        .collection(args -> args.id(id), collection -> collection.title().handle()
                                .products(args -> args.first(10), products -> products.edges(edge -> edge.node(product -> product
                                        .title().handle()
                                        .featuredImage(image -> image.url(args -> {}))
                                        .variants(args -> args.first(1), variants -> variants.edges(variant -> variant.node(node -> node
                                                .price(price -> price.amount().currencyCode())))))))))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showProducts, error -> showError(getString(R.string.check_internet))));
    }

    private void showProducts(Storefront.QueryRoot root) {
        Storefront.Collection collection = root.getCollection();
        ArrayList<RowAdapter.Row> rows = new ArrayList<>();
        // A null collection, as when the id matches none, leaves the list empty and shows the
        // no-products message.
        if (collection != null) {
            for (Storefront.ProductEdge edge : collection.getProducts().getEdges()) {
                Storefront.Product product = edge.getNode();
                List<Storefront.ProductVariantEdge> variants = product.getVariants().getEdges();
                // The first variant's amount stands for the product's price. A product without
                // variants gets no price text.
                String price = variants.isEmpty() ? null : utils.formatPrice(variants.get(0).getNode().getPrice().getAmount());
                String image = product.getFeaturedImage() == null ? null : product.getFeaturedImage().getUrl();
                rows.add(new RowAdapter.Row(product.getTitle(), price, image, () -> openProduct(product)));
            }
        }
        showRows(rows, getString(R.string.no_products));
    }

    /** Opens the product's page, which fetches the product by its id. */
    private void openProduct(Storefront.Product product) {
        ProductModel model = new ProductModel();
        model.setProduct_id(product.getId().toString().replace("gid://shopify/Product/", ""));
        model.setTitle(product.getTitle());
        startActivity(ProductDetailsActivity.Companion.intent(requireContext(), model, getString(R.string.tag_analytics_category)));
    }

    /** settings.home.featured_products of the stored init config, or null. */
    static JSONObject readFeaturedProducts(Context context) {
        try {
            JSONObject init = new JSONObject(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getString(context.getString(R.string.init_json), "{}"));
            // A missing level on the way to "home" makes getJSONObject throw, which returns null.
            // A missing featured_products returns null through optJSONObject.
            return init.getJSONObject("app").getJSONObject("dependency_json").getJSONObject("ecomm")
                    .getJSONObject("settings").getJSONObject("home").optJSONObject("featured_products");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing disposes pending queries, so showProducts and showError are not called for a
        // destroyed view. clear() also leaves the container usable for a later view.
        disposables.clear();
        super.onDestroyView();
    }
}
