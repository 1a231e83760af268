/*
 * Holds the numeric result code of a server reply as a bean.
 */
package com.ixdevik.sso.api.vo;

/**
 * SSO服务器返回的结果，code为1表示成功
 */
public class JsonResult {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
