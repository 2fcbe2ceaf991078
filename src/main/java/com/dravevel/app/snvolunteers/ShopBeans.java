/*
 * Gson fills data and the private fields by field name, so they must match the JSON keys.
 * Coordinates stay strings for callers to parse.
 */
package com.dravevel.app.snvolunteers;

import java.util.List;

/**
 * The server's shop list, as Gson reads {"data":[{"lat":"30.66","lng":"104.06","address":"..."}]}.
 */
public class ShopBeans {
	public List<SysManager> data;

	public static class SysManager {
		private String lat;
		private String lng;
		private String address;

		public String getLat() {
			return lat;
		}

		public String getLng() {
			return lng;
		}

		public String getAddress() {
			return address;
		}
	}
}
