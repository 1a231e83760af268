/*
 * Carries a sign-on user's id, name and login token; the filter tests encode it as Base64 JSON for
 * a cookie and keep it in the session.
 */
package com.ixdevik.sso.api.vo;

/**
 * 单点登录用户信息
 */
public class SSOUser {
    private Long id;
    private String name;
    private String loginToken;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }
}
