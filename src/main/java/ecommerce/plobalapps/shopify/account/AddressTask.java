/*
 * Reads a guest's saved addresses from the local database off the main thread and hands the list
 * to the RequestTask callbacks on the main thread. The email on the given address selects which
 * entries come back.
 */
package ecommerce.plobalapps.shopify.account;

import android.content.Context;
import android.os.Messenger;

import ecommerce.privaza.shopify.account.RequestTask;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.AddressModel;

/**
 * Looks up the addresses saved on this device under a guest's email (the address book of the
 * local database is kept per email) and answers with them as an ArrayList of AddressModel, empty
 * when the email has none.
 */
public class AddressTask extends RequestTask {
    private final AddressModel address;

    public AddressTask(int what, Messenger messenger, Context context, AddressModel address, String tag, TaskCallback callback) {
        super(what, messenger, context, tag, callback);
        this.address = address;
    }

    public void execute() {
        // The database read runs on the io scheduler, and succeed or fail runs on the main thread;
        // an error with no message reaches fail as the text "null".
        Single.fromCallable(() -> ShopifyDbHelper.getInstance(context).getAddresses(-1, address.getEmail()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::succeed, error -> fail(String.valueOf(error.getMessage())));
    }
}
