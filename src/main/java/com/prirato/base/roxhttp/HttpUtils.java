package com.prirato.base.roxhttp;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    public static Map<String, String> generatePriraToPostHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
