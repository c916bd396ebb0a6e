/*
 * Wraps a single RelativeLayout root that has no child views. bind rejects a null root with a
 * NullPointerException, then casts the root, and getRoot returns it.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

public final class TransparentViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private TransparentViewBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TransparentViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TransparentViewBinding((RelativeLayout) rootView);
  }
}
