/*
 * Starts a Baidu location client when the process starts and starts NewsPushService. Each fix
 * updates the static coordinates. When the fix carries an address, the first city name from a
 * fixed list that the address contains goes to Tab0Activity.gpsCity and is saved under "gpsname".
 */
package com.sellelia.ehui.activities;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.sellelia.ehui.services.NewsPushService;
import com.sellelia.ehui.utils.Utils;

public class EhuiApplication extends Application {
	/**
	 * Static so other classes can read the latest fix directly; stays 0 until the first non-null
	 * location arrives.
	 */
	public static double currentLat = 0;
	public static double currentLon = 0;
	public String city = null;
	/**
	 * Searched in array order, so the first entry contained in the address wins; reordering
	 * changes which city is picked.
	 */
	private final String[] citys = { "北京", "上海", "深圳", "广州", "杭州", "成都", "香港",
			"武汉", "天津", "重庆", "南京", "西安", "青岛", "厦门", "珠海", "南昌", "金华",
			"三亚", "宁波", "贵阳", "福州", "澄迈", "宜昌", "欧洲", "黄山", "太原", "海口", "琼海",
			"昆明", "长春", "苏州", "哈尔滨", "淮安", "自贡", "大连", "济南", "沈阳", "保山",
			"张家界", "台北", "长沙", "北美洲" };

	public LocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();

	public static int privateLetterCount = 0;
	public static int friendCount = 0;
	public String callerId;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
			// Asks for a detailed address, so that getAddrStr has text for showLocationText to
			// match.
			option.setAddrType("detail");
		option.setCoorType("gcj02");
		// 5 * 1000 = 5000 ms between periodic fixes once the client is started.
		option.setScanSpan(5 * 1000);
		option.setPoiNumber(5);
		option.setPoiDistance(1000);
		option.setPoiExtraInfo(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener);
		mLocationClient.start();
		// Asks for a fix right away rather than waiting for the first periodic scan.
		mLocationClient.requestLocation();
		Intent serviceIntent = new Intent(this, NewsPushService.class);
		startService(serviceIntent);
	}
	
	/**
	 * If no entry is contained in the address, neither Tab0Activity.gpsCity nor the saved
	 * "gpsname" value changes, so the last matched city is kept.
	 */
	private  void showLocationText(String address) {
		for(int i = 0; i<citys.length; i++){
			if(address.contains(citys[i])){
				Tab0Activity.gpsCity = citys[i];
				Utils.writeData(getApplicationContext(), "gpsname", citys[i]);
				break;
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public void close() {

	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are ignored, leaving the previous coordinates in place.
			if (location != null) {
				currentLat = location.getLatitude();
				currentLon = location.getLongitude();
				String address = location.getAddrStr();
				// An empty address skips city matching, but the coordinates above are still
				// updated.
				if (!TextUtils.isEmpty(address)) {
					showLocationText(address);
				}
			}
		}

		public void onReceivePoi(BDLocation location) {

		}
	}
}
