package com.prirato.base.request;

/**
 *  Owner of the requests whose replies its listeners read
 */
public class WithdrawTaskApi {
}
