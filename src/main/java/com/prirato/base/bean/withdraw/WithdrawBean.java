package com.prirato.base.bean.withdraw;

import org.json.JSONObject;

public class WithdrawBean {

    public final int coins;

    public WithdrawBean(int coins) {
        this.coins = coins;
    }

    public static WithdrawBean fromJson(String json) {
        try {
            return new WithdrawBean(new JSONObject(json).optInt("coins"));
        } catch (Exception e) {
            return null;
        }
    }
}
