package beltanex.android.app.adapter;

import android.app.Activity;
import beltanex.android.app.activities.MainActivityContainer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import beltanex.android.app.R;
import beltanex.android.app.helpers.AppDetailsHelper;
import privaza.android.baselib.cart.AppConfig;

/**
 * The app's features (app_features of the init config) as a list; a tap opens the feature in
 * MainActivityContainer with its feature_details. The notifications inbox (feature "31") shows the
 * unread count while it is not 0, following pull_notifications_update_broadcast while the list is
 * on screen.
 */
public class TabsAdapter extends RecyclerView.Adapter<TabsAdapter.TabViewHolder> {
    private final Activity activity;
    private final JSONArray tabs;

    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyDataSetChanged();
        }
    };

    public TabsAdapter(Activity activity, JSONArray tabs, Fragment fragment) {
        this.activity = activity;
        this.tabs = tabs;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                LocalBroadcastManager.getInstance(activity).registerReceiver(unreadReceiver, new IntentFilter("pull_notifications_update_broadcast"));
                notifyDataSetChanged();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(unreadReceiver);
            }
        });
    }

    @NonNull
    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
        JSONObject feature = tabs.optJSONObject(position);
        holder.title.setText(feature == null ? "" : feature.optString("feature_name"));
        boolean unread = feature != null && "31".equals(feature.optString("feature_id")) && AppConfig.notificationCount > 0;
        holder.subtitle.setText(unread ? activity.getString(R.string.unread_notifications, AppConfig.notificationCount) : "");
        holder.subtitle.setVisibility(unread ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> openFeature(activity, feature));
    }

    @Override
    public int getItemCount() {
        return tabs == null ? 0 : tabs.length();
    }

    /** Opens the feature in a feature container; a feature of no known kind is not opened. */
    public static void openFeature(Activity activity, JSONObject feature) {
        JSONObject details = AppDetailsHelper.getInstance().getFeatureDetails(activity, feature);
        if (details == null) {
            return;
        }
        Intent intent = new Intent(activity, MainActivityContainer.class);
        intent.putExtra("feature_details", details.toString());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        final TextView title, subtitle;

        TabViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_title);
            subtitle = itemView.findViewById(R.id.row_subtitle);
        }
    }
}
