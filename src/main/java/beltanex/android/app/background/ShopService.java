package beltanex.android.app.background;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

/**
 * The background service the screens bind (BaseShopActivity). Each request arrives as a message
 * code with a Bundle and the screen's Messenger in replyTo; the service hands it to the request
 * class of that code, which replies to the screen with the same code.
 */
public class ShopService extends Service {
    private static final String TAG = "ShopService";

    private final Messenger messenger = new Messenger(new RequestHandler(Looper.getMainLooper()));

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    private final class RequestHandler extends Handler {
        RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            Messenger replyTo = message.replyTo;
            try {
                handle(message.what, data, replyTo);
            } catch (Exception e) {
                Log.w(TAG, "request " + message.what + " failed", e);
            }
        }
    }

    void handle(int what, Bundle data, Messenger replyTo) {
        if (CatalogRequests.handle(this, what, data, replyTo)) return;
        switch (what) {
            default:
                Log.w(TAG, "no request for code " + what);
        }
    }
}
