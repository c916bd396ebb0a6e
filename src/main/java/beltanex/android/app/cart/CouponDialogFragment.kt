/*
 * A bottom sheet where the shopper types a coupon code, shown fully expanded and skipping the
 * collapsed state. A tap on apply first rejects an empty code, then rejects the tap when there is
 * no network, each time showing a coloured error under the field. Otherwise the sheet clears the
 * error, locks the input behind a progress indicator and hands the code to the cart listener. The
 * sheet then stays in that loading state until the cart calls showCouponError, which unlocks it
 * with an error, or dismissOnSuccess. Every dismissal wipes the field and restores the button.
 */
package beltanex.android.app.cart

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import beltanex.android.app.R
import beltanex.android.app.binding.CouponDialogBinding
import beltanex.android.app.helpers.AnalyticsLogger
import beltanex.android.app.view.ErrorSpan
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.network.NetworkStatusChecker

class CouponDialogFragment(private val cartListener : ShoppingCartListener?) : BottomSheetDialogFragment() {
    /** The system re-creates the sheet with no arguments; it then answers to the cart it sits in. */
    constructor() : this(null)
    /**
     * Resolved on each access. With the no-argument constructor the parent fragment must implement
     * ShoppingCartListener, or the cast throws ClassCastException.
     */
    private val shoppingCartItemListener get() = cartListener ?: parentFragment as ShoppingCartListener
    private var binding: CouponDialogBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroyView, because those are where binding
     * is set and cleared.
     */
    private val mBinding get() = binding!!
    /**
     * Assigned in onCreateView, so it is ready before any apply tap can reach onApplyCouponClick.
     */
    private lateinit var checkNetworkStatus: NetworkStatusChecker

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CouponDialogBinding.inflate(inflater, container, false)
        checkNetworkStatus = NetworkStatusChecker.getInstance(
            requireActivity().applicationContext
        )
        onViewCreated(mBinding.root, savedInstanceState)
        return mBinding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet's container view can only be looked up once the dialog is showing, so the
        // behaviour is adjusted in the show listener.
        dialog.setOnShowListener { di ->
            setupBottomSheet(di)
        }
        return dialog
    }

    private fun setupBottomSheet(di: DialogInterface) {
        val bottomSheetDialog = di as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        // With skipCollapsed, a downward drag hides the sheet instead of stopping at a peek
        // height.
        behavior.setSkipCollapsed(true)
        behavior.setHideable(true)
    }

    override fun onViewCreated(dialog: View, savedInstanceState: Bundle?) {
        mBinding.titleText.text = getString(R.string.offer_title_coupon)

        // Pre-fills any code already held in AppConfig and puts the cursor after its last
        // character.
        if (!TextUtils.isEmpty(AppConfig.couponCode)) {
            mBinding.couponInput.setText(AppConfig.couponCode)
            mBinding.couponInput.setSelection(mBinding.couponInput.text.length)
        }
        mBinding.couponInputLayout.hint = getString(R.string.offer_hint_coupon)
        mBinding.applyButton.text = getString(R.string.shopping_cart_coupon_code_apply_coupon)
        mBinding.applyButton.isAllCaps = true
        mBinding.applyButton.setOnClickListener {
            onApplyCouponClick(it)
        }
    }


    private fun onApplyCouponClick(view: View) {
        try {
            AnalyticsLogger.logEvent("CarPg-showApplyCouponDialog-tv_proceed_button")
            shoppingCartItemListener.performHapticFeedbackOnView(view, true)

            //Check the coupon value entered and end the process if there is a failure
            val couponCode = mBinding.couponInput.text.toString().trim()
            //Check for empty coupon code and end the process with failure if entered
            if (couponCode.isEmpty()) {
                // An empty code is checked before the network, so a blank field reports the
                // empty-code message even when offline. The early return leaves the input enabled
                // for another try.
                mBinding.couponInputLayout.isErrorEnabled=true
                var errorTextFrmStringResource = getString(R.string.offer_empty_coupon)
                val errorString = SpannableString(errorTextFrmStringResource)
                val errorSpan = ErrorSpan(AppConfig.errorColor)
                errorString.setSpan(
                    errorSpan,
                    0,
                    errorString.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                mBinding.couponInputLayout.setError(errorString)
                shoppingCartItemListener.performHapticFeedbackOnView(mBinding.couponInputLayout, true)
                return
            }

            // Only reached with a non-blank code. This rejection also leaves the input editable
            // and the button visible.
            if (!checkNetworkStatus.isNetworkAvailable()) {
                mBinding.couponInputLayout.isErrorEnabled=true
                var errorTextFrmStringResource =
                    getString(R.string.internet_unavailble)
                val errorString = SpannableString(errorTextFrmStringResource)
                val errorSpan = ErrorSpan(AppConfig.errorColor)
                errorString.setSpan(
                    errorSpan,
                    0,
                    errorString.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                mBinding.couponInputLayout.setError(errorString)
                shoppingCartItemListener.performHapticFeedbackOnView(mBinding.couponInputLayout, true)
                return
            }
            // Any earlier error is cleared before the loading state so it does not stay under the
            // field while the request runs.
            mBinding.couponInputLayout.setError("")
            mBinding.couponInputLayout.isErrorEnabled=false

            // The button is made INVISIBLE, not GONE, so it keeps its space while hidden.
            // showCouponError or resetCouponInput bring it back.
            mBinding.loadingProgress.visibility = View.VISIBLE
            mBinding.applyButton.visibility = View.INVISIBLE
            mBinding.couponInput.isEnabled = false
            shoppingCartItemListener.performHapticFeedbackOnView(mBinding.couponInputLayout)
            // The coupon code is handed on through applyCouponCode rather than showMessageToast.
            shoppingCartItemListener.applyCouponCode(couponCode)
        } catch (ex: Exception) {
            Log.e("Error", ex.message!!)
        }
    }

    /**
     * Called by the cart after a failed apply. The isAdded check skips the work when the sheet is
     * no longer attached. Otherwise it shows the failure text and undoes the loading state from
     * onApplyCouponClick.
     */
    fun showCouponError() {
        if (isAdded) {
            var errorTextFrmStringResource = getString(R.string.msg_apply_coupon_failure)
            val errorString = SpannableString(errorTextFrmStringResource)
            shoppingCartItemListener.performHapticFeedbackOnView(mBinding.couponInputLayout, true)
            val errorSpan = ErrorSpan(AppConfig.errorColor)
            errorString.setSpan(
                errorSpan,
                0,
                errorString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            mBinding.couponInputLayout.setError(errorString)
            mBinding.couponInputLayout.isErrorEnabled=true
            mBinding.couponInput.isEnabled = true
            mBinding.loadingProgress.visibility = View.GONE
            mBinding.applyButton.visibility = View.VISIBLE
        }
    }

    /**
     * The isAdded check keeps dismiss from being called on a sheet that is not attached.
     */
    fun dismissOnSuccess() {
        if (isAdded) {
            dismiss()
        }
    }

    /**
     * Every dismissal, whether by success, drag or back press, resets the field, so the next
     * showing starts blank rather than locked in loading.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        resetCouponInput()
    }

    private fun resetCouponInput() {
        mBinding.couponInputLayout.isErrorEnabled=false
        mBinding.couponInput.setText("")
        mBinding.couponInput.isEnabled = true
        mBinding.loadingProgress.visibility = View.GONE
        mBinding.applyButton.visibility = View.VISIBLE
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding with the view, so mBinding must not be read after this point.
        binding = null
    }

}
