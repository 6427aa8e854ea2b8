/* Stand-in for the Baidu location SDK (location device). The fix it reports is given by the system
 * properties ehui.location.address, ehui.location.latitude and ehui.location.longitude (read at
 * each report; address null and coordinates 0 when unset). start() and requestLocation() on a
 * started client each deliver one fix to the registered listeners on the main looper, as the real
 * client calls back on the main thread; the stand-in does not repeat reports by the scan span. */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started = false;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		report();
	}

	/**
	 * Stops the client; fixes not yet delivered are dropped.
	 */
	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Asks a started client for a fix; a stopped one ignores it.
	 */
	public void requestLocation() {
		if (started) {
			report();
		}
	}

	private void report() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String lat = System.getProperty("ehui.location.latitude");
				String lon = System.getProperty("ehui.location.longitude");
				BDLocation location = new BDLocation(lat == null ? 0 : Double.parseDouble(lat),
						lon == null ? 0 : Double.parseDouble(lon), System
								.getProperty("ehui.location.address"));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
