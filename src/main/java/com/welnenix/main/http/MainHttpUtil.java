/*
 * Both detail calls go through get. It builds a GET URL from the signed-in uid and token, then
 * reads and parses the JSON into Data on a new thread and posts the outcome to the main looper. A
 * parsed answer gets onSuccess before onFinish. A failed request is only logged and gets onFinish
 * alone.
 */
package com.welnenix.main.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.welnenix.common.CommonAppConfig;
import com.welnenix.common.http.Data;
import com.welnenix.common.http.HttpCallback;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the app's server. Its address is the system property live.server.
 */
public class MainHttpUtil {
    /**
     * Bound to the main looper, so callbacks may update views.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** 收支明细: a page of coin rows of month date ("yyyy-MM") and status "add", "del" or null (all). */
    public static void shouZhiDetail(int page, String date, String status, HttpCallback callback) {
        get("shouZhiDetail", page, date, status, callback);
    }

    /** 信誉值: the same for credit rows. */
    public static void xinYuDetail(int page, String date, String status, HttpCallback callback) {
        get("xinYuDetail", page, date, status, callback);
    }

    private static void get(String name, int page, String date, String status, HttpCallback callback) {
        CommonAppConfig config = CommonAppConfig.getInstance();
        // The base is read on every call, so a changed live.server applies to the next request. A
        // null status is sent as an empty value.
        String url = System.getProperty("live.server", "https://live.example") + "/Appapi/Detail/" + name
                + "?uid=" + config.getUid() + "&token=" + config.getToken() + "&page=" + page
                + "&date=" + date + "&status=" + (status == null ? "" : status);
        new Thread(() -> {
            Data data = null;
            try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
                data = new Gson().fromJson(reader, Data.class);
            } catch (Exception e) {
                Log.e("MainHttpUtil", name + " failed", e);
            }
            // This final copy is what the posted lambda captures, since data itself is reassigned.
            Data result = data;
            sHandler.post(() -> {
                if (result != null)
                    callback.onSuccess(result.code, result.msg, result.list, result.income, result.expend);
                callback.onFinish();
            });
        }).start();
    }
}
