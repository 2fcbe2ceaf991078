/*
 * Shows an AMap view in which the user picks one place, sends it to Dart and closes. The device's
 * first successful fix fills the place, and any later tap on the map replaces it. select keeps the
 * single marker, mylatlng and myaddress in step, and sendLocation reads those two fields to build
 * the "mapLocation" JSON that goes to MainActivity.sendMessage. The MapView gets each of the
 * activity's lifecycle calls next to the activity's own, and onDestroy also releases the location
 * client.
 */
package com.dravevel.app.snvolunteers;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.json.JSONObject;

/**
 * Lets the user choose a place: the device's own location to begin with, or a tap on the map; the
 * choice goes back to Dart as a "mapLocation" event.
 */
public class MapActivity extends Activity implements AMapLocationListener {

	MapView mMapView = null;
	AMap mAMap = null;
	/**
	 * Created by the first select and moved by every later one, so the map never holds more than
	 * one marker.
	 */
	Marker mMarker;
	/**
	 * Started in onCreate, stopped after the first successful fix, and released in onDestroy.
	 */
	AMapLocationClient mlocationClient;

	/**
	 * Stays null until the device is located or the map is tapped; sendLocation refuses while it
	 * is null.
	 */
	LatLng mylatlng;
	/**
	 * Holds the located address after a fix and "" after a tap, since a tapped point has no
	 * address.
	 */
	String myaddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("地图选点");
		setContentView(R.layout.map_view);
		mMapView = findViewById(R.id.map);
		// Passing savedInstanceState lets the map restore what onSaveInstanceState stored in it.
		mMapView.onCreate(savedInstanceState);// 此方法必须重写

		findViewById(R.id.text_trunto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLocation();
			}
		});

		// The gesture, zoom-button and style settings are applied once, when the map is first
		// obtained.
		if (mAMap == null) {
			mAMap = mMapView.getMap();

			UiSettings mUiSettings = mAMap.getUiSettings();
			mUiSettings.setLogoBottomMargin(-50);
			mUiSettings.setTiltGesturesEnabled(false);
			mUiSettings.setRotateGesturesEnabled(false);
			mUiSettings.setZoomPosition(AMapOptions.ZOOM_POSITION_RIGHT_CENTER);

			// Uses the same custom map style as SignMapActivity.
			SignMapActivity.setMapCustomStyleFile(this, mAMap);
		}

		// 点击地图选点，点击处没有地址
		mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				select(latLng, "");
			}
		});

		findViewById(R.id.text_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 定位，第一次定位成功后停止 (a once-only request would end at the first network failure)
		mlocationClient = new AMapLocationClient(this);
		// High-accuracy mode with addresses turned on, so a fix carries the text that select
		// stores in myaddress.
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mlocationClient.setLocationOption(mLocationOption);
		mlocationClient.setLocationListener(this);
		// Results arrive in onLocationChanged, on the listener set just above.
		mlocationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation == null) {
			return;
		}
		// Only error code 0 counts as a fix. Stopping at once means later fixes can't move a
		// marker the user has since placed by tapping.
		if (amapLocation.getErrorCode() == 0) {
			mlocationClient.stopLocation();
			LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
			select(latLng, amapLocation.getAddress());
			// Centres the map on the fix at zoom level 12.
			mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
		} else {
			Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode()
					+ ", errInfo:" + amapLocation.getErrorInfo());
		}
	}

	/**
	 * Moves the marker to the chosen place and remembers it.
	 */
	void select(LatLng latLng, String address) {
		if (mMarker == null) {
			mMarker = mAMap.addMarker(new MarkerOptions().position(latLng));
		} else {
			mMarker.setPosition(latLng);
		}
		mylatlng = latLng;
		myaddress = address;
	}

	/**
	 * 把选中的地点发给 Flutter 并关闭页面
	 */
	public void sendLocation() {
		if (mylatlng == null) {
			Toast.makeText(this, "请选择一个地点", Toast.LENGTH_SHORT).show();
			return;
		}
		// JSONObject.quote adds the address's quotes and escapes, so the format leaves %s bare.
		// For example, a tap at (30.5, 104.5) sends
		// {"type":"mapLocation","status":"1","lat":"30.5","lng":"104.5","address":""}.
		MainActivity.sendMessage(String.format("{\"type\":\"%s\",\"status\":\"%s\",\"lat\":\"%s\",\"lng\":\"%s\",\"address\":%s}",
				"mapLocation", "1", mylatlng.latitude + "", mylatlng.longitude + "", JSONObject.quote(myaddress)));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client, which may still be running if no fix ever arrived.
		mlocationClient.onDestroy();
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
}
