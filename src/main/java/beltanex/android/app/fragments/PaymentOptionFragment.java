/*
 * Lists the enabled payment options from the store settings and pays the checkout with the one
 * tapped. A card option opens PaymentDetailsFragment as a child sheet. Its card comes back through
 * onFeatureResponse and is charged by AccountTask against the chosen billing address, or else the
 * checkout's shipping address. Other options open the shop's checkout in MainActivityContainer and
 * wait for its result. Both paths end in paid(), which fills the order confirmation's static gift
 * card and discount lists. It then navigates the host activity, which must implement
 * CheckoutListener, to "checkout_complete_page".
 */
package beltanex.android.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.shopify.buy3.CreditCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.activities.MainActivityContainer;
import beltanex.android.app.binding.PaymentOptionsWithProgressBinding;
import beltanex.android.app.helpers.CheckoutListener;
import ecommerce.privaza.shopify.account.AccountTask;
import ecommerce.privaza.shopify.account.CreditCardPaymentTask;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.buy3.model.Payment;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.GiftCard;
import privaza.android.baselib.model.PaymentOptionsModel;

/**
 * The third step of the multi-step checkout: the payment options the store offers (store setting
 * pref_payment_options). The card option takes the card in the card form and pays the checkout
 * with it, billed to the shipping address unless another billing address was chosen; any other
 * option opens the shop's checkout page. Once paid, the completion page follows.
 */
public class PaymentOptionFragment extends BaseAppFragment implements CheckoutListener {
    /**
     * Request code for the checkout page, matched in onActivityResult.
     */
    private static final int WEB_CHECKOUT = 301;

    private PaymentOptionsWithProgressBinding binding;
    private TextView billingText, statusText;
    /**
     * Null means the card is billed to the checkout's shipping address.
     */
    private AddressModel billingAddress;
    private PaymentOptionsModel selectedOption;
    /**
     * Kept only to show the card's last four digits on the completion page. It is reset on every
     * new choice.
     */
    private String cardNumber;
    private final ArrayList<PaymentOptionsModel> options = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is built in code: the bound options list with its progress bar, then a tappable
        // billing line, then a status line for payment errors.
        LinearLayout page = new LinearLayout(requireContext());
        page.setOrientation(LinearLayout.VERTICAL);
        binding = DataBindingUtil.inflate(inflater, R.layout.payment_options_with_progress, page, false);
        page.addView(binding.getRoot());
        billingText = new TextView(requireContext());
        billingText.setPadding(16, 24, 16, 24);
        billingText.setOnClickListener(v -> showBillingAddresses());
        page.addView(billingText);
        statusText = new TextView(requireContext());
        statusText.setPadding(16, 24, 16, 24);
        page.addView(statusText);
        // Cleared before loading, so a recreated view does not repeat the options of the previous
        // one.
        options.clear();
        try {
            JSONArray configured = new JSONArray(prefs.getString(getString(R.string.pref_payment_options), "[]"));
            for (int i = 0; i < configured.length(); i++) {
                // A non-object entry throws and ends loading there. Options read before it stay
                // listed.
                JSONObject option = configured.getJSONObject(i);
                // An entry without "enabled" counts as enabled.
                if (option.optBoolean("enabled", true)) {
                    PaymentOptionsModel model = new PaymentOptionsModel();
                    model.setId(option.optString("id"));
                    model.setName(option.optString("label"));
                    options.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        binding.itemProgressBar.setVisibility(View.GONE);
        binding.itemRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.itemRecyclerView.setAdapter(new OptionAdapter());
        // Must come after billingText exists, since it writes into it. Null starts the screen with
        // the shipping address shown.
        updateBillingAddress(null);
        return page;
    }

    /** The billing address for a card; none means the checkout's shipping address. */
    public void updateBillingAddress(AddressModel address) {
        billingAddress = address;
        String shown;
        if (address != null) {
            shown = address.getFirst_name() + " " + address.getLast_name() + ", " + address.getAddress1() + ", " + address.getCity();
        } else {
            Checkout checkout = SDKUtility.getInstance(requireContext()).getCheckoutNew();
            // With no checkout or no shipping address, the title shows an empty address.
            shown = checkout != null && checkout.shippingAddress != null ? checkout.shippingAddress.address1 + ", " + checkout.shippingAddress.city : "";
        }
        billingText.setText(getString(R.string.billing_address_title, shown));
    }

    private void showBillingAddresses() {
        AddressFragment2 sheet = new AddressFragment2();
        Bundle bundle = new Bundle();
        // Asks the address sheet for a billing address and marks the current choice, if there is
        // one.
        bundle.putString("source_screen", "one_page_checkout");
        bundle.putString("address_type", "billing_address");
        if (billingAddress != null) {
            bundle.putParcelable(getString(R.string.selected_address), billingAddress);
        }
        sheet.setArguments(bundle);
        sheet.show(getParentFragmentManager(), sheet.getTag());
    }

    private void choose(PaymentOptionsModel option) {
        selectedOption = option;
        // Forgets a card from an earlier choice, so a later non-card payment does not show its
        // digits.
        cardNumber = null;
        utils.savePaymentOption(SDKUtility.getInstance(requireContext()).getCheckoutNew().id, option);
        // Card options are matched by id against the credit_card string, ignoring case.
        if (getString(R.string.credit_card).equalsIgnoreCase(option.getId())) {
            PaymentDetailsFragment cardForm = new PaymentDetailsFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("single_page_checkout", false);
            cardForm.setArguments(bundle);
            // Shown with the child fragment manager, so this fragment is the sheet's parent and
            // its card arrives in onFeatureResponse.
            cardForm.show(getChildFragmentManager(), cardForm.getTag());
        } else {
            try {
                JSONObject feature = new JSONObject();
                feature.put("feature_name", getString(R.string.title_checkout));
                feature.put("container_id", "1");
                Intent intent = new Intent(requireContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", feature.toString());
                intent.putExtra("payment_amount", 0);
                intent.putExtra(getString(R.string.tag_payment_model), (android.os.Parcelable) option);
                intent.putExtra("orderId", "0");
                // Opened for result, so the page's answer comes back to onActivityResult under
                // WEB_CHECKOUT.
                startActivityForResult(intent, WEB_CHECKOUT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The card from the card form: the checkout is paid with it. */
    @Override
    public void onFeatureResponse(String featureId, String message) {
        // Only a non-empty answer from the card form is handled. Anything else leaves the screen
        // as it is.
        if (!"credit_card_details".equals(featureId) || TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject card = new JSONObject(message);
            CreditCard creditCard = new CreditCard(card.getString("number"), card.getString("firstName"), card.getString("lastName"),
                    card.getString("expireMonth"), card.getString("expireYear"), card.getString("verificationCode"));
            Bundle bundle = new Bundle();
            bundle.putString("TAG", getString(R.string.add));
            // The card reaches AccountTask as Gson JSON in the bundle, with TAG set to the add
            // string.
            bundle.putString(getString(R.string.tag_model_json), new Gson().toJson(creditCard));
            Checkout checkout = SDKUtility.getInstance(requireContext()).getCheckoutNew();
            // Starts from the shipping address and is replaced only when a billing address was
            // chosen on this screen.
            Checkout.CheckoutAddress billing = checkout.shippingAddress;
            if (billingAddress != null) {
                billing = new Checkout.CheckoutAddress(billingAddress.getId(), billingAddress.getAddress1(), billingAddress.getAddress2(), billingAddress.getMobile(),
                        billingAddress.getCompany(), billingAddress.getFirst_name(), billingAddress.getLast_name(), billingAddress.getPincode(),
                        billingAddress.getCountry(), billingAddress.getCity(), billingAddress.getState());
            }
            cardNumber = card.getString("number");
            // Only shown once the card and address were built. A missing key or checkout throws
            // before this point, is printed, and no payment starts.
            binding.itemProgressBar.setVisibility(View.VISIBLE);
            statusText.setText("");
            new AccountTask(-1, null, requireContext().getApplicationContext(), bundle, billing, paymentCallback()).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Paid: the completion page; a payment still being worked on is followed; a refusal is shown. */
    private TaskCallback paymentCallback() {
        return new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                // paid() checks isAdded itself, so a success that arrives after the fragment left
                // is ignored there.
                paid(null);
            }

            @Override
            public void onTaskFailed(Object error) {
                if (!isAdded()) {
                    return;
                }
                // A payment that is not yet ready goes to CreditCardPaymentTask with a fresh
                // callback of this same kind, so its outcome is handled here again. Any other
                // error ends the wait.
                if (error instanceof Payment && !((Payment) error).ready) {
                    new CreditCardPaymentTask(requireActivity(), ((Payment) error).id, getString(R.string.credit_card), paymentCallback()).process();
                } else {
                    binding.itemProgressBar.setVisibility(View.GONE);
                    // For a Payment the server's error message is shown; for anything else, the
                    // error's string form.
                    statusText.setText(error instanceof Payment ? ((Payment) error).errorMessage : String.valueOf(error));
                }
            }
        };
    }

    private void paid(String orderId) {
        // Payment results can arrive after the fragment has left, and navigating then would throw
        // on requireActivity.
        if (!isAdded()) {
            return;
        }
        binding.itemProgressBar.setVisibility(View.GONE);
        Bundle args = new Bundle();
        if (selectedOption != null) {
            args.putParcelable(getString(R.string.tag_payment_model), selectedOption);
        }
        if (orderId != null) {
            args.putString("orderId", orderId);
        }
        // The order page's gift card, discount and payment rows, filled as the single-page checkout fills them
        Checkout checkout = SDKUtility.getInstance(requireContext()).getCheckoutNew();
        // The lists are static on OrderConfirmationFragment's companion, so they are cleared first
        // or the previous order's rows would stay.
        OrderConfirmationFragment.Companion.getGiftCards().clear();
        OrderConfirmationFragment.Companion.getDiscountAllocations().clear();
        if (checkout != null) {
            for (Checkout.GiftCard2 card : checkout.appliedGiftCards) {
                OrderConfirmationFragment.Companion.getGiftCards().add(new GiftCard(card.amountUsed.toString(), card.balance.toString(), card.id, card.lastCharacters));
            }
            for (LineItem line : checkout.lineItems) {
                OrderConfirmationFragment.Companion.getDiscountAllocations().addAll(line.discountAllocations);
            }
        }
        if (cardNumber != null) {
            // Takes the last four digits, so "123456789007" gives "9007". Math.max keeps substring
            // in range for shorter numbers.
            args.putString(getString(R.string.card_end), cardNumber.substring(Math.max(0, cardNumber.length() - 4)));
        }
        ((CheckoutListener) requireActivity()).navigateTo("checkout_complete_page", args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shop's page closes with the order, or with the page it reached while the payment poller waits for the payment
        if (requestCode == WEB_CHECKOUT && resultCode == Activity.RESULT_OK && data != null && (data.hasExtra("orderId") || data.hasExtra("url"))) {
            // getStringExtra gives null when only "url" came back, so the completion page then
            // gets no orderId.
            paid(data.getStringExtra("orderId"));
        }
    }

    private class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setPadding(16, 32, 16, 32);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the
            // plain text row.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PaymentOptionsModel option = options.get(position);
            ((TextView) holder.itemView).setText(option.getName());
            // The option is captured at each bind, so a recycled row always chooses the option it
            // currently shows.
            holder.itemView.setOnClickListener(v -> choose(option));
        }

        @Override
        public int getItemCount() {
            return options.size();
        }
    }
}
