/*
 * Wraps one purchase-option view tree that is already inflated. bind checks that each required
 * child exists by id and returns an object whose final fields hold those views, or throws an
 * exception naming the first id it could not find.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import beltanex.android.app.R;

public final class PurchaseOptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final LinearLayout spinnerLayout;

  @NonNull
  public final RadioButton dummyRadioButton;

  @NonNull
  public final RadioButton oneTimeRadioButton;

  @NonNull
  public final RadioButton sellingPlanRadioButton;

  @NonNull
  public final RadioGroup purchaseOptionRadioGroup;

  @NonNull
  public final Spinner frequenciesSpinner;

  @NonNull
  public final TextView purchaseOptionText;

  @NonNull
  public final TextView sellingPlanText;

  /**
   * Private, so bind is the only way to build one; it stores the references exactly as given.
   */
  private PurchaseOptionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout containerLayout, @NonNull LinearLayout spinnerLayout,
      @NonNull RadioButton dummyRadioButton, @NonNull RadioButton oneTimeRadioButton,
      @NonNull RadioButton sellingPlanRadioButton, @NonNull RadioGroup purchaseOptionRadioGroup,
      @NonNull Spinner frequenciesSpinner, @NonNull TextView purchaseOptionText,
      @NonNull TextView sellingPlanText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.spinnerLayout = spinnerLayout;
    this.dummyRadioButton = dummyRadioButton;
    this.oneTimeRadioButton = oneTimeRadioButton;
    this.sellingPlanRadioButton = sellingPlanRadioButton;
    this.purchaseOptionRadioGroup = purchaseOptionRadioGroup;
    this.frequenciesSpinner = frequenciesSpinner;
    this.purchaseOptionText = purchaseOptionText;
    this.sellingPlanText = sellingPlanText;
  }

  /**
   * The root itself must be a LinearLayout. The cast runs before any lookup, so a root of another
   * class throws ClassCastException rather than the missing-view error. findViewById searches the
   * root and all its descendants.
   */
  @NonNull
  public static PurchaseOptionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported below.
    LinearLayout containerLayout = (LinearLayout) rootView;

    // Declared outside the labeled block, so that after a break it still holds the id whose lookup
    // failed.
    int id;
    missingId: {
      id = R.id.llSpinner;
      LinearLayout spinnerLayout = rootView.findViewById(id);
      if (spinnerLayout == null) {
        break missingId;
      }

      id = R.id.rbDummy;
      RadioButton dummyRadioButton = rootView.findViewById(id);
      if (dummyRadioButton == null) {
        break missingId;
      }

      // Example: if rbOneTime is absent, id was set to R.id.rbOneTime just before the lookup and
      // the break leaves it there. The message then names that resource, and rbSellingPlan and the
      // later ids are never looked up.
      id = R.id.rbOneTime;
      RadioButton oneTimeRadioButton = rootView.findViewById(id);
      if (oneTimeRadioButton == null) {
        break missingId;
      }

      id = R.id.rbSellingPlan;
      RadioButton sellingPlanRadioButton = rootView.findViewById(id);
      if (sellingPlanRadioButton == null) {
        break missingId;
      }

      id = R.id.rgPurchaseOption;
      RadioGroup purchaseOptionRadioGroup = rootView.findViewById(id);
      if (purchaseOptionRadioGroup == null) {
        break missingId;
      }

      // The generic findViewById casts to Spinner on assignment. A view with this id but another
      // class therefore throws ClassCastException instead of being reported as missing.
      id = R.id.spinnerFrequencies;
      Spinner frequenciesSpinner = rootView.findViewById(id);
      if (frequenciesSpinner == null) {
        break missingId;
      }

      id = R.id.tvPurchaseOption;
      TextView purchaseOptionText = rootView.findViewById(id);
      if (purchaseOptionText == null) {
        break missingId;
      }

      id = R.id.tvSellingPlan;
      TextView sellingPlanText = rootView.findViewById(id);
      if (sellingPlanText == null) {
        break missingId;
      }

      return new PurchaseOptionBinding((LinearLayout) rootView, containerLayout, spinnerLayout,
          dummyRadioButton, oneTimeRadioButton, sellingPlanRadioButton, purchaseOptionRadioGroup,
          frequenciesSpinner, purchaseOptionText, sellingPlanText);
    }
    // getResourceName turns the numeric id into its full resource name for the message. It can
    // itself throw Resources.NotFoundException if the id is not known to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
