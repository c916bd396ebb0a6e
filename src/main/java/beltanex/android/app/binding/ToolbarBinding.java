/*
 * Holds direct references to the eight child views of a toolbar layout whose root is a
 * RelativeLayout. Instances come only from bind, which looks each view up by id and fails fast
 * with a NullPointerException naming the first id it cannot find. Unlike the data-binding classes,
 * it has no dirty flags or rebinding; CheckoutBinding uses it to wrap the view in its slot 1.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import beltanex.android.app.R;

public final class ToolbarBinding {

    @NonNull
    public final TextView cartEditMenuText;

    @NonNull
    public final RelativeLayout customToolbarLayout;

    @NonNull
    public final ImageView appLogoImageView;

    @NonNull
    public final ImageView navigationImageView;

    @NonNull
    public final ImageView searchImageView;

    @NonNull
    public final RelativeLayout linearLayoutCustomToolbar;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Kept private and exposed through getRoot; it is the view passed to bind, cast to
     * RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Private, so the only way to get an instance is bind, which checks every child argument for
     * null first.
     */
    private ToolbarBinding(@NonNull RelativeLayout rootView
            , @NonNull TextView cartEditMenuText
            , @NonNull RelativeLayout customToolbarLayout
            , @NonNull ImageView appLogoImageView
            , @NonNull ImageView navigationImageView
            , @NonNull ImageView searchImageView
            , @NonNull RelativeLayout linearLayoutCustomToolbar
            , @NonNull TextView titleTextView
            , @NonNull Toolbar toolbar
    ) {
        this.rootView = rootView;
        this.cartEditMenuText = cartEditMenuText;
        this.customToolbarLayout = customToolbarLayout;
        this.appLogoImageView = appLogoImageView;
        this.navigationImageView = navigationImageView;
        this.searchImageView = searchImageView;
        this.linearLayoutCustomToolbar = linearLayoutCustomToolbar;
        this.titleTextView = titleTextView;
        this.toolbar = toolbar;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToolbarBinding bind(@NonNull View rootView) {
        // Each lookup records its id so a missing view can be reported by resource name.
        int id;
        // Each failed lookup breaks out of this labeled block, skipping the return and falling
        // through to the exception below. Lookups run in field order, so only the first missing
        // view is reported.
        missingId:
        {
            id = R.id.cart_edit_custom_menu_textView;
            TextView cartEditMenuText = rootView.findViewById(id);
            if (cartEditMenuText == null) {
                break missingId;
            }

            id = R.id.custom_toolbar_main_layout;
            RelativeLayout customToolbarLayout = rootView.findViewById(id);
            if (customToolbarLayout == null) {
                break missingId;
            }

            id = R.id.imageView_app_logo;
            ImageView appLogoImageView = rootView.findViewById(id);
            if (appLogoImageView == null) {
                break missingId;
            }

            id = R.id.imageView_navigation_view;
            ImageView navigationImageView = rootView.findViewById(id);
            if (navigationImageView == null) {
                break missingId;
            }

            id = R.id.imageView_search_view;
            ImageView searchImageView = rootView.findViewById(id);
            if (searchImageView == null) {
                break missingId;
            }

            id = R.id.linearlayout_custom_toolbar;
            RelativeLayout linearLayoutCustomToolbar = rootView.findViewById(id);
            if (linearLayoutCustomToolbar == null) {
                break missingId;
            }

            id = R.id.textview_title;
            TextView titleTextView = rootView.findViewById(id);
            if (titleTextView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // The root itself must be a RelativeLayout; any other type causes a ClassCastException
            // here even when all children were found.
            return new ToolbarBinding((RelativeLayout) rootView, cartEditMenuText, customToolbarLayout, appLogoImageView, navigationImageView, searchImageView, linearLayoutCustomToolbar, titleTextView, toolbar);
        }
        // id still holds the lookup that failed, so if only the Toolbar is absent, the message
        // names the toolbar id.
        String missingId = rootView.getResources().getResourceName(id);
        // Every field is declared non-null, so a missing view surfaces here at bind time rather
        // than as a null field later.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
