/*
 * Routes navigation to an installed map app. The two installed-checks probe the package manager
 * for the AMap and Baidu Map packages, and chooseMapApp shows a two-item dialog and starts the
 * chosen app with a view intent. Before a Baidu URI is built, GCJ02ToBD09 converts the
 * coordinates. All members are static, so no instance is needed.
 */
package com.dravevel.app.snvolunteers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.amap.api.maps.model.LatLng;

/**
 * 导航工具: which map apps are installed, the choice between them, and Baidu's coordinates.
 */
public class MapNaviUtils {
	/** 是否安装高德地图 */
	public static boolean isGdMapInstalled() {
		return isInstalled("com.autonavi.minimap");
	}

	/** 是否安装百度地图 */
	public static boolean isBaiduMapInstalled() {
		return isInstalled("com.baidu.BaiduMap");
	}

	/**
	 * Asked of the running app's package manager, as the callers pass no context.
	 */
	private static boolean isInstalled(String packageName) {
		// Reads the current Application by reflection. Any exception, whether from the reflection
		// or from the lookup, is answered with false.
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			app.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			// NameNotFoundException: not installed
			return false;
		}
	}

	/**
	 * 两个地图都已安装时让用户选择，再打开所选的应用
	 */
	public static void chooseMapApp(final Context context, final double lat, final double lon, final String poiname) {
		new AlertDialog.Builder(context)
				.setTitle("选择地图")
				.setItems(new String[]{"高德地图", "百度地图"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// NEW_TASK is required because the context passed in need not be an
						// Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// which follows the item order, so 0 is 高德地图 and anything else is 百度地图.
						if (which == 0) {
							intent.setData(Uri.parse("androidamap://viewMap?sourceApplication="
									+ "appname" + "&poiname=" + Uri.encode(poiname) + "&lat=" + lat
									+ "&lon=" + lon + "&dev=1"));
						} else {
							// The point arrives in AMap's GCJ-02, so it is converted before it
							// goes into the Baidu URI.
							LatLng baidulatlng = GCJ02ToBD09(new LatLng(lat, lon));
							intent.setData(Uri.parse("baidumap://map/direction?"
									+ "destination=latlng:" + baidulatlng.latitude + "," + baidulatlng.longitude
									+ "|name:" + Uri.encode(poiname)
									+ "&mode=driving"));
						}
						context.startActivity(intent);
					}
				})
				.show();
	}

	/**
	 * 火星坐标系 (GCJ-02) 转百度坐标系 (BD-09)
	 */
	public static LatLng GCJ02ToBD09(LatLng latLng) {
		double xPi = Math.PI * 3000.0 / 180.0;
		double x = latLng.longitude;
		double y = latLng.latitude;
		// Adds a small wobble to the radius and the angle, then shifts the result. For (30.657,
		// 104.066) this gives about (30.663, 104.072), close to the input plus 0.006 and 0.0065.
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}
}
