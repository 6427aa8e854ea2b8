/* Stand-in for the Baidu location SDK (location device): one fix. */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;

	public BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * @return the address, or null when the fix has none
	 */
	public String getAddrStr() {
		return addrStr;
	}
}
