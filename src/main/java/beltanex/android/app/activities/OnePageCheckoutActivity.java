/*
 * Runs a multi-step checkout inside one activity: each step is a fragment added to a single
 * container and tracked on fragmentStack, under a header of three step indicators plus an item
 * count and total. onCreate reads the launch extras (buy-now flag, amount, guest email, hooks,
 * order attributes, integrations, billing address, card ending). It then opens the shipping page,
 * or the completion page directly for a web checkout. Child fragments move forward through
 * navigateTo, go back through handleBackRequest and report progress through onPageStatus,
 * handleUpdate and refreshTotals. showPage marks header steps done going forward and onBackPressed
 * resets them when popping.
 */
package beltanex.android.app.activities;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Stack;

import beltanex.android.app.R;
import beltanex.android.app.binding.OnePageCheckoutBaseBinding;
import beltanex.android.app.fragments.CheckoutDefaultFragment;
import beltanex.android.app.fragments.CheckoutShippingFragment;
import beltanex.android.app.fragments.CheckoutSummaryFragment;
import beltanex.android.app.fragments.OrderConfirmationFragment;
import beltanex.android.app.fragments.PaymentOptionFragment;
import beltanex.android.app.helpers.CheckoutListener;

import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.listeners.ShippingHostListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class OnePageCheckoutActivity extends BaseShopActivity implements CheckoutListener, ShippingHostListener {

   /**
    * Data-bound views of the one_page_checkout layout; every step indicator, progress bar and
    * header total is reached through it.
    */
   private OnePageCheckoutBaseBinding binding;
    /**
     * Assigned only inside showPage; onBackPressed, onPageStatus and handleUpdate use it, so they
     * rely on onCreate having already called showPage.
     */
    protected FragmentManager fragmentManager;
    /**
     * Starts from the "payment_amount" extra, is recomputed by updateHeaderTotals and
     * refreshTotals, and is copied into every page's arguments.
     */
    private  float paymentAmount;
    private boolean isFromBuyNow;
    private String guestEmail ="";
    private boolean isGuestLogin = false;
    private ShoppingCartStore appSession;
    private ArrayList<IntegrationsModel> integrations;
    private HashMap<String,String> hooks, orderAttributes;
    /**
     * Pages in the order they were shown, topmost last; each page's arguments hold an "ID" string
     * that showPage and onBackPressed use to identify it.
     */
    public Stack<Fragment> fragmentStack = new Stack<Fragment>();
    /**
     * True only when the type extra equals "checkout_type_webview", which skips straight to the
     * completion page.
     */
    private boolean isWebCheckout;
    private AddressModel billingAddress = null;
    private String cardEnd;
    private boolean isFromNativeCheckout;
    /**
     * Set by onPageStatus after a successful completion and read by onStart.
     */
    private boolean isOrderComplete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding=DataBindingUtil.setContentView(this,R.layout.one_page_checkout);
        setHtmlTitle(Html.fromHtml(getString(R.string.title_checkout)));
        Intent i = getIntent();
        Bundle args = new Bundle();
        if (i != null) {
            isFromBuyNow = i.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
            paymentAmount = i.getFloatExtra("payment_amount",0);
            Bundle bundle=i.getExtras();
            if(bundle != null){
                isGuestLogin = bundle.getBoolean(getString(R.string.is_guest_login), false);
                guestEmail = bundle.getString(getString(R.string.guest_email), "");
            }
            // Each optional extra is read only when present, so the field otherwise stays null and
            // showPage's null-or-empty checks leave it out of the page arguments.
            if(i.hasExtra("hooks"))
                hooks = (HashMap<String, String>) i.getSerializableExtra("hooks");
            if(i.hasExtra("order_attributes"))
                orderAttributes = (HashMap<String, String>) i.getSerializableExtra("order_attributes");
            if(i.hasExtra(getString(R.string.integrations)))
                integrations = (ArrayList<IntegrationsModel>) i.getSerializableExtra(getString(R.string.integrations));
            if (i.hasExtra("FromNativeCheckout"))
                isFromNativeCheckout = i.getBooleanExtra("FromNativeCheckout",false);
            // The type value is read from the extras bundle fetched above, not from the intent
            // directly.
            if(i.hasExtra(getString(R.string.type)) && bundle.getString(getString(R.string.type)).equals("checkout_type_webview")){
                isWebCheckout = true;
                // The "EXTRA" bundle becomes the completion page's arguments; if it is null,
                // showPage substitutes an empty Bundle.
                args = i.getBundleExtra("EXTRA");
            }
            if (i.hasExtra(getString(R.string.billing_address)))
                billingAddress = i.getParcelableExtra(getString(R.string.billing_address));

            if (i.hasExtra(getString(R.string.card_end)))
                cardEnd = i.getStringExtra(getString(R.string.card_end));

        }

        // Shared cart store that updateHeaderTotals and refreshTotals read cart and buy-now items
        // from.
        appSession = ShoppingCartStore.getInstance(getApplicationContext());

        // A web checkout hides the price row and step header and opens the completion page;
        // otherwise checkout starts at the shipping page with the integrations list, which may be
        // null.
        if(isWebCheckout){
            binding.priceLayout.setVisibility(View.GONE);
            binding.statusBarLayout.setVisibility(View.GONE);
            binding.headerDivider.setVisibility(View.VISIBLE);
            showPage("checkout_complete_page",args);
        }else{
            Bundle bundlePage = new Bundle();
            bundlePage.putSerializable(getString(R.string.integrations),integrations);
            showPage("checkout_shipping_page",bundlePage);
        }

        // Computes the item count and total shown in the header from the
        // current cart or buy-now item.
        updateHeaderTotals();
        //Tracking
        Analytics.track(getString(R.string.tag_analytics_checkout), this);
    }

    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {

    }

     @Override
    protected void onStart() {
        super.onStart();
        // Once onPageStatus has marked the order complete, the back affordance in the toolbar stays
        // hidden when the activity returns to the foreground.
        if (isOrderComplete) {
            // Any exception from the toolbar or logo view is swallowed so onStart still completes.
            try {
                toolbar.setNavigationIcon(null);
                appLogoView.setImageResource(R.drawable.back_arrow);
                appLogoView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search is hidden during checkout; returning true keeps the menu shown.
        if (menu != null && menu.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).setVisible(false);
        }
        return true;
    }


    /**
     * Creates the fragment for ID, fills its arguments and adds it on top of the current page,
     * hiding that page instead of removing it so onBackPressed can reveal it again.
     */
    public void showPage(String ID, Bundle args){
        try {
            Fragment newFragment = null;
            // index is never changed, so every page receives page_position 0.
            int index = 0;
            if (args == null) {
                args = new Bundle();
            }

            switch (ID) {
                case "checkout_shipping_page":
                // default shares the shipping branch, so an unrecognised ID opens the shipping
                // page; hooks and order attributes are attached only here.
                default:
                    newFragment = new CheckoutShippingFragment();
                    if (hooks != null && hooks.size() > 0)
                        args.putSerializable("hooks", hooks);
                    if (orderAttributes != null && orderAttributes.size() > 0)
                        args.putSerializable("order_attributes", orderAttributes);
                    break;
                case "checkout_summary_page":
                    // Reaching the summary marks step 1 done: its bar animates 0 to 100 over 700
                    // ms with deceleration, and its checkbox is checked and made non-clickable.
                    ObjectAnimator animation1 = ObjectAnimator.ofInt (binding.progressBar1, "progress", 0, 100);
                    animation1.setDuration (700); //in milliseconds
                    animation1.setInterpolator (new DecelerateInterpolator());
                    animation1.start ();
                    newFragment = new CheckoutSummaryFragment();
                    binding.statusText1.setVisibility(View.INVISIBLE);
                    binding.completedLayout1.setVisibility(View.VISIBLE);
                    binding.completedCheckbox1.setClickable(false);
                    binding.completedCheckbox1.setChecked(true,true);
                    binding.nameText1.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_selected_text_color));
                    break;
                case "checkout_payment_option_page":
                    // Reaching payment options marks step 2 done in the same way as step 1 above.
                    binding.statusText2.setVisibility(View.INVISIBLE);
                    binding.completedLayout2.setVisibility(View.VISIBLE);
                    binding.completedCheckbox2.setClickable(false);
                    binding.completedCheckbox2.setChecked(true, true);
                    binding.nameText2.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_selected_text_color));
                    ObjectAnimator animation2 = ObjectAnimator.ofInt (binding.progressBar2, "progress", 0, 100);
                    animation2.setDuration (700); //in milliseconds
                    animation2.setInterpolator (new DecelerateInterpolator());
                    animation2.start ();
                    newFragment = new PaymentOptionFragment();
                    break;
                case "checkout_complete_page":
                    // The completion fragment depends on the "payment_successlayout_id"
                    // preference: "version_1" (after trimming) hides the toolbar and shows
                    // OrderConfirmationFragment with billing, card and checkout-origin data; any
                    // other value shows CheckoutDefaultFragment.
                    if (preferences.getString("payment_successlayout_id","").trim().equals("version_1")) {
                        binding.toolbarBinding.getRoot().setVisibility(View.GONE);
                        newFragment = new OrderConfirmationFragment();
                        if (billingAddress != null)
                            args.putParcelable(getString(R.string.billing_address),billingAddress);

                        if (cardEnd != null)
                            args.putString(getString(R.string.card_end),cardEnd);

                        args.putBoolean("isWebCheckout",isWebCheckout);
                        args.putBoolean("fromNativeCheckout",isFromNativeCheckout);
                    } else {
                        newFragment = new CheckoutDefaultFragment();
                    }
                    break;
            }


            // These arguments are added to every page; the guest email only when this is a guest
            // login with a non-empty email.
            args.putInt("page_position", index);
            args.putFloat("payment_amount",paymentAmount);
            if(isGuestLogin && !TextUtils.isEmpty(guestEmail))
                args.putString(getString(R.string.guest_email), guestEmail);
            args.putBoolean(getString(R.string.tag_is_from_buy_now),isFromBuyNow);
            // "ID" is what fragmentStack lookups in showPage and onBackPressed compare against.
            args.putString("ID",ID);

            fragmentManager = getSupportFragmentManager();

            newFragment.setArguments(args);

            final FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.shopify_right_in,R.anim.shopify_left_out);
            // A page already on the stack with the same ID is removed from the container and the
            // stack before the new one is added. Example: stack [shipping, summary] and ID
            // "checkout_summary_page" removes the old summary, hides shipping, then pushes the new
            // summary.
            if(fragmentStack.size()>0){
                for (int i = 0;i<fragmentStack.size();i++){
                    if(ID.equalsIgnoreCase(fragmentStack.get(i).getArguments().getString("ID"))) {
                        ft.remove(fragmentStack.get(i));
                        fragmentStack.remove(i);
                    }
                }
                if (!fragmentStack.isEmpty()) {
                    // The page underneath gets onPause called directly and is hidden, mirroring
                    // the direct onResume that onBackPressed calls when it returns.
                    fragmentStack.lastElement().onPause();
                    ft.hide(fragmentStack.lastElement());
                }
            }
            // The ID is also the fragment tag, so findFragmentByTag(ID) elsewhere finds this page.
            ft.add(R.id.one_page_checkout_container,newFragment,ID);
            fragmentStack.push(newFragment);
            ft.commit();
        }
        catch (Exception e){
            // An exception thrown before commit leaves the visible page as it was; only a log line
            // is written.
            AppLog.log("",e.getLocalizedMessage());
        }

    }

    /**
     * Back handling depends on stack size: empty falls through to the default, one page may leave
     * the activity, and more pages pop the top page and reveal the previous one.
     */
    @Override
    public void onBackPressed() {
        // pop fragment from stack
        // if pop is successful allow super back or cancel

        if(fragmentStack.size() < 1){
            super.onBackPressed();
        }else if(fragmentStack.size() == 1) {
            try {
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.shopify_left_in,R.anim.shopify_right_out);
                String ID = fragmentStack.get(fragmentStack.size()-1).getArguments().getString("ID");
                boolean canGoBack = true;
                switch (ID) {
                    case "checkout_complete_page":
                        // The tagged fragment is cast to CheckoutDefaultFragment; if the cast
                        // throws, the empty catch below makes this back press do nothing.
                        CheckoutDefaultFragment defaultFragment = (CheckoutDefaultFragment) fragmentManager.findFragmentByTag("checkout_complete_page");
                        canGoBack = defaultFragment.canNavigateBack();
                        if(canGoBack){
                            binding.statusText3.setVisibility(View.VISIBLE);
                            binding.completedLayout3.setVisibility(View.GONE);
                            binding.completedCheckbox3.setChecked(false,false);
                            binding.nameText3.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_unselected_text_color));
                        }
                        break;
                    default:
                        break;
                }

                if (canGoBack) {
                    super.onBackPressed();
                }
            }catch(Exception e){}
        }else{
            // With several pages, the top page's header step is reset according to its ID, then it
            // is popped.
            try{
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.setCustomAnimations(R.anim.shopify_left_in,R.anim.shopify_right_out);
                //Pop fragments from stack
                String ID = fragmentStack.get(fragmentStack.size()-1).getArguments().getString("ID");
                boolean canGoBack = true;
                switch (ID){
                    case "checkout_shipping_page":
                        break;
                    case "checkout_summary_page":
                        // Leaving the summary resets step 1: the bar runs 100 to 0 over 500 ms,
                        // the checkbox is unchecked and the label returns to the unselected
                        // colour.
                        ObjectAnimator animation1 = ObjectAnimator.ofInt (binding.progressBar1, "progress", 100, 0);
                        animation1.setDuration (500); //in milliseconds
                        animation1.setInterpolator (new DecelerateInterpolator());
                        animation1.start ();
                        binding.statusText1.setVisibility(View.VISIBLE);
                        binding.completedLayout1.setVisibility(View.GONE);
                        binding.completedCheckbox1.setChecked(false,false);
                        binding.nameText1.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_unselected_text_color));
                        break;
                    case "checkout_payment_option_page":
                        // Leaving payment options resets step 2, and the summary is refreshed
                        // because it becomes visible again.
                        binding.statusText2.setVisibility(View.VISIBLE);
                        binding.completedLayout2.setVisibility(View.GONE);
                        binding.completedCheckbox2.setChecked(false, false);
                        binding.nameText2.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_unselected_text_color));
                        ObjectAnimator animation2 = ObjectAnimator.ofInt (binding.progressBar2, "progress", 100, 0);
                        animation2.setDuration (500); //in milliseconds
                        animation2.setInterpolator (new DecelerateInterpolator());
                        animation2.start ();
                        CheckoutSummaryFragment summaryFragment = (CheckoutSummaryFragment) fragmentManager.findFragmentByTag("checkout_summary_page");
                        summaryFragment.refresh();
                        break;
                    case "checkout_complete_page":
                        CheckoutDefaultFragment checkoutDefaultFragment = (CheckoutDefaultFragment) fragmentManager.findFragmentByTag("checkout_complete_page");
                        // The completion page can block this pop through canNavigateBack; step 3
                        // is reset only when it allows it.
                        canGoBack = checkoutDefaultFragment.canNavigateBack();
                        if(canGoBack){
                            binding.statusText3.setVisibility(View.VISIBLE);
                            binding.completedLayout3.setVisibility(View.GONE);
                            binding.completedCheckbox3.setChecked(false,false);
                            binding.nameText3.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_unselected_text_color));
                        }
                        else{
                            fragmentStack.empty();
                        }
                        break;
                    default:
                        break;
                }

                // Pausing and removing the top page, then resuming and showing the next one,
                // reverses what showPage did when it pushed the top page.
                if (canGoBack) {
                    fragmentStack.lastElement().onPause();
                    ft.remove(fragmentStack.pop());
                    fragmentStack.lastElement().onResume();
                    ft.show(fragmentStack.lastElement());
                    ft.commit();
                }
            }catch(Exception e){
            }
        }
    }

    @Override
    public void onPageStatus(String id, String status) {
          if(!TextUtils.isEmpty(id) && id.equals("checkout_complete_page")) {
            // Any status other than the payment-fail string counts as success: the title becomes
            // the thank-you text, back navigation is hidden and step 3 is checked.
            if (!status.equals(getString(R.string.action_payment_fail))) {
                setHtmlTitle(Html.fromHtml(getString(R.string.title_thank_you)));
                isOrderComplete = true;
                try {
                    toolbar.setNavigationIcon(null);
                    appLogoView.setImageResource(R.drawable.back_arrow);
                    appLogoView.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                }

                binding.completedLayout3.setVisibility(View.VISIBLE);
                binding.completedCheckbox3.setVisibility(View.VISIBLE);
                binding.paymentFailedImage.setVisibility(View.GONE);
                binding.statusText3.setVisibility(View.INVISIBLE);
                binding.completedCheckbox3.setClickable(false);
                binding.completedCheckbox3.setChecked(true, true);
                binding.nameText3.setTextColor(ContextCompat.getColor(this, R.color.checkout_page_selected_text_color));
            } else {
                // On payment failure step 3 shows the failure image instead of the checkbox, and
                // the order is not marked complete.
                binding.completedLayout3.setVisibility(View.VISIBLE);
                binding.statusText3.setVisibility(View.INVISIBLE);
                binding.paymentFailedImage.setVisibility(View.VISIBLE);
                binding.completedCheckbox3.setVisibility(View.GONE);
            }
        }
        else if (!TextUtils.isEmpty(id) && id.equals("checkout_payment_failed")) {
            // A payment failure is handled as a back press, so the completion page's
            // canNavigateBack still decides whether the page is popped.
            onBackPressed();
        }
        else if(!TextUtils.isEmpty(id) && id.equals("address_shipping_page_update_shipping")) {
            // The shipping page is found by tag even when another page is on top, because showPage
            // only hides lower pages.
            CheckoutShippingFragment fragment = ((CheckoutShippingFragment)fragmentManager.findFragmentByTag("checkout_shipping_page"));
            fragment.reload();
        }
        else if (!TextUtils.isEmpty(id) && id.equals("checkout_summary_update_deatails")) {
            CheckoutSummaryFragment fragment = ((CheckoutSummaryFragment) fragmentManager.findFragmentByTag("checkout_summary_page"));
            // The summary page exists only after the user has reached it, hence the null check.
            if (fragment != null) {
                fragment.refresh();
            }

        }

    }

    @Override
    public void navigateTo(String ID, Bundle args) {
        // Fragments push the next step through this, so the forward header updates in showPage
        // apply.
        showPage(ID,args);
    }

    @Override
    public void refreshTotals() {
        try {
            int numItems = 0;

            SDKUtility shopUtil = SDKUtility.getInstance(getApplicationContext());
            if (shopUtil.getCheckoutNew() != null) {
                Checkout model = shopUtil.getCheckoutNew();
                if (isFromBuyNow) {
                    numItems = 1;
                } else
                    numItems = model.lineItems.size();

                // If totalPrice does not parse as a number, the exception skips the header update
                // entirely.
                paymentAmount = Float.parseFloat(model.totalPrice.toString());
            } else {
                if (isFromBuyNow) {
                    appSession.getBuyNowItem();
                    numItems = 1;
                } else {
                    numItems = getCartItemsWithoutType().size();
                }
            }
            String itemCountText;
            // Only counts above 1 use the plural string, so 0 and 1 both use the singular one; for
            // example 3 gives msg_items_count_normal filled with "3".
            if(numItems > 1){
                itemCountText = String.format(getString(R.string.msg_items_count_normal),String.valueOf(numItems));
            }else{
                itemCountText = String.format(getString(R.string.msg_item_count_normal),String.valueOf(numItems));
            }
            binding.itemCountText.setText(itemCountText);
            binding.totalText.setText(Analytics.formatCurrency(String.valueOf(paymentAmount),"checkout.total"));

        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigLoaded(String id, String action, ConfigModel args) {

    }

    @Override
    public void handleUpdate(String actionId, Object args) {
        switch (actionId){
            case "address_shipping_page_update_address":
                CheckoutShippingFragment fragment = ((CheckoutShippingFragment)fragmentManager.findFragmentByTag("checkout_shipping_page"));
                if (args != null) {
                    // args must be an AddressModel; null is passed on as null.
                    AddressModel addressModel = (AddressModel) args;
                    fragment.updateAddress(addressModel);
                } else {
                    fragment.updateAddress(null);
                }
                break;
            case "address_shipping_page_display_addresses":
                CheckoutShippingFragment fragmentAddress = ((CheckoutShippingFragment)fragmentManager.findFragmentByTag("checkout_shipping_page"));
                fragmentAddress.showAddresses();
                break;
            case "credit_card_page_update_billing_address":
                PaymentOptionFragment paymentOptionFragment = ((PaymentOptionFragment)fragmentManager.findFragmentByTag("checkout_payment_option_page"));
                // The payment options page may not have been opened yet, so a missing page skips
                // the update.
                if(paymentOptionFragment!=null){
                    if (args != null) {
                        AddressModel addressModel = (AddressModel) args;
                        paymentOptionFragment.updateBillingAddress(addressModel);
                    } else {
                        paymentOptionFragment.updateBillingAddress(null);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void updateHeaderTotals(){
        try {
            int numItems = 0;
            ArrayList<ShoppingCartItem> items = new ArrayList<>();
            if(SDKUtility.CartLineItemList != null && SDKUtility.CartLineItemList.size()>0){
                paymentAmount = 0;
                for (int i =0; i< SDKUtility.CartLineItemList.size();i++){
                    LineItem item = SDKUtility.CartLineItemList.get(i);
                    paymentAmount = paymentAmount + item.price.floatValue() * item.quantity;
                }
                numItems = SDKUtility.CartLineItemList.size();

            }else {
                if (isFromBuyNow) {
                    items.add(appSession.getBuyNowItem());
                } else {
                    items = appSession.getCartItems();
                }
                //compute price
                Utility shopUtil = Utility.getInstance(getApplicationContext());
                numItems = items.size();
                paymentAmount = 0;

                float discount = 0;
                for (int i = 0; i < numItems; i++) {
                    ShoppingCartItem item = items.get(i);
                    item.getProduct();
                    // Each item's price comes from its variant, found by variant id in the
                    // product's variant list.
                    Variant v = shopUtil.getVariantByVariantId(items.get(i).getVariant_id(), items.get(i).getProduct().getVariantList());
                    float price = v.getPrice();
                    float linePrice = items.get(i).getQuantity() * price;
                    float compareAt = v.getOriginal_price();
                    float compareAtLinePrice = 0.0f;
                    // The compare-at line uses the original price only when it is positive and
                    // above the selling price; otherwise it equals the normal line price.
                    if (compareAt > 0 && compareAt > price)
                        compareAtLinePrice = item.getQuantity() * compareAt;
                    else
                        compareAtLinePrice = item.getQuantity() * price;

                    LinkedHashMap<String, String> linkedHashMap = item.getCustomAttributes();
                    // Reset for each item so one item's discount never carries into the next.
                    discount = 0;
                    if (linkedHashMap != null) {
                        // A missing or unparsable discount string leaves the discount at 0 and the
                        // item is priced normally.
                        try {
                            if (linkedHashMap.containsKey("line_item_discounted_amount")) {
                                String discountStr = linkedHashMap.get("line_item_discounted_amount");
                                if (!TextUtils.isEmpty(discountStr))
                                    discount = item.getQuantity() * Float.parseFloat(discountStr);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A discounted line adds the compare-at line minus the discount: quantity 2,
                    // price 8, original 10 and discount 3 give 20 - 6 = 14; without a discount it
                    // adds 2 x 8 = 16.
                    if (discount > 0)
                        paymentAmount = paymentAmount + (compareAtLinePrice - discount);
                    else
                        paymentAmount = paymentAmount + linePrice;
                }
            }
            String itemCountText;
            if(numItems > 1){
                itemCountText = String.format(getString(R.string.msg_items_count_normal),String.valueOf(numItems));
            }else {
                itemCountText = String.format(getString(R.string.msg_item_count_normal),String.valueOf(numItems));
            }
            binding.itemCountText.setText(itemCountText);
            // Formatted with the "cart.total" key, whereas refreshTotals uses "checkout.total".
            binding.totalText.setText(Analytics.formatCurrency(String.valueOf(paymentAmount),"cart.total"));
        }catch (Exception e){}

    }

    @Override
    public void handleBackRequest() {
        // Fragment-requested back follows the same rules as the system back button.
        onBackPressed();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent on every destruction of the activity, whether or not the order completed.
        Intent broadcastIntent = new Intent("payment_polling_broadcast");
        sendBroadcast(broadcastIntent);
    }
}
