package beltanex.android.app.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import java.util.ArrayList;
import java.util.HashMap;

import beltanex.android.app.R;
import beltanex.android.app.fragments.VariantSelectionFragment;
import beltanex.android.app.filter.FilterBottomSheet;
import beltanex.android.app.helpers.AnalyticsLogger;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.StoreHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageRequestFactory;
import privaza.android.baselib.callbacks.MessageCallback;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class ProductActivity extends BaseShopActivity implements FilterBottomSheet.FilterResultListener, MessageCallback {


    public static boolean refreshRequired;
    private LinearLayout actionLayout = null;
    private Button actionButton;
    private DotProgressBar progressBar;
    private AlertDialog loadingDialog;
    private TextView titleView;
    TextView additionalInfoView = null;
    TextView descriptionView = null;
    ProductSortDialog wishListener = null;
    AlertDialog dialog = null;
    FilterClickListener sortClickListener = null;
    private ArrayList<ProductModel> products = null;
    private boolean showOutOfStock = true;
    String sourcePage = "";
    private String columnMode = "1";
    private int columnCount = -1;
    private boolean hasCategories;
    private LayoutModel layoutModel;
    private HashMap<Integer, JSONObject> positionConfigs;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private boolean showPrice = true;
    private boolean showComparePrice = true;
    private boolean showCategories = true;
    public AppDetailsHelper config;

    private Messenger messenger3;

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Messages from the service are routed by their what code. Unknown codes go to the
            // default Handler.
            switch (msg.what) {
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleFilterFlags(msg);
                    break;
                case 12:
                    handleSortResponse(msg);
                    break;
                case 10:
                    handleLogoutResponse(msg);
                    break;
                case 59:
                    handleProductResponse(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    class AddToCartListener implements View.OnClickListener {
        private int cartQuantity;
        boolean isAddMode;

        public AddToCartListener(boolean isAddToCartMode) {
            this.isAddMode = isAddToCartMode;
        }

        public void setCartQuantity(int quantity) {
            this.cartQuantity = quantity;
        }

        @Override
        public void onClick(View view) {

            // Each button's tag holds its adapter position. A view with no tag is ignored.
            final Integer position = (Integer) view.getTag();
            if (position == null) {
                return;
            }

            if (!networkChecker.isConnected()) {
                showToast(getResources().getString(R.string.internet_unavailble));
                return;
            }
            // This also guards against taps after the list has been cleared.
            if (!(products != null && products.size() > 0)) {
                return;
            }

            final ProductModel productModel = products.get(position);
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + productModel.getProduct_id());
            String optionValues = "";
            if ((productModel.getVariantList() != null && productModel.getVariantList().size() > 0)) {
                // Only the first variant's options are used to build the label.
                final Variant selectedVariantModel = productModel.getVariantList().get(0);
                ArrayList<ProductOptions> products_options = productModel.getOptionList();

                ArrayList<ProductOptions> variant_options = selectedVariantModel.getOptionList();

                if (variant_options != null && products_options != null && variant_options.size() > 0 && products_options.size() > 0) {
                    for (int i = 0; i < variant_options.size(); i++) {
                        // Product options are indexed with the variant's option index, so both
                        // lists must be in the same order. The product list must be at least as
                        // long as the variant's list.
                        optionValues += "\n" + products_options.get(i).getName() + " : " + variant_options.get(i).getName();
                    }
                }
            }
            if (!isAddMode) {
                optionValues = getResources().getString(R.string.default_title_value);
            }
            // Decide from the variant display settings whether the option picker is needed
            boolean isSingleVariant = true;
            if (AppConfig.variantConfig != null) {
                try {
                    switch (AppConfig.variantConfig.getString("variant_options_display_type")) {
                        case "hide_single_variant":
                            // In this mode the picker is needed only for products with two or more
                            // variants. A null variant list counts as a single variant.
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
                                    // This labelled block lets the inner search stop the outer
                                    // loop at the first product option that is missing from
                                    // option_list. When that happens isFound stays false. If every
                                    // option is listed, or the product has no options, isFound
                                    // stays true.
                                    main:
                                    if (options != null && options.size() > 0) {
                                        for (int i = 0; i < options.size(); i++) {
                                            isFound = false;
                                            for (int j = 0; j < array.length(); j++) {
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
                                    // The picker path is taken only when at least one option is
                                    // not in option_list. A product whose options are all listed,
                                    // or that has no options, goes straight to the cart.
                                    isSingleVariant = !isFound;
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    isSingleVariant = true;
                }
            }

            // When not in add mode, optionValues was just set to the default title, so this test
            // fails and the item is always added directly.
            if (!optionValues.contains(getResources().getString(R.string.default_title_value)) && isSingleVariant) {
                if (productModel.isOutOfStock) {
                    showToast(getString(R.string.no_quantity));
                } else if (!productModel.isAllDetailsAvailable()) {
                    loadingDialog.show();
                    ConfigModel configModel = new ConfigModel();
                    configModel.object1 = metafieldIdentifiers;

                    // Details are fetched first because the picker needs the full option list. The
                    // callback shows the picker itself once the fetch returns.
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
                                    // The fetched model replaces the partial one at the same
                                    // index, so later taps at this position use the full details.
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
                // This runs right after the fetch above has started. It opens the picker only for
                // a model whose details are already complete, so a fetched model opens the picker
                // from its callback instead.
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
                // A single, in-stock variant that has a subscription plan still opens the picker
                // so a plan can be chosen. Otherwise the item is added directly.
                if (isSubscriptionShown() && productModel.getVariantList().size() == 1 && !productModel.isOutOfStock
                        && productModel.getVariantList().get(0).getVariantSubscriptionPlanModel() != null) {
                    VariantSelectionFragment variantSelectionFragment = new VariantSelectionFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putParcelable("TAG", productModel);
                    bundle1.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                    variantSelectionFragment.setArguments(bundle1);
                    variantSelectionFragment.show(getSupportFragmentManager(), variantSelectionFragment.getTag());
                    return;
                }
                ShoppingCartItem cartItemModel = new ShoppingCartItem();
                cartItemModel.setProduct(productModel);
                cartItemModel.setSelling_plan_id("");
                cartItemModel.setAvailableForSale(true);
                // Here -1 leaves the available quantity unset, and the item always starts at
                // quantity 1.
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
                // The update path asks for one more than the current cart quantity. For example, 2
                // in the cart sends quantity 3, and "ID" carries the old count, 2.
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
                // With no source page given, analytics records this as the category page.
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
                bundle.putInt("product_position", position);
                Gson gson = new Gson();
                String cartJson = gson.toJson(cartItemModel);
                // The cart item is saved as JSON under cartKey before updateCart is called.
                preferences.edit().putString(AppConfig.Keys.cartKey, cartJson).apply();
                updateCart(cartItemModel, actionResId, position, isUpdate, bundle);

            }
        }
    }

    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int spanCount = 1;
        private int headerCount = 0;
        private int footerCount = 0;
        private final Context context;
        private Picasso imageLoader;
        private Bitmap placeholderBitmap = null;
        private Bitmap likedBitmap = null;
        private ProductActivity.AddToCartListener cartListener = null;
        private WishlistClickListener wishListener = null;
        private ShareClickListener shareListener = null;
        private String alignment = "center";
        private final View footerView;
        private String actionsJson;

        public ProductAdapter(View footerView, Context context) {
            this.context = context;
            this.footerView = footerView;
            this.imageLoader = ImageRequestFactory.getImageLoader(context);
            this.placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            this.likedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            this.wishListener = new WishlistClickListener();
            this.cartListener = new ProductActivity.AddToCartListener(true);
            this.shareListener = new ShareClickListener();
            // An empty string is the default when no PLP actions have been stored.
            actionsJson = preferences.getString(getString(R.string.product_actions_plp), "");
            // Each display setting keeps its current value when its key is absent or fails to
            // parse.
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
            // A header row is counted only when categories exist, which matches isHeaderPosition.
            if (hasCategories) {
                headerCount = 1;
            }
            // Each entry in positionConfigs adds one row to the total that footerCount tracks.
            if (positionConfigs != null && positionConfigs.size() > 0) {
                footerCount = positionConfigs.size();
            }

        }

        public boolean isHeaderPosition(int position) {
            return ((hasCategories) && position == 0);
        }

        public boolean isFooterPosition(int position) {
            if (products != null && products.size() > 0) {
                // The footer sits just past all products, the header and the configured positions.
                // For example, 10 products, 1 header and 2 configs put the footer at position 13.
                // An empty list makes position 0 the footer.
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
            // A columnCount of -1 means no inserted blocks, only product or configured cells.
            if (columnCount == -1) {
                return getCellType(position);
            } else {
                // Without a category header, positions are shifted by one so the inserted-block
                // rhythm counts the same way.
                int adjustedPosition = hasCategories ? position : position + 1;
                if (positionConfigs != null && positionConfigs.size() > 0) {
                    if (!positionConfigs.containsKey(position)) {
                        // Non-configured positions subtract the configured count so that
                        // configured rows do not shift the block pattern.
                        adjustedPosition = adjustedPosition - footerCount;
                    }
                }
                // Every (columnCount + 1)th adjusted position is an inserted block. For example,
                // with columnCount 2, adjusted positions 3, 6, 9 and so on get type 3.
                if (adjustedPosition % (columnCount + 1) == 0) {
                    return 3;
                } else {
                    return getCellType(position);
                }
            }
        }

        private int getCellType(int position) {
            // Positions present in positionConfigs render as configured cells. All others are
            // plain products.
            if (positionConfigs != null && positionConfigs.containsKey(position)) {
                return 4;
            } else {
                return 1;
            }

        }

        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                try {
                    performHaptic(view, 6);
                    int position = (int) view.getTag();
                    ProductModel selected_product = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + selected_product.getProduct_id());
                    StoreHelper.INSTANCE.shareProduct(ProductActivity.this, selected_product, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    // Any failure while sharing, such as a missing tag or a stale position, is
                    // reported instead of crashing the click.
                    new ErrorReportTask(ProductActivity.this, e, ApiCredentials.apiKey, ApiCredentials.apiSecret, getClass().getSimpleName()).execute().execute();
                }
            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout dummyLayout = view.findViewById(R.id.home_dummy_layout);
                // The dummy row uses a fixed 60-margin height regardless of its content.
                int height = (int) getResources().getDimension(R.dimen.top_margin_60);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                dummyLayout.setLayoutParams(lp);
            }
        }

    }

    /**
     * On broadcast the config is reloaded before the live streaming list is opened.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            loadConfig();
            openLiveStreamingList();
        }
    };
}
