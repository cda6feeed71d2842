/*
 * Turns a JSON response into a WithdrawBean for the callback. With a zero code, the data object is
 * written back to text and parsed by WithdrawBean.fromJson; a null result is reported as -1. A
 * non-zero code passes the server's code and message to onFailed. Transport errors keep the
 * helper's error code unchanged.
 */
package com.prirato.base.request;

import com.prirato.base.CommonCallback;
import com.prirato.base.bean.withdraw.WithdrawBean;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.text.StringLookup;

import org.json.JSONObject;

public class WithdrawBeanCallbackListener implements JsonRequestHelper.OnRequestListener {

    public final CommonCallback callback;

    public WithdrawBeanCallbackListener(WithdrawTaskApi api, CommonCallback callback) {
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
            // A missing or non-numeric code reads as 0 and takes the parsing branch.
            int code = resJson.optInt(StringLookup.decode(""));
            if (code == 0) {
                JSONObject dataJson = resJson.optJSONObject(StringLookup.decode(""));
                // fromJson takes a String, so the data object is turned back into text first.
                WithdrawBean withdrawBean =  WithdrawBean.fromJson(dataJson.toString());
                // A null from fromJson is reported as -1, the same as a parse error.
                if (withdrawBean !=null){
                    callback.onSuccess(withdrawBean);
                }else callback.onFailed(-1, StringLookup.decode(""));
            } else {
                String message = resJson.optString(StringLookup.decode(""));
                callback.onFailed(code, message);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            // Invalid JSON and any Exception or Error during handling are reported as -1.
            callback.onFailed(-1, StringLookup.decode(""));
        }
    }
}
