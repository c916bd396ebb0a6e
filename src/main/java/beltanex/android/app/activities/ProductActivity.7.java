package beltanex.android.app.activities;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import beltanex.android.app.R;
import beltanex.android.app.filter.FilterBottomSheet;
import privaza.android.baselib.listeners.MessageCallback;
import privaza.android.baselib.model.ImageConfigModel;

/*
 * This activity will display the given collection products. (Note : Also have options to search and filter products) .
 */
public class ProductActivity extends BaseShopActivity implements FilterBottomSheet.FilterResultListener
        , MessageCallback {

    private static final int TYPE_PRODUCT = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_PRODUCT_LARGE = 3;
    private static final int TYPE_COLLECTIONS = 4;

    private TextView titleTextView;
    private LinearLayout headerLayout = null;
    TextView messageTextView = null;
    AlertDialog alertDialog = null;

    /**
     * Base image width for standard grid cells, used when the view type is TYPE_PRODUCT.
     */
    private int defaultImageWidth;

    /**
     * Image width for TYPE_PRODUCT_LARGE cells in vertical and square grid modes.
     */
    private int imageSizeLarge;
    private boolean isGridLayout = true;
    private ImageConfigModel imageConfig;
    /**
     * Stored as a string, so comparisons must use equals("2") and not a number check.
     */
    private String columnMode = "1";

    // Dispatches the service responses to their handlers by message code.
    private class MessageHandler extends Handler {
        /**
         * Routes each response by its msg.what code; codes not listed here go to the default
         * Handler behaviour.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleProductResponse(msg);
                    break;
                case 12:
                    handleLogoutResponse(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleSortResponse(msg);
                    break;
                case 59:
                    handleFilterFlags(msg);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Adapter for the product list, choosing a layout and image size per row from the view type,
     * isGridLayout, imageConfig and columnMode.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int footerCount;
        private int spanCount;
        private View footerView;

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View itemView) {
                super(itemView);

            }
        }

        public class DummyViewHolder extends RecyclerView.ViewHolder {

            public DummyViewHolder(View itemView) {
                super(itemView);
                // The spacer layout's height is forced to the top_margin_60 dimension in code,
                // overriding whatever height the layout file gives it.
                RelativeLayout dummyLayout = (RelativeLayout) itemView.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.top_margin_60));
                dummyLayout.setLayoutParams(params);
            }
        }

        public class CollectionViewHolder extends RecyclerView.ViewHolder {

            LinearLayout collectionsContainer;

            public CollectionViewHolder(View v) {
                super(v);
                collectionsContainer = ((LinearLayout) v.findViewById(R.id.home_screen_collections_LinearLayout));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // View type 0 has no named constant and yields a spacer row; an unknown view type
            // falls through and returns null.
            switch (viewType) {
                case 0:
                    // Inflating with a null parent means the root layout params from XML are
                    // dropped, which is why the spacer sets its params in code.
                    View dummyView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_dummy_search_layout, null);
                    return new DummyViewHolder(dummyView);
                case TYPE_COLLECTIONS:
                    View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
                    return new CollectionViewHolder(v2);
                case TYPE_PRODUCT:
                case TYPE_PRODUCT_LARGE:
                    ProductViewHolder productViewHolder;
                    View view;
                    int imageWidth, imageHeight;
                    // Grid and list layouts size images differently, so isGridLayout must be set
                    // before the adapter creates view holders; rows created earlier keep their old
                    // size.
                    if (isGridLayout) {
                        if (imageConfig != null) {
                            // A view type other than "vertical" or "square" takes the default
                            // branch, which behaves like the no-config case.
                            switch (imageConfig.getImage_view_type()) {
                                case "vertical":
                                    if (viewType == TYPE_PRODUCT_LARGE) {
                                        imageWidth = imageSizeLarge;
                                        // Vertical images are one and a half times as tall as they
                                        // are wide, e.g. a large width of 200 gives a height of
                                        // 300.
                                        imageHeight = (int) (imageSizeLarge * 1.5);
                                    } else {
                                        imageWidth = defaultImageWidth;
                                        // The height is shortened by 2.5 item margins, e.g. a
                                        // width of 300 with an 8px margin gives 450 - 20 = 430.
                                        imageHeight = (int) (defaultImageWidth * 1.5) - ((int) (getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    }
                                    // Only the exact string "2" selects the two-column item
                                    // layout; any other columnMode uses the single-column one.
                                    if (columnMode.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                case "square":
                                    if (viewType == TYPE_PRODUCT_LARGE) {
                                        imageWidth = imageSizeLarge;
                                        imageHeight = imageSizeLarge;
                                    } else {
                                        imageWidth = defaultImageWidth;
                                        // Square cells lose the same 2.5-margin allowance as
                                        // vertical ones, so a 300 width with an 8px margin gives
                                        // 280.
                                        imageHeight = defaultImageWidth - ((int) (getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    }

                                    if (columnMode.equals("2")) {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    } else {
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    }
                                    break;
                                default:
                                    if (columnMode.equals("2")) {
                                        imageWidth = defaultImageWidth;
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                        // In two-column mode with no shape setting, the width is
                                        // still scaled but the height comes from a fixed
                                        // dimension.
                                        imageHeight = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                                    } else {
                                        // -1 is passed for both sizes here to mean no fixed image
                                        // size for ProductViewHolder.
                                        imageWidth = imageHeight = -1;
                                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    }
                                    break;
                            }

                        } else {
                            if (columnMode.equals("2")) {
                                imageWidth = defaultImageWidth;
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                imageHeight = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            } else {
                                imageWidth = imageHeight = -1;
                                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            }
                        }


                    } else {
                        if (imageConfig != null) {
                            switch (imageConfig.getImage_view_type()) {
                                case "vertical":
                                    // List rows take their width from a fixed dimension, not from
                                    // defaultImageWidth or imageSizeLarge.
                                    imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    imageHeight = (int) (imageWidth * 1.5);
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                case "square":
                                    imageWidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    imageHeight = imageWidth;
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                default:
                                    // Unknown shapes fall back to the plain list item with -1
                                    // sizes, the same as having no config.
                                    imageWidth = imageHeight = -1;
                                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    break;
                            }
                        } else {
                            imageWidth = imageHeight = -1;
                            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        }
                    }
                    productViewHolder = new ProductViewHolder(view, imageWidth, imageHeight);

                    return productViewHolder;
                case TYPE_FOOTER:
                    // Every footer row reuses the single footerView, which must be set before a
                    // footer position is bound.
                    return new EmptyViewHolder(footerView);
            }
            return null;
        }

    }
}
