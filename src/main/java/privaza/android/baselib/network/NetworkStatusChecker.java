/*
 * Keeps one process-wide instance on the application context, so holding it does not keep an
 * activity alive; each check asks the connectivity service afresh, with nothing cached.
 */
package privaza.android.baselib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a usable network connection.
 */
public class NetworkStatusChecker {
    private static NetworkStatusChecker instance;
    private final Context context;

    private NetworkStatusChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first calls cannot build two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized NetworkStatusChecker getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStatusChecker(context);
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No service or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isNetworkAvailable() {
        return isConnected();
    }
}
