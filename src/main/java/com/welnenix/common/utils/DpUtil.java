/*
 * Rounds dp times screen density to the nearest pixel: 3dp at density 2.75 gives 8.25 + 0.5,
 * truncated to 8.
 */
package com.welnenix.common.utils;

import com.welnenix.common.CommonApplication;

public class DpUtil {
    public static int dp2px(int dp) {
        return (int) (dp * CommonApplication.sInstance.getResources().getDisplayMetrics().density + 0.5f);
    }
}
