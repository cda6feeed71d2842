package com.prirato.base.bean.task;

import org.json.JSONObject;

public class TaskCountBean {

    public final int count;

    public TaskCountBean(int count) {
        this.count = count;
    }

    public static TaskCountBean fromJson(String json) {
        try {
            return new TaskCountBean(new JSONObject(json).optInt("count"));
        } catch (Exception e) {
            return null;
        }
    }
}
