/*
 * Shows a bottom sheet that summarises a finished checkout: subtotal, discount, tax, shipping,
 * gift cards, the card used, addresses, line items and product recommendations. It also offers
 * buttons to continue shopping, contact support or open the order's details. onCreate fetches the
 * shared singletons that every later step reads; onViewCreated renders the Checkout given to the
 * constructor and then wires the buttons. Amounts come from two places, the Checkout object and
 * the cart state held in SDKUtility (subtotalprice, totalTax, shippingRate, discounts).
 * bindCheckout rewrites the payable total several times, so the last branch that runs decides what
 * is shown. The order-details button runs a complete-checkout mutation and, on success, opens
 * MyOrdersDetailsActivity with the returned order.
 */
package beltanex.android.app.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients
import ecommerce.privaza.shopify.buy3.model.Checkout
import ecommerce.privaza.shopify.buy3.model.Customer
import ecommerce.privaza.shopify.buy3.model.DiscountCode
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.plobalapps.shopify.buy3.mutation.CompleteCheckoutMutation
import ecommerce.privaza.shopify.common.PAEventLogger
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.plobalapps.shopify.common.Utility
import beltanex.android.app.MainMenuTypeSeven
import beltanex.android.app.MainMenuTypeThree
import beltanex.android.app.R
import beltanex.android.app.ViewIdHolder
import beltanex.android.app.activities.ContactUsActivity
import beltanex.android.app.activities.MyOrdersDetailsActivity
import beltanex.android.app.adapter.LineItemsAdapter
import beltanex.android.app.binding.FragmentOrderConfirmationBinding
import beltanex.android.app.helpers.OrderDetailsPageLoader
import beltanex.android.app.helpers.withLeadingComma
import privaza.android.baselib.cart.AnalyticsTracker
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.network.NetworkStatusChecker
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.PaymentOptionsModel
import java.math.BigDecimal

/**
 * The checkout is held only as a constructor property and is not put in fragment arguments, so a
 * sheet re-created by the system always receives null through the secondary constructor.
 */
class OrderConfirmationSheet(private val checkout: Checkout?) : BottomSheetDialogFragment() {

	/** The system re-creates the sheet with no arguments; with no checkout to show, it closes. */
	constructor() : this(null)

	/**
	 * Non-null only between onCreateView and onDestroyView. requireBinding throws outside that
	 * window, so every render and click handler must run while the view exists.
	 */
	private var binding: FragmentOrderConfirmationBinding? = null

	/**
	 * Assigned only in handleOrder after the complete-checkout mutation succeeds. Reading it
	 * earlier throws UninitializedPropertyAccessException.
	 */
	lateinit var orderItem: Customer.Order
	private lateinit var analyticsTracker: AnalyticsTracker

	private lateinit var sdkUtility: SDKUtility
	/**
	 * Starts null. bindCheckout may replace it with the result of getCardEnding when SDKUtility
	 * holds a card ending.
	 */
	private var cardNumber: String? = null
	private var email: String? = null
	private var selectedBillingAddress: AddressModel? = null
	private var checkoutId: String? = null
	private var preferences: SharedPreferences? = null
	/**
	 * Sent together with paymentOption to the payment-failure analytics in onError.
	 */
	private var paymentAmount = 0f
	private var paymentOption: PaymentOptionsModel? = null
	/**
	 * Created in onCreate and handed to OrderDetailsPageLoader, which holds the recommendation
	 * subscriptions.
	 */
	private lateinit var disposables: io.reactivex.disposables.CompositeDisposable
	/**
	 * Set together with orderNumber once the mutation returns an order.
	 */
	private var orderPlaced: Boolean = false
	private var orderNumber: String? = null
	private lateinit var evenLogger: PAEventLogger

	private val requireBinding get() = binding!!

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// dismissAllowingStateLoss is used because this can run while state is being restored. The
		// rest of onCreate still runs, and onViewCreated returns early when there is no checkout.
		if (checkout == null) dismissAllowingStateLoss()
		analyticsTracker = AnalyticsTracker.getInstance(requireActivity().applicationContext)
		sdkUtility = SDKUtility.getInstance(requireActivity())
		evenLogger = PAEventLogger.getInstance(requireActivity().applicationContext)
		disposables = io.reactivex.disposables.CompositeDisposable()
		// Mode 0 is Context.MODE_PRIVATE, and the package name serves as the file name.
		preferences = requireActivity().getSharedPreferences(requireActivity().packageName, 0)
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		binding = FragmentOrderConfirmationBinding.inflate(inflater, container, false)
		return requireBinding.root
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Expands the sheet fully when it is shown so the long summary does not open half
		// collapsed. The non-null assertion relies on the material dialog layout containing
		// design_bottom_sheet.
		dialog?.setOnShowListener { di ->
			(di as BottomSheetDialog)
				.findViewById<View>(R.id.design_bottom_sheet)!!
				.also { BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED }
		}

		// Returning here on a null checkout also skips the listener setup below, so a sheet
		// without a checkout has no working buttons.
		bindCheckout(checkout ?: return)            // render data that's already present in checkout object
		bindOrderHistoryToggle()
		bindClickListeners()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		binding = null
	}

	@SuppressLint("SetTextI18n")
	private fun bindCheckout(checkout: Checkout) {
		requireBinding.layoutOrderSummary.visibility = View.VISIBLE

		val utility = Utility.getInstance(context)

		requireBinding.tvSubtotal.text = analyticsTracker.getMoneyFormat(checkout.subtotalPrice.toString())

		// Discount priority: a local discount with a non-empty amount wins, then a web discount
		// with a non-empty amount. Otherwise the discount row is hidden.
		if (sdkUtility.localDiscount != null && sdkUtility.localDiscount.amount != null && sdkUtility.localDiscount.amount.isNotEmpty()) {
			requireBinding.tvDiscount.text = "- " + analyticsTracker.getMoneyFormat("" + sdkUtility.localDiscount.amount)
		} else if (sdkUtility.discounfFromWeb != null && sdkUtility.discounfFromWeb.amount != null) {
			if (sdkUtility.discounfFromWeb.amount.isNotEmpty()) {
				requireBinding.tvDiscount.text = "- " + analyticsTracker.getMoneyFormat("" + sdkUtility.discounfFromWeb.amount)
			} else {
				requireBinding.layoutDiscount.visibility = View.GONE
			}
		} else {
			requireBinding.layoutDiscount.visibility = View.GONE
		}

		// tvTotal is written again near the end of this method with the currency and the raw total
		// price, so this value does not survive.
		requireBinding.tvTotal.text = analyticsTracker.getMoneyFormat(checkout.subtotalPrice.toString())
		requireBinding.tvCartTotal.text = analyticsTracker.getMoneyFormat(checkout.subtotalPrice.toString())

		if (!checkout.taxExempt) {
			// toInt truncates, so a tax below one unit, such as 0.75, hides the tax row.
			if (checkout.totalTax.toInt() > 0) {
				requireBinding.tvTax.text = analyticsTracker.getMoneyFormat("" + checkout.totalTax)
			} else {
				requireBinding.layoutTax.visibility = View.GONE
			}

			// When a web discount exists and the tvTaxAmount id resolves in this view,
			// SDKUtility's totalTax replaces the checkout tax and re-shows the row. A parse
			// failure is printed and ignored, which leaves the checkout tax in place.
			try {
				if (sdkUtility.discounfFromWeb != null) {
					if (view?.findViewById<TextView>(ViewIdHolder.Ids.tvTaxAmount) != null) {
						if (sdkUtility.totalTax.toFloat() > 0) {
							requireBinding.layoutTax.visibility = View.VISIBLE
							requireBinding.tvTax.text = analyticsTracker.getMoneyFormat("" + sdkUtility.totalTax)
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		} else {
			requireBinding.layoutTax.visibility = View.GONE
		}

		// First value for the payable amount. The discount, gift-card and shipping branches below
		// may overwrite it.
		requireBinding.tvPayableAmount.text = analyticsTracker.getMoneyFormat(checkout.totalPrice.toString())

		// deductValue is the base that shipping is later added to. Example: subtotal 100 with tax
		// 8 gives 108 when tax must be added, or 100 when the discount includes tax or prices
		// already include it.
		var deductValue = sdkUtility.subtotalprice.toDouble()
		var discount: DiscountCode? = null
		if (sdkUtility.discounfFromWeb != null) {
			try {
				discount = sdkUtility.discounfFromWeb
				discount?.let {
					deductValue = if (it.includesTax || sdkUtility.taxIncluded) {
						sdkUtility.subtotalprice.toDouble()
					} else {
						sdkUtility.totalTax.toDouble() + sdkUtility.subtotalprice.toDouble()
					}
					val value = analyticsTracker.getMoneyFormat(deductValue.toString())
					requireBinding.tvPayableAmount.text = value
				}
			} catch (e: Exception) {
				e.printStackTrace()
			}
		} else {
			// Compared as a string, so only exactly "0" skips this; "0.00" still goes through the
			// sum.
			if (sdkUtility.subtotalprice != "0") {
				deductValue = if (!sdkUtility.taxIncluded) {
					sdkUtility.totalTax.toDouble() + sdkUtility.subtotalprice.toDouble()
				} else {
					sdkUtility.subtotalprice.toDouble()
				}
			}
		}

		// Card row source: the stored card number first, then SDKUtility's card ending. If neither
		// exists, every card view is hidden.
		cardNumber.let { number ->
			if (!number.isNullOrEmpty()) {
				if (number == "1") cardNumber = "111111111111111$number"

				requireBinding.tvCardEnding.text = "ending with ${analyticsTracker.getCardEnding(cardNumber)}"
				requireBinding.tvCardAmount.text = "-${analyticsTracker.getMoneyFormat(checkout.totalPrice.toString())}"
				return@let
			}

			if (!sdkUtility.cardEnd.isNullOrEmpty()) {
				// The ending is padded with a fixed prefix and passed through getCardEnding. The
				// stored result then goes through getCardEnding again for display.
				cardNumber = "fdfdfdfdfdfd${sdkUtility.cardEnd}"
				cardNumber = analyticsTracker.getCardEnding(cardNumber)

				requireBinding.tvCardEnding.text = "ending with ${analyticsTracker.getCardEnding(cardNumber)}"
				requireBinding.tvCardAmount.text = "-${analyticsTracker.getMoneyFormat("" + checkout.totalPrice)}"
				return@let
			}

			requireBinding.layoutCard.visibility = View.GONE
			requireBinding.tvCardEnding.visibility = View.GONE
			requireBinding.tvCardLabel.visibility = View.GONE
			requireBinding.tvCardAmount.visibility = View.GONE
		}

		// Each gift card whose amountUsed is non-zero adds a row and is subtracted from
		// totalPrice. Example: total 50 with cards using 20 and 0.0 shows one row and a payable
		// amount of 30.
		if (checkout.appliedGiftCards.isNotEmpty()) {
			var total = checkout.totalPrice

			for (idx in checkout.appliedGiftCards.indices) {
				// Inflated without a parent and attached only when the card was actually used.
				val giftCardLayout: View = layoutInflater.inflate(R.layout.layout_gift_card, null)

				// The skip is a string match against "0.0", so only amounts that print exactly
				// that way are left out.
				if (checkout.appliedGiftCards[idx].amountUsed.toString() != "0.0") {
					requireBinding.layoutGiftCards.addView(giftCardLayout)
					total = total.subtract(BigDecimal(checkout.appliedGiftCards[idx].amountUsed.toString()))
					giftCardLayout.findViewById<TextView>(ViewIdHolder.Ids.tvGiftCardAmount).text = "-${analyticsTracker.getMoneyFormat(checkout.appliedGiftCards[idx].amountUsed.toString())}"
				}

			}
			requireBinding.tvPayableAmount.text = analyticsTracker.getMoneyFormat(total.toString())
			// The card line also shows what remains after the gift cards.
			requireBinding.tvCardAmount.text = "-" + analyticsTracker.getMoneyFormat(total.toString())
		}

		// Shipping source: the checkout's shippingLine if present, else SDKUtility's shippingRate;
		// with neither, the shipping section is hidden.
		if(checkout.shippingLine != null) {
			requireBinding.layoutShipping.visibility = View.VISIBLE

			if ((checkout.shippingLine!!.title.isNotEmpty())) {
				requireBinding.layoutShippingMethod.visibility = View.VISIBLE
				requireBinding.tvShippingMethod.visibility = View.VISIBLE
				requireBinding.tvShippingMethod.text = checkout.shippingLine!!.title
			} else {
				requireBinding.layoutShippingMethod.visibility = View.GONE
				requireBinding.tvShippingMethod.visibility = View.GONE
			}


			// Only the first shipping discount allocation is subtracted from the line price.
			if ((checkout.discountAllocationShipping != null && checkout.discountAllocationShipping!!.isNotEmpty())) {
				val priceAfterApplyingCoupon = checkout.shippingLine!!.price.subtract(BigDecimal(checkout.discountAllocationShipping!![0].amount))
				// toInt truncates, so 0.50 left after the coupon takes the free branch below.
				if (priceAfterApplyingCoupon.toInt() > 0) {
					requireBinding.tvShippingAmount.text = analyticsTracker.getMoneyFormat("" + priceAfterApplyingCoupon)
					if (discount != null) {
						// Example: a deductValue of 108 with 5 left after the coupon gives 103.
						val total = deductValue - priceAfterApplyingCoupon.toString().toDouble()
						requireBinding.tvPayableAmount.text = analyticsTracker.getMoneyFormat(total.toString())
					}

				} else {
					// Shows the free label unless both subtotal and SDKUtility's rate are
					// positive. In that case payable is deductValue plus the rate, rounded to two
					// decimals: 108 + 4.999 gives 11299.9, rounded to 11300, then 113.0.
					var shipAmount = getString(R.string.txt_free)
					if (sdkUtility.subtotalprice.toFloat() > 0) {
						if (null != sdkUtility.shippingRate && sdkUtility.shippingRate.toDouble() > 0) {
							val total = analyticsTracker.getMoneyFormat(
								(Math.round(
									(deductValue + sdkUtility.shippingRate.toDouble()) * 100.0
								) / 100.0).toString()
							)
							requireBinding.tvPayableAmount.text = total
							shipAmount = analyticsTracker.getMoneyFormat(sdkUtility.shippingRate)
						}
					}
					requireBinding.tvShippingAmount.text = shipAmount
				}

			} else {
				// No shipping discount, so the line price is shown as is when it is at least one
				// unit after truncation.
				if (checkout.shippingLine!!.price.toInt() > 0) {
					val shipAmount = checkout.shippingLine!!.price.toString()
					requireBinding.tvShippingAmount.text = analyticsTracker.getMoneyFormat("" + shipAmount)

					if (discount != null) {
						// Example: deductValue 108 plus shipping 7.5 gives 115.5.
						val total = deductValue + shipAmount.toDouble()
						requireBinding.tvPayableAmount.text = analyticsTracker.getMoneyFormat(total.toString())
					}

				} else {
					// Same free-or-rate rule and two-decimal rounding as the discounted branch
					// above.
					var shipAmount = getString(R.string.txt_free)
					if (sdkUtility.subtotalprice.toFloat() > 0) {
						if (null != sdkUtility.shippingRate && sdkUtility.shippingRate.toDouble() > 0) {
							val total = analyticsTracker.getMoneyFormat(
								(Math.round(
									(deductValue + sdkUtility.shippingRate.toDouble()) * 100.0
								) / 100.0).toString()
							)
							requireBinding.tvPayableAmount.text = total
							shipAmount = analyticsTracker.getMoneyFormat(sdkUtility.shippingRate)
						}
					}

					requireBinding.tvShippingAmount.text = shipAmount
				}
			}
		} else {
			// Without a shipping line, the rate stored in SDKUtility stands in, provided it is
			// non-null and non-empty.
			if (sdkUtility.shippingRate != null && sdkUtility.shippingRate != "") {
				if (checkout.discountAllocationShipping != null && checkout.discountAllocationShipping!!.isNotEmpty()) {
					val priceAfterApplyingCoupon =
						BigDecimal(sdkUtility.shippingRate).subtract(BigDecimal(checkout.discountAllocationShipping!![0].amount))
					if (priceAfterApplyingCoupon.toInt() > 0) {
						requireBinding.tvShippingAmount.text = analyticsTracker.getMoneyFormat("" + priceAfterApplyingCoupon)
						if (discount != null) {
							// Example: deductValue 100 plus 3 left after the coupon gives 103.
							val total = deductValue + priceAfterApplyingCoupon.toString().toDouble()
							requireBinding.tvPayableAmount.text = analyticsTracker.getMoneyFormat(total.toString())
						}

					} else {
						var shipAmount = getString(R.string.txt_free)
						if (sdkUtility.subtotalprice.toFloat() > 0) {
							if (null != sdkUtility.shippingRate && sdkUtility.shippingRate.toDouble() > 0) {
								val total = analyticsTracker.getMoneyFormat(
									(Math.round(
										(deductValue + sdkUtility.shippingRate.toDouble()) * 100.0
									) / 100.0).toString()
								)
								requireBinding.tvPayableAmount.text = total
								shipAmount = analyticsTracker.getMoneyFormat(sdkUtility.shippingRate)
							}
						}

						requireBinding.tvShippingAmount.text = shipAmount
					}
				} else {

					// With a positive subtotal and rate, the rate is shown and added to
					// deductValue without the rounding used elsewhere.
					if (sdkUtility.subtotalprice.toFloat() > 0 && null != sdkUtility.shippingRate && sdkUtility.shippingRate.toDouble() > 0) {
						requireBinding.tvShippingAmount.text = analyticsTracker.getMoneyFormat(sdkUtility.shippingRate.toString())
						if (discount != null || (null != sdkUtility.shippingRate && sdkUtility.shippingRate.toDouble() > 0)) {
							val subTotal =
								deductValue + sdkUtility.shippingRate.toDouble()
							val total = analyticsTracker.getMoneyFormat(subTotal.toString())
							requireBinding.tvPayableAmount.text = total
						}

					} else {
						// Reached when the subtotal or the rate is not positive, so the free label
						// is what is normally shown here.
						var shipAmount = getString(R.string.txt_free)
						if (sdkUtility.subtotalprice.toFloat() > 0) {
							if (null != sdkUtility.shippingRate && sdkUtility.shippingRate.toDouble() > 0) {
								val total = analyticsTracker.getMoneyFormat(
									(Math.round(
										(deductValue + sdkUtility.shippingRate.toDouble()) * 100.0
									) / 100.0).toString()
								)
								requireBinding.tvPayableAmount.text = total
								shipAmount = analyticsTracker.getMoneyFormat(sdkUtility.shippingRate)
							}
						}

						requireBinding.tvShippingAmount.text = shipAmount
					}
				}
				// The shipping method name from SDKUtility fills the method row only in this
				// fallback path; the shipping-line path uses the line title.
				if (sdkUtility.shippingMethod.toString().isNotEmpty()) {
					requireBinding.layoutShippingMethod.visibility = View.VISIBLE
					requireBinding.tvShippingMethod.visibility = View.VISIBLE
					requireBinding.tvShippingMethod.text = sdkUtility.shippingMethod.toString()
				}
			} else {
				requireBinding.layoutShipping.visibility = View.GONE
				requireBinding.layoutShippingMethod.visibility = View.GONE
				requireBinding.tvShippingMethod.visibility = View.GONE
			}
		}

		Log.e("BTNORDER-GEMAIL::", "$email")
		// Email source priority: the email field, then the logged-in customer, then the stored
		// guest email.
		if (!TextUtils.isEmpty(email)) {
			requireBinding.tvEmail.text = email
			// The order-details button stays visible only on the logged-in customer path.
			requireBinding.btnOrderDetails.visibility = View.GONE

			showThankYouTitle()
		} else {
			Log.e("BTNORDER-LOGIN::", "${utility.IsUserLoggedIn()}")
			Log.e("BTNORDER-CUSTOMER::", "${SDKUtility.getCustomer()}")
			// Logged-in customers get a title built from resolveFirstName and resolveLastName
			// rather than showThankYouTitle.
			if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
				requireBinding.tvEmail.text = SDKUtility.getCustomer().email
				requireBinding.tvThankYou.text = getString(R.string.title_thank_you) + " " + resolveFirstName(
					checkout,
					true
				) + " " + resolveLastName(checkout) + "!"
			} else {
				showThankYouTitle()

				if (sdkUtility.guestEmail != null && sdkUtility.guestEmail != "") {
					requireBinding.tvEmail.text = sdkUtility.guestEmail
					// The guest email is cleared once shown, so a later render will not show it
					// again.
					sdkUtility.setGuestEmail("")
				}

				requireBinding.btnOrderDetails.visibility = View.GONE
			}

		}

		// SDKUtility's shipping address wins. The checkout fallback passes empty strings for first
		// name and phone, so those parts are left out.
		if (sdkUtility.shippingAddress != null) {
			requireBinding.tvShippingAddress.text =
				formatAddress(
					sdkUtility.shippingAddress.firstName,
					sdkUtility.shippingAddress.lastName,
					sdkUtility.shippingAddress.address1,
					"",
					sdkUtility.shippingAddress.city,
					sdkUtility.shippingAddress.province,
					sdkUtility.shippingAddress.country,
					sdkUtility.shippingAddress.zip,
					sdkUtility.shippingAddress.phone
				)
		} else if (checkout.shippingAddress != null) {
			// formatAddress skips the empty parts, so this address starts at the last name.
			requireBinding.tvShippingAddress.text = formatAddress(
				"",
				checkout.shippingAddress!!.lastName,
				checkout.shippingAddress!!.address1,
				"",
				checkout.shippingAddress!!.city,
				checkout.shippingAddress!!.province,
				checkout.shippingAddress!!.country,
				checkout.shippingAddress!!.zip,
				""
			)
		}

		// Uses the order number nested in the checkout, not the number returned by the mutation.
		requireBinding.tvOrderNumber.text = "${getString(R.string.txt_order_number)} ${checkout.order.number}"

		// Billing source: selectedBillingAddress, then SDKUtility's billing address. The rows are
		// hidden when neither exists or the chosen one has an empty address1.
		if (selectedBillingAddress != null) {
			if (selectedBillingAddress!!.address1.isEmpty()) {
				requireBinding.layoutBillingAddress.visibility = View.GONE
				requireBinding.tvBillingAddress.visibility = View.GONE
			} else {
				requireBinding.layoutBillingAddress.visibility = View.VISIBLE
				requireBinding.tvBillingAddress.visibility = View.VISIBLE
				requireBinding.tvBillingAddress.text = formatAddress(
					selectedBillingAddress!!.first_name,
					selectedBillingAddress!!.last_name,
					selectedBillingAddress!!.address1,
					"",
					selectedBillingAddress!!.city,
					selectedBillingAddress!!.state,
					selectedBillingAddress!!.country,
					selectedBillingAddress!!.pincode,
					selectedBillingAddress!!.mobile
				)
			}
		} else if (sdkUtility.billingAddress != null) {
			if (sdkUtility.billingAddress.address1.isEmpty()) {
				requireBinding.layoutBillingAddress.visibility = View.GONE
				requireBinding.tvBillingAddress.visibility = View.GONE
			} else {
				requireBinding.layoutBillingAddress.visibility = View.VISIBLE
				requireBinding.tvBillingAddress.visibility = View.VISIBLE
				requireBinding.tvBillingAddress.text = formatAddress(
					sdkUtility.billingAddress.firstName,
					sdkUtility.billingAddress.lastName,
					sdkUtility.billingAddress.address1,
					"",
					sdkUtility.billingAddress.city,
					sdkUtility.billingAddress.province,
					sdkUtility.billingAddress.country,
					sdkUtility.billingAddress.zip,
					sdkUtility.billingAddress.phone
				)
			}
		} else {
			requireBinding.layoutBillingAddress.visibility = View.GONE
			requireBinding.tvBillingAddress.visibility = View.GONE
		}

		// The cast requires lineItems to be an ArrayList at runtime; any other List type throws
		// ClassCastException here.
		showLineItems(checkout.lineItems as ArrayList<LineItem>, checkout.currency)

		// Replaces the formatted total set earlier with the currency string directly followed by
		// the raw total price.
		requireBinding.tvTotal.text = checkout.currency + checkout.totalPrice

		// Runs last and needs at least one line item.
		showRecommendations(checkout)
	}

	/**
	 * Lists the items horizontally, and the adapter formats prices with the given currency.
	 */
	fun showLineItems(orderItemList: ArrayList<LineItem>, currency: String) {
		requireBinding.rvLineItems.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
		val adapter = LineItemsAdapter(orderItemList, requireContext(), currency)
		requireBinding.rvLineItems.adapter = adapter
	}

	@SuppressLint("SetTextI18n")
	private fun formatAddress(
		firstName: String?, lastName: String?, address1: String?, address2: String?,
		city: String?, province: String?, country: String?, zip: String?, phone: String?,
	): String {
		val builder = StringBuilder()

		if (firstName != null && firstName.isNotEmpty() && firstName != "null")
			builder.append("$firstName ")

		if (lastName != null && lastName.isNotEmpty() && lastName != "null")
			builder.append("$lastName")

		if (address1 != null && address1.isNotEmpty() && address1 != "null")
			builder.append(withLeadingComma(address1))

		if (address2 != null && address2.isNotEmpty() && address2 != "null")
			builder.append(withLeadingComma(address2))

		if (city != null && city.isNotEmpty() && city != "null")
			builder.append(withLeadingComma(city))

		if (province != null && province.isNotEmpty() && province != "null")
			builder.append(withLeadingComma(province))

		if (country != null && country.isNotEmpty() && country != "null")
			builder.append(withLeadingComma(country))

		if (null != zip && zip.isNotEmpty() && zip != "null")
			builder.append(withLeadingComma(zip))

		if (null != phone && phone.isNotEmpty() && phone != "null")
			builder.append(withLeadingComma(phone))

		return builder.toString()
	}

	/**
	 * A click listener on layoutContent makes taps on the content area get consumed there.
	 */
	private fun bindClickListeners() {
		requireBinding.btnContinueShopping.setOnClickListener { continueShopping(this, it) }
		requireBinding.btnContactUs.setOnClickListener { openContactUs(this, it) }
		requireBinding.layoutContent.setOnClickListener{ ignoreClick(it)}
		requireBinding.btnOrderDetails.setOnClickListener { placeOrder(this, it) }
	}

	private fun bindOrderHistoryToggle() {
		requireBinding.ivOrderHistoryArrow.setOnClickListener { toggleOrderHistory(this, it) }
	}

	@SuppressLint("SetTextI18n")
	private fun continueShopping(sheet: OrderConfirmationSheet, view: View) {
		sheet.sdkUtility.setSubtotalprice("0")
		sheet.sdkUtility.setShippingRate(null)
		dismiss()

		// Menu type "7", matched case-insensitively, opens MainMenuTypeSeven; any other or empty
		// type opens MainMenuTypeThree.
		var mIntent = Intent(requireActivity(), MainMenuTypeThree::class.java)

		if (!TextUtils.isEmpty(AppConfig.settings.getMenu_type())) {
			if (AppConfig.settings.getMenu_type().equals("7",true))
				mIntent = Intent(requireActivity(), MainMenuTypeSeven::class.java)
		}

		startActivity(mIntent)
		requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
	}

	private fun openContactUs(sheet: OrderConfirmationSheet, view: View) {
		startActivity(Intent(activity, ContactUsActivity::class.java))
		requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
	}

	private fun toggleOrderHistory(sheet: OrderConfirmationSheet, view: View) {
		// Flips the history panel and keeps the label and arrow icon in step with its visibility.
		if (requireBinding.layoutOrderHistory.visibility == View.VISIBLE) {
			requireBinding.layoutOrderHistory.visibility = View.GONE
			requireBinding.tvOrderHistory.text = requireContext().getString(R.string.show_oder_history)
			requireBinding.ivOrderHistoryArrow.setImageResource(R.drawable.ic_path_arrow_dwn)
		} else {
			requireBinding.tvOrderHistory.text = requireContext().getString(R.string.hide_oder_history)
			requireBinding.ivOrderHistoryArrow.setImageResource(R.drawable.ic_patharr_up)
			requireBinding.layoutOrderHistory.visibility = View.VISIBLE
		}
	}

	@SuppressLint("SetTextI18n")
	private fun resolveFirstName(checkout: Checkout, isLoggedIn: Boolean): String {
		return if (isLoggedIn && checkout.shippingAddress?.firstName.isNullOrEmpty())
			SDKUtility.getCustomer().firstName
		else if (checkout.shippingAddress?.firstName.isNullOrEmpty())
			sdkUtility.checkoutOld.shippingAddress?.firstName ?: ""
		else "${checkout.shippingAddress?.firstName ?: ""} "
	}

	@SuppressLint("SetTextI18n")
	private fun resolveLastName(checkout: Checkout): String {
		// Falls back to the old checkout's shipping last name when the current checkout has none,
		// and to an empty string when that is missing too.
		return if (checkout.shippingAddress?.lastName.isNullOrEmpty()) sdkUtility.checkoutOld.shippingAddress?.lastName ?: ""
		else checkout.shippingAddress?.lastName ?: ""
	}

	/**
	 * Checks connectivity first; when offline, only a toast is shown and no mutation runs.
	 */
	private fun placeOrder(sheet: OrderConfirmationSheet, view: View) {
		val connectionDetector = NetworkStatusChecker.getInstance(requireActivity().applicationContext)
		if (connectionDetector.isConnected()) {
			// The order id comes from the checkout, which is non-null here because the button
			// listener is set only after bindCheckout ran.
			checkoutId = sheet.checkout!!.order.id.toString()
			sheet.completeCheckout()
		} else {
			showToast(getString(R.string.check_internet))
		}
	}

	private fun completeCheckout() {
		val completeCheckoutMutation =
			CompleteCheckoutMutation(
				StorefrontClients.getInstance(),
				SDKUtility.graphClient(),
				requireActivity(),
				getString(R.string.tag_analytics_checkout)
			)

		// checkoutId is assigned in placeOrder immediately before this call, so completeCheckout
		// must only be reached through placeOrder.
		completeCheckoutMutation.execute(checkoutId!!, object : ResponseCallback<Any> {
			// Records the order and opens its details screen. Failures such as a detached fragment
			// making requireActivity throw are printed and swallowed.
			fun handleOrder(order: Customer.Order) {
				try {
					orderPlaced = true
					orderItem = order
					orderNumber = order.orderNumber.toString()
					startActivity(
						Intent(requireActivity(), MyOrdersDetailsActivity::class.java).also {
							// Customer.Order must be Parcelable at runtime, or the cast throws
							// into the catch below.
							it.putExtra("extra_details", orderItem as Parcelable)
							it.putExtra("source_screen", requireContext().getString(
								R.string.order_confirmation_screen))
						}
					)
					requireActivity()
						.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
				} catch (e: Exception) {
					e.printStackTrace()
				}
			}

			// Only reports the failure to analytics, with paymentAmount and paymentOption; nothing
			// is shown to the user.
			override fun onError(e: Throwable) {
				try {
					evenLogger.sendPaymentFailAnalytics(
						requireActivity().applicationContext,
						paymentAmount.toString(),
						paymentOption
					)
				} catch (e1: Exception) {
					e1.printStackTrace()
				}
			}

			override fun onResponse(response: Any) {
				// A response that is not a Customer.Order throws ClassCastException here, outside
				// handleOrder's try block.
				handleOrder(response as Customer.Order)
			}
		})
	}

	private fun showRecommendations(checkout: Checkout) {
		// Only the first line item drives the recommendations, and an empty list throws here.
		val productId = checkout.lineItems[0].productId
		val id =
			if (productId.contains("gid://shopify/Product/")) {
				productId.replace("gid://shopify/Product/", "")
			} else productId

		// Renders into lnrRecommendation and adds its subscriptions to the sheet's disposables.
		OrderDetailsPageLoader(
			requireContext(),
			"checkout_complete_page",
			analyticsTracker,
			requireBinding.lnrRecommendation,
			layoutInflater,
			id,
			disposables
		).load()
	}

	/**
	 * Shows the message through the custom toast layout instead of the default toast view.
	 */
	private fun showToast(s: String) {
		val context = requireActivity()
		val toast = Toast(context)
		val inflate = LayoutInflater.from(context).inflate(R.layout.toast_layout, null)
		val tvMessage = inflate.findViewById<TextView>(R.id.tvMessage)
		tvMessage.text = s
		toast.view = inflate
		toast.show()
	}

	/**
	 * Intentionally empty; its only role is to be the layoutContent click handler.
	 */
	private fun ignoreClick(view: View) {}

	/**
	 * Builds the title from the old checkout's shipping name, skipping blank or "null" parts and
	 * trimming the first name. Example: first name " Ana " and last name "Lee" give the title
	 * string followed by " Ana Lee!". Without that address, the name layout is hidden.
	 */
	private fun showThankYouTitle() {
		if (sdkUtility.checkoutOld != null && sdkUtility.checkoutOld.shippingAddress != null) {

			requireBinding.layoutCustomerName.visibility = View.VISIBLE
			val builder = StringBuilder()

			if (sdkUtility.checkoutOld.shippingAddress.firstName != null && sdkUtility.checkoutOld.shippingAddress.firstName.isNotEmpty()) {
				if (sdkUtility.checkoutOld.shippingAddress.firstName != "null") {
					builder.append("${sdkUtility.checkoutOld.shippingAddress.firstName.trim()} ")
				}
			}
			if (sdkUtility.checkoutOld.shippingAddress.lastName != null && sdkUtility.checkoutOld.shippingAddress.lastName.isNotEmpty()) {
				if (sdkUtility.checkoutOld.shippingAddress.lastName != "null") {
					builder.append(sdkUtility.checkoutOld.shippingAddress.lastName)
				}
			}
			requireBinding.tvThankYou.text =
				getString(R.string.title_thank_you) + " " + builder + "!"
		} else {
			requireBinding.tvThankYou.text = getString(R.string.title_thank_you) + "!"
			requireBinding.layoutCustomerName.visibility = View.GONE
		}
	}
}
