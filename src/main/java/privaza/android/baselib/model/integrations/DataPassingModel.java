/*
 * Carries one page of review results from the loader to the screen as a mutable bean; the counts
 * and page number start at 0 and is_end at false until set.
 */
package privaza.android.baselib.model.integrations;

import java.util.ArrayList;

/**
 * One page of product reviews: the reviews, the average score and total count, the next page
 * number (pagebumber) and whether the last page was reached.
 */
public class DataPassingModel {

    /**
     * Starts as an empty list, so a reader can loop over it before any page arrives; the setter
     * can still replace it, even with null.
     */
    private ArrayList<ReviewlistModel> reviewlistModels = new ArrayList<>();
    private double avgreview;
    private int totalreview;
    private int pagebumber;
    private boolean is_end;

    public DataPassingModel() {
    }

    public ArrayList<ReviewlistModel> getReviewlistModels() { return reviewlistModels; }
    public void setReviewlistModels(ArrayList<ReviewlistModel> reviewlistModels) { this.reviewlistModels = reviewlistModels; }

    public double getAvgreview() { return avgreview; }
    public void setAvgreview(double avgreview) { this.avgreview = avgreview; }

    public int getTotalreview() { return totalreview; }
    public void setTotalreview(int totalreview) { this.totalreview = totalreview; }

    public int getPagebumber() { return pagebumber; }
    public void setPagebumber(int pagebumber) { this.pagebumber = pagebumber; }

    public boolean getIs_end() { return is_end; }
    public void setIs_end(boolean is_end) { this.is_end = is_end; }
}
