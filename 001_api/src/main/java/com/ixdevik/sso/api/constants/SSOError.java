/*
 * Lists the single sign-on error kinds, each with a negative numeric code and a short message, and
 * maps a numeric code back to its kind.
 */
package com.ixdevik.sso.api.constants;

public enum SSOError {
    ERR_PERMISSION(-1, "没有权限"),
    ERR_PASSWORD(-2, "用户名或者密码错误"),
    ERR_IP(-3, "IP地址被限制"),
    ERR_OTHER(-4, "未知错误"),
    ;
    private int code;
    private String desc;

    SSOError(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Checks each constant in declaration order and returns the first whose code matches, so -2
     * gives ERR_PASSWORD and an unlisted code such as -5 or 0 gives null.
     */
    public static SSOError fromCode(int code) {
      for(SSOError err : values()) {
          if(code == err.code) {
              return err;
          }
      }
      return null;
    }
}
