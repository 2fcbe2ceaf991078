// Stand-in for Tencent's push SDK, which no registry here serves: not Tencent's code. It keeps
// the settings it is given; no vendor channel is opened.
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushConfig {
    public static boolean otherPush;
    public static boolean huaweiDebug;
    public static String miPushAppId;
    public static String miPushAppKey;

    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    public static void setHuaweiDebug(boolean debug) {
        huaweiDebug = debug;
    }

    public static void setMiPushAppId(Context context, String appId) {
        miPushAppId = appId;
    }

    public static void setMiPushAppKey(Context context, String appKey) {
        miPushAppKey = appKey;
    }
}
