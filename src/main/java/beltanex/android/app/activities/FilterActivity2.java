/*
 * Lists the collection's filters, either the ones passed in or, when none came, the ones asked for
 * from the background service with request 33. Taps on values go through the adapter's callback,
 * which updates each filter's selected list and count in place, so the same filter objects carry
 * the choices. Apply and Clear all hand that same list back as the result and finish. Close
 * finishes with RESULT_CANCELED and no data.
 */
package beltanex.android.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.filter.FilterAdapter;
import beltanex.android.app.helpers.AppDetailsHelper;
import kotlin.Unit;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * The filter screen of the product list ("filter_version" filter_v1.0): the collection's filters
 * (the "list" extra, or asked for from the background service, request 33), each opening to its
 * values. Apply returns the list with its checked values (and the "sort_order" it was given) to
 * the product list; Clear all returns it with nothing checked.
 */
public class FilterActivity2 extends BaseShopActivity {
    /**
     * These are the same objects the adapter edits. A successful service reply replaces the whole
     * list.
     */
    private ArrayList<FilterModel> filters;
    private IntegrationsModel integrations;
    private CategoryModel category;
    /**
     * Stays "" unless the caller passed sort_order. It is returned unchanged and only when
     * non-empty.
     */
    private String sortOrder = "";
    private RecyclerView filterList;
    private TextView noFilterText;
    private View progress;

    private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Only replies to request 33 are handled; other codes are ignored.
            if (message.what != 33) {
                return;
            }
            Bundle data = message.getData();
            progress.setVisibility(View.GONE);
            // Needs both a true REQUEST_STATUS and a TAG equal, ignoring case, to the list key.
            // Any other reply shows the no-filter text.
            if (data.getBoolean("REQUEST_STATUS") && getString(R.string.list).equalsIgnoreCase(data.getString("TAG"))) {
                filters = data.getParcelableArrayList(getString(R.string.list));
                showFilters();
            } else {
                noFilterText.setVisibility(View.VISIBLE);
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_bottomsheet);
        filterList = findViewById(R.id.elCategory);
        filterList.setLayoutManager(new LinearLayoutManager(this));
        noFilterText = findViewById(R.id.tvNoFilter);
        progress = findViewById(R.id.pbDot);
        Intent intent = getIntent();
        // Null when the caller passed no list; the service request below then runs.
        filters = intent.getParcelableArrayListExtra(getString(R.string.list));
        integrations = (IntegrationsModel) intent.getSerializableExtra(getString(R.string.integrations));
        category = intent.getParcelableExtra(getString(R.string.categorymodel));
        if (intent.hasExtra("sort_order")) {
            sortOrder = intent.getStringExtra("sort_order");
        }
        findViewById(R.id.ivClose).setOnClickListener(v -> {
            setResult(Activity.RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.tvApply).setOnClickListener(v -> deliver());
        findViewById(R.id.tvClearAll).setOnClickListener(v -> {
            if (filters != null) {
                for (FilterModel filter : filters) {
                    // Clear all resets all three parts of a choice: the selected list, its count
                    // and each value's checked flag. It then returns like Apply.
                    filter.getSelectedValues().clear();
                    filter.setValues_selected_count(0);
                    for (FilterValueModel value : filter.getValues()) {
                        value.setChecked(false);
                    }
                }
            }
            deliver();
        });
        // A non-empty list skips the service. A null or empty one asks it.
        if (filters != null && !filters.isEmpty()) {
            progress.setVisibility(View.GONE);
            showFilters();
        } else {
            Bundle request = new Bundle();
            request.putString("app_details", AppDetailsHelper.getInstance().getAppDetails(this).toString());
            request.putParcelable(getString(R.string.categorymodel), category);
            if (integrations != null) {
                request.putSerializable(getString(R.string.integrations), integrations);
            }
            // Sent at once or queued until the service is bound. The reply reaches replies on the
            // main thread.
            dispatchMessage(33, request, replies);
        }
    }

    private void showFilters() {
        filterList.setAdapter(new FilterAdapter(this, integrations, filters, (filter, value, isSlider, rangeChanged) -> {
            if (isSlider) {
                // Slider: the selection is replaced by the single range value, or left empty when
                // rangeChanged is false.
                filter.getSelectedValues().clear();
                if (rangeChanged) {
                    filter.getSelectedValues().add(value);
                }
            } else if (value.getChecked()) {
                // Checkbox: a checked value is added once, with duplicates skipped, and an
                // unchecked one is removed.
                if (!filter.getSelectedValues().contains(value)) {
                    filter.getSelectedValues().add(value);
                }
            } else {
                filter.getSelectedValues().remove(value);
            }
            // The count always equals the list size; for example, two checked values give 2.
            filter.setValues_selected_count(filter.getSelectedValues().size());
            // The callback is a Kotlin function type, so the Java lambda must return Unit.
            return Unit.INSTANCE;
        }));
    }

    private void deliver() {
        Intent data = new Intent();
        // The whole list goes back, whether checked or not. The caller reads the choices from each
        // filter's selected values.
        data.putParcelableArrayListExtra(getString(R.string.list), filters);
        if (!TextUtils.isEmpty(sortOrder)) {
            data.putExtra("sort_order", sortOrder);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
