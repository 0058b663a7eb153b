package com.welnenix.common.http;

import java.util.List;

/**
 * A request's answer, on the main thread; onFinish follows every request, answered or failed.
 */
public abstract class HttpCallback {
    public abstract void onSuccess(int code, String msg, List<Data.InnerData> list, String income, String expend);

    public abstract void onSuccess(int code, String msg, String[] info);

    public void onFinish() {
    }
}
