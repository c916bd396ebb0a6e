/*
 * Collects and checks card details in a bottom sheet. onCreateView may prefill the fields from the
 * "card_data" argument. save() checks number, names, expiry and security code in that order and
 * stops at the first failure with an error or message. A card that passes is sent as JSON to
 * onFeatureResponse of the nearest CheckoutListener, first the parent fragment and then the
 * activity, and the sheet is dismissed.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

import beltanex.android.app.R;
import beltanex.android.app.helpers.CheckoutListener;

/**
 * The card form of the checkout: number, name, expiry and security code. A card that passes the
 * checks goes to the checkout page as ("credit_card_details", card JSON with number, firstName,
 * lastName, expireMonth, expireYear, verificationCode); a card given in card_data fills the form.
 */
public class PaymentDetailsFragment extends BaseBottomSheetFragment {
    private TextInputLayout numberLayout;
    private EditText number, firstName, lastName, month, year, cvv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_details, container, false);
        numberLayout = rootView.findViewById(R.id.card_number_layout);
        number = rootView.findViewById(R.id.card_number);
        firstName = rootView.findViewById(R.id.card_first_name);
        lastName = rootView.findViewById(R.id.card_last_name);
        month = rootView.findViewById(R.id.card_expiry_month);
        year = rootView.findViewById(R.id.card_expiry_year);
        cvv = rootView.findViewById(R.id.card_cvv);
        Bundle args = getArguments();
        if (args != null && !TextUtils.isEmpty(args.getString("card_data"))) {
            try {
                // Malformed card_data is only printed, and the form then stays empty.
                JSONObject card = new JSONObject(args.getString("card_data"));
                number.setText(card.optString("number"));
                firstName.setText(card.optString("firstName"));
                lastName.setText(card.optString("lastName"));
                month.setText(card.optString("expireMonth"));
                year.setText(card.optString("expireYear"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        rootView.findViewById(R.id.card_save).setOnClickListener(v -> save());
        return rootView;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /** The Luhn check a card number passes, with 12 to 19 digits. */
    static boolean isValidCardNumber(String digits) {
        // Only plain digits pass this pattern, so spaces or letters fail before any sum is
        // computed.
        if (!digits.matches("[0-9]{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            // Counts from the rightmost digit and doubles every second one. A doubled digit above
            // 9 loses 9, so 7 gives 14 and then 5.
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        // Example "123456789007": the undoubled digits 7, 0, 8, 6, 4, 2 sum to 27. The doubled
        // digits 0, 9, 7, 5, 3, 1 give 0, 9, 5, 1, 6, 2, summing to 23. The total is 50, so the
        // number passes.
        return sum % 10 == 0;
    }

    private void save() {
        // Spaces and dashes are allowed while typing, so "1234 5678-9007" becomes "123456789007".
        String digits = text(number).replaceAll("[ -]", "");
        if (!isValidCardNumber(digits)) {
            numberLayout.setError(getString(R.string.invalid_card_number));
            return;
        }
        // Clears the number error left by an earlier failed attempt.
        numberLayout.setError(null);
        if (TextUtils.isEmpty(text(firstName)) || TextUtils.isEmpty(text(lastName))) {
            showMessage(getString(R.string.card_details_required));
            return;
        }
        // isDigitsOnly is true for an empty string, so the isEmpty check keeps parseInt from
        // getting "". Empty or non-digit input becomes 0 and fails the expiry check.
        int expireMonth = TextUtils.isDigitsOnly(text(month)) && !text(month).isEmpty() ? Integer.parseInt(text(month)) : 0;
        int expireYear = TextUtils.isDigitsOnly(text(year)) && !text(year).isEmpty() ? Integer.parseInt(text(year)) : 0;
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. The year is compared as written, so it must
        // have four digits. In month 6 of the current year, month 5 is refused and month 6 is
        // accepted.
        if (expireMonth < 1 || expireMonth > 12 || expireYear < now.get(Calendar.YEAR)
                || (expireYear == now.get(Calendar.YEAR) && expireMonth < now.get(Calendar.MONTH) + 1)) {
            showMessage(getString(R.string.invalid_card_expiry));
            return;
        }
        // The security code must be three or four digits, nothing else.
        if (!text(cvv).matches("[0-9]{3,4}")) {
            showMessage(getString(R.string.invalid_card_cvv));
            return;
        }
        JSONObject card = new JSONObject();
        try {
            card.put("number", digits);
            card.put("firstName", text(firstName));
            card.put("lastName", text(lastName));
            card.put("expireMonth", String.valueOf(expireMonth));
            card.put("expireYear", String.valueOf(expireYear));
            card.put("verificationCode", text(cvv));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With neither a parent fragment nor an activity acting as host, the card is dropped but
        // the sheet still closes.
        CheckoutListener host = getParentFragment() instanceof CheckoutListener ? (CheckoutListener) getParentFragment()
                : getActivity() instanceof CheckoutListener ? (CheckoutListener) getActivity() : null;
        if (host != null) {
            host.onFeatureResponse("credit_card_details", card.toString());
        }
        dismiss();
    }
}
