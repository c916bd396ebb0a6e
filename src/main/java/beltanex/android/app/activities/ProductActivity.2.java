package beltanex.android.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.privaza.shopify.cartsync.CartSyncHandler;

import java.util.ArrayList;
import java.util.HashMap;

import beltanex.android.app.R;
import beltanex.android.app.filter.FilterBottomSheet;
import beltanex.android.app.helpers.AnalyticsLogger;
import beltanex.android.app.helpers.AppDetailsHelper;
import org.json.JSONObject;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.callbacks.MessageCallback;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseShopActivity implements FilterBottomSheet.FilterResultListener, MessageCallback {

    private ArrayList<FilterModel> filters;
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();
    private DotProgressBar footerProgressBar;
    private RecyclerView productRecyclerView;
    private TextView emptyMessage;
    private TextView infoTextView;
    private RelativeLayout emptyLayout;
    private ImageView filterIcon;
    private ImageView rightIcon;
    private Messenger messenger;
    TextView priceView = null;
    TextView subtitleView2 = null;
    ProductActivity.ProductSortDialog sortClickListener = null;
    AlertDialog sortDialog = null;
    ProductActivity.FilterClickListener filterClickListener = null;
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private ProductActivity.ProductAdapter productAdapter = null;
    private String lastTag = "";
    private boolean isLoading = false;
    private String categoryId = "";
    private String sortOrder = "";
    private boolean showItemCount=false;
    private boolean hasActiveFilters = false;
    private CategoryModel category;
    private long lastRequestTime = 0L;
    private String cartTag = "";
    String sourcePage = "";
    private String pageTitle;
    private String layoutType = "version_1";
    private IntegrationsModel integrations;
    private LayoutModel layoutModel;
    public AppDetailsHelper  config;
    private DotProgressBar progressBar;

    private void applyFilterResult(Intent data){
        if (data!=null) {
            if (data.hasExtra("sort_order")) {
                sortOrder = data.getStringExtra("sort_order");
            }
            if (data.hasExtra(getString(R.string.list))) {
                this.filters = data.getParcelableArrayListExtra(getString(R.string.list));
                if (filters != null && filters.size() > 0) {
                    boolean valueSelected = false;
                    for (int i = 0; i < filters.size(); i++) {
                        if (filters.get(i).getValues_selected_count() > 0) {
                            valueSelected = true;
                            break;
                        }
                    }
                    // The filter UI counts as active only if at least one filter has a selected
                    // value. Returning a list where every count is zero turns it off.
                    hasActiveFilters = valueSelected;
                    // appliedFilters is emptied first, so it never mixes old and new selections.
                    // It is refilled only while a filter is active.
                    if (appliedFilters != null && appliedFilters.size() > 0) {
                        appliedFilters.clear();
                    }
                    if (hasActiveFilters) {
                        if (appliedFilters != null) {
                            // A separate list is added, so later changes to the filters reference
                            // do not reorder appliedFilters.
                            appliedFilters.addAll(new ArrayList<FilterModel>(filters));
                        }
                    }
                } else {
                    hasActiveFilters = false;
                }
                // Paging restarts from the first page before the reload, because the filters
                // changed what the list contains.
                resetProductList();
                loadProducts2();
                footerProgressBar.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
                updateFilterColors();
            } else {
                // When the result has no list, the filter styling is reset only if no filters are
                // known. Otherwise the current state is kept.
                if(filters==null || filters.size()==0){
                    hasActiveFilters = false;
                    updateFilterColors();
                }
            }
        }
    }

    private void updateSortColors(){
        // In version_1 the sort label and icon change colour. In version_2 only the label's weight
        // changes. Any other layout type leaves them as they are.
        try {
            if (!TextUtils.isEmpty(layoutType)) {
                if (layoutType.equalsIgnoreCase("version_1")) {
                    // A selectedSortIndex of -1 means no sort is chosen, and the label keeps its
                    // normal style.
                    if (selectedSortIndex != -1) {
                        priceView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        priceView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutType.equalsIgnoreCase("version_2")) {
                    if (selectedSortIndex != -1) {
                        priceView.setTypeface(AppConfig.appTypeface, Typeface.BOLD);
                    } else {
                        priceView.setTypeface(AppConfig.appTypeface, Typeface.NORMAL);
                    }
                }
            }
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex, ApiCredentials.subdomain, ApiCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    private void updateFilterColors() {
        try {
            if (!TextUtils.isEmpty(layoutType)) {
                if (layoutType.equalsIgnoreCase("version_1")) {
                    // This mirrors the sort styling: version_1 recolours, version_2 bolds, and
                    // hasActiveFilters decides which.
                    if (hasActiveFilters) {
                        subtitleView2.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        subtitleView2.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutType.equalsIgnoreCase("version_2")) {
                    if (hasActiveFilters) {
                        subtitleView2.setTypeface(AppConfig.appTypeface, Typeface.BOLD);
                    } else {
                        subtitleView2.setTypeface(AppConfig.appTypeface, Typeface.NORMAL);
                    }
                }
            }
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex, ApiCredentials.subdomain, ApiCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn on every return, so changes made on other screens show up.
        if(productAdapter!=null){
            productAdapter.notifyDataSetChanged();
        }
        AnalyticsLogger.log("PLPg-onResume");
        if (AppConfig.FeatureFlags.limeSpotEnabled) {
            lastRequestTime = System.currentTimeMillis();
        }
        trackScreenView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppConfig.FeatureFlags.limeSpotEnabled) {
            long time = System.currentTimeMillis();
            // Elapsed seconds are taken modulo 60, so only the seconds part of the stay counts.
            // For example, 70 s gives 10 and is logged, but 65 s gives 5 and is not, and 125 s
            // also gives 5. lastRequestTime is set in onResume only when the same flag is on.
            long diff = ((time - lastRequestTime) / 1000) % 60;
            // The time-spent event is sent only when that remainder is above 5 seconds.
            if (diff > 5) {
                Bundle d = new Bundle();
                d.putString("TAG", "LIMESPOT");
                d.putString(getString(R.string.type), "ACTIVTY_LOG");
                d.putString("ID", categoryId);
                d.putString("CollectionTimeSpend", String.valueOf(diff));
                if (TextUtils.isEmpty(sourcePage)) {
                    d.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                } else {
                    d.putString("SOURCE PAGE", sourcePage);
                }
                if(layoutModel!=null && layoutModel.getType().equals("limespot")){
                    if(!TextUtils.isEmpty(layoutModel.getExtra_details())){
                        d.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                    }
                }
                d.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                sendMessage(59, d);
            }
        }
    }

    private void trackScreenView() {
        try {
            JSONObject properties = new JSONObject();
            String channelName = getString(R.string.tag_analytics_productlisting);
            properties.put(getString(R.string.tag_analytics_feature_name), channelName);
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> quee = new HashMap<>();
            quee.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            Analytics.logScreenEvent(quee, properties);
        }catch (Exception ex){
            // This report uses the app id rather than the subdomain and key used elsewhere in the
            // screen.
            new ErrorReportTask(ProductActivity.this,ex,AppConfig.appDetails.getApp_id(),"", getClass().getSimpleName()).execute();
        }
    }

    private void showSortDialog() {
        ArrayList<String> tempList = new ArrayList<>();
        for (int i = 0; i < sortItems.size(); i++) {
            tempList.add(sortItems.get(i).getName());
        }

        final CharSequence[] item = tempList.toArray(new CharSequence[tempList.size()]);
        AlertDialog.Builder builder = null;
        // The Material alert theme is used only on Lollipop and later. Older versions fall back to
        // the default dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ProductActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(ProductActivity.this);
        }
        builder.setTitle(getString(R.string.sort));
        builder.setSingleChoiceItems(item, selectedSortIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsLogger.log("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-"+which);
                if (networkChecker.isNetworkAvailable()) {
                    // This is left empty when there was no earlier choice, so the toggle-off check
                    // below is skipped on the first pick.
                    String previousSelected = "";
                    if(selectedSortIndex!=-1){
                        // The earlier item's id is kept so it can be compared with the new item's
                        // sort_by value. Picking the same option again clears the sort only when
                        // that id equals the sort_by string.
                        previousSelected = sortItems.get(selectedSortIndex).getId().toString();
                        selectedSortIndex = which;
                    } else {
                        selectedSortIndex = which;
                    }
                    // sortOrder is always taken from the tapped item here, before the toggle-off
                    // check may reset it to "" and the index to -1.
                    sortOrder = sortItems.get(selectedSortIndex).getSort_by();
                    // Choosing the already selected option clears the sort
                    if(!TextUtils.isEmpty(previousSelected)) {
                        if(previousSelected.equalsIgnoreCase(sortOrder)){
                            sortOrder = "";
                            selectedSortIndex = -1;
                        }
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    productRecyclerView.setVisibility(View.GONE);
                    footerProgressBar.setVisibility(View.GONE);
                    resetProductList();
                    loadProducts2();
                    // The toast reads sortItems at selectedSortIndex. It is guarded by a non-empty
                    // sortOrder, because the index may have just been reset to -1.
                    if (!TextUtils.isEmpty(sortOrder)) {
                        showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                    }
                    // The analytics label uses the tapped position, which stays valid even after
                    // the sort was cleared.
                    syncCart(item[which].toString());
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
                // The dialog is dismissed and the sort label restyled whether or not the network
                // was available.
                sortDialog.dismiss();
                updateSortColors();
            }
        });
        sortDialog = builder.create();
        // The window exists once create() has run, so the animation can be set before show().
        sortDialog.getWindow().getAttributes().windowAnimations = R.style.sortDialogAnimation;
        sortDialog.show();
    }

    private void resetProductList(){
        try{
            if(productRecyclerView!=null)
            productRecyclerView.stopScroll();
            compositeDisposable.clear();
            // The products list must already exist here. Any exception in this block is swallowed
            // and the reset ends silently.
            products.clear();
            // Clearing lastTag makes the next load start from the first page instead of continuing
            // after the last one.
            lastTag = "";
            if(productAdapter!=null) {
                productAdapter.notifyDataSetChanged();
            }
        }catch (Exception ex){

        }

    }

    private void syncCart(String sortItem) {
        try {
            JSONObject properties = new JSONObject();
            String channelName = getString(R.string.tag_analytics_productlisting);
            properties.put(getString(R.string.tag_analytics_feature_name), channelName);
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));
            HashMap<String, Object> quee = new HashMap<>();
            quee.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            quee.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            quee.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            quee.put(getString(R.string.tag_analytics_macro_sorting_option), sortItem);
            Analytics.logEvent(quee, properties);
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex, ApiCredentials.subdomain, ApiCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }



    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Message codes from the service: 10 product list, 12 sort options, 59 filter or
            // LimeSpot data, 33 filter flags, 34 the response to the request sent with code 34.
            // Other codes go to the default Handler.
            switch (message.what) {
                case 10:
                    handleProductResponse(message);
                    break;
                case 12:
                    handleSortResponse(message);
                    break;
                case 59:
                    handleFilterResponse(message);
                    break;
                case 33:
                    handleFilterFlags(message);
                    break;
                case 34:
                    handleLogoutResponse(message);
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }

    @Override
    public void onNewIntent( Intent intent) {
        super.onNewIntent(intent);
        AnalyticsLogger.log("PLPg-onNewIntent");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        }
    }

    private void handleSearchIntent(Intent intent){
        try {
            if(intent.hasExtra(getString(R.string.title))){
                pageTitle = intent.getStringExtra(getString(R.string.title));
            }
            setTitleText(pageTitle);
            // The search results arrive whole in the intent extras. A missing or empty list closes
            // the screen with the back animation.
            this.products = (ArrayList) intent.getExtras().getParcelable(getResources().getString(R.string.product_list));
            if(products!=null && products.size()>0) {
                invalidateProductList(false);
                // This inner size check always passes, because the outer condition already
                // requires a non-empty list.
                if (products.size() > 0) {
                    if(showItemCount) {
                        toolbar.setSubtitle(products.size() + " items");
                    }
                    productAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }else{
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex, ApiCredentials.subdomain, ApiCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnalyticsLogger.log("PLPg-onActivityResult-requestCode-"+requestCode);
        // Code 101 carries a filter result back to this screen.
        if (requestCode == 101) {
            applyFilterResult(data);
        }

        // Code 201 asks the service for the list again under the list tag.
        if (requestCode == 201) {
            Bundle d = new Bundle();
            d.putString("TAG", getString(R.string.list));
            d.putString(getString(R.string.tag_analytics_feature_name),getString(R.string.tag_analytics_productlisting));
            sendMessage(10, d);
        }
    }

    @Override
    public void onBackPressed() {
        // The filters are cleared after super, so any selection is dropped once the screen is
        // left.
        super.onBackPressed();
        if(appliedFilters!=null){
            appliedFilters.clear();
        }
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onServiceBound(ComponentName arg0, IBinder arg1) {
        // This runs once the service is bound, because every request below goes through the
        // messenger and needs that connection.
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            categoryId = intent.getStringExtra("ID");
            if (intent.hasExtra(getString(R.string.categorymodel))) {
                category = intent.getParcelableExtra(getString(R.string.categorymodel));
                // A category that carries an id has its handle cleared, so the later lookup goes
                // by id only.
                if(!TextUtils.isEmpty(category.getCategory_id())) {
                    category.setHandle("");
                }
            }
            if (intent.hasExtra(getString(R.string.title))) {
                pageTitle = intent.getStringExtra(getString(R.string.title));
            }
            if(intent.hasExtra("SOURCE PAGE")){
                sourcePage = intent.getStringExtra("SOURCE PAGE");
            }
            if (!TextUtils.isEmpty(pageTitle)) {
                setHtmlTitle(Html.fromHtml(pageTitle));
            } else {
                setTitle("");
            }
            if(intent.hasExtra("TAG")){
                cartTag = intent.getStringExtra("TAG");
            }
            progressBar.setVisibility(View.VISIBLE);
            // LimeSpot lists fetch their products through code 59 and skip the sort and config
            // requests. All other lists ask for code 34 and then the sort options.
            if(cartTag.equals("LIMESPOT")){
                layoutModel = intent.getParcelableExtra("LIMESPOT");
                Bundle d = new Bundle();
                d.putString("TAG", "LIMESPOT");
                // The type key is added only when extra details exist. The id is always sent.
                if(!TextUtils.isEmpty(layoutModel.getExtra_details()))
                d.putString(getString(R.string.type), layoutModel.getExtra_details());
                d.putString("ID", layoutModel.getId());
                d.putString(getString(R.string.tag_analytics_macro_source_screen),getString(R.string.source_screen_plp));
                sendMessage(59, d);
            }else {
                Bundle d = new Bundle();
                d.putString("TAG", getString(R.string.product));
                sendMessage(34, d);
                loadConfig();
                sendMessage(12, new Bundle());
            }
            // The collection view is logged on open. onPause sends the matching time-spent event
            // with the same id and source page.
            if (AppConfig.FeatureFlags.limeSpotEnabled) {
                Bundle d = new Bundle();
                d.putString("TAG", "LIMESPOT");
                d.putString(getString(R.string.type), "ACTIVTY_LOG");
                d.putString("ID", categoryId);
                if (TextUtils.isEmpty(sourcePage)) {
                    d.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                } else {
                    d.putString("SOURCE PAGE", sourcePage);
                }
                if(layoutModel!=null && layoutModel.getType().equals("limespot")){
                    if(!TextUtils.isEmpty(layoutModel.getExtra_details())){
                        d.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                    }
                }
                d.putString("ACTIVTY_LOG", "CollectionView");
                sendMessage(59, d);
            }
        }
        Analytics.logPageView(getString(R.string.tag_analytics_plp), this);
    }

    private void loadProducts2(){
        try {
            if(networkChecker.isNetworkAvailable()){
                AnalyticsLogger.log("PLPg-callProductList-popular_products_page_number-"+lastTag);
                // isLoading stays true until the response path clears it. When offline it is reset
                // right away, so a later scroll can try again.
                isLoading = true;
                // The full-screen spinner shows only for an empty list. Later pages rely on the
                // footer indicator instead.
                if (products == null || products.size() <= 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                loadProducts();
            } else{
                showToast(getString(R.string.check_internet));
                isLoading = false;
                footerProgressBar.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            new ErrorReportTask(ProductActivity.this,ex, ApiCredentials.subdomain, ApiCredentials.apiKey, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendMessage(int what, Bundle data) {
        // Every request goes through the bound messenger. Messages sent before binding depend on
        // how dispatchMessage handles a missing messenger.
        dispatchMessage(what, data, messenger);
    }

    private void resetPaymentFlag() {
        FragmentManager fm = getSupportFragmentManager();
        // The tag check stops a second filter sheet from opening while one is already shown.
        if (fm.findFragmentByTag("FilterBottomSheetFragment") == null) {
            FilterBottomSheet filterBottomSheet = new FilterBottomSheet();

            Bundle b = new Bundle();
            // The sheet gets the full filter list, the applied selection and the current sort, so
            // it opens showing the present state. The sort is passed only when one is set.
            b.putParcelableArrayList(getString(R.string.list), filters);
            b.putParcelableArrayList("filters", appliedFilters);
            if(!TextUtils.isEmpty(sortOrder)) {
                b.putString("sort_order", sortOrder);
            }
            if(integrations!=null){
                b.putSerializable(getString(R.string.integrations), integrations);
            }
            b.putParcelable(getString(R.string.categorymodel), category);
            filterBottomSheet.setArguments(b);
            // The result comes back through FilterResultListener on this activity, not through
            // onActivityResult.
            filterBottomSheet.setOnFilterResultListener(this);


            filterBottomSheet.show(getSupportFragmentManager(), "FilterBottomSheetFragment");
        }
    }

    private void runCartSyncWithProgress() {
        // Nothing happens, and no dialog appears, when cart sync is turned off.
        if (AppConfig.CartSyncSettings.isEnabled) {
            // The dialog cannot be cancelled, so the user waits for the sync. It is dismissed on
            // both success and failure, so it never stays open.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getApplicationContext().getString(R.string.please_wait));
            progressDialog.show();
            CartSyncHandler.INSTANCE.sync(this, new TaskCallback() {
                @Override
                public void onTaskCompleted(Object result) {
                    progressDialog.dismiss();
                }

                @Override
                public void onTaskFailed(Object error) {
                    progressDialog.dismiss();
                }
            });
        }
    }


}
