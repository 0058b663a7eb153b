package com.welnenix.common;

/**
 * The signed-in user. Sign-in is not rebuilt here: setLoginInfo stands in for it.
 */
public class CommonAppConfig {
    private static final CommonAppConfig sInstance = new CommonAppConfig();
    private String mUid;
    private String mToken;

    public static CommonAppConfig getInstance() {
        return sInstance;
    }

    public void setLoginInfo(String uid, String token) {
        mUid = uid;
        mToken = token;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }
}
