package beltanex.android.app.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import beltanex.android.app.R;
import beltanex.android.app.filter.FilterBottomSheet;
import beltanex.android.app.helpers.AnalyticsLogger;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.StoreHelper;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.CartHelper;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.callbacks.MessageCallback;

import java.util.ArrayList;

import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Product-listing screen. It builds cart and wishlist requests from the products list and hands
 * them to sendMessage, and MessageHandler routes the replies by what code.
 */
public class ProductActivity extends BaseShopActivity implements FilterBottomSheet.FilterResultListener, MessageCallback {
    private ShoppingCartStore helper;
    public AppDetailsHelper config;
    TextView priceView = null;
    TextView subtitleView2 = null;
    ProductSortDialog filterClickListener = null;
    AlertDialog dialog = null;
    /**
     * Positions taken from view tags and dialogs index straight into this list, so it must stay in
     * step with the adapter's rows.
     */
    private ArrayList<ProductModel> products = null;
    /**
     * Holds the row index of the last wishlist click, or -1 before any click.
     */
    private int categoryPosition = -1;
    /**
     * An empty value means the analytics source page falls back to the category tag.
     */
    String sourcePage = "";
    private TextView subtitleView1;
    private LayoutModel layoutModel;
    private final LocalCart localCart = LocalCart.getInstance();

    /**
     * Adapter for the listing. With products loaded, it reports one extra row plus the header and
     * footer counts. With no products, it reports a single row.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int spanCount;
        private final Context context;
        private int headerCount, footerCount;

        public class EmptyViewHolder extends RecyclerView.ViewHolder {

            public EmptyViewHolder(View v) {
                super(v);
            }
        }

        /**
         * Spacer row whose height is fixed to the top_margin_60 dimension.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(View view) {
                super(view);
                RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.home_dummy_layout);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) ProductActivity.this.getResources().getDimension(R.dimen.top_margin_60));
                layout.setLayoutParams(params);

            }
        }


        private static void ignoreView(View itemView) {
        }

        /**
         * Opens a dialog to type a quantity for the product at itemPosition, prefilled with the
         * text currently shown. lastQty is the quantity before the edit. Any exception while
         * building the dialog is only printed, so no dialog appears.
         */
        private void showQuantityDialog(final TextView textView, final int itemPosition, final int lastQty, View view) {
                  try{
                      Dialog mEditQtyDialog = new Dialog(context);
                      mEditQtyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                      mEditQtyDialog.setContentView(R.layout.dialog_edit_qty);
                      mEditQtyDialog.setCancelable(true);
                      final EditText qtyField = (EditText) mEditQtyDialog.findViewById(R.id.editText_qty);
                      TextView qtySubmit = (TextView) mEditQtyDialog.findViewById(R.id.qty_dialog_button_submit);

                      qtyField.setText(textView.getText().toString());
                      qtySubmit.setOnClickListener(new View.OnClickListener() {
                          @Override
                          public void onClick(View v) {
                              // An empty field gets a toast and leaves the dialog open.
                              // Non-numeric text throws from parseInt inside the click handler,
                              // which the outer try does not cover.
                              if (!TextUtils.isEmpty(qtyField.getText().toString())) {
                                  // The index is boxed here, so this null check never fails.
                                  Integer position = itemPosition;
                                  if (position != null) {
                                      if (networkChecker.isConnected()) {
                                          int param = Integer.parseInt(qtyField.getText().toString());
                                          // The dialog closes before the cart request is built, so
                                          // a failure further on still dismisses it.
                                          mEditQtyDialog.dismiss();
                                          ShoppingCartItem cartItem;
                                          // If the list is empty or null, nothing happens after
                                          // the dismiss.
                                          if (products != null && products.size() > 0) {
                                              final ProductModel product = products.get(position);
                                              cartItem = new ShoppingCartItem();
                                              cartItem.setProduct(product);
                                              cartItem.setQuantity(param);
                                              cartItem.setAvailableForSale(true);
                                              cartItem.setSelling_plan_id("");
                                              cartItem.setVariantIndex(0);
                                              // The first variant is always used. A product with
                                              // an empty variant list throws here.
                                              cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                              // -1 is passed as the available quantity for every
                                              // request built on this screen.
                                              cartItem.setAvailQuantity(-1);

                                              // The line id is built from variant, attributes,
                                              // product, selling plan and the stored
                                              // excluded_attributes. itemPresence uses it to find
                                              // this item in the local cart.
                                              String lineItemId = CartHelper.INSTANCE.generateLineItemId(cartItem.getVariant_id(),cartItem.getCustomAttributes(),cartItem.getProduct(),cartItem.getSelling_plan_id(),preferences.getString("excluded_attributes",null));
                                              Bundle bundle = new Bundle();
                                              // This branch runs when the item is not in the local
                                              // cart and the new quantity is positive. A quantity
                                              // of 0 for an item not in the cart falls to the else
                                              // branch and is sent as a delete.
                                              if (CartHelper.INSTANCE.itemPresence(localCart,lineItemId) == -1 && param > 0) {
                                                  int actionRes;
                                                  boolean isUpdate;
                                                  // If a quantity already showed, this is sent as an
                                                  // update. The item carries the old quantity, and
                                                  // "ID" carries the new one. For example, lastQty 2
                                                  // and input 5 give an item quantity of 2 and ID 5.
                                                  if (lastQty > 0) {
                                                      cartItem.setQuantity(lastQty);
                                                      bundle.putString("TAG", getString(R.string.tag_update));
                                                      bundle.putInt("ID", param);
                                                      actionRes = R.string.tag_update;
                                                      isUpdate = true;
                                                  } else {
                                                      bundle.putString("TAG", getString(R.string.add));
                                                      actionRes = R.string.add;
                                                      isUpdate = false;
                                                  }
                                                  bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                  bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                  if (TextUtils.isEmpty(sourcePage)) {
                                                      bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                  } else {
                                                      bundle.putString("SOURCE PAGE", sourcePage);
                                                  }
                                                  if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                      bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                  }
                                                  bundle.putInt("product_position", position);
                                                  updateCart(cartItem, actionRes, position, isUpdate, bundle);
                                              } else {
                                                  int actionRes;
                                                  // Any positive input is an update to that quantity.
                                                  // Zero is sent as a delete with quantity 0.
                                                  if (param > 0) {
                                                      cartItem.setQuantity(param);
                                                      bundle.putString("TAG", getString(R.string.tag_update));
                                                      bundle.putInt("ID", lastQty);
                                                      actionRes = R.string.tag_update;
                                                  } else {
                                                      bundle.putString("TAG", getString(R.string.delete));
                                                      cartItem.setQuantity(param);
                                                      actionRes = R.string.delete;
                                                  }
                                                  if (TextUtils.isEmpty(sourcePage)) {
                                                      bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                                  } else {
                                                      bundle.putString("SOURCE PAGE", sourcePage);
                                                  }
                                                  if (layoutModel != null && layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                      bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                  }
                                                  bundle.putInt("product_position", position);
                                                  bundle.putInt("ID", lastQty);
                                                  bundle.putBoolean("send_order_details", true);
                                                  bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                                  updateCart(cartItem, actionRes, position, true, bundle);
                                              }
                                          }
                                      } else {
                                          showToast(getResources().getString(R.string.internet_unavailble));
                                      }
                                  }
                              } else {
                                  showToast(getString(R.string.cart_edit_quantity_empty));
                              }
                          }
                      });
                      mEditQtyDialog.show();
                  } catch (Exception e) {
                      e.printStackTrace();
                  }

        }

        /**
         * Lowers the shown quantity by one for the row whose index is stored in the view's tag. A
         * shown quantity of "0" does nothing, and exceptions are only printed.
         */
        private void removeOneFromCart(final TextView quantity_txt, View view) {
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-removeCartLayout");
            try {

                if (!quantity_txt.getText().toString().equals("0")) {
                    Integer position = (Integer) view.getTag();
                    if (position != null) {
                        if (networkChecker.isConnected()) {
                            int param = Integer.parseInt(quantity_txt.getText().toString());
                            // For example, a shown 3 gives 2, sent as an update with "ID" 3. A
                            // shown 1 gives 0, sent as a delete.
                            int lastQty = param - 1;
                            ShoppingCartItem cartItem;
                            if (products != null && products.size() > 0) {
                                final ProductModel product = products.get(position);
                                cartItem = new ShoppingCartItem();
                                cartItem.setProduct(product);
                                cartItem.setAvailableForSale(true);
                                cartItem.setSelling_plan_id("");
                                cartItem.setQuantity(lastQty);
                                cartItem.setVariantIndex(0);
                                cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                cartItem.setAvailQuantity(-1);

                                Bundle bundle = new Bundle();
                                int actionRes = R.string.tag_update;
                                if (lastQty > 0) {
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    bundle.putInt("ID", param);
                                } else {
                                    bundle.putString("TAG", getString(R.string.delete));
                                    actionRes = R.string.delete;
                                }
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                bundle.putParcelable(getString(R.string.cart_item), cartItem);
                                bundle.putInt("product_position", position);
                                updateCart(cartItem, actionRes, position, true, bundle);
                            }
                        } else {
                            showToast(getResources().getString(R.string.internet_unavailble));
                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns "0" when the product has no variants, and the first variant's id otherwise.
         */
        private String getFirstVariantId(ProductModel product_details) {
            if (product_details.getVariantList() == null || product_details.getVariantList().size() <= 0) {
                return "0";
            } else return product_details.getVariantList().get(0).getVariants_Id();
        }


        @Override
        public int getItemCount() {
            if (products != null && products.size() > 0) {
                // For example, 10 products with one header and no footer give 12 rows. The
                // trailing +1 row is always counted.
                return (products.size() + 1) + headerCount + footerCount;
            } else {
                return 1;
            }
        }


        /**
         * Functions to toggle wishlist
         */

        public void toggleWishList(ProductModel model, ImageView wishListButton) {
            AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + model.getProduct_id());
            // Without wishlist sync, the local wishlist is updated
            if (!AppConfig.SessionState.wishlistSyncEnabled) {
                // The index is read before the change is sent, so the toast describes the action
                // about to happen. Both local-mode cases send the same "add" tag.
                int index = helper.wishListIndexOf(model);
                if (index != -1) {
                    showToast(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showToast(getResources().getString(R.string.adding_to_wishlist));
                }
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putParcelable(getString(R.string.wish_list), model);
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendMessage(10, bundle);
                return;
            }
            // if logged in, send request, toggle icon
            if (networkChecker.isConnected()) {
                if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list), model);
                    // This throws for a product with no variants. Compare getFirstVariantId, which
                    // guards that case.
                    bundle.putString("VARIANT", model.getVariantList().get(0).getVariants_Id());
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendMessage(10, bundle);
                    // The icon is flipped right after the request is sent, without waiting for the
                    // reply. The button's tag must be "like" or "unlike", and a null tag throws.
                    if (wishListButton.getTag().toString().equalsIgnoreCase("unlike")) {
                        wishListButton.setTag("like");
                        wishListButton.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                        showToast(getResources().getString(R.string.adding_to_wishlist));
                    } else {
                        wishListButton.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                        wishListButton.setTag("unlike");
                        showToast(getResources().getString(R.string.remove_from_wishlist));
                    }
                } else {
                    Intent myIntent = new Intent(ProductActivity.this, LoginActivity.class);
                    myIntent.putExtra("is_guest_login", false);
                    myIntent.putExtra("isFromPlaceOrder", true);
                    myIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                    startActivityForResult(myIntent, 201);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else {
                showToast(getString(R.string.internet_unavailble));
            }
        }

        /**
         * wishlist listener
         */
        class WishListClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // The tag must be an Integer row index. It is also kept in categoryPosition.
                categoryPosition = (int) view.getTag();
                ProductModel model = products.get(categoryPosition);
                AnalyticsLogger.log("PLPg-product_action_LinearLayout-WishListClickListener-id-" + model.getProduct_id());
                if (!AppConfig.SessionState.wishlistSyncEnabled) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list), model);
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendMessage(10, bundle);
                    return;
                }
                // if logged in, send request
                if (networkChecker.isConnected()) {
                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.add));
                        bundle.putParcelable(getString(R.string.wish_list), model);
                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        sendMessage(10, bundle);
                    } else {
                        Intent myIntent = new Intent(ProductActivity.this, LoginActivity.class);
                        myIntent.putExtra("is_guest_login", false);
                        myIntent.putExtra("isFromPlaceOrder", true);
                        myIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        startActivityForResult(myIntent, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
            }
        }

        /**
         * Shares the product at the tagged row. Any failure is sent through ErrorReportTask
         * instead of being thrown.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    performHaptic(v, HapticFeedbackConstants.CONTEXT_CLICK);
                    int position = (Integer) v.getTag();
                    ProductModel details = products.get(position);
                    AnalyticsLogger.log("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + details.getProduct_id());
                    StoreHelper.INSTANCE.shareProduct(ProductActivity.this, details, getString(R.string.tag_analytics_productlisting));
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, ApiCredentials.apiKey, ApiCredentials.apiSecret, getClass().getSimpleName()).execute(new String[0])
                            .execute(new String[0]);
                }


            }

        }

    }

    /**
     * Message Handler Class
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 10:
                    handleProductResponse(msg);
                    break;
                case 12:
                    handleSortResponse(msg);
                    break;
                case 59:
                    handleFilterResponse(msg);
                    break;
                case 33:
                    handleFilterFlags(msg);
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
