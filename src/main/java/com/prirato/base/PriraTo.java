package com.prirato.base;

import android.content.Context;

/**
 *  Entry of the library: the host app calls init once
 */
public class PriraTo {

    private static Context context;

    private static String userId = "";

    private static String countryCode = "";

    public static void init(Context context) {
        PriraTo.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        PriraTo.userId = userId;
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static void setCountryCode(String countryCode) {
        PriraTo.countryCode = countryCode;
    }
}
