/*
 * Reads a string resource through the Application stored by CommonApplication.onCreate.
 */
package com.welnenix.common.utils;

import com.welnenix.common.CommonApplication;

public class WordUtil {
    public static String getString(int res) {
        return CommonApplication.sInstance.getString(res);
    }
}
