package beltanex.android.app.activities;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.StoreHelper;
import beltanex.android.app.helpers.AnalyticsLogger;
import beltanex.android.app.filter.FilterBottomSheet;

import privaza.android.baselib.listeners.MessageCallback;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

/**
 * Displays a list of available products
 *
 */
public class ProductActivity extends BaseShopActivity implements FilterBottomSheet.FilterResultListener, MessageCallback {

    /**
     * CategoryModel object - {@link CategoryModel}
     */
    private CategoryModel category;
    private ArrayList<FilterModel> filters;

    private LayoutInflater inflater;
    private int defaultImageWidth;

    public AppDetailsHelper config;

    private TextView labelText;
    private IntegrationsModel integrations;
    private BottomSheetDialog bottomSheet;

    /**
     * TextView object reference - {@link TextView}
     */
    /* VIEW RELATED **************************** * */
    TextView priceView = null;
    TextView subtitleView2 = null;
    private DotProgressBar progressBar;
    ProductSortDialog filterClickListener = null;
    AlertDialog dialog = null;
    FilterClickListener sortClickListener = null;
    /* *** LAYOUTS > LISTS **************************** * */

    /**
     * ArrayList object reference - {@link ArrayList}
     */
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the outer activity itself, so the adapter and its holders live only as long as
         * this screen.
         */
        private final Context context;
        private String alignment;
        private final int spanCount;
        private int footerCount;

        /**
         * spanCount and alignment are fixed per adapter. A change of column count or alignment
         * needs a new adapter, not a field update.
         */
        ProductAdapter(int spanCount, String alignment) {
            this.context = ProductActivity.this;
            this.spanCount = spanCount;
            this.alignment = alignment;
        }

        /**
         * Gives nested classes the enclosing activity without a qualified this. Inside
         * ProductAdapter, a plain this is the adapter.
         */
        final ProductActivity getOuterActivity() {
            return ProductActivity.this;
        }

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

            /**
             * A width or height of -1 means the caller supplied no size, and the inflated layout's
             * own size is left in place. This constructor reads isGridLayout,
             * isTransparentBackground and columnMode from the activity, so those must be set
             * before any holder is created.
             */
            public ProductViewHolder(View itemView, int width, int height) {

                super(itemView);
                this.itemView = itemView;

                discountedPriceText = itemView.findViewById(R.id.txt_price_discounted);
                mrpText = itemView.findViewById(R.id.txt_price_mrp);
                reviewLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);

                // The grid and list layouts use different view ids. Fields filled only in this
                // branch, such as the promo banner, shop-the-look and gridItemLayout views, stay
                // null for list rows, and any binding code must check isGridLayout before touching
                // them.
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

                    // With an explicit width the product image is sized further down, with the
                    // other views. Without one, it and the shop-the-look image fall back to
                    // defaultImageWidth. The promo banner image keeps its layout width in that
                    // case.
                    if (width != -1) {
                        promoBannerImage.getLayoutParams().width = width;
                        shopTheLookImage.getLayoutParams().width = width;
                    } else {
                        productImage.getLayoutParams().width = defaultImageWidth;
                        shopTheLookImage.getLayoutParams().width = defaultImageWidth;
                    }
                    // The promo banner area is taller than the product image by the top_margin_60
                    // dimension. With height 300 px and that dimension at 60 px, the banner image,
                    // its layout and its progress bar all get 360 px.
                    if (height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;
                        promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerProgress.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;


                    }
                    // columnMode is compared as a string, so "2" selects the two-column styling.
                    // Any other value, including the default "1", keeps the layout as inflated.
                    // The four corner action layouts are looked up only in this mode and are null
                    // otherwise.
                    if (columnMode.equals("2")) {
                        actionTopLeftLayout = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        actionTopRightLayout = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        actionBottomLeftLayout = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        actionBottomRightLayout = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);

                        FlowLayout linearLayout=itemView.findViewById(R.id.flow_layout_price);

                        // Any alignment other than exactly "center" is treated as start-aligned,
                        // and the title, price and label rows are re-gravitated to START. The
                        // comparison is case-sensitive, and a null alignment would throw here.
                        if(!alignment.equals("center")){
                            LinearLayout titleLayout=itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout=itemView.findViewById(R.id.linear_layout_price);
                            titleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setGravity(Gravity.START);
                              // The params are read and set back unchanged. This cast requires
                              // mrpText's parent in the grid layout to be a FlowLayout, or it
                              // throws ClassCastException.
                              FlowLayout.LayoutParams params= (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(params);

                            // Null-checked because the additional label layout may be absent from
                            // the inflated layout. The other views in this block are used without
                            // a check.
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


                        // The card and its inner layout take the same colour choice, so a
                        // transparent background shows through both.
                        cardView.setBackgroundColor(getResources().getColor(isTransparentBackground ? R.color.grid_item_background_color_transparent : R.color.grid_item_background_color));
                        gridItemLayout.setBackgroundColor(getResources().getColor(isTransparentBackground? R.color.grid_item_background_color_transparent: R.color.grid_item_background_color));



                        // These params replace whatever the card had in XML, so any margins or
                        // rules set there are dropped in favour of a 1-unit margin on every side.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins((int) getResources().getDimension(R.dimen.top_margin_1),(int) getResources().getDimension(R.dimen.top_margin_1),(int) getResources().getDimension(R.dimen.top_margin_1),(int) getResources().getDimension(R.dimen.top_margin_1));
                        cardView.setLayoutParams(layoutParams);

                        reviewLayout.setGravity(Gravity.CENTER_HORIZONTAL);




                    }


                } else {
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

                // Runs last because it needs both productImage and imageProgress, which are looked
                // up in separate branches above.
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

        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View itemView) {
                super(itemView);
                RelativeLayout homeDummyLayout = itemView.findViewById(R.id.home_dummy_layout);
                // The placeholder row's height is fixed at the top_margin_60 dimension, whatever
                // the XML says.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.top_margin_60));
                homeDummyLayout.setLayoutParams(layoutParams);
            }
        }
    }
    private class ProductSortDialog implements  View.OnClickListener {
        @Override
        public void onClick(View vw) {
            AnalyticsLogger.log("PLPg-SortOnClickListener-onClick");
            // Does nothing without sort options or while no products are loaded, so tapping sort
            // on an empty list gives no feedback. sortItems must be non-null before this listener
            // can fire.
            if (sortItems.size() > 0) {
                if (products != null && products.size() > 0) {
                    String _sortingId = preferences.getString("sorting_layout_id", "");

                    //Check new variant is configured
                    if (!TextUtils.isEmpty(_sortingId) && _sortingId.equalsIgnoreCase("version_1")) {
                        showSortDialog();

                    } else {

                        bottomSheet = new BottomSheetDialog(ProductActivity.this);

                        // getWindow() is called before show(). The new BottomSheetDialog already
                        // has a window at this point, so the animation style is applied to that
                        // first showing.
                        bottomSheet.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

                        View inflate = inflater.inflate(R.layout.item_recyclerview_view, null);
                        RecyclerView r1 = inflate.findViewById(R.id.option_listview);


                        bottomSheet.setContentView(inflate);

                        bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {
                                BottomSheetDialog d = (BottomSheetDialog) dialog;
                                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                                // Forces the sheet fully open on show, so long option lists are
                                // not cut off at the peek height. This relies on the library's
                                // design_bottom_sheet id being present in the dialog.
                                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                            }
                        });

                        ArrayList<String> options = new ArrayList<>();

                        // The option order matches sortItems, so a row index in the adapter maps
                        // straight back to sortItems.get(index).
                        for (int i = 0; i < sortItems.size(); i++) {
                            options.add(sortItems.get(i).getName());
                        }

                        r1.setLayoutManager(new LinearLayoutManager(ProductActivity.this, LinearLayoutManager.VERTICAL, false));
                        r1.setHasFixedSize(true);
                        ShareClickListener adapter = new ShareClickListener(options);
                        r1.setAdapter(adapter);

                        bottomSheet.show();
                    }
                }
            }
        }
    }
    private class FilterClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            AnalyticsLogger.log("PLPg-FilterOnClickListener-onClick");
            // The filter screen is opened only when online. Offline, the user gets a toast and
            // nothing else happens.
            if (networkChecker.isConnected()) {
                try {

                    // Starts from an empty list so the filter screen always receives a non-null
                    // list extra.
                    if (ProductActivity.this.filters == null) {
                        ProductActivity.this.filters = new ArrayList<>();
                    }

                    Intent j = null;
                    try {

                        String versionInfo = preferences.getString("filter_version", "");
                        // "filter_v1.0" opens FilterActivity2, and any other value, including
                        // empty, opens FilterActivity3. "filter_v1.2" starts no activity: j stays
                        // null and nothing below runs.
                        if (!TextUtils.isEmpty(versionInfo) && versionInfo.equalsIgnoreCase("filter_v1.0")) {

                            j = new Intent(view.getContext(), FilterActivity2.class);

                        } else if (!TextUtils.isEmpty(versionInfo) && versionInfo.equalsIgnoreCase("filter_v1.2")) {

                            resetPaymentFlag();

                        } else {

                            j = new Intent(view.getContext(), FilterActivity3.class);

                        }
                        if (j != null) {
                            j.putExtra(getString(R.string.list), filters);

                            if (integrations != null) {
                                j.putExtra(getString(R.string.integrations), integrations);
                            }

                            j.putExtra(getString(R.string.categorymodel), category);
                            j.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));

                            // sort_order is added only when one is set, so the filter screen sees
                            // a missing extra rather than an empty string.
                            if (!TextUtils.isEmpty(sortOrder)) {
                                j.putExtra("sort_order", sortOrder);
                            }
                            // Request code 101 is what onActivityResult must match to pick up the
                            // filter result.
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

    /**
     * Read by ProductViewHolder as a string. Only "2" changes the grid styling.
     */
    private String columnMode = "1";

    private boolean isGridLayout = true;
    private boolean isTransparentBackground = false;
    /**
     * sort order passed on to the filter screen
     */
    private String sortOrder = "";

    /**
     * Dispatches on msg.what. Codes 10, 12, 59, 33 and 34 route to their handlers, and any other
     * code goes to the default Handler behaviour, which does nothing.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 10:
                    handleSortResponse(msg);
                    break;

                case 12:
                    handleFilterResponse(msg);
                    break;

                case 59:
                    handleFilterFlags(msg);
                    break;

                case 33:
                    handleProductResponse(msg);
                    break;

                case 34:
                    handleLogoutResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }
}
