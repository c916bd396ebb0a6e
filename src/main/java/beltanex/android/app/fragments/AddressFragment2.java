package beltanex.android.app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import beltanex.android.app.R;
import privaza.android.baselib.listeners.ShippingHostListener;
import privaza.android.baselib.model.AddressModel;

/**
 * An address form in a bottom sheet. The address entered goes to the hosting screen as
 * ("shipping_address", AddressModel) when the host takes checkout choices.
 */
public class AddressFragment2 extends BottomSheetDialogFragment {
    private EditText firstName, lastName, address1, city, zip, country, phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_address_form, container, false);
        firstName = rootView.findViewById(R.id.address_first_name);
        lastName = rootView.findViewById(R.id.address_last_name);
        address1 = rootView.findViewById(R.id.address_line1);
        city = rootView.findViewById(R.id.address_city);
        zip = rootView.findViewById(R.id.address_zip);
        country = rootView.findViewById(R.id.address_country);
        phone = rootView.findViewById(R.id.address_phone);
        rootView.findViewById(R.id.address_save).setOnClickListener(v -> save());
        return rootView;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void save() {
        if (TextUtils.isEmpty(text(firstName)) || TextUtils.isEmpty(text(address1)) || TextUtils.isEmpty(text(city)) || TextUtils.isEmpty(text(country))) {
            Toast.makeText(requireContext(), R.string.address_incomplete, Toast.LENGTH_SHORT).show();
            return;
        }
        AddressModel address = new AddressModel();
        address.setFirst_name(text(firstName));
        address.setLast_name(text(lastName));
        address.setAddress1(text(address1));
        address.setCity(text(city));
        address.setPincode(text(zip));
        address.setCountry(text(country));
        address.setMobile(text(phone));
        if (getActivity() instanceof ShippingHostListener) {
            ((ShippingHostListener) getActivity()).onResult("shipping_address", address);
        }
        dismiss();
    }
}
