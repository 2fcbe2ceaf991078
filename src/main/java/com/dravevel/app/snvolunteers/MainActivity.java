/*
 * Hosts the Flutter UI and bridges it to native Android features through one method channel and
 * one event channel. Dart calls on the method channel open native map and editor screens, start or
 * stop AMap location updates, compress images, read the app version, start an update service and
 * bind or unbind the Tencent push account. Results that arrive later, such as location fixes and
 * push binding outcomes, go back as JSON strings through the static event sink, which holds a
 * value only while Dart listens. The location client and the update URL are kept in fields between
 * calls, so onDestroy and the permission callback can act on them.
 */
package com.dravevel.app.snvolunteers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.dravevel.app.snvolunteers.R;
import com.dravevel.app.snvolunteers.app.UpdateService;
import com.dravevel.app.snvolunteers.editor.VolStyleActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends FlutterActivity implements  AMapLocationListener {
    /**
     * Both channel names must match exactly the names the Dart side opens, or calls and events
     * never arrive.
     */
    private static final String METHOD_CHANNEL = "dar.flutter.io/method_channel_sn";
    private static final String EVENT_CHANNEL = "dar.flutter.io/event_channel_sn";
    /**
     * Static so the push callback and location listener can reach it; it is null while Dart does
     * not listen, and sendMessage drops messages meanwhile.
     */
    public static EventChannel.EventSink eventSink;
    /**
     * Holds the URL from the last appUpdate call, so the update can still start once the storage
     * permission is granted in onRequestPermissionsResult.
     */
    private String downurl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Plugins are registered and the channels created only after super.onCreate, because
        // getFlutterView, used by both channel helpers, returns the view that the superclass sets
        // up there.
        GeneratedPluginRegistrant.registerWith(MainActivity.this);
        // 状态栏设置
        setStatusBarColor(this);
        // 方法管道
        addMethodChannel();
        // 事件管道
        addEventChannel();

        // Turns on vendor push channels for the Tencent push client and passes the Xiaomi push app
        // id and key strings exactly as written here.
        XGPushConfig.enableOtherPush(getApplicationContext(), true);
        XGPushConfig.setHuaweiDebug(true);
        XGPushConfig.setMiPushAppId(getApplicationContext(), "MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(getApplicationContext(), "MIPUSH_APP_KEY");

    }

    /**
     * 设置状态栏颜色
     *
     * @param activity Activity
     */
    public static void setStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        // Below KitKat neither branch runs, so the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // A transparent status bar lets the Flutter content show beneath it.
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // A client from an earlier start is destroyed first, so it stops reporting to this activity.
        if (null != mlocationClient) {
            mlocationClient.onDestroy();
        }
        //初始化定位
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        // 设置定位同时是否需要返回地址描述
        mLocationOption.setNeedAddress(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();
    }
    /**
     * 停止定位
     */
    public void stopLocation()
    {
        //停止定位
        if (null != mlocationClient) {
            // Only stops updates; the client is kept until a later startLocation or onDestroy
            // destroys it.
            mlocationClient.stopLocation();
        }
    }
    /**
     * 方法通道
     */
    private void addMethodChannel() {
        // 创建MethodChannel对象
        MethodChannel methodChannel = new MethodChannel(getFlutterView(), METHOD_CHANNEL);

        // 给通道设置代理
        // 当FlutterView的另一侧调用该平台的方法时，将执行MethodCallHandler的onMethodCall方法
        methodChannel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            // Each Dart call is matched by its exact method name; every branch but register
            // answers through result, and unknown names get notImplemented, so the Dart future
            // fails with MissingPluginException.
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                // 打开地图页面
                if (call.method.equals("getAMapLocation")) {
                    // True is returned as soon as the map screen starts; nothing that screen
                    // produces comes back through this result.
                    startActivity(new Intent(MainActivity.this, MapActivity.class));
                    result.success(true);
                }
                // 开始定位
                else if (call.method.equals("startLocation")) {
                    startLocation();
                    result.success(true);
                } // 停止定位
                else if (call.method.equals("stopLocation")) {
                    stopLocation();
                    result.success(true);
                }
                // 压缩图片
                else if (call.method.equals("compressImage")) {
                    String srcPath = call.argument("path");
                    if (srcPath.contains("file://")) {
                        srcPath = srcPath.substring(7, srcPath.length());
                    }

                    // Whatever BitmapHelper.compressImage returns goes to Dart as it is, so it
                    // must be a type the standard message codec can encode.
                    result.success(BitmapHelper.compressImage(srcPath, 80, "1", getApplication()));
                }
                // 跳转到商家位置
                else if (call.method.equals("shopLocation")) {
                    startActivity(new Intent(MainActivity.this, ShopMapActivity.class));
                    result.success(true);
                }
                //编辑志愿者橱窗
                else if (call.method.equals("editVolStyle")) {
                    // The style data is passed on untouched as a string extra; true is returned
                    // when the editor starts, not when editing ends.
                    final String styleData=call.argument("data");
                    Intent intent = new Intent(MainActivity.this, VolStyleActivity.class);
                    intent.putExtra("data", styleData);
                    startActivity(intent);
                    result.success(true);
                }
                //获取当前应用版本
                else if(call.method.equals("getCurrentVersion")){
                    try{
                        String pkName = MainActivity.this.getPackageName();
                        // If the package lookup fails, Dart gets an empty string rather than an
                        // error, so callers must treat "" as an unknown version.
                        String versionName = getApplicationContext().getPackageManager().getPackageInfo(pkName,
                                0).versionName;
                        result.success(versionName);
                    } catch (PackageManager.NameNotFoundException e){
                        e.printStackTrace();
                        result.success("");
                    }
                }
                //应用升级
                else if(call.method.equals("appUpdate")) {
                    String path = call.argument("url");
                    downurl = path;
                    // Request code 1003 ties this request to onRequestPermissionsResult, which
                    // checks only the first grant result, the storage permission; fine location is
                    // asked for alongside it.
                    int hasWriteStoragePermission = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        //权限没有开启，请求权限
                        ActivityCompat.requestPermissions(
                                MainActivity.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION},
                                1003);
                    } else {
                        Intent intent = new Intent(MainActivity.this, UpdateService.class);
                        intent.putExtra("app_name", getResources().getString(R.string.app_name));
                        intent.putExtra("updatepath", path);
                        startService(intent);
                    }
                    // Dart gets the string "true", not a boolean, and gets it at once, whether the
                    // service started or a permission dialog is still showing.
                    result.success("true");
                }
                //应用注册
               else if(call.method.equals("register")){
                    String phone= call.argument("phone");
                    // No result.success is sent for this call; the token reaches Dart only as a
                    // "token" event through the event channel, with status "1", or "0" if binding
                    // fails.
                    XGPushManager.bindAccount(MainActivity.this, phone,new XGIOperateCallback() {
                        @Override
                        public void onSuccess(Object data, int flag) {
                            Log.d("TPush", "注册成功，设备token为：" + data);
                            MainActivity.sendMessage(String.format("{\"type\":\"%s\",\"status\":\"%s\",\"token\":\"%s\"}", "token", "1", data));
                        }
                        @Override
                        public void onFail(Object data, int errCode, String msg) {
                            // JSONObject.quote returns msg already wrapped in quotes, which is why
                            // this %s has no quotes of its own while errCode's does; an errCode of
                            // 2 becomes "errCode":"2".
                            MainActivity.sendMessage(String.format("{\"type\":\"%s\",\"status\":\"%s\",\"errCode\":\"%s\",\"msg\":%s}", "token", "0", errCode, JSONObject.quote(msg)));
                        }
                    });

                }
                //关闭信鸽
                else if(call.method.equals("logout")){
                    String phone= call.argument("phone");
                    // True is returned right away, before any outcome of the unregister is known.
                    XGPushManager.unregisterPush(MainActivity.this);
                    result.success(true);
                }
                // 不做处理
                else if(call.method.equals("joinActivity")){
                    // Acknowledged with true and no native work.
                    result.success(true);
                }
                //app转入后台
                else if(call.method.equals("backDesktop")){
                    // The reply is sent before moveTaskToBack; with false the task moves back only
                    // when this activity is the root of its task.
                    result.success(true);
                    moveTaskToBack(false);
                }
                //签到带回位置
                else if (call.method.equals("signLocation")) {
                    Intent intentstart = new Intent(MainActivity.this, SignMapActivity.class);
                    // lat, lon and address are read as strings, so Dart must send them as strings;
                    // a number here would throw ClassCastException at the assignment.
                    String lat = call.argument("lat");
                    String lon = call.argument("lon");
                    String address = call.argument("address");
                    intentstart.putExtra("lat", lat);
                    intentstart.putExtra("lon", lon);
                    intentstart.putExtra("address", address);
                    startActivity(intentstart);
                    result.success(true);
                } else {
                    result.notImplemented();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client, if one was ever started, so it does not outlive the
        // activity.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }
    /**
     * 事件管道
     */
    private void addEventChannel() {
        // 创建EventChannel对象
        EventChannel eventChannel = new EventChannel(getFlutterView(), EVENT_CHANNEL);

        // 注册监听
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                // The sink goes into the static field, so every sendMessage caller, including the
                // push callbacks, reaches the current Dart listener.
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                // Cleared when Dart cancels, so later messages are dropped rather than sent to a
                // closed stream.
                eventSink = null;
            }
        });
    }

    /**
     * Flutter与Android通信
     *
     * @param message 消息内容
     */
    public static void sendMessage(String message) {
        // Silently drops messages sent while Dart is not subscribed.
        if (eventSink == null) {
            return;
        }
        eventSink.success(message);
    }
    /**
     * Public and null until the first startLocation; startLocation, stopLocation and onDestroy
     * each check it for null before use.
     */
    public AMapLocationClient mlocationClient;
    /**
     * 同意权限后回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes get nothing here beyond the superclass call.
        if (requestCode == 1003) {
                // Only the first result, WRITE_EXTERNAL_STORAGE, decides; on a grant the update
                // uses the URL saved in downurl by the last appUpdate call, and a denial only
                // shows a toast sending the user to app settings.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, UpdateService.class);
                    intent.putExtra("app_name", getResources().getString(R.string.app_name));
                    intent.putExtra("updatepath", downurl);
                    startService(intent);
                }else{
                    Toast.makeText(this,"请到应用设置里面打开授权", Toast.LENGTH_SHORT).show();
            }
        }
    }
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 marks a good fix; any other code is only logged, so Dart hears nothing
            // about failed fixes.
            if (amapLocation.getErrorCode() == 0) {
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息

                String address=amapLocation.getAddress();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                Date date = new Date(amapLocation.getTime());
                df.format(date);

                // Each coordinate is turned into a string by concatenation with "" before it is
                // formatted into the message.
                LatLng locationLatLng=new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                // Sent about every 2000 ms while running; JSONObject.quote escapes the address. A
                // result looks like
                // {"type":"location","status":"location","lat":"30.6","lng":"104.0","address":"..."}.
                sendMessage( String.format("{\"type\":\"%s\",\"status\":\"location\",\"lat\":\"%s\",\"lng\":\"%s\",\"address\":%s}", "location", locationLatLng.latitude+"", locationLatLng.longitude+"",JSONObject.quote(address)));
                //定位成功回调信息，设置相关消息

            } else {
                //定位失败
                Log.e("AmapError","location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

}
