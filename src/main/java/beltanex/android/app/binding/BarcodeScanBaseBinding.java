/*
 * Holds final references to every view of the barcode screen. A subclass hands them in once
 * through the protected constructor, and callers read them as public fields. Every field is marked
 * @NonNull, so the subclass is expected to have found each view before calling super. No inflate
 * or bind method is declared here, so instances come only from a concrete subclass.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import beltanex.android.app.view.camera.CameraSourcePreview;
import beltanex.android.app.view.camera.GraphicOverlay;

/**
 * Abstract binding of the barcode screen (barcode_scan): the camera preview and its overlay, the
 * back arrow and the text search box. BarcodeScanBinding supplies the views.
 */
public abstract class BarcodeScanBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView barcodeBackarrowImageview;

  @NonNull
  public final GraphicOverlay barcodeGraphicOverlay;

  @NonNull
  public final TextView barcodeOrTextView;

  @NonNull
  public final ImageView barcodeOverlayImageView;

  @NonNull
  public final CameraSourcePreview barcodePreview;

  @NonNull
  public final TextView barcodeScanTextView;

  /**
   * Declared as TextView, not EditText, so only TextView members are reachable through this field
   * without a cast.
   */
  @NonNull
  public final TextView barcodeSearchEditText;

  @NonNull
  public final ImageView barcodeSearchImageView;

  @NonNull
  public final TextView barcodeSearchTextView;

  @NonNull
  public final RelativeLayout barcodeSearchboxRelativeLayout;

  @NonNull
  public final RelativeLayout barcodeTextsearchRelativeLayout;

  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * The first three arguments go straight to ViewDataBinding, and the rest are assigned one-to-one
   * to fields. The subclass must pass the views in exactly this order: swapping two views of one
   * type, such as the several TextViews or the three RelativeLayouts, still compiles but binds
   * each name to the other widget.
   */
  protected BarcodeScanBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView barcodeBackarrowImageview, GraphicOverlay barcodeGraphicOverlay, TextView barcodeOrTextView,
      ImageView barcodeOverlayImageView, CameraSourcePreview barcodePreview, TextView barcodeScanTextView,
      TextView barcodeSearchEditText, ImageView barcodeSearchImageView, TextView barcodeSearchTextView,
      RelativeLayout barcodeSearchboxRelativeLayout, RelativeLayout barcodeTextsearchRelativeLayout,
      RelativeLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barcodeBackarrowImageview = barcodeBackarrowImageview;
    this.barcodeGraphicOverlay = barcodeGraphicOverlay;
    this.barcodeOrTextView = barcodeOrTextView;
    this.barcodeOverlayImageView = barcodeOverlayImageView;
    this.barcodePreview = barcodePreview;
    this.barcodeScanTextView = barcodeScanTextView;
    this.barcodeSearchEditText = barcodeSearchEditText;
    this.barcodeSearchImageView = barcodeSearchImageView;
    this.barcodeSearchTextView = barcodeSearchTextView;
    this.barcodeSearchboxRelativeLayout = barcodeSearchboxRelativeLayout;
    this.barcodeTextsearchRelativeLayout = barcodeTextsearchRelativeLayout;
    this.rootLayout = rootLayout;
  }
}
