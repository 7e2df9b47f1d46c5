/*
 * Common reply fields: code 0 means success, so a reply without a code also counts as success.
 */
package com.zenvolio.core.network.restful.api;

public class BaseResponse {
    private int code;
    private String msg;

    public boolean isSuccess() {
        return code == 0;
    }

    public String getMsg() {
        return msg;
    }
}
