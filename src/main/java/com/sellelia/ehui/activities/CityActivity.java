/*
 * Lets the user pick a city, either the GPS city or one from a paged list, and returns it to the
 * caller as the "cityname" extra with result code CITY_RESULT. The first page comes from
 * getCityList. The search button clears the list and asks requestCitySearch for page 1 of its
 * keyword, while the list's load-more asks for the next page of the same keyword. Each CityHandler
 * records the page it was made for and appends the names to cityArrayList. It then sets or
 * refreshes CityAdapter, which reads that list directly.
 */
package com.sellelia.ehui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelia.ehui.utils.EhuiHttpClient;
import com.sellelia.ehui.views.MyListView;
import com.sellelia.ehui_education.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityActivity extends HuodongBaseActivity implements View.OnClickListener {
	private View gpsCityLayout;
	private TextView gpsCityName;
	private MyListView lv;
	private Button back,searchBt;
	private EditText searchText;
	private int pageNo = 1;
	/**
	 * The keyword of the last search; load-more pages keep to it (null lists every city).
	 */
	private String keyword = null;
	/**
	 * Page size sent with every request.
	 */
	private int maxresult = 15;
	private ArrayList<String> cityArrayList = new ArrayList<String>();
	private CityAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_activity);
		initViews();
		setListeners();
		gpsCityName.setText(Tab0Activity.gpsCity);
		// The list starts empty, so a new activity always asks for page 1 of all cities.
		if (cityArrayList.size() == 0) {
			EhuiHttpClient.getInstance().getCityList(pageNo + "",
					maxresult + "", new CityHandler());
		}
	}

	private void initViews() {
		back = (Button) findViewById(R.id.city_search_back);
		lv = (MyListView) findViewById(R.id.citylv);
		gpsCityLayout = findViewById(R.id.gps_city_layout);
		gpsCityName = (TextView) findViewById(R.id.gps_city_name);
		searchText = (EditText) findViewById(R.id.city_search_text);
		searchBt = (Button) findViewById(R.id.city_search_bt);
	}

	private void setListeners() {
		back.setOnClickListener(this);
		// The GPS row reacts to taps only when Tab0Activity.gpsCity is set.
		if (Tab0Activity.gpsCity != null)
			gpsCityLayout.setOnClickListener(this);
		searchBt.setOnClickListener(this);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		lv.setOnLoadMoreListener(new MyListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// pageNo is raised before the CityHandler is made, so the handler's page field
				// holds the new page.
				pageNo++;
				EhuiHttpClient.getInstance().requestCitySearch(keyword, pageNo + "",
						maxresult + "", new CityHandler());
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				String cityName = adapter.getItem(position);
				gotoPreActivity(cityName);
			}
		});
	}

	@Override
	protected void onHandleMessage(Message paramMessage) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.city_search_back:
			finish();
			break;
		case R.id.city_search_bt:
			// The old rows are cleared and pageNo is reset before the CityHandler is made, so it
			// records page 1 and later load-more pages follow this keyword.
			cityArrayList.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			pageNo = 1;
			keyword = searchText.getText().toString();
			EhuiHttpClient.getInstance().requestCitySearch(
					keyword, "1" , maxresult + "",
					new CityHandler());
			break;
		case R.id.gps_city_layout:
			gotoPreActivity(Tab0Activity.gpsCity);
			finish();
			break;
		default:
			break;
		}
	}
	private void gotoPreActivity(String name){
		// The launching intent is reused as the result data, carrying the chosen name.
		Intent intent = getIntent();
		intent.putExtra("cityname", name);
		setResult(CITY_RESULT, intent);
		finish();
	}
	class CityAdapter extends BaseAdapter {

		LayoutInflater inflater;
		Context context;

		public CityAdapter(Context ctx) {
			this.context = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return cityArrayList.size();
		}

		@Override
		public String getItem(int position) {
			return cityArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_list_item, null);
				holder = new CityHolder();
				convertView.setTag(holder);
				holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
			} else {
				holder = (CityHolder) convertView.getTag();
			}

			// Even rows use the first background selector and odd rows the second, so row
			// backgrounds alternate.
			if (position % 2 == 0) {
				holder.cityName
						.setBackgroundResource(R.drawable.city_bg1_selector);
			} else {
				holder.cityName
						.setBackgroundResource(R.drawable.city_bg2_selector);
			}

			holder.cityName.setText(cityArrayList.get(position));
			return convertView;
		}
	}

	/**
	 * Result code passed to setResult for a picked city.
	 */
	public static final int CITY_RESULT = 6;

	static class CityHolder {
		TextView cityName; // 城市名称
	}

	class CityHandler extends JsonHttpResponseHandler {
		/**
		 * The page this request asks for; pageNo is set before each handler is made.
		 */
		private final int page = pageNo;

		/**
		 * Example: load-more raises pageNo to 3 and the request fails; page 3 equals pageNo, so
		 * pageNo returns to 2. If a search has already reset pageNo to 1, pageNo is left alone.
		 */
		@Override
		public void onFailure(Throwable throwable) {
			// A failed page is asked for again by the next load-more. This may come before or
			// after onFinish, so onFinish goes by page, not pageNo.
			if (page > 1 && pageNo == page)
				pageNo--;
			showErrorToast();
		}

		@Override
		public void onStart() {
			// Only page-1 requests, meaning the first load and each search, show the loading
			// dialog.
			if (pageNo == 1)
				showLoadingDialog(null);
		}

		@Override
		public void onFinish() {
			// For page 1 a new adapter is set on the list, while later pages only refresh it; an
			// empty result changes neither, so a search's cleared list stays as shown.
			if (cityArrayList.size() > 0) {
				if (page == 1) {
					adapter = new CityAdapter(CityActivity.this);
					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}

			// Page 1 closes the dialog; other pages end the list's load-more state.
			if (page == 1) {
				dismissDialog();
			} else {
				lv.onLoadMoreComplete();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			// A search resets pageNo to 1 while a load-more may still run; that later page holds
			// the old keyword's cities and is dropped.
			if (page > pageNo)
				return;
			try {
				// A missing cityList throws JSONException, which is caught below, so nothing is
				// added.
				JSONArray cityList = response.getJSONArray("cityList");
				if (cityList != null) {
					int len = cityList.length();
					if (pageNo > 1) {
					}
					if (len > 0) {
						for (int i = 0; i < len; i++) {
							// Every occurrence of the character 市 is removed from the name before
							// it is stored and shown.
							String city = cityList.getJSONObject(i)
									.getString("areaname").replace("市", "");
							cityArrayList.add(city);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
