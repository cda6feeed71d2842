package com.prirato.base.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.prirato.base.CommonCallback;
import com.prirato.base.PriraTo;
import com.prirato.base.core.CommonHelper;
import com.prirato.base.roxhttp.HttpUtils;
import com.prirato.base.roxhttp.JsonRequestHelper;
import com.prirato.base.text.StringLookup;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 *  This install's id, and the entries waiting to be reported to the server
 */
public class ClientIdentity {

    private static final ClientIdentity INSTANCE = new ClientIdentity();

    /**
     *  Entries (key to value) waiting for the server
     */
    public final Map<String, String> pending = new ConcurrentHashMap<>();

    /**
     *  Keys of the reports in flight
     */
    private final Set<String> tasks = ConcurrentHashMap.newKeySet();

    public static ClientIdentity getInstance() {
        return INSTANCE;
    }

    public static void removeTask(ClientIdentity identity, String taskKey) {
        identity.tasks.remove(taskKey);
    }

    public synchronized String getClientId() {
        SharedPreferences preferences = PriraTo.getContext()
                .getSharedPreferences("prirato_client", Context.MODE_PRIVATE);
        String clientId = preferences.getString("client_id", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString("client_id", clientId).apply();
        }
        return clientId;
    }

    /**
     *  Reports the pending entry under mapKey, unless taskKey is already in flight
     */
    public void report(String taskKey, String mapKey, CommonCallback callback) {
        if (!tasks.add(taskKey)) {
            return;
        }
        JsonRequestHelper.OnRequestListener listener = callback == null
                ? new RemoveKeyListener(this, taskKey, mapKey)
                : new RemoveKeyCallbackListener(this, taskKey, mapKey, callback);
        try {
            HashMap<String, Object> params = CommonHelper.generateBaseParams(PriraTo.getContext());
            params.put(StringLookup.decode(""), pending.get(mapKey));
            JSONObject paramsJson = new JSONObject();
            for (String key : params.keySet()) {
                paramsJson.putOpt(key, params.get(key));
            }
            JsonRequestHelper.post(DeviceInfoUtils.getDomain() + StringLookup.decode(""),
                    HttpUtils.generatePriraToPostHeader(), paramsJson.toString(), listener);
        } catch (Exception | Error e) {
            e.printStackTrace();
            listener.onFail(-1);
        }
    }
}
