/*
 * Lets the signed-in customer edit their first and last name. The form is filled from the
 * "user_new_basic_details" preferences. save() checks the input and the customer access token,
 * then sends a customer update. On success it writes the names the shop returned back to those
 * preferences before broadcasting "user_update_broadcast". While the request is pending, the save
 * button is disabled and a progress view is shown, and both callbacks restore them.
 */
package beltanex.android.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.shopify.buy3.Storefront;

import beltanex.android.app.R;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.plobalapps.shopify.buy3.mutation.CustomerUpdateMutation;
import ecommerce.privaza.shopify.common.SDKUtility;
import privaza.android.baselib.model.ResponseModel;

/**
 * The signed-in customer's name, changed on the shop (customerUpdate) and in the stored customer
 * details, after which the screens hear "user_update_broadcast".
 */
public class EditProfileFragment extends BaseAppFragment {
    private EditText firstNameView, lastNameView;
    private View saveButton, progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        firstNameView = rootView.findViewById(R.id.edit_profile_first_name);
        lastNameView = rootView.findViewById(R.id.edit_profile_last_name);
        TextView emailView = rootView.findViewById(R.id.edit_profile_email);
        saveButton = rootView.findViewById(R.id.edit_profile_save);
        progressView = rootView.findViewById(R.id.edit_profile_progress);
        // The email is only displayed: the update sends just the two names.
        SharedPreferences user = userDetails();
        firstNameView.setText(user.getString("FIRSTNAME", ""));
        lastNameView.setText(user.getString("LASTNAME", ""));
        emailView.setText(user.getString("EMAIL", ""));
        saveButton.setOnClickListener(v -> save());
        return rootView;
    }

    private SharedPreferences userDetails() {
        return requireContext().getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE);
    }

    private void save() {
        String firstName = firstNameView.getText().toString().trim();
        String lastName = lastNameView.getText().toString().trim();
        // Names are trimmed first, so input of only spaces counts as empty. The toast joins the
        // two field labels into one message.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
            showToast(getString(R.string.msg_name) + ", " + getString(R.string.last_name));
            return;
        }
        // This is checked before anything is disabled, so a signed-out user gets a message and the
        // form stays usable.
        if (SDKUtility.getCustomerAccessToken() == null) {
            showToast(getString(R.string.not_signed_in));
            return;
        }
        // Disabling the button keeps a second tap from sending another update while this one is
        // pending.
        saveButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        Storefront.CustomerUpdateInput input = new Storefront.CustomerUpdateInput().setFirstName(firstName).setLastName(lastName);
        SDKUtility.getInstance(requireContext());
        new CustomerUpdateMutation(StorefrontClients.getInstance(), SDKUtility.graphClient())
                .execute(SDKUtility.getCustomerAccessToken().accessToken, input, new Callbacks.ResultCallback<Storefront.Customer>() {
                    @Override
                    public void onSuccess(Storefront.Customer customer) {
                        // The result can arrive after the fragment has left its activity, where
                        // requireContext() and getString() would throw, so a detached fragment
                        // ignores it.
                        if (!isAdded()) {
                            return;
                        }
                        // The stored names are the ones the shop returned. They are written before
                        // the broadcast, so any receiver that reads these preferences already sees
                        // them.
                        userDetails().edit().putString("FIRSTNAME", customer.getFirstName()).putString("LASTNAME", customer.getLastName()).apply();
                        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("user_update_broadcast"));
                        progressView.setVisibility(View.GONE);
                        saveButton.setEnabled(true);
                        showToast(getString(R.string.profile_saved));
                        onSaved();
                    }

                    @Override
                    public void onFailure(Throwable error, ResponseModel response) {
                        if (!isAdded()) {
                            return;
                        }
                        progressView.setVisibility(View.GONE);
                        saveButton.setEnabled(true);
                        // The server's message is preferred. With no response, or an empty one,
                        // the generic connection message is shown.
                        showToast(response != null && !TextUtils.isEmpty(response.getResponse()) ? response.getResponse() : getString(R.string.check_internet));
                    }
                });
    }

    /**
     * Hook run after a successful save. It does nothing here, and subclasses can override it.
     */
    protected void onSaved() {
    }
}
