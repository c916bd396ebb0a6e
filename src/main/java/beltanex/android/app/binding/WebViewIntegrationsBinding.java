/*
 * Gives typed access to an inflated R.layout.webview_integrations tree: the root itself as
 * container, plus a DotProgressBar and a WebView found by id. bind throws an exception naming the
 * first id it cannot find, and inflate builds the tree and binds it in one step.
 */
package beltanex.android.app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import beltanex.android.app.R;

import privaza.android.baselib.customView.DotProgressBar;

public final class WebViewIntegrationsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final DotProgressBar progressBar;

  @NonNull
  public final WebView webView;

  private WebViewIntegrationsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout container, @NonNull DotProgressBar progressBar,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.container = container;
    this.progressBar = progressBar;
    this.webView = webView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the view is neither attached nor given layout params from a parent.
   */
  @NonNull
  public static WebViewIntegrationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewIntegrationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.webview_integrations, parent, false);
    // A null parent here throws NullPointerException, so attachToParent true needs a non-null
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewIntegrationsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing is reported below.
    int id;
    missingId: {
      // container is the root itself, so getRoot and container return the same RelativeLayout. A
      // root of another class throws ClassCastException before any lookup runs.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.webview_1_progressBar;
      DotProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.webview_1_webview;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      return new WebViewIntegrationsBinding((RelativeLayout) rootView, container, progressBar,
          webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
