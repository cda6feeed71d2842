package com.prirato.base.request;

import android.text.TextUtils;

import com.prirato.base.log.Logger;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.text.StringLookup;

import org.json.JSONObject;

public class RemoveKeyListener implements JsonRequestHelper.OnRequestListener {

    public final String taskKey;
    public final String mapKey;
    public final ClientIdentity cache;

    public RemoveKeyListener(ClientIdentity cache,String taskKey, String mapKey) {
        this.cache = cache;
        this.taskKey = taskKey;
        this.mapKey = mapKey;
    }

    @Override
    public void onFail(int errorCode) {
        Logger.log(StringLookup.decode(""),
                StringLookup.decode("") + errorCode);
        ClientIdentity.removeTask(cache, taskKey);
    }

    @Override
    public void onSuccess(String resp) {
        try {
            if (!TextUtils.isEmpty(resp)) {
                Logger.log(StringLookup.decode(""),
                        StringLookup.decode("") + resp);
                JSONObject resJson = new JSONObject(resp);
                int code = resJson.optInt(StringLookup.decode(""));
                if (code == 0) {
                    Logger.log(StringLookup.decode(""),
                            StringLookup.decode("") + taskKey);
                    // Accepted by the server, so the entry is no longer pending
                    if (cache.pending.containsKey(mapKey)) cache.pending.remove(mapKey);
                } else {
                    String message = resJson.optString(StringLookup.decode(""));
                    Logger.log(StringLookup.decode(""),
                            StringLookup.decode("") + message);
                    ClientIdentity.removeTask(cache, taskKey);
                }
            } else ClientIdentity.removeTask(cache, taskKey);
        } catch (Exception e) {
            e.printStackTrace();
            ClientIdentity.removeTask(cache, taskKey);
        }
    }
}
