/*
 * Lists a product's reviews followed by one extra footer row. Positions 0 to size-1 are reviews
 * bound from the shared list, and position size is the caller's footer view, so the list never has
 * zero rows. Review rows are built in code rather than inflated, and their author line joins the
 * name, the date and optional up-votes.
 */
package beltanex.android.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import privaza.android.baselib.model.integrations.ReviewlistModel;

/**
 * The reviews of a product, one row each (rating, title, text, author and date), followed by the
 * list's footer (the loading indicator and the end message).
 */
public class ReviewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_REVIEW = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * A single view reused as the footer; the adapter only wraps it and never binds it.
     */
    private final View footerView;
    private final Activity activity;
    private final List<ReviewlistModel> reviews;
    private final int starCount;
    private final boolean showVotes;

    public ReviewListAdapter(View footerView, Activity activity, List<ReviewlistModel> reviews, int starCount, boolean showVotes) {
        this.footerView = footerView;
        this.activity = activity;
        this.reviews = reviews;
        this.starCount = starCount;
        this.showVotes = showVotes;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the position just past the reviews: with 4 reviews, positions 0 to 3 are
        // reviews and 4 is the footer.
        return position == reviews.size() ? TYPE_FOOTER : TYPE_REVIEW;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return new ReviewViewHolder(activity);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer holders have nothing to bind.
        if (!(holder instanceof ReviewViewHolder)) {
            return;
        }
        ReviewlistModel review = reviews.get(position);
        ReviewViewHolder row = (ReviewViewHolder) holder;
        // Five stars is fixed here, and a null score shows as zero stars.
        row.rating.setNumStars(5);
        row.rating.setRating(review.getScore() == null ? 0 : review.getScore());
        row.title.setText(review.getTitle());
        row.content.setText(review.getContent());
        String byLine = review.getDisplay_name();
        // Only the part of created_at before the first T is shown, which drops the time from an
        // ISO-style timestamp; an empty or null value adds nothing.
        if (!TextUtils.isEmpty(review.getCreated_at())) {
            byLine += " · " + review.getCreated_at().split("T")[0];
        }
        // Votes are appended only when the adapter was built with showVotes and the review has a
        // count, giving for example " · +3".
        if (showVotes && review.getVotes_up() != null) {
            byLine += " · +" + review.getVotes_up();
        }
        row.author.setText(byLine);
    }

    @Override
    public int getItemCount() {
        // One more than the number of reviews to make room for the footer, so an empty list still
        // shows it.
        return reviews.size() + 1;
    }

    static class ReviewViewHolder extends RecyclerView.ViewHolder {
        final RatingBar rating;
        final TextView title, content, author;

        ReviewViewHolder(Activity activity) {
            // The row is a vertical LinearLayout created here, so no layout resource is needed;
            // its padding is in raw pixels.
            super(new LinearLayout(activity));
            LinearLayout layout = (LinearLayout) itemView;
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(16, 16, 16, 16);
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            rating = new RatingBar(activity, null, android.R.attr.ratingBarStyleSmall);
            // Indicator mode makes the stars display-only.
            rating.setIsIndicator(true);
            title = new TextView(activity);
            title.setTypeface(null, android.graphics.Typeface.BOLD);
            content = new TextView(activity);
            author = new TextView(activity);
            layout.addView(rating, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.addView(title);
            layout.addView(content);
            layout.addView(author);
        }
    }
}
