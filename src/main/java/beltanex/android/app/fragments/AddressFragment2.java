/*
 * Collects and checks an address in a bottom sheet and hands it back to whichever screen opened
 * it. onCreateView reads the arguments, fills the fields from the given address and starts loading
 * the shop's countries in the background. When the countries arrive, showCountries attaches them
 * to the country field and wires country choice to offerProvinces, which swaps in the matching
 * provinces. save checks the required fields, builds a fresh AddressModel from the trimmed text,
 * routes it to the host activity and closes the sheet.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import beltanex.android.app.R;
import beltanex.android.app.helpers.CheckoutListener;
import ecommerce.privaza.shopify.account.CountryLoader;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.CountryModel;
import privaza.android.baselib.listeners.ShippingHostListener;
import privaza.android.baselib.model.AddressModel;

/**
 * An address form in a bottom sheet, filled with the address given under selected_address. The
 * address entered goes to the screen that opened it: the multi-step checkout (source_screen
 * "one_page_checkout") gets it as an update of its shipping page, or of its payment page for a
 * billing address; other hosts that take checkout choices get (address_type, AddressModel), the
 * address type being "shipping_address" unless another is given. With add_email the form also
 * asks for the buyer's email. A new address gets an id of its own. Country and province are picked
 * from the shop's countries (CountryLoader) and the picked country's provinces.
 */
public class AddressFragment2 extends BottomSheetDialogFragment {
    private EditText email, firstName, lastName, address1, city, zip, phone;
    private AutoCompleteTextView province, country;
    /**
     * The address passed in for editing, or null for a new one; save only reads its id, never
     * writes to it.
     */
    private AddressModel selected;
    /**
     * Kept as the default unless the arguments carry "address_type"; save uses it both as the key
     * for ShippingHostListener and to choose the checkout's billing or shipping update.
     */
    private String addressType = "shipping_address";
    private String sourceScreen = "";
    private boolean addEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_address_form, container, false);
        email = rootView.findViewById(R.id.address_email);
        firstName = rootView.findViewById(R.id.address_first_name);
        lastName = rootView.findViewById(R.id.address_last_name);
        address1 = rootView.findViewById(R.id.address_line1);
        city = rootView.findViewById(R.id.address_city);
        zip = rootView.findViewById(R.id.address_zip);
        province = rootView.findViewById(R.id.address_province);
        country = rootView.findViewById(R.id.address_country);
        phone = rootView.findViewById(R.id.address_phone);
        Bundle args = getArguments();
        // Without arguments the defaults stand: no preset address, email hidden, and an address
        // type of "shipping_address".
        if (args != null) {
            selected = args.getParcelable(getString(R.string.selected_address));
            addressType = args.getString("address_type", addressType);
            sourceScreen = args.getString("source_screen", "");
            addEmail = args.getBoolean("add_email", false);
            // The email is filled in even when add_email is false, but it is then hidden and save
            // ignores it.
            email.setText(args.getString(getString(R.string.guest_email), ""));
        }
        email.setVisibility(addEmail ? View.VISIBLE : View.GONE);
        // The preset values are written before the countries load, so showCountries can offer the
        // preset country's provinces at once through text(country).
        if (selected != null) {
            firstName.setText(selected.getFirst_name());
            lastName.setText(selected.getLast_name());
            address1.setText(selected.getAddress1());
            city.setText(selected.getCity());
            zip.setText(selected.getPincode());
            province.setText(selected.getState());
            country.setText(selected.getCountry());
            phone.setText(selected.getMobile());
        }
        rootView.findViewById(R.id.address_save).setOnClickListener(v -> save());
        // Tapping opens the full suggestion list without any typing first; the list is empty until
        // showCountries sets an adapter.
        country.setOnClickListener(v -> country.showDropDown());
        province.setOnClickListener(v -> province.showDropDown());
        // The fetch runs on an io thread and the result is delivered on the main thread because
        // showCountries touches views; on failure the trace is only printed and the country field
        // stays free text with no suggestions.
        new CountryLoader(requireContext(), null).fetchCountries()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCountries, Throwable::printStackTrace);
        return rootView;
    }

    /** The shop's countries to pick from; picking one offers its provinces. */
    private void showCountries(List<CountryModel> countries) {
        // The list can arrive after the sheet has been closed, when requireContext would throw.
        if (!isAdded()) {
            return;
        }
        country.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line, names(countries)));
        country.setOnItemClickListener((parent, view, position, id) -> {
            // A newly chosen country clears the province, since the old one belonged to the
            // previous country.
            province.setText("");
            offerProvinces(countries, (String) parent.getItemAtPosition(position));
        });
        // A country that is already filled in, for example from the address being edited, gets its
        // provinces offered without being chosen again.
        offerProvinces(countries, text(country));
    }

    /**
     * Looks for a case-sensitive exact name match. When no country matches, the province adapter
     * is left as it was; when several match, the last one wins.
     */
    private void offerProvinces(List<CountryModel> countries, String countryName) {
        for (CountryModel shopCountry : countries) {
            if (shopCountry.getName().equals(countryName)) {
                province.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line, names(shopCountry.getProvinces())));
            }
        }
    }

    /**
     * A null list gives an empty list, so the adapters always receive a list and a country without
     * provinces simply offers none.
     */
    private static List<String> names(List<CountryModel> places) {
        List<String> names = new ArrayList<>();
        if (places != null) {
            for (CountryModel place : places) {
                names.add(place.getName());
            }
        }
        return names;
    }

    /**
     * Trimmed text, so a field holding only spaces counts as empty in save.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void save() {
        // Only the first name, first address line, city and country are required; the last name,
        // zip, province and phone may be saved empty.
        if (TextUtils.isEmpty(text(firstName)) || TextUtils.isEmpty(text(address1)) || TextUtils.isEmpty(text(city)) || TextUtils.isEmpty(text(country))) {
            Toast.makeText(requireContext(), R.string.address_incomplete, Toast.LENGTH_SHORT).show();
            return;
        }
        if (addEmail && !Patterns.EMAIL_ADDRESS.matcher(text(email)).matches()) {
            Toast.makeText(requireContext(), R.string.address_email_required, Toast.LENGTH_SHORT).show();
            return;
        }
        AddressModel address = new AddressModel();
        // An edited address keeps its id. A new address, or one whose id is empty, gets a random
        // UUID, so every saved address carries an id.
        address.setId(selected != null && !TextUtils.isEmpty(selected.getId()) ? selected.getId() : UUID.randomUUID().toString());
        address.setFirst_name(text(firstName));
        address.setLast_name(text(lastName));
        address.setAddress1(text(address1));
        address.setCity(text(city));
        address.setPincode(text(zip));
        address.setState(text(province));
        address.setCountry(text(country));
        address.setMobile(text(phone));
        // Without add_email no email is set here, so the shipping step's non-empty email check
        // leaves its stored guest email as it was.
        if (addEmail) {
            address.setEmail(text(email));
        }
        // The multi-step checkout wins only when the host also implements CheckoutListener.
        // Otherwise a ShippingHostListener host gets the address, and if the host is neither, the
        // address goes nowhere while the sheet still closes.
        if ("one_page_checkout".equals(sourceScreen) && getActivity() instanceof CheckoutListener) {
            ((CheckoutListener) getActivity()).handleUpdate("billing_address".equals(addressType)
                    ? "credit_card_page_update_billing_address" : "address_shipping_page_update_address", address);
        } else if (getActivity() instanceof ShippingHostListener) {
            ((ShippingHostListener) getActivity()).onResult(addressType, address);
        }
        // Reached only after every check has passed; failed checks return earlier and keep the
        // sheet open.
        dismiss();
    }
}
