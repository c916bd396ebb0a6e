package beltanex.android.app.activities;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import beltanex.android.app.R;
import beltanex.android.app.filter.FilterBottomSheet;
import beltanex.android.app.helpers.AnalyticsLogger;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.StoreHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.CartHelper;
import privaza.android.baselib.cart.ErrorReportConstants;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.WishListHelper;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.listeners.MessageCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

public class ProductActivity extends BaseShopActivity implements FilterBottomSheet.FilterResultListener, MessageCallback {

    public static boolean isActive = false;

    private WishListHelper helper;

    private TextView emptyMessageView;

    public AppDetailsHelper config;
    private LayoutModel layoutModel;
    private boolean hasCategories;
    private HashMap<Integer, JSONObject> positionConfigs;
    private JSONObject contentJson;
    private int defaultImageWidth;
    private Messenger messenger3;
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
    private boolean isGridLayout = true;
    private int categoryPosition = -1;
    private String cartTag = "";
    private String columnMode = "1";
    private boolean showPrice = true;
    private boolean showComparePrice = true;
    private boolean showCategories = true;
    private final LocalCart localCart = LocalCart.getInstance();

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProductActivity.this.refreshCartCount();
            ProductActivity.this.refreshProductList();
        }
    };

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10: {
                    handleProductResponse(msg);
                    break;
                }
                case 12: {
                    handleSortResponse(msg);
                    break;
                }
                case 59: {
                    handleLogoutResponse(msg);
                    break;
                }
                case 33: {
                    handleFilterResponse(msg);
                    break;
                }
                case 34: {
                    handleFilterFlags(msg);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Picasso imageLoader;

        private final View footerView;
        private final Context context;
        private int headerCount;
        private int footerCount;
        private final int spanCount;
        private ProductActivity.AddToCartListener cartListener;
        private ProductAdapter.ShareClickListener shareListener;
        private Bitmap placeholderBitmap;
        private Bitmap likedBitmap;
        private String alignment;
        private String actionsJson;

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View view) {
                super(view);
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout relativeLayout = view.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1,
                        (int) ProductActivity.this.getResources().getDimension(R.dimen.top_margin_60));
                relativeLayout.setLayoutParams(layoutParams);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProductAdapter.ProductViewHolder gridItemHolder;
            ConfigModel configModel;

            int viewType = holder.getItemViewType();
            // Only view types 1 and 3 carry a product; type 4 is a promotion block, and any other
            // type gets no binding here.
            if (viewType == 1 || viewType == 3) {
                int actualPosition = position;
                if (hasCategories) {
                    actualPosition = position - 1;
                }
                // Adapter positions run: an optional category row (when hasCategories), then
                // headerCount header rows, then products. Subtracting both gives the index into
                // products; with hasCategories true and headerCount 2, position 5 maps to
                // products.get(2).
                int productIndex = actualPosition - headerCount;
                if (holder instanceof ProductAdapter.ProductViewHolder) {
                        gridItemHolder = (ProductViewHolder) holder;
                    // productIndex is used as given, so a position outside the product range
                    // throws here instead of being skipped.
                    final ProductModel productModel = products.get(productIndex);
                    boolean promoApplied = false;
                        AppLog.log("Product list size..", String.valueOf(products.size()));

                    // Promo banners and shop-the-look cards replace a product cell only in grid
                    // mode; list mode always binds the normal product layout.
                    if (isGridLayout) {
                        configModel = config.getProductConfig(ProductActivity.this, productModel);
                        if (configModel.object1 != null ) {
                            // A config with object1 set but no object4 is treated as a plain promo
                            // banner. A non-null object4 counts only when its text is
                            // "shop_the_look"; any other value leaves promoApplied false, so the
                            // product is drawn normally.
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

                    // Holders are recycled, so a cell that last showed a banner or shop-the-look
                    // card must have those hidden and the grid layout shown again before it is
                    // reused for a product.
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

                        if (gridItemHolder.addToCartButton != null) {
                            gridItemHolder.addToCartButton.setVisibility(View.GONE);
                        }
                        AppDetailsHelper configActivityDetail = ProductActivity.this.config;
                        ProductActivity productActivity = ProductActivity.this;
                        configActivityDetail.trackProductImpression(productActivity,productActivity.getString(R.string.tag_analytics_plp),gridItemHolder.additionalLabelLayout, null, productModel,columnMode ,alignment);

                        if (productModel.isOutOfStock()) {
                            gridItemHolder.productImage.setAlpha(0.5f);
                            gridItemHolder.outOfStockText.setVisibility(View.VISIBLE);
                        } else {
                            gridItemHolder.productImage.setAlpha(1.0f);
                            // In grid mode the out-of-stock label stays INVISIBLE so it keeps its
                            // space and cells stay the same height. In list mode it is GONE so the
                            // row collapses.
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
                        // Review text and rating are bound only when contentJson is present. The
                        // product id is stored as the review view's tag so a later result can be
                        // matched to the row that now holds that view.
                        if (contentJson!=null) {
                            try {
                                gridItemHolder.reviewText.setTag(productModel.getProduct_id());
                                ConfigModel reviewModel = new ConfigModel();
                                {
                                    reviewModel.object3 = gridItemHolder.reviewText;
                                    reviewModel.object4 = gridItemHolder.reviewRatingBar;
                                }
                                config.applyProductConfig(getApplicationContext(),productModel,contentJson,reviewModel);
                            } catch (Exception err) {

                            }
                        }
                        themeManager.applyTitleStyle(productModel, gridItemHolder.titleText);
                        // View type 3 loads images through the custom image path; every other
                        // product type uses the standard loader.
                        if (holder.getItemViewType() != 3) {
                            loadProductImage(this.imageLoader, gridItemHolder.productImage, gridItemHolder.imageProgress, productModel.getImageInfo(), isGridLayout);
                        } else {
                            loadCustomProductImage(this.imageLoader, gridItemHolder.productImage, gridItemHolder.imageProgress, productModel.getImageInfo(), isGridLayout);
                        }

                        // The compare-at price is always shown struck through; the flag is OR-ed
                        // in so other paint flags on the view are kept.
                        gridItemHolder.mrpText.setPaintFlags(gridItemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        try {
                            // The four corner overlay layouts are cleared on every bind, because
                            // badges and icons added for a recycled holder's earlier product would
                            // otherwise pile up. Only the bottom-left one is null-checked, so the
                            // layout is assumed to have all four or none.
                            if (gridItemHolder.actionBottomLeftLayout!=null) {
                                gridItemHolder.actionBottomLeftLayout.removeAllViews();
                                gridItemHolder.actionBottomRightLayout.removeAllViews();
                                gridItemHolder.actionTopRightLayout.removeAllViews();
                                gridItemHolder.actionTopLeftLayout.removeAllViews();
                            }
                            // Price, stickers and discount come from the first variant only. A
                            // product with no variants skips all of this and keeps whatever price
                            // text the holder last showed.
                            if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                                Variant variant = (Variant) productModel.getVariantList().get(0);
                                float variantPrice = variant.getPrice();

                                if (variant != null) {
                                    applyStickers(gridItemHolder.stickerLayout, gridItemHolder.stickerImage, gridItemHolder.stickerTitle, variant, productModel, gridItemHolder.productImage, gridItemHolder.stickerProgress);
                                }

                                if (showPrice) {
                                    config.bindPriceDetails(ProductActivity.this,gridItemHolder.discountedPriceText,variant,productModel);
                                    // The price set inside bindPriceDetails is replaced by the
                                    // first variant's formatted price right after.
                                    gridItemHolder.discountedPriceText.setText(themeManager.formatPrice(String.valueOf(variantPrice), "product.price"));
                                } else {
                                    gridItemHolder.discountedPriceText.setVisibility(View.GONE);
                                }

                                // When there is no discount the strike-through price is hidden and
                                // the percent label is set INVISIBLE rather than GONE, so it keeps
                                // its space.
                                float discount = variant.getTotal_discount();
                                if (discount > 0) {
                                    String displayMode = ProductActivity.this.columnMode;
                                    float compareAtPrice = variant.getOriginal_price();

                                    if (showComparePrice && compareAtPrice > 0) {
                                        gridItemHolder.mrpText.setVisibility(View.VISIBLE);
                                        gridItemHolder.mrpText.setText(themeManager.formatPrice(String.valueOf(compareAtPrice), "product.compare_at_price"));
                                    } else {
                                        gridItemHolder.mrpText.setVisibility(View.GONE);
                                    }

                                    // List mode always counts as one column, so the percent label
                                    // is shown inline there whatever columnMode says.
                                    if (!isGridLayout) {
                                        displayMode = "1";
                                    }

                                    // The percent label sits inline unless the grid has two
                                    // columns. In a two-column grid it is inflated fresh and
                                    // placed in the corner named by the theme's
                                    // discount_percentage.position. An unknown position string
                                    // adds nothing.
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
                                    gridItemHolder.mrpText.setVisibility(View.GONE);
                                    if (gridItemHolder.discountPercentText!=null)gridItemHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                }
                            }
                        } catch (Exception error) {
                            // Any failure while binding price or discount is reported and the cell
                            // is left partly bound instead of crashing the list.
                            new ErrorReportTask(ProductActivity.this, error, ErrorReportConstants.CATEGORY, ErrorReportConstants.ACTION, getClass().getSimpleName()).execute();
                        }
                        try {
                            // Action buttons are rebuilt from actionsJson on every bind; clearing
                            // first stops a recycled holder from showing them twice.
                            gridItemHolder.actionLayout.removeAllViews();

                            if (!TextUtils.isEmpty(actionsJson)) {
                                // In a two-column grid, icon actions are drawn as small overlays
                                // in the image corners instead of a row under the product.
                                boolean overlaySecondColumn = ProductActivity.this.columnMode.equals("2") && isGridLayout;
                                JSONArray actionsArray = new JSONArray(actionsJson);
                                LayoutInflater actionLayoutInflater = ProductActivity.this.getLayoutInflater();

                                for (int index = 0; index < actionsArray.length(); index++) {
                                    JSONObject actionJson = actionsArray.getJSONObject(index);
                                    String actionType = actionJson.getString("type");
                                    String actionLayoutId = actionJson.getString("layout_id");
                                    View actionView = null;
                                    boolean shouldAddToLayout = true;

                                    // Any layout_id other than "1" means an add-to-cart control
                                    // that takes up the whole action row. The row is cleared again
                                    // for each such entry, so only the last one in the array is
                                    // kept.
                                    if (!actionLayoutId.equals("1")) {
                                        gridItemHolder.actionLayout.setVisibility(View.VISIBLE);
                                        gridItemHolder.actionLayout.removeAllViews();
                                        gridItemHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                                        // Layout "2" is a plus/minus stepper showing the current
                                        // cart quantity of the product's first variant.
                                        // cartQuantity is read once at bind time, and the quantity
                                        // dialog gets that same value.
                                        if (actionLayoutId.equals("2")) {
                                            int cartQuantity = CartHelper.INSTANCE.getVariantQuantity(localCart, productModel, 0);
                                            actionView = actionLayoutInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);

                                            if (!isGridLayout) {
                                                actionView = actionLayoutInflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                            }

                                            ImageView plusButton = actionView.findViewById(R.id.product_item_addtocart_plus);
                                            ImageView minusButton = actionView.findViewById(R.id.product_item_addtocart_minus);
                                            TextView quantityText = actionView.findViewById(R.id.product_item_addtocart_total_quantity);

                                            // Plus and minus buttons carry productIndex as their
                                            // tag, which the listeners use to look up the product.
                                            plusButton.setTag(productIndex);
                                            minusButton.setTag(productIndex);
                                            quantityText.setText(String.valueOf(cartQuantity));

                                            ProductActivity.AddToCartListener addToCartListener = new ProductActivity.AddToCartListener(false);
                                            plusButton.setOnClickListener(addToCartListener);
                                            addToCartListener.setCartQuantity(cartQuantity);

                                            // This click handler on the row stops a tap on the
                                            // stepper area from reaching the item click that opens
                                            // product details.
                                            gridItemHolder.actionLayout.setOnClickListener(view -> ignoreView(view));
                                            quantityText.setOnClickListener(view -> showQuantityDialog(quantityText, productIndex, cartQuantity, view));
                                            minusButton.setOnClickListener(view -> removeOneFromCart(quantityText, view));
                                            gridItemHolder.actionLayout.addView(actionView);
                                        } else {
                                            View theLayout = actionLayoutInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);

                                            if (actionJson.has("theme")) {
                                                JSONObject themeJson = actionJson.getJSONObject("theme");
                                                RelativeLayout containerLayout = theLayout.findViewById(R.id.product_item_main_relative_layout);
                                                TextView buttonText = theLayout.findViewById(R.id.product_item_addtocart_textView);
                                                // Theme colours go through Color.parseColor, so a
                                                // malformed bg_color or title_color throws. That is
                                                // caught below and leaves the remaining actions
                                                // unbuilt.
                                                containerLayout.setBackgroundColor(Color.parseColor(themeJson.getString("bg_color")));
                                                buttonText.setTextColor(Color.parseColor(themeJson.getString("title_color")));
                                            }

                                            theLayout.setTag(productIndex);
                                            theLayout.setOnClickListener(cartListener);
                                            gridItemHolder.actionLayout.addView(theLayout);
                                        }
                                    } else {
                                        actionView = actionLayoutInflater.inflate(R.layout.product_action_item, null);
                                        if (overlaySecondColumn) {
                                            actionView = actionLayoutInflater.inflate(R.layout.product_action_item_2, null);
                                        }

                                        ImageView iconView = actionView.findViewById(R.id.product_action_item_imgView);
                                        // The wishlist icon starts as "unlike". The tag tracks the
                                        // shown state so toggleWishList can tell which way to
                                        // flip.
                                        if (actionType.equals(ProductActivity.this.getString(R.string.product_action_fav))) {
                                            final int clickedIndex = productIndex;
                                            iconView.setTag("unlike");
                                            int wishlistId;
                                            boolean isAppInLoginMode = AppConfig.WishListConfig.loginRequired;

                                            // When the wishlist needs a login, a logged-out user
                                            // always sees the unliked icon and the lookup runs by
                                            // first-variant id. Otherwise the lookup runs on the
                                            // product alone. -1 means not in the wishlist.
                                            if (isAppInLoginMode) {
                                                if (Utility.getInstance(ProductActivity.this.getApplicationContext()).IsUserLoggedIn()
                                                        && SDKUtility.getCustomer() != null) {
                                                    wishlistId = helper.findWishId(productModel, ((Variant) productModel.getVariantList().get(0)).getVariants_Id());
                                                } else {
                                                    wishlistId = -1;
                                                }
                                            } else {
                                                wishlistId = helper.findWishId(productModel);
                                            }

                                            Bitmap iconToSet;
                                            if (wishlistId != -1) {
                                                iconToSet = likedBitmap;
                                                iconView.setTag("like");
                                            } else {
                                                iconToSet = placeholderBitmap;
                                                iconView.setTag("unlike");
                                            }

                                            // If the bitmap for the chosen state is not loaded,
                                            // the default fav drawable is shown and the state
                                            // reset to "unlike". This can show a liked product as
                                            // unliked.
                                            if (iconToSet != null) {
                                                iconView.setImageBitmap(iconToSet);
                                            } else {
                                                iconView.setImageResource(R.drawable.fav);
                                                iconView.setTag("unlike");
                                            }

                                            actionView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // categoryPosition records which product was toggled
                                                    // so the wishlist result can refresh that item.
                                                    ProductActivity.this.categoryPosition = clickedIndex;
                                                    toggleWishList(ProductActivity.this.products.get(clickedIndex), iconView);
                                                }
                                            });
                                        } else if (actionType.equals(ProductActivity.this.getString(R.string.product_action_share))) {
                                            iconView.setImageResource(R.drawable.share);
                                            actionView.setOnClickListener(shareListener);
                                        } else if (actionType.equals(ProductActivity.this.getString(R.string.product_action_addtocart))) {
                                            iconView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                            actionView.setOnClickListener(cartListener);
                                        } else {
                                            // Action types that are not fav, share or add-to-cart
                                            // are inflated but never added.
                                            shouldAddToLayout = false;
                                        }

                                        // The last action in the array hides its trailing divider.
                                        // This is judged by array index, so if the last entry is
                                        // skipped as unknown, the visible last icon keeps its
                                        // divider.
                                        if (actionsArray.length() - 1 == index) {
                                            TextView divider = actionView.findViewById(R.id.product_action_item_divider);
                                            divider.setVisibility(View.GONE);
                                        }

                                        // Share and add-to-cart listeners read this tag as the
                                        // index into products.
                                        actionView.setTag(productIndex);
                                        if (shouldAddToLayout) {
                                            if (!overlaySecondColumn) {
                                                gridItemHolder.actionLayout.addView(actionView);
                                            } else {
                                                TextView divider = actionView.findViewById(R.id.product_action_item_divider);
                                                divider.setVisibility(View.GONE);

                                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ProductActivity.this.getResources().getDimension(R.dimen.wish_icon_small_size), (int) ProductActivity.this.getResources().getDimension(R.dimen.wish_icon_small_size));
                                                layoutParams.setMargins((int) ProductActivity.this.getResources().getDimension(R.dimen.top_margin_3), (int) ProductActivity.this.getResources().getDimension(R.dimen.top_margin_3), (int) ProductActivity.this.getResources().getDimension(R.dimen.top_margin_3), (int) ProductActivity.this.getResources().getDimension(R.dimen.top_margin_3));
                                                iconView.setLayoutParams(layoutParams);

                                                // In overlay mode an action without a "position", or
                                                // with an unknown one, is not shown at all.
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
                            // Errors while building actions are only printed; the cell stays with
                            // whatever actions were added before the failure.
                            error.printStackTrace();
                        }
                        gridItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                AnalyticsLogger.logEvent("PLPg-gridItemHolder-setOnClickListener-id-"+productModel.getProduct_id());
                                Intent toProductDetails = new Intent(ProductAdapter.this.context, ProductDetailsActivity.class);
                                toProductDetails.putExtra("TAG", productModel);
                                // The TYPE extra is passed only when the list came from a cart-tag
                                // source whose layout type is "limespot" and has extra details.
                                if (!TextUtils.isEmpty(cartTag) && layoutModel != null) {
                                    if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                        toProductDetails.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                                    }
                                }
                                toProductDetails.putExtra("ID", ProductAdapter.this.getFirstVariantId(productModel));
                                toProductDetails.putExtra("SOURCE PAGE",getString(R.string.tag_analytics_productlisting));
                                // The scale-up transition grows from the tapped cell's own bounds.
                                Bundle options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
                                ProductAdapter.this.context.startActivity(toProductDetails, options);
                            }
                        });
                        // The holder keeps its product index and is set as the item view's tag so
                        // code holding only the view can get back to the product.
                        gridItemHolder.position = productIndex;
                        gridItemHolder.itemView.setTag(gridItemHolder);
                    }
                }
            } else if (viewType == 4) {
                CollectionViewHolder collectionsHolder = (CollectionViewHolder) holder;
                // Promotion configs are keyed by raw adapter position, not by product index.
                showPromotionView(collectionsHolder.collectionsContainer, positionConfigs.get(position));
            }
        }

        private class ShareClickListener implements View.OnClickListener {

            private ShareClickListener() {
            }

            @Override
            public void onClick(View view) {
                try {
                    ProductActivity.this.performHaptic(view, 6);
                    // The view's tag must be an Integer product index; a missing or wrong tag
                    // throws and ends up in the error report below.
                    int position = ((Integer) view.getTag()).intValue();
                    final ProductModel productModel = ProductActivity.this.products.get(position);

                    AnalyticsLogger.logEvent("PLPg-product_action_LinearLayout-ShareProductClickListener-id-"+productModel.getProduct_id());
                    StoreHelper.INSTANCE.shareProduct(ProductActivity.this,productModel,getString(R.string.tag_analytics_productlisting));

                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ErrorReportConstants.CATEGORY, ErrorReportConstants.ACTION, getClass().getSimpleName()).execute(new String[0]);
                }
            }
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsContainer;

            public CollectionViewHolder(View collectionView) {
                super(collectionView);
                this.collectionsContainer = (LinearLayout) collectionView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
        }

    }
}
