/*
 * Posts the stored payload, merged into the base request parameters, as a JSON body to a host made
 * from a custom domain plus a decoded path, and reports the result through the callback. run()
 * checks the domain and payload first, then builds the body and hands it to JsonRequestHelper.post
 * with an anonymous listener. That listener turns transport errors, non-zero server codes, a
 * missing response or data object, and parse errors into onFailed. A zero code with a data object
 * becomes onSuccess with one string field from that object. Codes 5900, 5901, 5910 and 5911 come
 * from this class.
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

/**
 *  Poster for base param
 */
public class BaseParamPoster implements Runnable {

    /**
     * Added to the base parameters under a decoded key; a null or empty value makes run() fail
     * with 5901 before any request is built.
     */
    public final String payload;

    /**
     * Receives the outcome of run(), either a server or local failure code with a message, or the
     * string taken from the response data.
     */
    public final CommonCallback callback;

    public BaseParamPoster(ClientIdentity identity, String payload, CommonCallback callback) {
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Generate host url
        String domain = CommonHelper.getCustomDomain(PriraTo.getContext(),
                StringLookup.decode(""));
        // The host is built before the check below, but with an empty domain run() returns before
        // the host is used.
        String host = domain + StringLookup.decode("");

        // Both parts are required; failing here reports 5901 without touching the network.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(payload)) {
            callback.onFailed(5901, StringLookup.decode(""));
            return;
        }

        try {
            // The payload is put after the base parameters, so it replaces any base entry that
            // uses the same key.
            HashMap<String, Object> params = CommonHelper.generateBaseParams(PriraTo.getContext());
            params.put(StringLookup.decode(""), payload);

            JSONObject paramsJson = new JSONObject();
            // JSONObject.putOpt does nothing when the key or value is null, so null-valued base
            // parameters are left out of the body.
            for (String key : params.keySet()) {
                paramsJson.putOpt(key, params.get(key));
            }

            JsonRequestHelper.post(host,
                    HttpUtils.generatePriraToPostHeader(),
                    paramsJson.toString(),
                    new JsonRequestHelper.OnRequestListener() {
                        @Override
                        public void onFail(int errorCode) {
                            Logger.log(StringLookup.decode(""),
                                    StringLookup.decode("") + errorCode);
                            // The helper's numeric error becomes the message text, e.g. error 404
                            // is reported as onFailed(5900, "404").
                            callback.onFailed(5900, String.valueOf(errorCode));
                        }

                        @Override
                        public void onSuccess(String resp) {
                            try {
                                if (!TextUtils.isEmpty(resp)) {
                                    Logger.log(StringLookup.decode(""),
                                            StringLookup.decode("") + resp);

                                    JSONObject resJson = new JSONObject(resp);
                                    // optInt gives 0 when the field is absent or not a number, so
                                    // a response without a code is treated as success.
                                    int code = resJson.optInt(StringLookup.decode(""));
                                    if (code != 0) {
                                        String message = resJson.optString(StringLookup.decode(""));
                                        callback.onFailed(code, message);
                                    } else {
                                        JSONObject dataJson = resJson.optJSONObject(StringLookup.decode(""));
                                        if (dataJson != null){
                                            // Falls back to an empty result when the field is
                                            // absent, so success is still reported.
                                            String hash = dataJson.optString(StringLookup.decode(""), "");
                                            callback.onSuccess(hash);
                                        } else callback.onFailed(5910, StringLookup.decode(""));
                                    }
                                } else callback.onFailed(5910, StringLookup.decode(""));

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Reached when the response is not valid JSON, and also when the
                                // callback's own onSuccess throws.
                                callback.onFailed(5911, StringLookup.decode(""));
                            }
                        }
                    });

        } catch (Exception | Error e) {
            // Error is caught too, so any failure while building parameters or starting the
            // request ends as 5911 rather than propagating out of run().
            e.printStackTrace();
            callback.onFailed(5911, StringLookup.decode(""));
        }
    }
}
