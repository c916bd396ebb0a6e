/*
 * Builds each category row as a padded, centred TextView made in code, with a white background
 * unless a transparent one is requested. The only mutable state is selectedId: binding compares it
 * with each category id to pick bold type and the selected colour. A tap first reports the tapped
 * position to the listener, then makes that category the selected one and redraws every row, so
 * the previous selection goes back to normal type.
 */
package beltanex.android.app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import beltanex.android.app.R;
import privaza.android.baselib.listeners.ItemClickListener;
import privaza.android.baselib.model.CategoryModel;

/**
 * The horizontal strip of sibling categories above a product list. The shown category is bold
 * in the selected colour; a tap goes to the listener with the category's position, and the tapped
 * category becomes the shown one.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private final Context context;
    private final ArrayList<CategoryModel> categories;
    private final ItemClickListener listener;
    private final boolean transparentBackground;
    private String selectedId;

    public CategoryAdapter(Context context, ArrayList<CategoryModel> categories, String selectedId, ItemClickListener listener,
                           boolean transparentBackground) {
        this.context = context;
        this.categories = categories;
        // A null selection becomes "", so the comparison in onBindViewHolder never runs on null.
        this.selectedId = selectedId == null ? "" : selectedId;
        this.listener = listener;
        this.transparentBackground = transparentBackground;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        int padding = (int) context.getResources().getDimension(R.dimen.top_margin_10);
        text.setPadding(padding, padding, padding, padding);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!transparentBackground) {
            text.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        return new CategoryViewHolder(text);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoryModel category = categories.get(position);
        // Ids are matched ignoring case, for example "abc" selects "ABC".
        boolean selected = selectedId.equalsIgnoreCase(category.getCategory_id());
        holder.name.setText(Html.fromHtml(category.getCategory_name() == null ? "" : category.getCategory_name()));
        holder.name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setTextColor(ContextCompat.getColor(context, selected ? R.color.sort_filter_selected_text_color : R.color.sort_filter_text_color));
        holder.name.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time; NO_POSITION,
            // seen while the row is being removed or rebound, ignores the tap.
            int tapped = holder.getBindingAdapterPosition();
            if (tapped == RecyclerView.NO_POSITION) {
                return;
            }
            listener.onClicked(v, tapped);
            selectedId = categories.get(tapped).getCategory_id();
            // Redrawing every row is needed because both the old and the new selected rows change
            // style.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return categories == null ? 0 : categories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CategoryViewHolder(View itemView) {
            super(itemView);
            // The row view is the TextView itself, so it is cast directly with no child lookup.
            name = (TextView) itemView;
        }
    }
}
