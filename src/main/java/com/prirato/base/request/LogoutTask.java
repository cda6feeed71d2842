/*
 * Posts a logout request with the base parameters and the client id, then reports through a
 * CommonCallback. On a zero response code it clears the user id in the shared UserSession and in
 * PriraTo and clears PriraTo's country code. Every other outcome leaves that state alone and calls
 * onFailed with the same codes the other request tasks use.
 */
package com.prirato.base.request;

import android.text.TextUtils;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.text.StringLookup;
import com.prirato.base.log.Logger;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class LogoutTask implements Runnable {
    public final UserSession session;
    public final CommonCallback callback;

    public LogoutTask(UserSession session, CommonCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = DeviceInfoUtils.getDomain() + StringLookup.decode("");
        HashMap<String, Object> params = CommonHelper.generateBaseParams(PriraTo.getContext());
        // The client id comes from the ClientIdentity singleton; a null id is dropped by putOpt
        // below.
        params.put(StringLookup.decode(""), ClientIdentity.getInstance().getClientId());
        try {
            JSONObject jsonObject = new JSONObject();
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
                            if (code == 0) {
                                // onSuccess runs before the state is cleared, so a callback that
                                // reads the user id or country code still sees the old values.
                                callback.onSuccess(true);
                                session.userId = "";
                                PriraTo.setUserId("");
                                PriraTo.setCountryCode("");
                            } else {
                                callback.onFailed(code, jsonObject.optString(StringLookup.decode("")));
                            }
                        } else {
                            // An empty body reports 5912 and a parse exception reports 5911;
                            // neither clears the session.
                            callback.onFailed(5912, StringLookup.decode(""));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailed(5911, StringLookup.decode(""));
                    }
                }

                @Override
                public void onFail(int errorCode) {
                    // Listener failures report 5900, with the listener's code as the message text.
                    callback.onFailed(5900, String.valueOf(errorCode));
                }
            });
        } catch (Exception e) {
            callback.onFailed(5901, StringLookup.decode(""));
            Logger.log(StringLookup.decode(""), StringLookup.decode(""));
            e.printStackTrace();
        }
    }
}
