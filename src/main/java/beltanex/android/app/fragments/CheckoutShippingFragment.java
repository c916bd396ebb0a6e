/*
 * Runs the first checkout step: a signed-in customer's default address, or one from the address
 * sheet, drives updateAddress. updateAddress disables Continue, brings the checkout up to date
 * through CheckoutUpdater and then calls loadRates. loadRates either enables Continue when nothing
 * ships, or fetches rates for showRates, and picking a rate sends it through applyRate. Continue
 * is enabled only once the shop has confirmed a rate or no shipping is needed. The host must
 * implement CheckoutListener, because the code casts it for navigation and totals.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.helpers.CheckoutListener;
import beltanex.android.app.helpers.CheckoutUpdater;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.requests.ShippingRatesRequest;
import ecommerce.plobalapps.shopify.tasks.UpdateShippingLineTask;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * The first step of the multi-step checkout: the shipping address (the signed-in customer's
 * default address to begin with), the checkout made or brought up to date for it, and the
 * shipping rates the shop offers there, one of which is chosen. Continue leads to the summary
 * once a rate is set, or at once when nothing needs shipping.
 */
public class CheckoutShippingFragment extends BaseAppFragment {
    private TextView addressText, message;
    private View progress;
    private RadioGroup ratesGroup;
    private Button continueButton;
    /**
     * The address the checkout is built for; null until one is chosen.
     */
    private AddressModel address;
    private ArrayList<IntegrationsModel> integrations;
    /**
     * Copied on every update before being handed to CheckoutUpdater.
     */
    private HashMap<String, String> orderAttributes;
    private SDKUtility sdkUtility;
    /**
     * Kept between address updates and sent back to the address sheet to prefill the email of a
     * guest.
     */
    private String guestEmail = "";

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_checkout_shipping, container, false);
        addressText = rootView.findViewById(R.id.checkout_shipping_address_textview);
        message = rootView.findViewById(R.id.checkout_shipping_message);
        progress = rootView.findViewById(R.id.checkout_shipping_progress);
        ratesGroup = rootView.findViewById(R.id.checkout_shipping_rates);
        continueButton = rootView.findViewById(R.id.checkout_shipping_continue_button);
        sdkUtility = SDKUtility.getInstance(requireContext());
        Bundle args = getArguments();
        if (args != null) {
            integrations = (ArrayList<IntegrationsModel>) args.getSerializable(getString(R.string.integrations));
            orderAttributes = (HashMap<String, String>) args.getSerializable("order_attributes");
            guestEmail = args.getString(getString(R.string.guest_email), "");
        }
        rootView.findViewById(R.id.checkout_shipping_address_button).setOnClickListener(v -> showAddresses());
        continueButton.setOnClickListener(v -> ((CheckoutListener) requireActivity()).navigateTo("checkout_summary_page", null));
        // Only a signed-in customer's default address is used; for a guest with no address,
        // updateAddress is not called and the address text stays as the layout left it.
        if (SDKUtility.getCustomer() != null && Utility.getInstance(requireContext()).IsUserLoggedIn()) {
            address = SDKUtility.getCustomer().defaultAddress;
        }
        if (address != null) {
            updateAddress(address);
        }
        return rootView;
    }

    /** The address sheet, filled with the current address. */
    public void showAddresses() {
        AddressFragment2 sheet = new AddressFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", "one_page_checkout");
        bundle.putString("address_type", "shipping_address");
        if (address != null) {
            bundle.putParcelable(getString(R.string.selected_address), address);
        }
        // A guest has no customer record, so the sheet also asks for the email and starts from the
        // last one known.
        if (SDKUtility.getCustomer() == null) {
            bundle.putBoolean("add_email", true);
            bundle.putString(getString(R.string.guest_email), guestEmail);
        }
        sheet.setArguments(bundle);
        sheet.show(getParentFragmentManager(), sheet.getTag());
    }

    /** A new address: the checkout is made or brought up to date for it, then its rates shown. */
    public void updateAddress(AddressModel newAddress) {
        address = newAddress;
        // Continue is disabled and old rates removed first, so nothing chosen for the previous
        // address can be used while the checkout is rebuilt.
        continueButton.setEnabled(false);
        ratesGroup.removeAllViews();
        if (address == null) {
            addressText.setText(getString(R.string.no_address_added));
            return;
        }
        // An email typed in the sheet replaces the guest email and is also stored in SDKUtility
        // for the checkout.
        if (!TextUtils.isEmpty(address.getEmail())) {
            guestEmail = address.getEmail();
            sdkUtility.setGuestEmail(guestEmail);
        }
        addressText.setText(address.getFirst_name() + " " + address.getLast_name() + "\n" + address.getAddress1()
                + ", " + address.getCity() + ", " + address.getCountry());
        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);
        // A fresh copy of the order attributes, or an empty map when there are none, goes to
        // CheckoutUpdater, so the fragment's own map is never handed over.
        new CheckoutUpdater().start(sdkUtility, requireContext(), integrations, new HashMap<>(orderAttributes == null ? new HashMap<>() : orderAttributes),
                address, new TaskCallback() {
                    @Override
                    public void onTaskCompleted(Object response) {
                        loadRates();
                    }

                    @Override
                    public void onTaskFailed(Object error) {
                        showMessage(String.valueOf(error));
                    }
                });
    }

    /** The checkout again, with the current address. */
    public void reload() {
        // With no address yet this only shows the no-address text.
        updateAddress(address);
    }

    private void loadRates() {
        if (!isAdded()) {
            return;
        }
        ((CheckoutListener) requireActivity()).refreshTotals();
        Checkout checkout = sdkUtility.getCheckoutNew();
        // Only a loaded checkout that needs no shipping skips the rates; when no checkout is
        // loaded the rates are still requested.
        if (checkout != null && !checkout.requiresShipping) {
            progress.setVisibility(View.GONE);
            continueButton.setEnabled(true);
            return;
        }
        new ShippingRatesRequest(-1, null, requireContext().getApplicationContext(), getString(R.string.list),
                sdkUtility.getOrderDetailsFromCheckOut(), new TaskCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onTaskCompleted(Object response) {
                showRates((List<Checkout.ShippingRate>) response);
            }

            @Override
            public void onTaskFailed(Object error) {
                if (!isAdded()) {
                    return;
                }
                showMessage(getString(R.string.msg_dont_offer_shipping_to_selected_address));
            }
        }).fetch();
    }

    private void showRates(List<Checkout.ShippingRate> rates) {
        if (!isAdded()) {
            return;
        }
        progress.setVisibility(View.GONE);
        ratesGroup.removeAllViews();
        // An empty list gets the same message as a failed request, and Continue stays disabled.
        if (rates.isEmpty()) {
            showMessage(getString(R.string.msg_dont_offer_shipping_to_selected_address));
            return;
        }
        // A rate already on the checkout is pre-selected by handle. For example, with "standard"
        // applied and rates "standard" and "express", standard is checked and Continue is enabled.
        Checkout.ShippingRate applied = sdkUtility.getCheckoutNew().shippingLine;
        for (Checkout.ShippingRate rate : rates) {
            RadioButton option = new RadioButton(requireContext());
            option.setId(View.generateViewId());
            option.setText(rate.title + "  " + utils.formatPrice(rate.price.toPlainString()));
            option.setTag(rate);
            ratesGroup.addView(option);
            if (applied != null && applied.handle.equals(rate.handle)) {
                option.setChecked(true);
                continueButton.setEnabled(true);
            }
        }
        // The listener is attached after the loop, so the pre-selection above does not send the
        // same rate to the shop again.
        ratesGroup.setOnCheckedChangeListener((group, checkedId) -> {
            Checkout.ShippingRate rate = (Checkout.ShippingRate) group.findViewById(checkedId).getTag();
            applyRate(rate);
        });
    }

    private void applyRate(Checkout.ShippingRate rate) {
        // Continue waits for the shop to accept the rate; if it fails, Continue stays disabled and
        // the message says why.
        continueButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        new UpdateShippingLineTask(-1, null, requireContext().getApplicationContext(), getString(R.string.set_shipping_charge), rate, new TaskCallback() {
            @Override
            public void onTaskCompleted(Object response) {
                if (!isAdded()) {
                    return;
                }
                progress.setVisibility(View.GONE);
                continueButton.setEnabled(true);
                ((CheckoutListener) requireActivity()).refreshTotals();
            }

            @Override
            public void onTaskFailed(Object error) {
                showMessage(String.valueOf(error));
            }
        }).start();
    }

    /**
     * Every error path ends here: the spinner is hidden and the text replaces it, unless the page
     * has already gone.
     */
    private void showMessage(String text) {
        if (!isAdded()) {
            return;
        }
        progress.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
        message.setText(text);
    }
}
