/*
 * Carries one map position as longitude and latitude doubles, Serializable so it can be passed
 * along; both are 0 until set.
 */
package com.elnevex.hxj.model;

import java.io.Serializable;

/**
 * 地图上选择的位置（经纬度）
 */
public class LocationMapItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private double longitude;
	private double latitude;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
