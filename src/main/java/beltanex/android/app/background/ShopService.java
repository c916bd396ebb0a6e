package beltanex.android.app.background;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

import beltanex.android.app.R;
import ecommerce.plobalapps.shopify.account.CustomerLogin;
import ecommerce.plobalapps.shopify.account.CustomerRegister;
import ecommerce.plobalapps.shopify.account.ReplyDispatcher;
import privaza.android.baselib.model.FormModel;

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

    @SuppressWarnings("unchecked")
    void handle(int what, Bundle data, Messenger replyTo) throws RemoteException {
        switch (what) {
            case 8:
                new CustomerLogin(what, replyTo, this, data.getString("EMAIL"), data.getString("PASSWORD"), null).execute();
                break;
            case 20:
                if (getString(R.string.init).equalsIgnoreCase(data.getString("TAG"))) {
                    replyRegisterForm(what, replyTo);
                } else {
                    new CustomerRegister(what, replyTo, this, (ArrayList<FormModel>) data.getSerializable(getString(R.string.list)), null).collectFormValues();
                }
                break;
            case 23:
                new ReplyDispatcher(what, replyTo, this, data.getString(getString(R.string.tag_analytics_macro_source_screen), "")).dispatch();
                break;
            default:
                Log.w(TAG, "no request for code " + what);
        }
    }

    /** The registration form of the store's settings (pref_form), with REQUEST_STATUS false when the store has none. */
    private void replyRegisterForm(int what, Messenger replyTo) throws RemoteException {
        String form = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(getString(R.string.pref_form), "");
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.init));
        bundle.putBoolean("REQUEST_STATUS", !form.isEmpty());
        bundle.putString(getString(R.string.list), form);
        bundle.putString(getString(R.string.message), getString(R.string.generic_error_message));
        Message reply = Message.obtain(null, what);
        reply.setData(bundle);
        replyTo.send(reply);
    }
}
