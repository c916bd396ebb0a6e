/*
 * Holds typed references to the views of a one-page checkout screen: a header divider, a
 * container, a payment-failed image, a status bar with three numbered steps, a price area with
 * item count and total, and an included toolbar binding. A subclass finds the views and passes
 * them in through the protected constructor. After that the references are final and public, so
 * callers read the views directly. The class adds no binding logic of its own.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import cn.refactor.library.SmoothCheckBox;

public abstract class OnePageCheckoutBaseBinding extends ViewDataBinding {
  @NonNull
  public final View headerDivider;

  @NonNull
  public final FrameLayout onePageCheckoutContainer;

  @NonNull
  public final ImageView paymentFailedImage;

  /**
   * Step 1 has six views: checkbox, completed layout, name text, progress bar, progress layout and
   * status text. Step 2 has the same six.
   */
  @NonNull
  public final SmoothCheckBox completedCheckbox1;

  @NonNull
  public final RelativeLayout completedLayout1;

  @NonNull
  public final TextView nameText1;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final RelativeLayout onePageCheckoutStatusbar1ProgressRelativeLayout;

  @NonNull
  public final TextView statusText1;

  @NonNull
  public final SmoothCheckBox completedCheckbox2;

  @NonNull
  public final RelativeLayout completedLayout2;

  @NonNull
  public final TextView nameText2;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final RelativeLayout onePageCheckoutStatusbar2ProgressRelativeLayout;

  @NonNull
  public final TextView statusText2;

  /**
   * Step 3 has only four views, checkbox, layout, name text and status text, with no progress bar
   * or progress layout.
   */
  @NonNull
  public final SmoothCheckBox completedCheckbox3;

  @NonNull
  public final RelativeLayout completedLayout3;

  @NonNull
  public final TextView nameText3;

  @NonNull
  public final TextView statusText3;

  @NonNull
  public final TextView itemCountText;

  @NonNull
  public final ConstraintLayout priceLayout;

  @NonNull
  public final RelativeLayout statusBarLayout;

  @NonNull
  public final TextView totalText;

  /**
   * A nested binding for the included toolbar rather than a plain view; the toolbar's own views
   * are reached through it.
   */
  @NonNull
  public final ToolbarBinding toolbarBinding;

  /**
   * The subclass passes views by position, and many parameters share a type. Reordering them here
   * without changing the caller still compiles but silently swaps views, such as two TextViews.
   */
  protected OnePageCheckoutBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View checkoutHeaderDivider, FrameLayout onePageCheckoutContainer,
      ImageView onePageCheckoutImgPaymentFailed,
      SmoothCheckBox onePageCheckoutStatusbar1CompletedCheckbox,
      RelativeLayout onePageCheckoutStatusbar1CompletedRelativeLayout,
      TextView onePageCheckoutStatusbar1NameTextView, ProgressBar onePageCheckoutStatusbar1Progress,
      RelativeLayout onePageCheckoutStatusbar1ProgressRelativeLayout,
      TextView onePageCheckoutStatusbar1TextView,
      SmoothCheckBox onePageCheckoutStatusbar2CompletedCheckbox,
      RelativeLayout onePageCheckoutStatusbar2CompletedRelativeLayout,
      TextView onePageCheckoutStatusbar2NameTextView, ProgressBar onePageCheckoutStatusbar2Progress,
      RelativeLayout onePageCheckoutStatusbar2ProgressRelativeLayout,
      TextView onePageCheckoutStatusbar2TextView,
      SmoothCheckBox onePageCheckoutStatusbar3CompletedCheckbox,
      RelativeLayout onePageCheckoutStatusbar3RelativeLayout,
      TextView onePageCheckoutStatusbar3NameTextView, TextView onePageCheckoutStatusbar3TextView,
      TextView onePageCheckoutStatusbarItemCountTextview,
      ConstraintLayout onePageCheckoutStatusbarPriceRelativeLayout,
      RelativeLayout onePageCheckoutStatusbarRelativeLayout,
      TextView onePageCheckoutStatusbarTotalTextview, ToolbarBinding toolbarOnepage) {
    // Forwards the component, the root and the count of observed fields to ViewDataBinding before
    // any field is set.
    super(_bindingComponent, _root, _localFieldCount);
    this.headerDivider = checkoutHeaderDivider;
    this.onePageCheckoutContainer = onePageCheckoutContainer;
    this.paymentFailedImage = onePageCheckoutImgPaymentFailed;
    this.completedCheckbox1 = onePageCheckoutStatusbar1CompletedCheckbox;
    this.completedLayout1 = onePageCheckoutStatusbar1CompletedRelativeLayout;
    this.nameText1 = onePageCheckoutStatusbar1NameTextView;
    this.progressBar1 = onePageCheckoutStatusbar1Progress;
    this.onePageCheckoutStatusbar1ProgressRelativeLayout = onePageCheckoutStatusbar1ProgressRelativeLayout;
    this.statusText1 = onePageCheckoutStatusbar1TextView;
    this.completedCheckbox2 = onePageCheckoutStatusbar2CompletedCheckbox;
    this.completedLayout2 = onePageCheckoutStatusbar2CompletedRelativeLayout;
    this.nameText2 = onePageCheckoutStatusbar2NameTextView;
    this.progressBar2 = onePageCheckoutStatusbar2Progress;
    this.onePageCheckoutStatusbar2ProgressRelativeLayout = onePageCheckoutStatusbar2ProgressRelativeLayout;
    this.statusText2 = onePageCheckoutStatusbar2TextView;
    this.completedCheckbox3 = onePageCheckoutStatusbar3CompletedCheckbox;
    // The step 3 relative layout parameter fills completedLayout3, in the same place steps 1 and 2
    // fill their completed layouts.
    this.completedLayout3 = onePageCheckoutStatusbar3RelativeLayout;
    this.nameText3 = onePageCheckoutStatusbar3NameTextView;
    this.statusText3 = onePageCheckoutStatusbar3TextView;
    this.itemCountText = onePageCheckoutStatusbarItemCountTextview;
    this.priceLayout = onePageCheckoutStatusbarPriceRelativeLayout;
    this.statusBarLayout = onePageCheckoutStatusbarRelativeLayout;
    this.totalText = onePageCheckoutStatusbarTotalTextview;
    this.toolbarBinding = toolbarOnepage;
  }
}
