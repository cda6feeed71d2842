/*
 * Posts a registration request and, like the user-info task, stores the returned user's id and
 * country code on success. run logs the target URL and merges the three caller extras, a timestamp
 * and a country code into CommonHelper's base parameters. It then converts them to JSON and posts
 * it, and the listener parses the reply and reports through the CommonCallback.
 */
package com.prirato.base.request;

import android.text.TextUtils;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.text.StringLookup;
import com.prirato.base.bean.user.ROXUserInfo;
import com.prirato.base.log.Logger;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class RegisterTask implements Runnable {
    public final UserSession session;
    public final String extra1;
    public final String extra2;
    public final String extra3;
    public final CommonCallback callback;

    public RegisterTask(UserSession session, String extra1, String extra2, String extra3, CommonCallback callback) {
        this.session = session;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = DeviceInfoUtils.getDomain() + StringLookup.decode("");
        // The full target URL is logged before any parameters are built.
        Logger.log(StringLookup.decode(""), StringLookup.decode("") + url);
        HashMap<String, Object> params = CommonHelper.generateBaseParams(PriraTo.getContext());
        // The extras are added without checks: null ones vanish in putOpt, but an empty string is
        // still sent, unlike FetchUserInfoTask, which skips an empty extra.
        params.put(StringLookup.decode(""), extra1);
        params.put(StringLookup.decode(""), extra2);
        params.put(StringLookup.decode(""), extra3);
        params.put(StringLookup.decode(""), System.currentTimeMillis());
        // The country code stored in PriraTo is preferred; the device locale's country is used
        // only when it is empty.
        if (TextUtils.isEmpty(PriraTo.getCountryCode())) {
            params.put(StringLookup.decode(""), Locale.getDefault().getCountry());
        } else {
            params.put(StringLookup.decode(""), PriraTo.getCountryCode());
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // HashMap iteration order is unspecified, so the JSON field order can vary between
            // runs.
            for (String key : params.keySet()) {
                jsonObject.putOpt(key, params.get(key));
            }
            JsonRequestHelper.post(url, HttpUtils.generatePriraToPostHeader(), jsonObject.toString(), new JsonRequestHelper.OnRequestListener() {
                @Override
                public void onSuccess(String resp) {
                    try {
                        if (!TextUtils.isEmpty(resp)) {
                            JSONObject jsonObject = new JSONObject(resp);
                            int code = jsonObject.optInt(StringLookup.decode(""));
                            // Only code 0 with a parsable user counts as success; the session and
                            // PriraTo are updated before callback.onSuccess runs.
                            if (code == 0) {
                                ROXUserInfo user = ROXUserInfo.fromJson(jsonObject.optString(StringLookup.decode("")));
                                if (user != null) {
                                    PriraTo.setUserId(session.userId = user.getId());
                                    PriraTo.setCountryCode(user.getCountryCode());
                                    callback.onSuccess(user);
                                } else {
                                    // 5910 means the response code was 0 but no user could be
                                    // built from the payload.
                                    callback.onFailed(5910, StringLookup.decode(""));
                                }
                            } else {
                                callback.onFailed(code, jsonObject.optString(StringLookup.decode("")));
                            }
                        } else {
                            // An empty or null body reports 5912 without touching the session.
                            callback.onFailed(5912, StringLookup.decode(""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while parsing or updating state reports 5911.
                        callback.onFailed(5911, StringLookup.decode(""));
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    callback.onFailed(5900, String.valueOf(errorCode));
                }
            });
        } catch (Exception e) {
            // 5901 covers failures thrown while building the JSON or starting the post, before any
            // response arrives.
            callback.onFailed(5901, StringLookup.decode(""));
            Logger.log(StringLookup.decode(""), StringLookup.decode(""));
            e.printStackTrace();
        }
    }
}
