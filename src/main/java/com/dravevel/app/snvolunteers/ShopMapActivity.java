/*
 * Shows shop locations fetched over HTTP as map markers and lets the user send one chosen point to
 * an external navigation app. Once the map has loaded, onMapLoaded runs getData on a worker
 * thread, which parses the JSON into ShopBeans and posts marker creation back to the UI thread.
 * The chosen point lives in mylatlng and myaddress, and openGeoMap requires it before toGeoApp
 * builds an intent.
 */
package com.dravevel.app.snvolunteers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ShopMapActivity   extends  Activity implements AMap.OnMapLoadedListener{

	MapView mMapView = null;
	AMap mAMap = null;

	private int clusterRadius = 100;// 标记 聚合范围
	private Map<Integer, Drawable> mBackDrawAbles = new HashMap<Integer, Drawable>();	// 背景 图片

	LatLng latLng1 = new LatLng(31.002721,103.610017);
	LatLng latLng2 = new LatLng(31.019640,103.590104);
	LatLng latLng3 = new LatLng(30.989496,103.620939);
	CameraPosition lastPosition ;
	
	/**
	 * Chosen destination; it stays null until a marker is tapped or a one-shop response fills it,
	 * and openGeoMap stops with a toast while it is null.
	 */
	LatLng mylatlng ;
	String myaddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("地图选点");
		setContentView(R.layout.map_view2);
		mMapView = findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);// 此方法必须重写

		findViewById(R.id.text_trunto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				openGeoMap();
			}
		});


		// On a new instance mAMap is still null, so this block obtains and configures the map
		// before any listener is set on it.
		if (mAMap == null) {
			mAMap = mMapView.getMap();

			UiSettings mUiSettings = mAMap.getUiSettings();
			mUiSettings.setLogoBottomMargin(-50);
			mUiSettings.setTiltGesturesEnabled(false);
			mUiSettings.setRotateGesturesEnabled(false);
			mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);

			setMapCustomStyleFile(this);
		}

		// Data loading is tied to this callback, so markers are added only once the map is ready.
		mAMap.setOnMapLoadedListener(this);
		mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				mylatlng = marker.getPosition();
				myaddress = marker.getTitle();

				// Returning false records the choice without consuming the event, so the map still
				// applies its default marker handling.
				return false;
			}
		});

		findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs getData on a worker thread because it does blocking network I/O; getData hands the
	 * markers, camera move and selection back to the UI thread.
	 */
	@Override
	public void onMapLoaded() {
		// 在后台线程加载店铺位置并添加 Marker
		new Thread(new Runnable() {
			@Override
			public void run() {

				try
				{
					// Any network or parsing exception is only printed, which leaves the map
					// without markers and nothing selected.
					getData();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);

	}

	/**
	 * 为地图加载自定义的样式文件
	 *
	 */
	private void setMapCustomStyleFile(Context context) {

		String styleName = "style_json.json";

		InputStream is = null;
		FileOutputStream os = null;
		String filePath = null;
		try {
			is = context.getAssets().open(styleName);
			int length = is.available();
			byte[] buffer = new byte[length];
			is.read(buffer);

			filePath = context.getFilesDir().getAbsolutePath();
			File file = new File(filePath + "/" + styleName);

			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			os = new FileOutputStream(file);
			os.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		// The style is applied from the copy in the app's files directory, because the map takes a
		// file path rather than an asset.
		mAMap.setCustomMapStylePath(filePath + "/" + styleName);
		mAMap.showMapText(true);
	}



	/**
	 * Performs a blocking GET and parses the joined body with Gson into ShopBeans. It must run off
	 * the main thread, because Android rejects network calls there.
	 */
	public void getData() throws Exception{
		URL url = new URL("http://api.example:8060/restful/order/getShopLocation?id=6");
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestMethod("GET");
		InputStream inStream = con.getInputStream();
		BufferedReader stdInput = new BufferedReader(new InputStreamReader(inStream));
		StringBuilder sb = new StringBuilder();
		String s;
		while ( (s=stdInput.readLine()) != null) {
			sb.append(s);
		}


		stdInput.close();
		con.disconnect();
		String result = sb.toString();

		final ShopBeans mbeans = new Gson().fromJson(result, ShopBeans.class);

		// Map objects and the selection belong to the UI thread, so the markers are added there;
		// a failure is only printed, as on the worker thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A null data list throws here and is caught below.
					for (int i = 0; i < mbeans.data.size(); i++) {

						ShopBeans.SysManager man = mbeans.data.get(i);

						MarkerOptions markerOptions = new MarkerOptions();// 在地图上添加marker
						// Coordinates arrive as strings. A value such as "abc" makes
						// Double.valueOf throw, the catch below stops the loop, and markers added
						// before it stay on the map.
						markerOptions.position(new LatLng(Double.valueOf(man.getLat()),Double.valueOf(man.getLng())));
						Marker marker = mAMap.addMarker(markerOptions);
						marker.setTitle(man.getAddress());

						// Only the first shop moves the camera, at zoom 12; later markers leave
						// the view where it is.
						if(i==0){
							mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(man.getLat()),Double.valueOf(man.getLng())),  12));
						}
					}
					// With exactly one shop it is preselected, so the navigation button works
					// without a tap; with three shops mylatlng stays null until the user taps one.
					if(mbeans.data.size()==1){
			            myaddress = mbeans.data.get(0).getAddress();
			            mylatlng = new LatLng(Double.valueOf(mbeans.data.get(0).getLat()),Double.valueOf(mbeans.data.get(0).getLng()));
			        }
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}


	public void openGeoMap()
	{
	if (mylatlng== null)
	{
		Toast.makeText(this, "请选择一个地点", Toast.LENGTH_SHORT).show();
		return;
	}
		toGeoApp("");
	}
	/**
	 * Picks the target from what MapNaviUtils reports as installed. Both apps go to its chooser,
	 * only the androidamap app gets a view intent, only the baidumap app gets driving directions,
	 * and neither gets a toast.
	 */
	public void toGeoApp(String v)
	{
		String poiname = myaddress;
		String lat =  mylatlng.latitude + "";
		String lon =  mylatlng.longitude +"" ;

		if (MapNaviUtils.isGdMapInstalled() && MapNaviUtils.isBaiduMapInstalled()) {
			MapNaviUtils.chooseMapApp(this,Double.valueOf(lat) , Double.valueOf(lon), poiname);
		} else if (MapNaviUtils.isGdMapInstalled()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The place name is URL-encoded, so a name containing "&" or "#" keeps the query intact.
			intent.setData(Uri.parse("androidamap://viewMap?sourceApplication="
					+ "appname" + "&poiname=" + Uri.encode(poiname) + "&lat=" + lat
					+ "&lon=" + lon + "&dev=1"));
			// If no activity handles the URI, startActivity throws and the user sees a toast
			// instead of a crash.
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "未安装高德地图", Toast.LENGTH_SHORT).show();
			}
		} else if (MapNaviUtils.isBaiduMapInstalled()) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);



			// The point goes through MapNaviUtils.GCJ02ToBD09 before the baidumap URI is built,
			// while the androidamap branch passes the stored values unchanged.
			LatLng baidulatlng = MapNaviUtils.GCJ02ToBD09(new LatLng(Double.valueOf(lat), Double.valueOf(lon)));
			lat = baidulatlng.latitude+"";
			lon = baidulatlng.longitude+"";
			intent.setData(Uri.parse("baidumap://map/direction?"
					+ "destination=latlng:"+lat+","+lon
					+ "|name:"+ Uri.encode(poiname)        // 终点
					+ "&mode=driving"
			));
			try {
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this, "未安装百度地图", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this, "未安装高德和百度地图", Toast.LENGTH_SHORT).show();
		}
	}
}
