/*
 * Binds the background service on create and routes every request through dispatchMessage.
 * Requests made before the connection arrives are queued in call order and flushed in
 * onServiceConnected, before the onServiceBound hook runs. Each setContentView call looks up the
 * shared toolbar views again, and every lookup may come back null. Polling of live-stream updates
 * starts on each resume, on a main-thread handler, and its subscriptions live in the screen's
 * CompositeDisposable. onDestroy drops the handler's callbacks, clears the subscriptions and
 * unbinds the service.
 */
package beltanex.android.app.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.background.ShopService;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.livestream.LiveStreamPoller;
import io.reactivex.disposables.CompositeDisposable;
import privaza.android.baselib.callback.LogoutCallback;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.network.NetworkStatusChecker;

/**
 * Base of the shop's screens. It binds the background service (ShopService) and passes each
 * request, a message code with a Bundle, to it with the screen's Messenger for the reply; it
 * holds the toolbar with its title, logo and back icon, the app's helpers, and the floating chat
 * and live-stream buttons of the screens that have them.
 */
public abstract class BaseShopActivity extends BaseActivity {
    private static final String TAG = "BaseShopActivity";

    public Toolbar toolbar;
    public TextView titleView, subtitleView, cartTextView;
    public ImageView appLogoView, toolbarIcon;
    /** The app's helper for features, formatting and analytics, under the names the screens use. */
    public AnalyticsTracker themeManager, analyticsTracker, analytics;
    public NetworkStatusChecker networkChecker, networkUtils;
    /** The app's analytics events, under the two names the screens use. */
    public PAEventLogger eventLogger, trackingUtil;
    /** Disposed with the screen; requestId is the same container under the name one screen uses. */
    public CompositeDisposable compositeDisposable, requestId;
    public Animation fadeAnimation;
    /**
     * The screen sets this before calling setupFloatingChatWidget. Left false, it hides the chat
     * button whatever the stored flag says.
     */
    public boolean floatingWidgetVisible;

    /**
     * Null until the service connects and null again after it disconnects. While it is null,
     * dispatchMessage queues requests instead of sending them.
     */
    private Messenger serviceMessenger;
    /**
     * Holds what bindService returned, so onDestroy unbinds only a connection that was actually
     * bound. Unbinding one that was never registered throws.
     */
    private boolean serviceBound;
    /**
     * Requests made while serviceMessenger is null, kept in call order. The list is emptied when
     * the connection arrives.
     */
    private final ArrayList<Message> pendingMessages = new ArrayList<>();
    /**
     * Handed to LiveStreamPoller.poll. Removing its callbacks and messages, as
     * stopLiveStreamPolling and onDestroy do, drops whatever was posted to it.
     */
    private final Handler liveStreamHandler = new Handler(Looper.getMainLooper());

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            // Requests sent before the service was bound go out now, in their order.
            ArrayList<Message> queued = new ArrayList<>(pendingMessages);
            pendingMessages.clear();
            for (Message message : queued) {
                send(message);
            }
            // The hook runs after the queue is flushed, so a subclass sees every earlier request
            // already sent.
            onServiceBound(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the messenger gone, dispatchMessage queues again. That queue goes out on the
            // next onServiceConnected.
            serviceMessenger = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The aliased fields point to one shared instance. State set through one name is seen
        // through the others.
        themeManager = analyticsTracker = analytics = AnalyticsTracker.getInstance(getApplicationContext());
        networkChecker = networkUtils = NetworkStatusChecker.getInstance(getApplicationContext());
        eventLogger = trackingUtil = PAEventLogger.getInstance(getApplicationContext());
        compositeDisposable = requestId = new CompositeDisposable();
        // Fades from full to half opacity over 150 ms.
        fadeAnimation = new AlphaAnimation(1.0f, 0.5f);
        fadeAnimation.setDuration(150);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection is delivered
        // later on the main thread, so requests made in a subclass's onCreate land in
        // pendingMessages first.
        serviceBound = bindService(new Intent(this, ShopService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Both overloads bind the toolbar after the layout exists. A layout without the header
        // views leaves those fields null.
        bindToolbar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindToolbar();
    }

    /** Takes the screen's toolbar (layout_toolbar) as its action bar, with the back icon finishing the screen. */
    private void bindToolbar() {
        toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.textview_title);
        appLogoView = findViewById(R.id.imageView_app_logo);
        toolbarIcon = findViewById(R.id.imageView_navigation_view);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                // The framework title is hidden because titleView shows the title instead, and
                // onTitleChanged keeps it current.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            toolbar.setBackgroundColor(themeManager.getThemeColor());
        }
        if (titleView != null) {
            titleView.setTextColor(themeManager.getForegroundColor());
            // getTitle gives the manifest label or an earlier setTitle. Later setTitle calls reach
            // titleView through onTitleChanged.
            titleView.setText(getTitle());
        }
        if (toolbarIcon != null) {
            toolbarIcon.setOnClickListener(v -> onBackPressed());
        }
        View searchIcon = findViewById(R.id.imageView_search_view);
        if (searchIcon != null) {
            searchIcon.setOnClickListener(v -> openSearchScreen());
        }
    }

    /** Opens the search feature (CONTAINER_SEARCH) in a feature container. */
    public void openSearchScreen() {
        try {
            Intent intent = new Intent(this, MainActivityContainer.class);
            // With these literal names and values put cannot throw, so the catch only logs.
            intent.putExtra("feature_details", new JSONObject().put("feature_name", "").put("container_id", "CONTAINER_SEARCH").toString());
            startActivity(intent);
        } catch (JSONException e) {
            Log.w(TAG, "search not opened", e);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true shows the main menu on every shop screen.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LiveStreamPoller.poll(this, liveStreamHandler, compositeDisposable, this::onLiveStreamUpdated);
    }

    @Override
    protected void onDestroy() {
        // Posted callbacks are dropped and subscriptions cleared before unbinding, so nothing
        // queued earlier runs after the screen is gone.
        liveStreamHandler.removeCallbacksAndMessages(null);
        compositeDisposable.clear();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    // ---- the background service ----

    /** Called once the background service is bound; requests sent from here on go straight out. */
    protected void onServiceBound(ComponentName name, IBinder service) {
    }

    /** A request whose reply nobody waits for; screens with a reply handler override this. */
    public void sendMessage(int what, Bundle data) {
        // With replyTo null, the service gets no Messenger to answer to.
        dispatchMessage(what, data, null);
    }

    public void sendMessage(int what, Bundle data, Messenger replyTo) {
        dispatchMessage(what, data, replyTo);
    }

    /**
     * Sends request {@code what} with its data to the background service, which replies to
     * {@code replyTo}. A request made before the service is bound waits until it is.
     */
    public void dispatchMessage(int what, Bundle data, Messenger replyTo) {
        Message message = Message.obtain(null, what);
        // A null Bundle becomes an empty one, so the service never sees null data.
        message.setData(data == null ? new Bundle() : data);
        message.replyTo = replyTo;
        if (serviceMessenger == null) {
            // Queued requests are sent by onServiceConnected. If the screen is destroyed before
            // the connection arrives, they are never sent.
            pendingMessages.add(message);
        } else {
            send(message);
        }
    }

    private void send(Message message) {
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            // A failed send is only logged, and the caller's replyTo handler gets no answer.
            Log.w(TAG, "request " + message.what + " not sent", e);
        }
    }

    // ---- toolbar ----

    public void setHtmlTitle(Spanned title) {
        setTitle(title);
    }

    public void setToolbarTitle(Spanned title) {
        setTitle(title);
    }

    public void setTitleText(String title) {
        // Null or empty text clears the title. Otherwise HTML tags in the string are rendered as
        // styled text.
        setTitle(TextUtils.isEmpty(title) ? "" : Html.fromHtml(title));
    }

    // ---- messages to the user ----

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message (HTML) with OK, which runs the callback before closing. Only a cancellable
     * dialog closes on back or outside touch, and it has a Cancel button too.
     */
    public void showConfirmDialog(String message, boolean cancellable, LogoutCallback callback) {
        // A null message shows as empty text.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(message == null ? "" : message))
                .setCancelable(cancellable)
                .setPositiveButton(getString(R.string.Ok), (dialog, which) -> {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    // The callback runs before dismiss. For example, ForgotPasswordActivity passes
                    // finish, so OK closes that screen.
                    dialog.dismiss();
                });
        // A dialog that cannot be cancelled offers only OK. The user can leave it only through the
        // callback path.
        if (cancellable) {
            builder.setNegativeButton(getString(R.string.cancel_btn), (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    /** Sets the gravity of the message text inside a dialog's view. */
    public void alignDialogContent(View dialogView, int gravity) {
        if (dialogView == null) {
            return;
        }
        // android.R.id.message is the framework dialog's message view. A view without it is left
        // as it is.
        TextView message = dialogView.findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(gravity);
        }
    }

    // ---- cart ----

    /** The cart's items, whatever their kind. */
    public ArrayList<ShoppingCartItem> getCartItemsWithoutType() {
        ArrayList<ShoppingCartItem> items = ShoppingCartStore.getInstance(getApplicationContext()).getCartItems();
        // The list is new but its items are shared. Adding or removing entries leaves the store's
        // list unchanged, while editing an item changes it there too.
        return items == null ? new ArrayList<>() : new ArrayList<>(items);
    }

    /** A screen step named by the screen that has it; nothing by default. */
    public void sendLogoutMessage() {
    }

    // ---- floating chat and live stream buttons ----

    /** Shows the chat button on screens that allow it when the store turns the floating widget on; a tap opens the support chat. */
    public void setupFloatingChatWidget() {
        View fab = findViewById(R.id.fab);
        if (fab == null) {
            return;
        }
        // Both the screen's floatingWidgetVisible and the stored flag must be true. The stored
        // flag defaults to false when absent.
        fab.setVisibility(floatingWidgetVisible && preferences.getBoolean("floating_widget_enabled", false) ? View.VISIBLE : View.GONE);
        fab.setOnClickListener(v -> openSupportChat());
    }

    /** The support chat that the widget's stored details name (url, title), as a page in a feature container opened for support chat. */
    private void openSupportChat() {
        try {
            // Missing details parse as {}, which gives an empty title and url. Malformed JSON is
            // logged, and nothing opens.
            JSONObject widget = new JSONObject(preferences.getString("floating_widget_enabledextra_details", "{}"));
            // For example, stored details {"title":"Help","url":"x"} give feature_name Help and
            // webview_url x, under container id 4.
            JSONObject feature = new JSONObject().put("feature_name", widget.optString("title")).put("container_id", "4")
                    .put("elements_json", new JSONObject().put("webview_url", widget.optString("url")));
            startActivity(new Intent(this, MainActivityContainer.class).putExtra("feature_details", feature.toString()).putExtra("support_chat", true));
        } catch (JSONException e) {
            Log.w(TAG, "support chat not opened", e);
        }
    }

    /** Shows the live-stream button, which opens the list, while the stored live-stream list has a stream in progress. */
    public void restoreLiveStreamButton() {
        View button = findViewById(R.id.layout_live_Streaming_button);
        if (button == null) {
            return;
        }
        String response = preferences.getString("livestreamingresponse", "");
        // This is a plain substring test on the stored text. The quoted word in_progress anywhere
        // in it shows the button, and empty text hides it.
        boolean live = preferences.getBoolean("livestreaming", false) && response != null && response.contains("\"in_progress\"");
        button.setVisibility(live ? View.VISIBLE : View.GONE);
        // The listener is set even while the button is hidden.
        button.setOnClickListener(v -> startActivity(new Intent(this, LiveStreamingListActivity.class)));
    }

    /** Called when the stored live-stream list has changed: the live-stream button follows it. */
    protected void onLiveStreamUpdated() {
        restoreLiveStreamButton();
    }

    /** Called when live-stream polling stops. */
    protected void onLiveStreamStopped() {
    }

    public void stopLiveStreamPolling() {
        // Drops only what was posted to the handler. It does not clear compositeDisposable; that
        // happens in onDestroy.
        liveStreamHandler.removeCallbacksAndMessages(null);
        onLiveStreamStopped();
    }
}
