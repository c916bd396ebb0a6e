/*
 * Holds typed, final references to the views of one data-binding layout, so screen code can reach
 * each view without looking it up by id. A concrete subclass resolves the views and hands them to
 * the protected constructor. The constructor forwards the binding component, root view and local
 * field count to ViewDataBinding, then copies every argument into the field of the same name.
 * Nothing here reads or changes the views afterwards, and no argument is checked for null, since
 * the NonNull annotations are lint hints only. One field, sellerInfo, holds a nested binding
 * object rather than a view.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.FlowLayout;

public abstract class ProductDetailFragmentBinding extends ViewDataBinding {
  /**
   * Every field below is public and final and is written once, in the constructor, from the
   * parameter with the same name. Outside code can read a reference but can never replace it.
   */
  @NonNull
  public final ImageView backImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final ImageView imageOne;

  @NonNull
  public final ImageView imageTwo;

  @NonNull
  public final RelativeLayout imageLayout;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView oldPriceText;

  @NonNull
  public final RelativeLayout discountLayout;

  @NonNull
  public final TextView discountText;

  @NonNull
  public final ImageView closeImage;

  /**
   * DotProgressBar comes from the shared base library's customView package, as does FlowLayout
   * below. Both loadingProgressBar and cartProgressBar have this type, so callers tell them apart
   * only by name.
   */
  @NonNull
  public final DotProgressBar loadingProgressBar;

  @NonNull
  public final RelativeLayout reviewLayout;

  @NonNull
  public final TextView reviewText;

  @NonNull
  public final RelativeLayout stockLayout;

  @NonNull
  public final TextView stockText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final TextView optionsText;

  @NonNull
  public final ImageView shareImage;

  /**
   * The only field typed as Button; the other fields are images, texts, layouts, plain views, a
   * RecyclerView or a nested binding.
   */
  @NonNull
  public final Button addToCartButton;

  @NonNull
  public final DotProgressBar cartProgressBar;

  /**
   * Typed as plain View, and the only such field before the group that starts at addCardLayout.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView wishlistImage;

  @NonNull
  public final RelativeLayout wishlistLayout;

  @NonNull
  public final TextView wishlistText;

  @NonNull
  public final TextView shippingText;

  @NonNull
  public final RelativeLayout shippingLayout;

  @NonNull
  public final TextView deliveryText;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final ImageView zoomImage;

  /**
   * thumbnailOne to thumbnailThree share the ImageView type, so the constructor's argument order
   * alone decides which view lands in which field.
   */
  @NonNull
  public final ImageView thumbnailOne;

  @NonNull
  public final ImageView thumbnailTwo;

  @NonNull
  public final ImageView thumbnailThree;

  /**
   * A LinearLayout, while most containers here are RelativeLayout, so the order of its children
   * decides the order in which they are laid out.
   */
  @NonNull
  public final LinearLayout thumbnailsLayout;

  @NonNull
  public final RelativeLayout ratingLayout;

  @NonNull
  public final RelativeLayout videoLayout;

  @NonNull
  public final RelativeLayout infoLayout;

  @NonNull
  public final LinearLayout featuresLayout;

  @NonNull
  public final RelativeLayout featuresDetailLayout;

  @NonNull
  public final RelativeLayout sellerLayout;

  @NonNull
  public final RelativeLayout policyLayout;

  @NonNull
  public final TextView policyText;

  @NonNull
  public final ImageView badgeImage;

  @NonNull
  public final ImageView logoImage;

  /**
   * FlowLayout is the shared library's own layout class, not a framework widget, and
   * tagsFlowLayout is its only use in this class.
   */
  @NonNull
  public final FlowLayout tagsFlowLayout;

  @NonNull
  public final TextView tagsText;

  @NonNull
  public final RelativeLayout tagsLayout;

  @NonNull
  public final TextView brandText;

  @NonNull
  public final ImageView brandImage;

  @NonNull
  public final RelativeLayout brandLayout;

  /**
   * relatedRecycler and reviewRecycler are the two RecyclerView fields. This class only stores
   * them, and nothing here sets an adapter or layout manager on them.
   */
  @NonNull
  public final RecyclerView relatedRecycler;

  @NonNull
  public final TextView relatedText;

  @NonNull
  public final TextView relatedTitleText;

  @NonNull
  public final TextView ratingText;

  @NonNull
  public final RelativeLayout ratingBarLayout;

  @NonNull
  public final TextView reviewCountText;

  @NonNull
  public final TextView reviewTitleText;

  /**
   * The only ConstraintLayout in the set, which is why androidx.constraintlayout is imported.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final RelativeLayout contentBottomLayout;

  @NonNull
  public final TextView sizeText;

  @NonNull
  public final RecyclerView reviewRecycler;

  @NonNull
  public final RelativeLayout quantityLayout;

  @NonNull
  public final TextView quantityText;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final RelativeLayout offerLayout;

  @NonNull
  public final RelativeLayout offerDetailLayout;

  @NonNull
  public final TextView offerText;

  @NonNull
  public final RelativeLayout availabilityLayout;

  @NonNull
  public final TextView availabilityText;

  @NonNull
  public final TextView deliveryDateText;

  @NonNull
  public final TextView pincodeText;

  /**
   * Holds a ToolbarBinding object, not a View, so view methods cannot be called on it directly.
   */
  @NonNull
  public final ToolbarBinding sellerInfo;

  @NonNull
  public final TextView returnText;

  @NonNull
  public final TextView warrantyText;

  @NonNull
  public final LinearLayout footerLayout;

  // The checkout screen's names for its views; several name a view that also has a field above.
  @NonNull
  public final View addCardLayout;

  /**
   * Many entries from here on are typed only as View, even where the name reads like a text or a
   * button. Calling TextView or Button methods on them needs a cast, and that cast fails at run
   * time if the real view has another class.
   */
  @NonNull
  public final View addressLayout;

  @NonNull
  public final View billingAddressLayout;

  /**
   * billingAddressText, billingNameText and cardNumberText are the TextView-typed entries in this
   * group, as are the shipping text fields and signedInText further down.
   */
  @NonNull
  public final TextView billingAddressText;

  @NonNull
  public final TextView billingNameText;

  @NonNull
  public final View billingRatesView;

  @NonNull
  public final View billingToggleLayout;

  @NonNull
  public final TextView cardNumberText;

  @NonNull
  public final View changeBillingText;

  @NonNull
  public final View checkoutButtonLayout;

  @NonNull
  public final View checkoutProgressBar;

  @NonNull
  public final View checkoutProgressLayout;

  @NonNull
  public final View payButton;

  @NonNull
  public final View progressBar;

  @NonNull
  public final View progressLayout;

  @NonNull
  public final View ratesSection;

  @NonNull
  public final View ratesSeparator;

  @NonNull
  public final View ratesTitle;

  @NonNull
  public final View savedCardLayout;

  @NonNull
  public final TextView shippingAddressText;

  @NonNull
  public final TextView shippingChargeText;

  @NonNull
  public final View shippingContainer;

  @NonNull
  public final View shippingDetailsLayout;

  @NonNull
  public final View shippingLabelView;

  @NonNull
  public final TextView shippingMessage;

  @NonNull
  public final TextView shippingNameText;

  @NonNull
  public final View shippingOptionsLayout;

  @NonNull
  public final View shippingPlaceholder;

  @NonNull
  public final View shippingProgressBar;

  @NonNull
  public final View shippingRatesView;

  @NonNull
  public final TextView shippingTitleText;

  @NonNull
  public final TextView signedInText;


  /**
   * Parameters follow the field order exactly, and a subclass passes them by position. Two of the
   * same type, such as imageOne and imageTwo or any two TextViews, can be swapped without a
   * compile error, and the views would then sit in each other's fields. Adding a view means adding
   * a field, a parameter here and an assignment below, and updating the subclass call to match.
   */
  protected ProductDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backImage, TextView titleText, TextView subtitleText, RelativeLayout headerLayout,
      ImageView imageOne, ImageView imageTwo, RelativeLayout imageLayout, TextView priceText,
      TextView oldPriceText, RelativeLayout discountLayout, TextView discountText,
      ImageView closeImage, DotProgressBar loadingProgressBar, RelativeLayout reviewLayout,
      TextView reviewText, RelativeLayout stockLayout, TextView stockText,
      TextView descriptionText, LinearLayout optionsLayout, TextView optionsText,
      ImageView shareImage, Button addToCartButton, DotProgressBar cartProgressBar,
      View dividerView, ImageView wishlistImage, RelativeLayout wishlistLayout,
      TextView wishlistText, TextView shippingText, RelativeLayout shippingLayout,
      TextView deliveryText, ImageView arrowImage, ImageView zoomImage, ImageView thumbnailOne,
      ImageView thumbnailTwo, ImageView thumbnailThree, LinearLayout thumbnailsLayout,
      RelativeLayout ratingLayout, RelativeLayout videoLayout, RelativeLayout infoLayout,
      LinearLayout featuresLayout, RelativeLayout featuresDetailLayout,
      RelativeLayout sellerLayout, RelativeLayout policyLayout, TextView policyText,
      ImageView badgeImage, ImageView logoImage, FlowLayout tagsFlowLayout, TextView tagsText,
      RelativeLayout tagsLayout, TextView brandText, ImageView brandImage,
      RelativeLayout brandLayout, RecyclerView relatedRecycler, TextView relatedText,
      TextView relatedTitleText, TextView ratingText, RelativeLayout ratingBarLayout,
      TextView reviewCountText, TextView reviewTitleText, ConstraintLayout contentLayout,
      RelativeLayout contentBottomLayout, TextView sizeText, RecyclerView reviewRecycler,
      RelativeLayout quantityLayout, TextView quantityText, LinearLayout actionsLayout,
      RelativeLayout offerLayout, RelativeLayout offerDetailLayout, TextView offerText,
      RelativeLayout availabilityLayout, TextView availabilityText, TextView deliveryDateText,
      TextView pincodeText, ToolbarBinding sellerInfo, TextView returnText, TextView warrantyText,
      LinearLayout footerLayout,
      View addCardLayout,
      View addressLayout,
      View billingAddressLayout,
      TextView billingAddressText,
      TextView billingNameText,
      View billingRatesView,
      View billingToggleLayout,
      TextView cardNumberText,
      View changeBillingText,
      View checkoutButtonLayout,
      View checkoutProgressBar,
      View checkoutProgressLayout,
      View payButton,
      View progressBar,
      View progressLayout,
      View ratesSection,
      View ratesSeparator,
      View ratesTitle,
      View savedCardLayout,
      TextView shippingAddressText,
      TextView shippingChargeText,
      View shippingContainer,
      View shippingDetailsLayout,
      View shippingLabelView,
      TextView shippingMessage,
      TextView shippingNameText,
      View shippingOptionsLayout,
      View shippingPlaceholder,
      View shippingProgressBar,
      View shippingRatesView,
      TextView shippingTitleText,
      TextView signedInText) {
    // ViewDataBinding must be constructed first, as Java requires. It keeps the binding component
    // and root, and uses _localFieldCount to size its table of observed fields, so a count of 0
    // means no field is observed.
    super(_bindingComponent, _root, _localFieldCount);
    // Plain reference copies, with no null check or conversion; a null argument is stored as null.
    this.backImage = backImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.headerLayout = headerLayout;
    this.imageOne = imageOne;
    this.imageTwo = imageTwo;
    this.imageLayout = imageLayout;
    this.priceText = priceText;
    this.oldPriceText = oldPriceText;
    this.discountLayout = discountLayout;
    this.discountText = discountText;
    this.closeImage = closeImage;
    this.loadingProgressBar = loadingProgressBar;
    this.reviewLayout = reviewLayout;
    this.reviewText = reviewText;
    this.stockLayout = stockLayout;
    this.stockText = stockText;
    this.descriptionText = descriptionText;
    this.optionsLayout = optionsLayout;
    this.optionsText = optionsText;
    this.shareImage = shareImage;
    this.addToCartButton = addToCartButton;
    this.cartProgressBar = cartProgressBar;
    this.dividerView = dividerView;
    this.wishlistImage = wishlistImage;
    this.wishlistLayout = wishlistLayout;
    this.wishlistText = wishlistText;
    this.shippingText = shippingText;
    this.shippingLayout = shippingLayout;
    this.deliveryText = deliveryText;
    this.arrowImage = arrowImage;
    this.zoomImage = zoomImage;
    this.thumbnailOne = thumbnailOne;
    this.thumbnailTwo = thumbnailTwo;
    this.thumbnailThree = thumbnailThree;
    this.thumbnailsLayout = thumbnailsLayout;
    this.ratingLayout = ratingLayout;
    this.videoLayout = videoLayout;
    this.infoLayout = infoLayout;
    this.featuresLayout = featuresLayout;
    this.featuresDetailLayout = featuresDetailLayout;
    this.sellerLayout = sellerLayout;
    this.policyLayout = policyLayout;
    this.policyText = policyText;
    this.badgeImage = badgeImage;
    this.logoImage = logoImage;
    this.tagsFlowLayout = tagsFlowLayout;
    this.tagsText = tagsText;
    this.tagsLayout = tagsLayout;
    this.brandText = brandText;
    this.brandImage = brandImage;
    this.brandLayout = brandLayout;
    this.relatedRecycler = relatedRecycler;
    this.relatedText = relatedText;
    this.relatedTitleText = relatedTitleText;
    this.ratingText = ratingText;
    this.ratingBarLayout = ratingBarLayout;
    this.reviewCountText = reviewCountText;
    this.reviewTitleText = reviewTitleText;
    this.contentLayout = contentLayout;
    this.contentBottomLayout = contentBottomLayout;
    this.sizeText = sizeText;
    this.reviewRecycler = reviewRecycler;
    this.quantityLayout = quantityLayout;
    this.quantityText = quantityText;
    this.actionsLayout = actionsLayout;
    this.offerLayout = offerLayout;
    this.offerDetailLayout = offerDetailLayout;
    this.offerText = offerText;
    this.availabilityLayout = availabilityLayout;
    this.availabilityText = availabilityText;
    this.deliveryDateText = deliveryDateText;
    this.pincodeText = pincodeText;
    // Stores the nested binding object itself; the views inside it are not copied into fields of
    // this class.
    this.sellerInfo = sellerInfo;
    this.returnText = returnText;
    this.warrantyText = warrantyText;
    this.footerLayout = footerLayout;
    // Assignments for the View-typed group start here and follow the same one-to-one rule as those
    // above.
    this.addCardLayout = addCardLayout;
    this.addressLayout = addressLayout;
    this.billingAddressLayout = billingAddressLayout;
    this.billingAddressText = billingAddressText;
    this.billingNameText = billingNameText;
    this.billingRatesView = billingRatesView;
    this.billingToggleLayout = billingToggleLayout;
    this.cardNumberText = cardNumberText;
    this.changeBillingText = changeBillingText;
    this.checkoutButtonLayout = checkoutButtonLayout;
    this.checkoutProgressBar = checkoutProgressBar;
    this.checkoutProgressLayout = checkoutProgressLayout;
    this.payButton = payButton;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.ratesSection = ratesSection;
    this.ratesSeparator = ratesSeparator;
    this.ratesTitle = ratesTitle;
    this.savedCardLayout = savedCardLayout;
    this.shippingAddressText = shippingAddressText;
    this.shippingChargeText = shippingChargeText;
    this.shippingContainer = shippingContainer;
    this.shippingDetailsLayout = shippingDetailsLayout;
    this.shippingLabelView = shippingLabelView;
    this.shippingMessage = shippingMessage;
    this.shippingNameText = shippingNameText;
    this.shippingOptionsLayout = shippingOptionsLayout;
    this.shippingPlaceholder = shippingPlaceholder;
    this.shippingProgressBar = shippingProgressBar;
    this.shippingRatesView = shippingRatesView;
    this.shippingTitleText = shippingTitleText;
    // Last assignment; once the constructor returns, every field stays fixed for the life of the
    // binding.
    this.signedInText = signedInText;
  }
}
