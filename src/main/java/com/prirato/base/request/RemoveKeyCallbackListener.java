/*
 * Handles the response to a request tied to a task on a ClientIdentity, with an optional callback
 * for the caller. Acceptance removes the mapKey entry from identity.pending and reports true.
 * Every failure path, whether a transport error, a non-zero code, an empty response or a parse
 * error, calls ClientIdentity.removeTask with taskKey and then reports the failure. A null
 * callback only suppresses reporting; the identity is still updated.
 */
package com.prirato.base.request;

import android.text.TextUtils;

import com.prirato.base.CommonCallback;
import com.prirato.base.log.Logger;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.text.StringLookup;

import org.json.JSONObject;

public class RemoveKeyCallbackListener implements JsonRequestHelper.OnRequestListener {

    public final String taskKey;
    public final String mapKey;
    public final CommonCallback callback;
    /**
     * Holds the pending map that this listener edits on success; the failure paths change it only
     * through ClientIdentity.removeTask.
     */
    public final ClientIdentity identity;

    public RemoveKeyCallbackListener(ClientIdentity identity, String taskKey, String mapKey, CommonCallback callback) {
        this.identity = identity;
        this.taskKey = taskKey;
        this.mapKey = mapKey;
        this.callback = callback;
    }

    @Override
    public void onFail(int errorCode) {
        Logger.log(StringLookup.decode(""),
                StringLookup.decode("") + errorCode);
        // The task is removed before the callback runs, so the caller sees the identity already
        // updated.
        ClientIdentity.removeTask(identity, taskKey);
        if (callback != null) callback.onFailed(errorCode, StringLookup.decode(""));
    }

    @Override
    public void onSuccess(String resp) {
        try {
            if (!TextUtils.isEmpty(resp)) {
                Logger.log(StringLookup.decode(""),
                        StringLookup.decode("") + resp);
                JSONObject resJson = new JSONObject(resp);
                // A missing or non-numeric code reads as 0, so the entry is cleared as accepted.
                int code = resJson.optInt(StringLookup.decode(""));
                if (code == 0) {
                    Logger.log(StringLookup.decode(""),
                            StringLookup.decode("") + taskKey);
                    // Accepted by the server, so the entry is no longer pending
                    if (identity.pending.containsKey(mapKey)) identity.pending.remove(mapKey);
                    if (callback != null) callback.onSuccess(true);
                } else {
                    String message = resJson.optString(StringLookup.decode(""));
                    Logger.log(StringLookup.decode(""),
                            StringLookup.decode("") + message);
                    ClientIdentity.removeTask(identity, taskKey);
                    if (callback != null) callback.onFailed(code, message);
                }
            } else {
                // A null or empty response counts as failure and is reported as -1.
                ClientIdentity.removeTask(identity, taskKey);
                if (callback != null) callback.onFailed(-1, StringLookup.decode(""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parse errors take the same cleanup path as a rejected request.
            ClientIdentity.removeTask(identity, taskKey);
            if (callback != null) callback.onFailed(-1, StringLookup.decode(""));
        }
    }
}
