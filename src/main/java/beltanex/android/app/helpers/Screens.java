package beltanex.android.app.helpers;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for the app's screens, named by class: the shell opens them without depending on the
 * screens' code.
 */
public class Screens {
    public static final String MAIN_ACTIVITY_CONTAINER = "beltanex.android.app.activities.MainActivityContainer";
    public static final String LOGIN = "beltanex.android.app.activities.LoginActivity";
    public static final String REGISTER = "beltanex.android.app.activities.LoginRegisterActivity";
    public static final String PRODUCT_LIST = "beltanex.android.app.activities.ProductActivity";

    public static Intent intent(Context context, String screen) {
        return new Intent().setClassName(context, screen);
    }
}
