/*
 * Declares non-null handles for the five views of a notification preference row: a
 * ConstraintLayout container, an image, a title text, a CheckBox and a Switch. A concrete subclass
 * finds these views and passes them to the protected constructor, which only copies them into the
 * public final fields.
 */
package beltanex.android.app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ProfileNotificationBinding extends ViewDataBinding {

    // views
    @NonNull
    public final CheckBox checkboxNotification;
    @NonNull
    public final ImageView notificationImageView;
    @NonNull
    public final ConstraintLayout notificationLayout;
    @NonNull
    public final TextView notificationTitleTextView;
    @NonNull
    public final Switch switchNotification;

    /**
     * Each parameter has a distinct view type, so passing arguments in the wrong order fails to
     * compile. Values are stored without null checks.
     */
    protected ProfileNotificationBinding(Object _bindingComponent, View _root, int _localFieldCount
        , CheckBox checkboxNotification
        , ImageView notificationImageView
        , ConstraintLayout notificationLayout
        , TextView notificationTitleTextView
        , Switch switchNotification
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkboxNotification = checkboxNotification;
        this.notificationImageView = notificationImageView;
        this.notificationLayout = notificationLayout;
        this.notificationTitleTextView = notificationTitleTextView;
        this.switchNotification = switchNotification;
    }

}
