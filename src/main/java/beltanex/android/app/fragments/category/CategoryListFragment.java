/*
 * Shows either a web page or a list of the shop's collections, chosen once in onCreateView. A
 * non-empty elements_json.webview_url creates the webView field, and the page loads there.
 * Otherwise the rows view from RowsFragment is used, and onViewCreated calls refresh to query up
 * to 50 collections from the Storefront API. showCollections turns them into rows, and a tap opens
 * ProductActivity for that collection. The host calls handleBackPressed so back first walks the
 * page's history.
 */
package beltanex.android.app.fragments.category;

import android.content.Intent;
import beltanex.android.app.activities.ProductActivity;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.shopify.buy3.Storefront;

import org.json.JSONObject;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.adapter.RowAdapter;
import beltanex.android.app.fragments.RefreshableFragment;
import beltanex.android.app.fragments.RowsFragment;
import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.privaza.shopify.common.SDKUtility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.CategoryModel;

/**
 * The page of the feature's elements_json.webview_url inside the app, its links opening in place;
 * without one, the shop's collections (Storefront), a tap opening the collection's product list.
 */
public class CategoryListFragment extends RowsFragment implements RefreshableFragment {
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Non-null only in web mode; onViewCreated and handleBackPressed both check it to tell which
     * mode is on.
     */
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A feature with no elements_json or no URL falls through to the collection list.
        JSONObject elements = getFeatureDetails().optJSONObject("elements_json");
        String url = elements == null ? "" : elements.optString("webview_url");
        if (TextUtils.isEmpty(url)) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        return webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In web mode the collections are never queried.
        if (webView == null) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        showLoading(true);
        // Called before graphClient() is read, in the same order as the checkout fetch in
        // AppDetailsHelper; its return value isn't used.
        SDKUtility.getInstance(requireContext());
        // Asks for the first 50 collections only, each with its title and handle.
        disposables.add(GraphClientAdapter.fromQueryCall(SDKUtility.graphClient().queryGraph(Storefront.query(root -> root
                        .collections(args -> args.first(50), connection -> connection
                                .edges(edge -> edge.node(node -> node.title().handle()))))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCollections, error -> showError(getString(R.string.check_internet))));
    }

    private void showCollections(Storefront.QueryRoot root) {
        ArrayList<RowAdapter.Row> rows = new ArrayList<>();
        ArrayList<CategoryModel> categories = new ArrayList<>();
        for (Storefront.CollectionEdge edge : root.getCollections().getEdges()) {
            Storefront.Collection collection = edge.getNode();
            CategoryModel category = new CategoryModel();
            category.setCategory_id(collection.getId().toString().replace("gid://shopify/Collection/", ""));
            category.setCategory_name(collection.getTitle());
            category.setHandle(collection.getHandle());
            categories.add(category);
            // Each lambda captures the same categories list, which is full by the time a row is
            // tapped, so every collection page gets all of the shop's categories.
            rows.add(new RowAdapter.Row(collection.getTitle(), null, null, () -> openCollection(category, categories)));
        }
        showRows(rows, getString(R.string.no_collections));
    }

    /** Opens the collection's product list (ProductActivity) with the category it shows, and the shop's categories for its strip. */
    private void openCollection(CategoryModel category, ArrayList<CategoryModel> categories) {
        Intent intent = new Intent(requireContext(), ProductActivity.class);
        intent.putExtra("ID", category.getCategory_id());
        // The cast selects the Parcelable overload of putExtra.
        intent.putExtra(getString(R.string.categorymodel), (Parcelable) category);
        intent.putExtra(getString(R.string.title), category.getCategory_name());
        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_category));
        intent.putParcelableArrayListExtra(getString(R.string.horizontal_category_list), categories);
        startActivity(intent);
    }

    /** Back goes to the page's previous page while there is one; else it leaves the screen. */
    public boolean handleBackPressed() {
        // In rows mode there is no page history, so this always returns false and the host handles
        // back.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Cancels a collections query still running, so showCollections never touches a destroyed
        // view.
        disposables.clear();
        super.onDestroyView();
    }
}
