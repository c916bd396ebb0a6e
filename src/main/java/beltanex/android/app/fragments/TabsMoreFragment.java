/*
 * Fragment listing the app's tabs that come after the first four, as an overflow list.
 * onCreateView trims the front of the tab array from utils.getTabs() and hands the rest to a
 * TabsAdapter. Setup failures are sent through ErrorReportTask instead of crashing. refreshTabs
 * redraws the list, and an OK result for request 10 triggers it.
 */
package beltanex.android.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beltanex.android.app.R;
import beltanex.android.app.adapter.TabsAdapter;

import org.json.JSONArray;

import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.customView.MarginDecoration;

public class TabsMoreFragment extends BaseAppFragment{

	private View rootView;
	private RecyclerView recyclerView;
	private TabsAdapter adapter;
	private JSONArray tabs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.tabs_top_more_layout, container, false);

			try {

				initViews();
				tabs = utils.getTabs();

				int tabLength = tabs.length();

				// Example: 6 tabs give tabLength 4 and leave tabs 5 and 6 here, while 3 tabs are
				// all removed and the list is empty.
				int maxTabPosition =4 ;

				if (tabLength > maxTabPosition) {
					tabLength = maxTabPosition;
				}

				// Drop the first (up to four) tabs; only the rest are listed here
				for (int i = 0; i < tabLength; i++) {
					// Removing index 0 each time shifts the array, so the loop drops a prefix.
					tabs.remove(0);
				}

				recyclerView.setHasFixedSize(true);

				recyclerView.addItemDecoration(new MarginDecoration(activity));
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
				recyclerView.setLayoutManager(linearLayoutManager);


				adapter = new TabsAdapter(activity, tabs, this);
				recyclerView.setAdapter(adapter);

			} catch (Exception e) {
				// The error goes to the remote reporter with the stored credentials, and rootView
				// is still returned, possibly without an adapter.
				new ErrorReportTask(activity, e, ApiCredentials.ACCESS_TOKEN,
						ApiCredentials.URL, "").execute();

			}

		return rootView;

	}

	private void initViews() {
		recyclerView = (RecyclerView)rootView.findViewById(R.id.tabs_top_more_layout_list_listview);
	}
	
	public void refreshTabs(){
		
		// Needs the adapter that onCreateView set.
		adapter.notifyDataSetChanged();
		
	}




	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {


		switch (requestCode){

			case 10:{
				// Only an OK result whose error extra is exactly "0" refreshes; a missing extra or
				// any other value leaves the list alone.
				if (resultCode == activity.RESULT_OK) {
					if (data.hasExtra("error")) {


						if (data.getStringExtra("error").equals("0")) {

							refreshTabs();
						}
					}
				}
				break;
			}
		}
	}

}
