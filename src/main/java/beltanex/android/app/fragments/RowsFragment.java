/*
 * Gives subclasses a row list inside fragment_simple_list, plus helpers that switch its header,
 * progress and empty views. onCreateView must run before any helper is called, because the helpers
 * use the view fields it fills. Subclasses then push rows through showRows or through an adapter
 * of their own. getFeatureDetails reads the JSON passed in the arguments.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.adapter.RowAdapter;

/**
 * A hosted screen that shows its content as rows (fragment_simple_list): an optional header, a
 * progress indicator while loading, and an empty message when there is nothing to show.
 */
public abstract class RowsFragment extends BaseAppFragment {
    protected RecyclerView recyclerView;
    protected final RowAdapter rowAdapter = new RowAdapter();
    private TextView headerView, emptyView;
    private View progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_simple_list, container, false);
        headerView = rootView.findViewById(R.id.list_header);
        emptyView = rootView.findViewById(R.id.list_empty);
        progressView = rootView.findViewById(R.id.list_progress);
        recyclerView = rootView.findViewById(R.id.list_recycler);
        recyclerView.setLayoutManager(createLayoutManager());
        // The shared rowAdapter is attached by default; a subclass may set a different adapter on
        // recyclerView after this.
        recyclerView.setAdapter(rowAdapter);
        return rootView;
    }

    /**
     * A hook for another layout; the default stacks the rows vertically.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /** The feature this screen was opened for (the "feature_details" argument), or an empty object. */
    protected JSONObject getFeatureDetails() {
        try {
            // Missing arguments or a missing key both fall back to "{}", and unparsable text falls
            // back to a new empty object, so callers never get null.
            return new JSONObject(getArguments() == null ? "{}" : getArguments().getString("feature_details", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    protected void showHeader(CharSequence text) {
        headerView.setText(text);
        // Null or empty text hides the header instead of leaving a blank strip.
        headerView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    protected void showLoading(boolean loading) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /** Shows the rows, or the empty message when there are none. */
    protected void showRows(List<RowAdapter.Row> rows, String emptyMessage) {
        showLoading(false);
        rowAdapter.setRows(rows);
        // The message is set every time but shown only when rows is empty, and loading is always
        // switched off first.
        emptyView.setText(emptyMessage);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected void showError(String message) {
        showLoading(false);
        // Reuses the empty view for the error text, and shows it whatever rows the adapter still
        // holds.
        emptyView.setText(message);
        emptyView.setVisibility(View.VISIBLE);
    }
}
