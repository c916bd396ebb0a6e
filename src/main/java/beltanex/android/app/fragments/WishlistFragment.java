/*
 * Shows the wishlist as a list with open, add-to-cart and remove actions. refresh picks the
 * source: when the remote wishlist is on and a customer is signed in, it fetches the lists, and
 * showItems then reads ShoppingCartStore; otherwise showItems reads the wishlist table. items is
 * filled by showItems and read by WishlistAdapter, so the two must stay in step through
 * notifyDataSetChanged. A local broadcast of "update_on_wishlist_api_response" also triggers
 * showItems. The receiver and every Rx call are undone in onDestroyView.
 */
package beltanex.android.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.activities.ProductDetailsActivity;
import beltanex.android.app.helpers.AnalyticsLogger;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.ImageRequestFactory;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.CartHelper;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.integrations.WishListOperations;

/**
 * The wishlist feature (container "6" / CONTAINER_WISHLIST). With the Swym wishlist on, the
 * signed-in customer's list as the wishlist service keeps it; otherwise the device's wishlist
 * table. Each product can be opened, put in the cart (and then taken off the list when the config
 * says "delete_after_addtocart") or removed.
 */
public class WishlistFragment extends BaseAppFragment implements RefreshableFragment {
    /**
     * showItems clears and refills this list and then calls notifyDataSetChanged; the adapter only
     * reads it.
     */
    private final ArrayList<WishListItem> items = new ArrayList<>();
    /**
     * Holds the fetch and delete calls; clearing it in onDestroyView stops their callbacks from
     * reaching a view that is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private WishlistAdapter adapter;
    private TextView emptyText;
    private View progress;

    /**
     * Fires when the remote list has changed elsewhere, so the rows are read again from the store.
     */
    private final BroadcastReceiver wishlistUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showItems();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_simple_list, container, false);
        emptyText = root.findViewById(R.id.list_empty);
        progress = root.findViewById(R.id.list_progress);
        RecyclerView list = root.findViewById(R.id.list_recycler);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WishlistAdapter();
        list.setAdapter(adapter);
        // Registered here and unregistered in onDestroyView, so it lives exactly as long as the
        // view.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(wishlistUpdated, new IntentFilter("update_on_wishlist_api_response"));
        refresh();
        return root;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(wishlistUpdated);
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Decides the source for reading, removing and refreshing alike.
     */
    private boolean isSwym() {
        return AppConfig.SessionState.wishlistEnabled;
    }

    /** The list again: fetched from the wishlist service when it is on, else read from the table. */
    @Override
    public void refresh() {
        // The host can call refresh (directly or through onBundleReceived) before onCreateView has
        // run. Without an adapter there is nothing to show yet.
        if (adapter == null) {
            return;
        }
        Context context = requireContext().getApplicationContext();
        // All three must hold before a fetch is made. When the remote list is on but nobody is
        // signed in, showItems still reads whatever the store already holds.
        if (isSwym() && Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            progress.setVisibility(View.VISIBLE);
            disposables.add(WishlistManager.INSTANCE.fetchLists(context)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> showItems(), e -> showItems(), this::showItems));
        } else {
            showItems();
        }
    }

    public void onBundleReceived(Bundle bundle) {
        refresh();
    }

    private void showItems() {
        // Callbacks can arrive after the fragment is detached; returning early keeps
        // requireContext from throwing.
        if (!isAdded()) {
            return;
        }
        progress.setVisibility(View.GONE);
        items.clear();
        if (isSwym()) {
            items.addAll(ShoppingCartStore.getInstance(requireContext()).getWishListItems());
        } else {
            items.addAll(ShopifyDbHelper.getInstance(requireContext()).getWishList());
        }
        adapter.notifyDataSetChanged();
        emptyText.setText(R.string.wishlist_empty);
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void remove(WishListItem item) {
        Context context = requireContext().getApplicationContext();
        AnalyticsLogger.log("Wishlist-remove-id-" + item.getProduct().getProduct_id());
        if (isSwym()) {
            // The remote delete sends the product id, variant id, product URL and list id. Success
            // refetches through refresh; failure shows a toast and leaves the list as it was.
            disposables.add(WishlistManager.INSTANCE.updateContext(context, item.getProduct().getProduct_id(), item.getVariant_id(),
                            productUrl(item.getProduct()), WishlistManager.listId, WishListOperations.DELETE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(answer -> refresh(), e -> showToast(getString(R.string.check_internet))));
        } else {
            ShopifyDbHelper.getInstance(context).removeWishListItem(item.getProduct().getProduct_id(), item.getVariant_id());
            // After the table changes, the store's copy is reset from it so that readers of
            // ShoppingCartStore see the same list.
            ShoppingCartStore.getInstance(context).setWishListItems(ShopifyDbHelper.getInstance(context).getWishList());
            showItems();
        }
    }

    private String productUrl(ProductModel product) {
        if (!TextUtils.isEmpty(product.getProductURL())) {
            return product.getProductURL();
        }
        // Without a stored URL, one is built from the shop_url preference and the handle, or the
        // product id when the handle is null.
        return "https://" + prefs.getString("shop_url", "") + "/products/" + (product.getProductHandle() == null ? product.getProduct_id() : product.getProductHandle());
    }

    private void addToCart(WishListItem wish) {
        ProductModel product = wish.getProduct();
        ArrayList<Variant> variants = product.getVariantList() == null ? new ArrayList<>() : product.getVariantList();
        // Stays 0 when no variant matches. When several match, the last one wins.
        int index = 0;
        for (int i = 0; i < variants.size(); i++) {
            if (variants.get(i).getVariants_Id().equals(wish.getVariant_id())) {
                index = i;
            }
        }
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setQuantity(1);
        item.setVariantIndex(index);
        // An empty wished variant id falls back to the first variant's id, which agrees with index
        // 0 above.
        item.setVariant_id(TextUtils.isEmpty(wish.getVariant_id()) && !variants.isEmpty() ? variants.get(0).getVariants_Id() : wish.getVariant_id());
        item.setSelling_plan_id("");
        item.setAvailableForSale(true);
        item.setAvailQuantity(-1);
        CartHelper.INSTANCE.addItem(LocalCart.getInstance(), item, false, prefs.getString("excluded_attributes", null));
        String message = new CartService(requireContext()).performDBOperation(item, R.string.add, 1);
        // When the cart table returns no message, the generic added text is shown instead.
        showToast(TextUtils.isEmpty(message) ? getString(R.string.added_to_your_bag) : message);
        // Tells other screens the cart changed.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("cart_update_broadcast"));
        // In remote mode this removal is asynchronous and the rows refresh when it answers; in
        // local mode they refresh at once.
        if (prefs.getBoolean("delete_after_addtocart", false)) {
            remove(wish);
        }
    }

    private class WishlistAdapter extends RecyclerView.Adapter<WishlistAdapter.WishViewHolder> {

        @NonNull
        @Override
        public WishViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WishViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull WishViewHolder holder, int position) {
            WishListItem wish = items.get(position);
            ProductModel product = wish.getProduct();
            holder.title.setText(Html.fromHtml(product.getTitle() == null ? "" : product.getTitle()));
            // Cleared first so a recycled row never keeps another product's price when no variant
            // matches below.
            holder.price.setText("");
            if (product.getVariantList() != null) {
                for (Variant variant : product.getVariantList()) {
                    // The price is the wished variant's, or the only variant's when there is just
                    // one. If several match, the last one written stays.
                    if (variant.getVariants_Id().equals(wish.getVariant_id()) || product.getVariantList().size() == 1) {
                        holder.price.setText(utils.formatPrice(String.valueOf(variant.getPrice()), "product.price"));
                    }
                }
            }
            if (product.getImageInfo() != null && !TextUtils.isEmpty(product.getImageInfo().getSrc())) {
                ImageRequestFactory.getImageLoader(requireContext()).load(product.getImageInfo().getSrc()).into(holder.image);
            }
            holder.addToCart.setText(R.string.add_to_cart_label);
            holder.addToCart.setOnClickListener(v -> addToCart(wish));
            holder.remove.setVisibility(View.VISIBLE);
            holder.remove.setText(R.string.remove_label);
            holder.remove.setOnClickListener(v -> remove(wish));
            // Opens the product details with the wish_list label as where it was opened from.
            holder.itemView.setOnClickListener(v -> startActivity(ProductDetailsActivity.Companion.intent(requireContext(), product,
                    getString(R.string.wish_list))));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks the row's views up once per inflated row, so binding doesn't search the layout
         * again.
         */
        class WishViewHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView title, price;
            final Button addToCart, remove;

            WishViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.product_row_image);
                title = itemView.findViewById(R.id.product_row_title);
                price = itemView.findViewById(R.id.product_row_price);
                addToCart = itemView.findViewById(R.id.product_row_action);
                remove = itemView.findViewById(R.id.product_row_second_action);
            }
        }
    }
}
