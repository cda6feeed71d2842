package com.prirato.base.request;

/**
 *  The signed-in user, set by RegisterTask and FetchUserInfoTask, cleared by LogoutTask
 */
public class UserSession {

    public String userId = "";
}
