/*
 * Mirrors each text change into the model and removes any error shown on the field's input layout.
 */
package beltanex.android.app.cart

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.ui.databinding.InputFieldBinding

// Clears the field's error on every text change and writes the new text into the model.
class ErrorClearingTextWatcher(private val item: InputFieldBinding, private val model: IntegrationsModel) : TextWatcher {

    override fun afterTextChanged(editable: Editable) = Unit

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // The error state is reset only when an error is currently shown, so typing into a clean
        // field leaves the layout alone.
        if (!TextUtils.isEmpty(item.inputLayout.getError())) {
            item.inputLayout.setErrorEnabled(false)
            item.inputLayout.setError(null)
        }
        // Stores the whole current text, not just the changed span, so the model holds what the
        // field shows.
        model.setValue(charSequence.toString())
    }
}
