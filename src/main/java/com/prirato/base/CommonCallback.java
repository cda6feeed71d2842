package com.prirato.base;

/**
 *  Result of a request: a Boolean, a hash String, a ROXUserInfo or a bean on success
 */
public interface CommonCallback {

    void onSuccess(Object result);

    void onFailed(int code, String message);
}
