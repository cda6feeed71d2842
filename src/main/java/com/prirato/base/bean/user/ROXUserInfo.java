package com.prirato.base.bean.user;

import org.json.JSONObject;

public class ROXUserInfo {

    public final String id;

    public final String countryCode;

    public ROXUserInfo(String id, String countryCode) {
        this.id = id;
        this.countryCode = countryCode;
    }

    public String getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public static ROXUserInfo fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return new ROXUserInfo(jsonObject.optString("id"), jsonObject.optString("country_code"));
        } catch (Exception e) {
            return null;
        }
    }
}
