package com.prirato.base.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.prirato.base.PriraTo;
import com.prirato.base.request.ClientIdentity;
import com.prirato.base.request.DeviceInfoUtils;

import java.util.HashMap;

public class CommonHelper {

    /**
     *  The host app's meta-data string under key, "" when there is none
     */
    public static String getCustomDomain(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData.getString(key, "");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     *  What every request carries
     */
    public static HashMap<String, Object> generateBaseParams(Context context) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("client_id", ClientIdentity.getInstance().getClientId());
        params.put("user_id", PriraTo.getUserId());
        params.put("package_name", context.getPackageName());
        params.put("version_code", DeviceInfoUtils.getVersionCode(context));
        params.put("version_name", DeviceInfoUtils.getVersionName(context));
        params.put("network_type", DeviceInfoUtils.getNetworkType(context));
        params.put("screen_width", DeviceInfoUtils.getScreenWidth(context));
        params.put("screen_height", DeviceInfoUtils.getScreenHeight(context));
        params.put("installer", DeviceInfoUtils.getInstallerPackage(context));
        return params;
    }
}
