/*
 * The main screen keeps up to four features as bottom-navigation tabs, each item id being the
 * feature's index in tabs, plus a More item with id 4. Selecting an item calls showTab, which
 * either builds the feature's fragment with its details as arguments and swaps it into the frame
 * container, or opens the feature elsewhere when it has no fragment. changeTab and openFeature
 * find a tab by a feature field and select it, which runs showTab through the listener. The cart
 * fragment is told it is visible both when its tab is shown and on every resume.
 */
package beltanex.android.app;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import beltanex.android.app.activities.BaseShopActivity;
import beltanex.android.app.adapter.TabsAdapter;
import beltanex.android.app.cart.ShoppingCartFragment;
import beltanex.android.app.fragments.TabsMoreFragment;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.CheckoutListener;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.model.ConfigModel;

/**
 * The main screen with a tab bar: the first four of the app's features (app_features of the init
 * config) as tabs shown in place, and "More" listing the rest when there are more. The screens it
 * hosts can ask it to change tab or open a feature.
 */
public class MainMenuTypeSeven extends BaseShopActivity implements CheckoutListener {
    /**
     * MORE_TAB equals MAX_TABS, so More gets id and order 4, right after feature tab ids 0 to 3,
     * and can't collide with any of them.
     */
    private static final int MAX_TABS = 4;
    private static final int MORE_TAB = MAX_TABS;

    /**
     * A feature's index in this list equals its menu item id, which showTab and tabOf rely on;
     * filled only in onCreate.
     */
    private final ArrayList<JSONObject> tabs = new ArrayList<>();
    private BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu_seven);
        if (toolbarIcon != null) {
            toolbarIcon.setVisibility(View.GONE);
        }
        JSONArray features = themeManager.getTabs();
        navigation = findViewById(R.id.main_menu_bottom_navigation);
        // The loop stops after four accepted features, and a feature without details is skipped
        // without using a slot. Example: of six features where the second has no details, tabs
        // holds the first, third, fourth and fifth with ids 0 to 3.
        for (int i = 0; i < features.length() && tabs.size() < MAX_TABS; i++) {
            JSONObject feature = features.optJSONObject(i);
            if (AppDetailsHelper.getInstance().getFeatureDetails(this, feature) != null) {
                navigation.getMenu().add(Menu.NONE, tabs.size(), tabs.size(), feature.optString("feature_name")).setIcon(R.drawable.ic_placeholder);
                tabs.add(feature);
            }
        }
        // Tested against the number of configured features, not the number accepted as tabs.
        if (features.length() > MAX_TABS) {
            navigation.getMenu().add(Menu.NONE, MORE_TAB, MORE_TAB, getString(R.string.more_tab)).setIcon(R.drawable.ic_placeholder);
        }
        // The listener's result decides selection: true marks the item selected, and showTab
        // returns false when it opens the feature elsewhere, so the previous tab stays selected.
        navigation.setOnNavigationItemSelectedListener(item -> showTab(item.getItemId()));
        // After recreation the fragment manager restores the shown fragment itself, so only a
        // fresh start shows the first item, and an empty menu shows nothing.
        if (savedInstanceState == null && navigation.getMenu().size() > 0) {
            showTab(0);
        }
    }

    /** Shows the tab's feature here when it has a screen of its own, else opens it in a feature container. */
    private boolean showTab(int index) {
        Fragment fragment;
        String title;
        // The More id never indexes tabs, so it is handled before any list access.
        if (index == MORE_TAB) {
            fragment = new TabsMoreFragment();
            title = getString(R.string.more_tab);
        } else {
            JSONObject feature = tabs.get(index);
            fragment = AppDetailsHelper.getInstance().createFragment(this, feature);
            title = feature.optString("feature_name");
            // With no fragment the feature opens elsewhere and false is returned before the title
            // or container change, so the current screen stays as it was.
            if (fragment == null) {
                TabsAdapter.openFeature(this, feature);
                return false;
            }
            Bundle args = new Bundle();
            args.putString("feature_details", AppDetailsHelper.getInstance().getFeatureDetails(this, feature).toString());
            args.putString("app_details", AppDetailsHelper.getInstance().getAppDetails(this).toString());
            args.putString("app_feature_id", feature.optString("app_feature_id"));
            fragment.setArguments(args);
        }
        // The title falls back from the feature name to the configured app name, then to the
        // app_name string, and goes through Html.fromHtml so a name may hold markup.
        String name = TextUtils.isEmpty(title) ? AppConfig.appModel.getName() : title;
        setHtmlTitle(Html.fromHtml(TextUtils.isEmpty(name) ? getString(R.string.app_name) : name));
        // The new tab is added while the current one is still shown (the screens run the update
        // check then); the current one goes after.
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_menu_frame_container);
        // The fragment is tagged with its menu id as text, e.g. "2" for the third tab.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_menu_frame_container, fragment, String.valueOf(index))
                .commitNow();
        if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commit();
        }
        // Called after commitNow, so the fragment is already added when told it is visible.
        showCart(fragment);
        return true;
    }

    /** The cart loads whenever it is shown: as its tab opens and as this screen comes back. */
    private static void showCart(Fragment fragment) {
        if (fragment instanceof ShoppingCartFragment) {
            ((ShoppingCartFragment) fragment).onFragmentVisible(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment now in the container is the one the user sees; null or a non-cart fragment
        // is ignored by showCart.
        showCart(getSupportFragmentManager().findFragmentById(R.id.main_menu_frame_container));
    }

    private int tabOf(String key, String value) {
        for (int i = 0; i < tabs.size(); i++) {
            // Comparison ignores case and the first match wins; a null value never matches, so it
            // gives -1.
            if (value != null && value.equalsIgnoreCase(tabs.get(i).optString(key))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void changeTab(String featureId, String reason) {
        int index = tabOf("feature_id", featureId);
        if (index != -1) {
            // Selecting the item runs the listener and so showTab, which swaps the screen; a
            // feature id with no tab leaves everything as it is.
            navigation.setSelectedItemId(index);
        }
    }

    @Override
    public void openFeature(String appFeatureId, String source, ConfigModel config) {
        int index = tabOf("app_feature_id", appFeatureId);
        if (index != -1) {
            navigation.setSelectedItemId(index);
        } else {
            // A feature that isn't one of the tabs, such as a fifth feature, opens through
            // TabsAdapter after being looked up by its app feature id.
            TabsAdapter.openFeature(this, themeManager.getFeatureById(appFeatureId));
        }
    }

    /** The main screen has no options of its own: its features are its content. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
