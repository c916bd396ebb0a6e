/*
 * Shows a product's reviews in a half-expanded bottom sheet and lets the user write a new one.
 * onCreateView reads the product id, the review type and the product from the arguments. It wires
 * up the list, footer and error screen and starts loadReviews, and the scroll listener calls
 * loadReviews again as the user nears the bottom. loadReviews and the write dialog share
 * pageNumber, isLoading, isEnd, the reviews list and its adapter. loadReviews advances them from
 * each response, while a successful write resets them to the first page and reloads. Requests run
 * on the io scheduler and results are handled on the main thread, where the list handlers return
 * early once the fragment is no longer added.
 */
package beltanex.android.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import ecommerce.privaza.shopify.api.account.ReviewListRequest;
import ecommerce.privaza.shopify.api.account.ReviewWriteRequest;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import beltanex.android.app.R;
import beltanex.android.app.adapter.ReviewListAdapter;

import privaza.android.baselib.callback.LogoutCallback;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.integrations.DataPassingModel;
import privaza.android.baselib.model.integrations.ReviewWriteModel;
import privaza.android.baselib.model.integrations.ReviewlistModel;

public class ReviewFragment extends BaseBottomSheetFragment {

    //region Variable declaration
    private DotProgressBar footerProgressBar;
    private TextView footerEndText;
    protected AnalyticsTracker utils;
    LayoutInflater layoutInflater;
    private FragmentActivity activity;
    /**
     * Review type from the arguments; it is passed unchanged to both the list request and the
     * write request.
     */
    private String reviewType;
    private RatingBar ratingBar;
    private TextView reviewCountText;
    private RecyclerView reviewRecyclerView;
    private DotProgressBar progressBar;
    private View noMoreProductDivider, footerView, rootView;
    /**
     * Page to request next. It starts at 1, is replaced by the page number each response carries,
     * and is reset to 1 after a successful write.
     */
    private int pageNumber = 1;
    /**
     * isLoading stops overlapping page requests from the scroll listener, and isEnd stops them
     * once the server reports the last page.
     */
    private boolean isLoading = false, isEnd = false;
    private RelativeLayout errorScreen;
    private TextView errorTitle;
    private TextView errorDescription;
    private Button errorRetryButton;
    private ProductModel product;
    private PALinearLayoutManager layoutManager;
    /**
     * Starts empty but is replaced by the first response's list. After that the adapter holds this
     * same object, so it is only cleared and appended to.
     */
    private List<ReviewlistModel> reviews = new ArrayList<>();
    private ReviewListAdapter reviewAdapter;
    private String productId;
    private ConstraintLayout innerLayout;

    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater=inflater;
        rootView = inflater.inflate(R.layout.fragment_review, container, false);
        activity = getActivity();
        // This class keeps its own tracker field, taken from the host activity when the view is
        // created.
        utils = AnalyticsTracker.getInstance(activity);
        /*Preliminary requirements*/
        getDialog().getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        // Once the sheet is shown it is set to half expanded; the cast requires the dialog to be a
        // BottomSheetDialog.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetBehavior.from(((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet)).setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            }
        });

        /* Set View content*/
        ratingBar = (RatingBar) rootView.findViewById(R.id.product_review_rt_review);
        TextView writeReviewButton = (TextView) rootView.findViewById(R.id.product_review_tv_write_review);
        reviewCountText = (TextView) rootView.findViewById(R.id.product_review_textView_reviewcount);
        reviewRecyclerView = (RecyclerView) rootView.findViewById(R.id.vertical_scroll_review_recyclerView);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.review_progressBar);
        innerLayout = (ConstraintLayout) rootView.findViewById(R.id.review_inner_layout);

        /*On Write review button click*/
        writeReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The write form opens only when the network checker reports a connection;
                // otherwise a toast explains why.
                if (networkChecker.isConnected()) {
                    showWriteReviewDialog(reviewType);
                } else {
                    showToast(activity.getResources().getString(R.string.check_internet));
                }
            }
        });
        reviewRecyclerView = (RecyclerView) rootView.findViewById(R.id.vertical_scroll_review_recyclerView);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.review_progressBar);
        errorScreen = (RelativeLayout) rootView.findViewById(R.id.error_screen_view);
        errorScreen = (RelativeLayout) rootView.findViewById(R.id.error_screen_view);
        errorTitle = (TextView) rootView.findViewById(R.id.error_screen_title);
        errorDescription = (TextView) rootView.findViewById(R.id.error_screen_description);
        errorRetryButton = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip a
        // relayout on each change.
        reviewRecyclerView.setHasFixedSize(true);

        layoutManager = new PALinearLayoutManager(activity);
        reviewRecyclerView.setLayoutManager(layoutManager);
        // The footer is inflated against the list without being attached. It is handed to the
        // adapter, and its progress bar and end text show loading and the end of the list.
        footerView = layoutInflater.inflate(R.layout.home_page_footer, reviewRecyclerView, false);
        footerProgressBar = (DotProgressBar) footerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        footerEndText = (TextView) footerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        noMoreProductDivider = footerView.findViewById(R.id.no_more_product_divider);
        // The divider stays hidden; only the end text is shown once the last page arrives.
        noMoreProductDivider.setVisibility(View.GONE);

        // Without arguments, productId, reviewType and product stay null and the retry button gets
        // no listener.
        Bundle reviewFragArgumentBundle = getArguments();
        if (reviewFragArgumentBundle != null) {
            /*Get data from holding activity*/
            if (reviewFragArgumentBundle.containsKey("Product_id")) {
                productId = reviewFragArgumentBundle.getString("Product_id");
            }

            if (reviewFragArgumentBundle.containsKey("type")) {
                reviewType = reviewFragArgumentBundle.getString("type");
            }
            if (reviewFragArgumentBundle.containsKey("product")) {
                product = reviewFragArgumentBundle.getParcelable("product");
            }
            // Retry hides the error screen first and shows it again only if still offline; when
            // online it requests the current pageNumber again.
            errorRetryButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    errorScreen.setVisibility(View.GONE);
                    /*If internet is present*/
                    if (networkChecker.isConnected()) {
                        loadReviews(reviewType);
                    } else {
                        /*If no internet show Error*/
                        errorScreen.setVisibility(View.VISIBLE);
                    }

                    v.startAnimation(fadeAnimation);
                }
            });
        }
        reviewRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more when the last visible row is within 3 of the list end. Example: with
                // 10 reviews, a last visible position of 7 gives 10 >= 10 and loads, while
                // position 6 gives 9 and does not.
                int visiblePosition = layoutManager.findLastVisibleItemPosition();
                if (visiblePosition + 3 >= reviews.size()) {
                    if (networkChecker.isConnected()) {
                        // Skipped while a request is in flight or after the last page, so fast
                        // scrolling does not send the same page twice.
                        if (!isLoading && !isEnd) {
                            loadReviews(reviewType);

                        }
                    } else {
                        // While offline, each scroll event near the end shows the no-internet
                        // toast again.
                        showToast(getString(R.string.check_internet));
                    }
                }
            }
        });
        // The first load uses pageNumber 1 and the type read from the arguments.
        loadReviews(reviewType);
        utils.trackScreen(getString(R.string.reviews), getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Requests 10 reviews per page for the current pageNumber. Network work runs on Schedulers.io()
     * and results come back on the main thread.
     */
    public void loadReviews(String reviewType) {
        /*when live loading*/
        footerProgressBar.setVisibility(View.VISIBLE);
        // Set before the request so the scroll listener cannot start a second one; the result and
        // error handlers clear it.
        isLoading = true;

        new ReviewListRequest(productId, pageNumber, 10, activity, reviewType).fetchReviews().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object dataPassingModel) {
                // The raw Observer receives Object, so each value is cast to DataPassingModel
                // here, outside the try in the handler.
                handleReviewResult((DataPassingModel) dataPassingModel);

            }

            public void handleReviewResult(DataPassingModel reviewDataModel) {
                try {
                    // Returns before touching any view if the fragment was removed while the
                    // request ran; isLoading then stays true.
                    if (!isAdded()) return;
                    isLoading = false;
                    footerProgressBar.setVisibility(View.GONE);
                    reviewRecyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    // The next request uses the page number carried in the response rather than a
                    // local increment.
                    pageNumber = reviewDataModel.getPagebumber();
                    isEnd = reviewDataModel.getIs_end();
                    if (!isEnd) {
                        // The first page's list becomes the list itself. Later pages, and page 1
                        // again after a review is written, are appended to it, and the adapter
                        // keeps this same list.
                        if (reviews != null && reviewAdapter != null) {
                            reviews.addAll(reviewDataModel.getReviewlistModels());
                        } else {
                            reviews = reviewDataModel.getReviewlistModels();

                        }
                        if (reviewAdapter == null) {
                            reviewAdapter = new ReviewListAdapter(footerView, activity, reviews, 1, false);
                            reviewRecyclerView.setAdapter(reviewAdapter);
                        } else {
                            reviewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Once the end flag arrives, the footer shows the no-more-reviews text,
                        // and this response's list is not added to the adapter.
                        footerEndText.setVisibility(View.VISIBLE);
                        footerEndText.setText(getString(R.string.no_more_review));
                    }
                    // Make review view dynamic
                    updateReviewSummary(reviewDataModel);
                } catch (Exception ignored) {
                }
            }


            @Override
            public void onError(Throwable e) {

                /*if product fragment has been closed while loading */
                if (!isAdded()) return;

                // Clearing the flag lets the scroll listener or the retry button request the same
                // page again, since pageNumber is unchanged.
                isLoading = false;
                progressBar.setVisibility(View.GONE);

                // The error screen appears only when offline; other failures just hide the
                // progress bar and leave the list as it was.
                if (!networkChecker.isConnected()) {
                    reviewRecyclerView.setVisibility(View.GONE);
                    errorScreen.setVisibility(View.VISIBLE);
                    errorDescription.setText(getString(R.string.check_internet));
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Updates the rating bar and the count from the response's totals, but only when the page
     * carried at least one review, so an empty page keeps the previous summary.
     */
    private void updateReviewSummary(DataPassingModel reviewDataModel) {
        try {
            if (reviewDataModel.getReviewlistModels().size() > 0) {
                List<ReviewlistModel> reviews1 = new ArrayList();
                ratingBar.setVisibility(View.VISIBLE);
                reviews1.addAll(reviewDataModel.getReviewlistModels());
                // The average goes through String.valueOf and parseFloat, so any numeric type
                // becomes a float rating; a value that cannot be parsed is swallowed by the catch.
                ratingBar.setRating(Float.parseFloat(String.valueOf(reviewDataModel.getAvgreview())));
                // Exactly 1 gives "1 review"; any other total, for example 5, gives "5 reviews".
                if (reviewDataModel.getTotalreview() == 1) {
                    reviewCountText.setText(reviewDataModel.getTotalreview() + " review");
                } else {
                    reviewCountText.setText(reviewDataModel.getTotalreview() + " reviews");
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a plain dialog holding the rating form; type is forwarded to the write request and to
     * the tracked event.
     */
    private void showWriteReviewDialog(final String type) {
        final Dialog writeReviewDialog = new Dialog(activity);
        final Utility utility = Utility.getInstance(activity);
        writeReviewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        writeReviewDialog.setContentView(R.layout.dialog_rating);
        writeReviewDialog.setTitle(getString(R.string.writeareview));
        writeReviewDialog.setCancelable(true);
        final RatingBar dialogRatingBar = (RatingBar) writeReviewDialog.findViewById(R.id.dialog_ratingbar);
        final EditText titleText = (EditText) writeReviewDialog.findViewById(R.id.editText_title);
        final EditText emailText = (EditText) writeReviewDialog.findViewById(R.id.product_editText_email);
        final EditText name = (EditText) writeReviewDialog.findViewById(R.id.editText_display_name);
        final DotProgressBar progressBar = (DotProgressBar) writeReviewDialog.findViewById(R.id.review_progressBar);
        final EditText detailedReview = (EditText) writeReviewDialog.findViewById(R.id.editText_review);
        final TextInputLayout emailTextInputLayout = (TextInputLayout) writeReviewDialog.findViewById(R.id.inputLayout_email);
        final TextInputLayout nameTextInputLayout = (TextInputLayout) writeReviewDialog.findViewById(R.id.inputLayout_display_name);

        // Starts at zero stars, so the rating check on submit fails until the user picks one.
        dialogRatingBar.setRating(0);
        final TextView submitRatingButton = (TextView) writeReviewDialog.findViewById(R.id.rating_dialog_button);

        // A logged-in user with a loaded customer does not see the email and name fields; the same
        // test on submit takes both values from the customer.
        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            emailTextInputLayout.setVisibility(View.GONE);
            nameTextInputLayout.setVisibility(View.GONE);
        }
        submitRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Holds the message for the first check that fails. Later checks run only while
                // validForm is still true, so only one toast is shown.
                String emailMessage = "";
                boolean validForm = true;
                ReviewWriteModel reviewWriteModel = new ReviewWriteModel();
                if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                    reviewWriteModel.setEmail(SDKUtility.getCustomer().email);
                    // The display name is the first and last name joined by one space.
                    reviewWriteModel.setDisplay_name(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
                } else {
                    String uemail = emailText.getText().toString();
                    String dispName = name.getText().toString();
                    // Guests must give a name first, and the email is checked only when a name is
                    // present. Example: an empty name with a bad email shows the name message.
                    if (TextUtils.isEmpty(dispName)) {
                        validForm = false;
                        emailMessage = getString(R.string.please_enter_valid_name);
                    }
                    if (validForm) {
                        if (!TextUtils.isEmpty(dispName) && !utils.isValidEmail(uemail)) {
                            validForm = false;
                            emailMessage = getString(R.string.please_enter_valid_email);
                        }
                    }

                    reviewWriteModel.setEmail(emailText.getText().toString());
                    reviewWriteModel.setDisplay_name(name.getText().toString());
                }


                // Checks run in the order rating, title, review text. Example: zero stars and an
                // empty title show only the rate-product message.
                if (validForm) {
                    if (dialogRatingBar.getProgress() > 0) {

                        if (!TextUtils.isEmpty(titleText.getText().toString())) {

                            if (TextUtils.isEmpty(detailedReview.getText().toString())) {
                                validForm = false;
                                emailMessage = getString(R.string.enter_review);
                            }
                        } else {
                            validForm = false;
                            emailMessage = getString(R.string.enter_title);
                        }
                    } else {
                        validForm = false;
                        emailMessage = getString(R.string.rate_product);
                    }
                }

                if (validForm) {
                    // Disabled so a second tap cannot send a duplicate while the request is in
                    // flight. It is re-enabled only when the request fails, so the user can
                    // try again.
                    submitRatingButton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    reviewWriteModel.setAppkey("");
                    reviewWriteModel.setDomain("");
                    // The product id is sent as the SKU, and the product's text fields are read
                    // from the product passed in the arguments.
                    reviewWriteModel.setSku(product.getProduct_id());
                    reviewWriteModel.setProduct_title(product.getTitle());
                    reviewWriteModel.setProduct_description(product.getDescription());
                    reviewWriteModel.setProduct_url(product.getProductURL());
                    // Only the first image's original source is sent, and only when the product
                    // has images.
                    if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                        reviewWriteModel.setProduct_image_url(((ImageInfo) product.getImageInfoList().get(0)).getOriginalSrc());
                    }

                    reviewWriteModel.setReview_content(detailedReview.getText().toString());
                    reviewWriteModel.setReview_title(titleText.getText().toString());
                    // The score is the rating bar progress, the same value the rating check used.
                    reviewWriteModel.setReview_score(dialogRatingBar.getProgress());

                    new ReviewWriteRequest(reviewWriteModel, activity, type).submitReview().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object flg) {
                            handleWriteResult((Boolean) flg);

                        }

                        public void handleWriteResult(Boolean flg) {
                            // Only a true result reloads the list, closes the form and tracks the
                            // event.
                            if (flg) {
                                // On success the list is loaded again from its first page, where
                                // the newest review stands, into the same list and adapter.
                                pageNumber = 1;
                                isEnd = false;
                                reviews.clear();
                                if (reviewAdapter != null) reviewAdapter.notifyDataSetChanged();
                                loadReviews(type);
                                // The success dialog has no Cancel button and no callback, and
                                // back press cannot close it.
                                showMessageDialog(getString(R.string.review_success_message), false, null);
                                progressBar.setVisibility(View.GONE);
                                writeReviewDialog.dismiss();
                                // LinkedHashMap keeps the event properties in insertion order.
                                LinkedHashMap<String, Object> createRatingMap = new LinkedHashMap<>();
                                createRatingMap.put("Type", type);
                                createRatingMap.put("Product Id", product.getProduct_id());
                                createRatingMap.put("Product Title", product.getTitle());
                                createRatingMap.put("Rating", reviewWriteModel.getReview_score());
                                utils.trackEvent("Review Added", createRatingMap);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors keep the dialog open with the typed text and show a message.
                            if (!isAdded()) return;
                            progressBar.setVisibility(View.GONE);
                            submitRatingButton.setEnabled(true);
                            showToast(getString(networkChecker.isConnected() ? R.string.generic_error_message : R.string.check_internet));
                        }

                        @Override
                        public void onComplete() {
                            // Closes the write dialog for any completed request, including after a
                            // successful onNext has already closed it.
                            if (!isAdded()) return;
                            writeReviewDialog.dismiss();
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                } else {
                    showToast(emailMessage);
                }
            }
        });
        writeReviewDialog.show();
    }

    /**
     * Builds an HTML message dialog on the activity captured in onCreateView. OK runs the optional
     * callback and then closes, and a Cancel button is added only when cancellable, which also
     * allows back-press dismissal.
     */
    protected void showMessageDialog(final String message, boolean cancellable, final LogoutCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);


        builder.setMessage(Html.fromHtml(message));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        int which) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        dialog.dismiss();

                    }
                });

        if (cancellable) {
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();

                        }
                    });
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }
}
