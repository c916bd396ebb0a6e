/*
 * Declares non-null handles for a notifications screen with three visual states built from its
 * views: a RecyclerView list, a DotProgressBar, and an error panel made of an image, two texts and
 * a continue-shopping Button. Unlike most bindings here, the ConstraintLayout root is exposed as a
 * public field. The protected constructor, the only writer, copies each view from the subclass.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import privaza.android.baselib.customView.DotProgressBar;

public abstract class PullNotificationsBinding extends ViewDataBinding {

    // views
    @NonNull
    public final Button continueShoppingButton;
    @NonNull
    public final ImageView errorImageView;
    @NonNull
    public final ConstraintLayout errorScreenLayout;
    @NonNull
    public final TextView errorSubTextView;
    @NonNull
    public final TextView errorTitleTextView;
    @NonNull
    public final DotProgressBar progressBar;
    @NonNull
    public final RecyclerView notificationsRecyclerView;
    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * The root comes first, while its field is assigned last. Two ConstraintLayout and two
     * TextView parameters sit in this list, so swapping either pair would compile and silently
     * misassign views.
     */
    protected PullNotificationsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout rootLayout
        , Button continueShoppingButton
        , ImageView errorImageView
        , ConstraintLayout errorScreenLayout
        , TextView errorTitleTextView
        , TextView errorSubTextView
        , DotProgressBar progressBar
        , RecyclerView notificationsRecyclerView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.continueShoppingButton = continueShoppingButton;
        this.errorImageView = errorImageView;
        this.errorScreenLayout = errorScreenLayout;
        this.errorTitleTextView = errorTitleTextView;
        this.errorSubTextView = errorSubTextView;
        this.progressBar = progressBar;
        this.notificationsRecyclerView = notificationsRecyclerView;
        // Assigned in the constructor, so subclasses can use rootLayout right after the super call
        // returns.
        this.rootLayout = rootLayout;
    }

}
