/*
 * Carries a success flag, a message and optional extra data, created through static factories. The
 * fields are private and have no setters, so only this class sets them. success() gives true with
 * an empty desc, and fail() gives false with the message and payload, while a plain new
 * BooleanResult() has rst false and desc null.
 */
package com.ixdevik.sso.client.utils;

/**
 * 用于结果返回
 */
public class BooleanResult {
    private boolean rst;
    private String desc;

    public boolean isSuccess() {
        return this.rst;
    }

    public String getDesc() {
        return desc;
    }

    private Object extData;

    public Object getExtData() {
        return extData;
    }

    /**
     * 成功返回一个对象
     *
     * @return
     */
    public static BooleanResult success() {
        BooleanResult br = new BooleanResult();
        br.rst = true;
        br.desc = "";
        return br;
    }

    /**
     * 返回异常
     *
     * @param msg
     * @return
     */
    public static BooleanResult fail(String msg) {
        // This delegates with null extra data.
        return fail(msg, null);
    }

    /**
     * 异常，并携带数据
     *
     * @param msg
     * @param extData
     * @return
     */
    public static BooleanResult fail(String msg, Object extData) {
        BooleanResult br = new BooleanResult();
        br.rst = false;
        br.desc = msg;
        br.extData = extData;
        return br;
    }

}
