/*
 * Reduces a JSON response to a yes/no result: a zero status code becomes onSuccess(true), and any
 * other code becomes onFailed with the server's message. Transport errors pass the helper's error
 * code through unchanged.
 */
package com.prirato.base.request;

import com.prirato.base.CommonCallback;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.text.StringLookup;

import org.json.JSONObject;

public class BooleanResultListener implements JsonRequestHelper.OnRequestListener {

    public final CommonCallback callback;

    public BooleanResultListener(WithdrawApi api, CommonCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFail(int errorCode) {
        callback.onFailed(errorCode, StringLookup.decode(""));
    }

    @Override
    public void onSuccess(String resp) {
        try {
            JSONObject resJson = new JSONObject(resp);
            // A missing or non-numeric code reads as 0 and so counts as success.
            int code = resJson.optInt(StringLookup.decode(""));
            if (code == 0) {
                callback.onSuccess(true);
            } else {
                String message = resJson.optString(StringLookup.decode(""));
                callback.onFailed(code, message);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            // Unparseable responses and any Exception or Error while handling them are reported as
            // -1.
            callback.onFailed(-1, StringLookup.decode(""));
        }
    }
}
