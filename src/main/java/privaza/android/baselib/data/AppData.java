/*
 * Points to the same object as AppConfig.instance, read once when this class loads.
 */
package privaza.android.baselib.data;

import privaza.android.baselib.cart.AppConfig;

/**
 * The app's settings under the name some requests use; see AppConfig.
 */
public class AppData {
    public static final AppConfig.AppInfo clientBasicInfo = AppConfig.instance;
}
