/*
 * Shows the main screen as a vertical list: the title is set once to the store name, and the list
 * holds the configured features that have details, in their configured order. Opening an item is
 * TabsAdapter's work; the activity keeps no state after onCreate.
 */
package beltanex.android.app;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import beltanex.android.app.activities.BaseShopActivity;
import beltanex.android.app.adapter.TabsAdapter;
import beltanex.android.app.helpers.AppDetailsHelper;
import privaza.android.baselib.cart.AppConfig;

/**
 * The main screen as a list of the app's features (app_features of the init config, in menu
 * order); each opens in its feature container.
 */
public class MainMenuTypeThree extends BaseShopActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        if (toolbarIcon != null) {
            toolbarIcon.setVisibility(View.GONE);
        }
        // The title falls back to the app_name string when the configured name is empty, and
        // Html.fromHtml lets the name hold markup.
        String name = AppConfig.appModel.getName();
        setHtmlTitle(Html.fromHtml(TextUtils.isEmpty(name) ? getString(R.string.app_name) : name));
        JSONArray features = new JSONArray();
        JSONArray tabs = themeManager.getTabs();
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject feature = tabs.optJSONObject(i);
            // A feature without details is left out; the rest keep their relative order, e.g.
            // features 0, 2 and 3 become rows 0, 1 and 2.
            if (AppDetailsHelper.getInstance().getFeatureDetails(this, feature) != null) {
                features.put(feature);
            }
        }
        RecyclerView list = findViewById(R.id.main_menu_features_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new TabsAdapter(this, features, null));
    }

    /** The main screen has no options of its own: its features are its content. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
