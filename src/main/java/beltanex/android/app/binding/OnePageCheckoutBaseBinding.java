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

/**
 * Abstract holder for the one-page checkout screen's views. Each field is final and is set once by
 * the subclass constructor from the mapped bindings.
 */
public abstract class OnePageCheckoutBaseBinding extends ViewDataBinding {
  /**
   * The non-null markers rely on the layout always containing these views. A view removed from the
   * layout would arrive as null despite the annotation.
   */
  @NonNull
  public final View checkoutHeaderDivider;

  @NonNull
  public final FrameLayout onePageCheckoutContainer;

  @NonNull
  public final ImageView onePageCheckoutImgPaymentFailed;

  /**
   * Statusbar 1 to 3 repeat the same group of views for each checkout step. Step 3 has no progress
   * views, so its checkbox and layout stand alone.
   */
  @NonNull
  public final SmoothCheckBox onePageCheckoutStatusbar1CompletedCheckbox;

  @NonNull
  public final RelativeLayout onePageCheckoutStatusbar1CompletedRelativeLayout;

  @NonNull
  public final TextView onePageCheckoutStatusbar1NameTextView;

  @NonNull
  public final ProgressBar onePageCheckoutStatusbar1Progress;

  @NonNull
  public final RelativeLayout onePageCheckoutStatusbar1ProgressRelativeLayout;

  @NonNull
  public final TextView onePageCheckoutStatusbar1TextView;

  @NonNull
  public final SmoothCheckBox onePageCheckoutStatusbar2CompletedCheckbox;

  @NonNull
  public final RelativeLayout onePageCheckoutStatusbar2CompletedRelativeLayout;

  @NonNull
  public final TextView onePageCheckoutStatusbar2NameTextView;

  @NonNull
  public final ProgressBar onePageCheckoutStatusbar2Progress;

  @NonNull
  public final RelativeLayout onePageCheckoutStatusbar2ProgressRelativeLayout;

  @NonNull
  public final TextView onePageCheckoutStatusbar2TextView;

  @NonNull
  public final SmoothCheckBox onePageCheckoutStatusbar3CompletedCheckbox;

  @NonNull
  public final RelativeLayout onePageCheckoutStatusbar3RelativeLayout;

  @NonNull
  public final TextView onePageCheckoutStatusbar3NameTextView;

  @NonNull
  public final TextView onePageCheckoutStatusbar3TextView;

  @NonNull
  public final TextView onePageCheckoutStatusbarItemCountTextview;

  @NonNull
  public final ConstraintLayout onePageCheckoutStatusbarPriceRelativeLayout;

  @NonNull
  public final RelativeLayout onePageCheckoutStatusbarRelativeLayout;

  @NonNull
  public final TextView onePageCheckoutStatusbarTotalTextview;

  /**
   * Binding for the included toolbar layout, not a raw view. Its views are reached through this
   * nested binding.
   */
  @NonNull
  public final ToolbarBinding toolbarOnepage;

  /**
   * The parameter order here fixes the order in which the subclass must pass its casts. Adding a
   * view means changing both constructors together.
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
    // Must run before the field assignments, because the base class sets up the root view and the
    // local observable field count.
    super(_bindingComponent, _root, _localFieldCount);
    this.checkoutHeaderDivider = checkoutHeaderDivider;
    this.onePageCheckoutContainer = onePageCheckoutContainer;
    this.onePageCheckoutImgPaymentFailed = onePageCheckoutImgPaymentFailed;
    this.onePageCheckoutStatusbar1CompletedCheckbox = onePageCheckoutStatusbar1CompletedCheckbox;
    this.onePageCheckoutStatusbar1CompletedRelativeLayout = onePageCheckoutStatusbar1CompletedRelativeLayout;
    this.onePageCheckoutStatusbar1NameTextView = onePageCheckoutStatusbar1NameTextView;
    this.onePageCheckoutStatusbar1Progress = onePageCheckoutStatusbar1Progress;
    this.onePageCheckoutStatusbar1ProgressRelativeLayout = onePageCheckoutStatusbar1ProgressRelativeLayout;
    this.onePageCheckoutStatusbar1TextView = onePageCheckoutStatusbar1TextView;
    this.onePageCheckoutStatusbar2CompletedCheckbox = onePageCheckoutStatusbar2CompletedCheckbox;
    this.onePageCheckoutStatusbar2CompletedRelativeLayout = onePageCheckoutStatusbar2CompletedRelativeLayout;
    this.onePageCheckoutStatusbar2NameTextView = onePageCheckoutStatusbar2NameTextView;
    this.onePageCheckoutStatusbar2Progress = onePageCheckoutStatusbar2Progress;
    this.onePageCheckoutStatusbar2ProgressRelativeLayout = onePageCheckoutStatusbar2ProgressRelativeLayout;
    this.onePageCheckoutStatusbar2TextView = onePageCheckoutStatusbar2TextView;
    this.onePageCheckoutStatusbar3CompletedCheckbox = onePageCheckoutStatusbar3CompletedCheckbox;
    this.onePageCheckoutStatusbar3RelativeLayout = onePageCheckoutStatusbar3RelativeLayout;
    this.onePageCheckoutStatusbar3NameTextView = onePageCheckoutStatusbar3NameTextView;
    this.onePageCheckoutStatusbar3TextView = onePageCheckoutStatusbar3TextView;
    this.onePageCheckoutStatusbarItemCountTextview = onePageCheckoutStatusbarItemCountTextview;
    this.onePageCheckoutStatusbarPriceRelativeLayout = onePageCheckoutStatusbarPriceRelativeLayout;
    this.onePageCheckoutStatusbarRelativeLayout = onePageCheckoutStatusbarRelativeLayout;
    this.onePageCheckoutStatusbarTotalTextview = onePageCheckoutStatusbarTotalTextview;
    this.toolbarOnepage = toolbarOnepage;
  }
}
