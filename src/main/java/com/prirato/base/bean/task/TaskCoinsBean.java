package com.prirato.base.bean.task;

import org.json.JSONObject;

public class TaskCoinsBean {

    public final int coins;

    public TaskCoinsBean(int coins) {
        this.coins = coins;
    }

    public static TaskCoinsBean fromJson(String json) {
        try {
            return new TaskCoinsBean(new JSONObject(json).optInt("coins"));
        } catch (Exception e) {
            return null;
        }
    }
}
