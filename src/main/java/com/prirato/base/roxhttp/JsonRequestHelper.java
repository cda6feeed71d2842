package com.prirato.base.roxhttp;

import com.prirato.base.request.DeviceInfoUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 *  Posts a JSON body on the calling thread
 */
public class JsonRequestHelper {

    public interface OnRequestListener {
        void onFail(int errorCode);

        void onSuccess(String resp);
    }

    public static void post(String url, Map<String, String> headers, String body, OnRequestListener listener) {
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;
        int status;
        String reply = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.flush();
            status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
                reply = DeviceInfoUtils.readStreamToString(in, StandardCharsets.UTF_8);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            status = -1;
        } finally {
            DeviceInfoUtils.closeQuietly(out);
            DeviceInfoUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (status == HttpURLConnection.HTTP_OK) {
            listener.onSuccess(reply);
        } else {
            listener.onFail(status);
        }
    }
}
