package com.prirato.base.bean.withdraw;

import org.json.JSONObject;

public class WithdrawMissionsBean {

    public final int count;

    public WithdrawMissionsBean(int count) {
        this.count = count;
    }

    public static WithdrawMissionsBean fromJson(String json) {
        try {
            return new WithdrawMissionsBean(new JSONObject(json).optInt("count"));
        } catch (Exception e) {
            return null;
        }
    }
}
