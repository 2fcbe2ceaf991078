// Stand-in for Tencent's push SDK, which no registry here serves: not Tencent's code.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
