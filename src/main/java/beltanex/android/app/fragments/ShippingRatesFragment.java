/*
 * Bottom sheet that lists the checkout's available shipping rates and reports the chosen one to
 * the hosting activity. onCreateView reads the rates from the SDKUtility checkout and builds a
 * ShippingRateAdapter at once when any exist. Three seconds later it rebuilds the adapter from the
 * checkout and reveals the list and the confirm button. Row taps update the adapter's
 * selectedRate. The confirm button sends that rate through ShippingHostListener under
 * "selected_shipping_rate" only when it differs from the checkout's current shipping line, then
 * closes the sheet.
 */
package beltanex.android.app.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.buy3.model.Checkout.ShippingRate;

import java.math.BigDecimal;
import java.util.List;

import beltanex.android.app.R;

import privaza.android.baselib.listeners.ShippingHostListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PALinearLayoutManager;

public class ShippingRatesFragment extends BaseBottomSheetFragment {

    private String tag = "AdLPg-";

    private androidx.fragment.app.FragmentActivity activity;
    private ShippingHostListener shippingHost;
    private SDKUtility sdkUtility;

    private LayoutInflater inflater;
    /**
     * Created in onCreateView and replaced by the delayed rebuild. The confirm listener reads
     * whichever instance is current when it is tapped.
     */
    private ShippingRateAdapter adapter;
    /**
     * Taken from the source_screen argument when present, otherwise null.
     */
    private String sourceScreen;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_shipping_rates_checkout, container, false);

        activity = getActivity();

        // Throws ClassCastException if the host activity does not implement ShippingHostListener.
        shippingHost = (ShippingHostListener) activity;
        sdkUtility = SDKUtility.getInstance(activity);

        getDialog().getWindow().setWindowAnimations(
                R.style.bottom_dialog_animation);
        // Forces the sheet fully expanded when it appears, rather than leaving it at its default
        // collapsed height.
        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });

        Bundle bundle =this.getArguments();
        if(bundle!=null){
            if(bundle.containsKey("source_screen")){
                sourceScreen = bundle.getString("source_screen");
            }

        }


        RecyclerView listView = (RecyclerView)rootView.findViewById(R.id.shipping_rates_list_recylerView);

        TextView listConfirm = (TextView)rootView.findViewById(R.id.shipping_rates_list_confirm_button);
        final DotProgressBar progressBar= (DotProgressBar) rootView.findViewById(R.id.shipping_rates_list_progressbar);

        LinearLayoutManager layoutManager = new PALinearLayoutManager(this.activity);
        listView.setLayoutManager(layoutManager);
        listView.setHasFixedSize(true);

        // Snapshot of the rates at creation time. The delayed task reads them again from the
        // checkout, so rates present only by then still appear.
        final List<ShippingRate> rates = sdkUtility.getCheckoutNew().availableShippingRates.shippingRates;

        // After a short delay, rebuild the list from the current checkout and reveal it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<ShippingRate> rates = sdkUtility.getCheckoutNew().availableShippingRates.shippingRates;
                adapter = new ShippingRateAdapter(rates,sdkUtility.getCheckoutNew().shippingLine, false);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
                listConfirm.setVisibility(View.VISIBLE);
                // The progress bar is hidden only here, so it stays visible for the full three
                // seconds even when rates were already there.
                progressBar.setVisibility(View.GONE);
            }
        }, 3000);

        // Only a non-empty initial list gets an immediate adapter and a confirm click listener.
        if (rates.size() > 0) {
            // adapter is still null at this point, because the posted task cannot run on this
            // thread until onCreateView returns.
            if(adapter==null) {
                adapter = new ShippingRateAdapter(rates,sdkUtility.getCheckoutNew().shippingLine, false);
                listView.setAdapter(adapter);
            }

            listConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // With no connection the sheet stays open and only a message is shown.
                        if(networkChecker.isConnected()) {
                            // Example: if the selected rate id and the checkout's shipping line id
                            // are both A, nothing is sent and the sheet just closes. If the
                            // selected rate is B, B is sent first. A null selectedRate closes the
                            // sheet without sending.
                            if (adapter.selectedRate!=null && (sdkUtility.getCheckoutNew().shippingLine == null || !adapter.selectedRate.id.equals(sdkUtility.getCheckoutNew().shippingLine.id))){
                                shippingHost.onResult("selected_shipping_rate", adapter.selectedRate);
                            }
                            getDialog().dismiss();
                        }else{
                            showMessage(getString(R.string.check_internet));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        appUtility.trackScreen(getString(R.string.tag_analytics_shipping), getActivity());

        return rootView;
    }



    /**
     * RecyclerView adapter over a list of ShippingRate with a single view type. selectedRate
     * starts as the checkout's current shipping line. The selectable flag picks the row layout and
     * decides whether a tap reports at once or only redraws; this fragment always passes false.
     */
    private class ShippingRateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ShippingRate> rates;
        private ShippingRate selectedRate;
        /**
         * Position of the last tapped row.
         */
        int selectedIndex=0;
        private boolean selectable;

        ShippingRateAdapter(List<ShippingRate> rates, ShippingRate selectedRate, boolean selectable) {
            this.rates = rates;
            this.selectedRate = selectedRate;
            this.selectable = selectable;
        }

        @Override
        public int getItemCount() {
            // A null or empty list yields zero rows.
            return (null != rates && rates.size() > 0 ? rates.size() : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = null;
            RecyclerView.ViewHolder rootView = null;
            // getItemViewType always returns 1, so this case is the one that runs.
            switch (viewType){
                case 1:{
                    if(selectable){
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shipping_charge_item_list, null);
                    }else {
                        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_shipping_charge_item, null);
                    }

                    rootView =  new ShippingRateViewHolder(view);
                    break;
                }

            }

            return rootView;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            try {
                switch (holder.getItemViewType()) {
                    case 1: {

                        final ShippingRateViewHolder listHolder = (ShippingRateViewHolder) holder;

                        final ShippingRate rate = rates.get(position);

                        // With no shipping line chosen yet, selectedRate is null and no row is
                        // highlighted.
                        if(selectedRate != null && selectedRate.id.equals(rate.id)){
                            listHolder.icon.setImageResource(R.drawable.icon_address_selected);
                            listHolder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.toolbar_background_color));
                        }else {
                            listHolder.icon.setImageResource(R.drawable.circle_with_border_drawable);
                            listHolder.icon.setColorFilter(ContextCompat.getColor(activity, R.color.grid_background_color));
                        }

                        listHolder.title.setVisibility(View.VISIBLE);
                        listHolder.title.setText(rate.title);

                        // compareTo ignores scale, so a price of 0.00 also counts as zero and
                        // shows the green free label.
                        if(rate.price.compareTo(new BigDecimal(0.0))==0){
                            listHolder.value.setTextColor(ContextCompat.getColor(activity, R.color.green));
                            listHolder.value.setText(getString(R.string.label_free));
                        }else {

                            // The tag_shopify_currency preference picks the Shopify currency
                            // formatter over the app's default one; it reads false when unset.
                            if (preferences.getBoolean(getString(R.string.tag_shopify_currency), false)) {
                                listHolder.value.setText(appUtility.formatShopifyCurrency(String.valueOf(rate.price)));
                            } else {
                                listHolder.value.setText(appUtility.formatCurrency(String.valueOf(rate.price)));
                            }
                            listHolder.value.setTextColor(ContextCompat.getColor(activity, R.color.black));
                        }
                        // In the selectable layout the first row hides its border view.
                        if(selectable && position == 0){
                            listHolder.border.setVisibility(View.GONE);
                        }

                        // The listener captures this row's position and rate, and a tap records
                        // them as the selection.
                        listHolder.container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                selectedIndex = position;
                                selectedRate = rate;

                                // A selectable list reports at once when the tap picks a rate
                                // other than the checkout's current line. Otherwise only the
                                // highlight redraws, and reporting waits for the confirm button.
                                if(selectable){
                                    if(networkChecker.isConnected()) {
                                        // Re-tapping the rate already on the checkout does
                                        // nothing, not even a redraw.
                                        if (sdkUtility.getCheckoutNew().shippingLine == null || !rate.id.equals(sdkUtility.getCheckoutNew().shippingLine.id)) {
                                            notifyDataSetChanged();
                                            shippingHost.onResult("selected_shipping_rate", selectedRate);
                                        }
                                    }else{
                                        showMessage(getString(R.string.check_internet));
                                    }
                                }else{
                                    notifyDataSetChanged();
                                }
                            }
                        });

                        break;
                    }
                }
            }catch (Exception e){
                // Any exception while binding is printed, and the row stays as far as binding got.
                e.printStackTrace();
            }
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        /**
         * Looks up the same view ids whichever row layout was inflated.
         */
        public class ShippingRateViewHolder extends RecyclerView.ViewHolder {

            TextView title;
            TextView value;
            RelativeLayout container;
            ImageView icon;
            View border;

            public ShippingRateViewHolder(View itemView) {
                super(itemView);

                container = (RelativeLayout)itemView.findViewById(R.id.shipping_charge_relativeLayout);
                border = (View)itemView.findViewById(R.id.shipping_charge_border_view);
                title = (TextView)itemView.findViewById(R.id.textview_shipping_charge_title);
                value = (TextView)itemView.findViewById(R.id.textview_shipping_charge_value);
                icon = (ImageView)itemView.findViewById(R.id.selected_paymentmode_imageview);

            }
        }

    }


}
