/*
 * Displays a list of Row values, binding each to the item_simple_row layout. The subtitle and
 * image collapse when empty, and the whole row is clickable only when it has an action. The
 * adapter owns the list, and setRows is the only method that replaces it.
 */
package beltanex.android.app.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import beltanex.android.app.R;

/**
 * Rows of a title, an optional subtitle and an optional image, each with its own tap action:
 * the plain list of the profile, contact, about, category, home and gallery screens.
 */
public class RowAdapter extends RecyclerView.Adapter<RowAdapter.RowViewHolder> {

    /**
     * Immutable row data; any field may be null, and a null onClick leaves the row without a click
     * listener.
     */
    public static class Row {
        public final String title, subtitle, imageUrl;
        public final Runnable onClick;

        public Row(String title, String subtitle, String imageUrl, Runnable onClick) {
            this.title = title;
            this.subtitle = subtitle;
            this.imageUrl = imageUrl;
            this.onClick = onClick;
        }
    }

    private final ArrayList<Row> rows = new ArrayList<>();

    /**
     * Copies the given rows, so later changes to the caller's list do not show. newRows must not
     * be the list that getRows returns, because it is cleared first and there would be nothing
     * left to copy.
     */
    public void setRows(List<Row> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, and changes made through it are not announced to
     * the RecyclerView.
     */
    public List<Row> getRows() {
        return rows;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        Row row = rows.get(position);
        holder.title.setText(row.title);
        holder.subtitle.setText(row.subtitle);
        holder.subtitle.setVisibility(TextUtils.isEmpty(row.subtitle) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(row.imageUrl)) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            Glide.with(holder.image).load(row.imageUrl).into(holder.image);
        }
        // Setting null when there is no action also clears a listener left over on a recycled row.
        holder.itemView.setOnClickListener(row.onClick == null ? null : v -> row.onClick.run());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {
        final TextView title, subtitle;
        final ImageView image;

        RowViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.row_title);
            subtitle = itemView.findViewById(R.id.row_subtitle);
            image = itemView.findViewById(R.id.row_image);
        }
    }
}
