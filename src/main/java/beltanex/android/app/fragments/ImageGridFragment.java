/*
 * Shows the gallery images from the feature details as rows in a two-column grid. A tap opens the
 * same feature in a new MainActivityContainer, with container_id set to "CONTAINER_IMAGES_LIST"
 * and the tapped position. The list and pager variants subclass it and change only the layout
 * manager and the click handling.
 */
package beltanex.android.app.fragments;

import android.content.Intent;
import beltanex.android.app.activities.MainActivityContainer;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.adapter.RowAdapter;

/**
 * The image gallery feature: the images of its feature details ("images": urls, or objects with
 * "url" and "title") in a grid; a tap shows the gallery as a list from that image.
 */
public class ImageGridFragment extends RowsFragment implements RefreshableFragment {

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void refresh() {
        // A missing or non-array "images" key gives null, and the loop condition turns that into
        // an empty list.
        JSONArray images = getFeatureDetails().optJSONArray("images");
        ArrayList<RowAdapter.Row> rows = new ArrayList<>();
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            // String entries are not objects, so optJSONObject returns null and the entry itself
            // is used as the url.
            String url = image == null ? images.optString(i) : image.optString("url");
            String title = image == null ? null : image.optString("title", null);
            // A fixed copy of i for the lambda, which cannot capture the changing loop variable.
            int position = i;
            rows.add(new RowAdapter.Row(title, null, url, () -> onImageClick(position)));
        }
        showRows(rows, getString(R.string.no_images));
    }

    protected void onImageClick(int position) {
        try {
            // Works on a copy, so setting container_id leaves the object from getFeatureDetails()
            // unchanged.
            JSONObject featureDetails = new JSONObject(getFeatureDetails().toString());
            featureDetails.put("container_id", "CONTAINER_IMAGES_LIST");
            Intent intent = new Intent(requireContext(), MainActivityContainer.class);
            intent.putExtra("feature_details", featureDetails.toString());
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception e) {
            showToast(e.getMessage());
        }
    }
}
