// Stand-in for Tencent's push SDK, which no registry here serves: not Tencent's code. No push
// server is reached: this device's token is made once per install and kept, with the account it
// is bound to, in the app's preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class XGPushManager {
    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        if (account == null || account.isEmpty()) {
            callback.onFail(account, -1, "account is empty");
            return;
        }
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString("token", UUID.randomUUID().toString().replace("-", ""));
        prefs.edit().putString("token", token).putString("account", account).apply();
        callback.onSuccess(token, 0);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove("account").apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
    }
}
