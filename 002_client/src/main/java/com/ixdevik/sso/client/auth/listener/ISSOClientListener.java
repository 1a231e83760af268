package com.ixdevik.sso.client.auth.listener;

import com.ixdevik.sso.api.vo.SSOUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hooks called by RequestURLFilter. beforeLogin runs on every request. onLogout runs before the
 * session is cleared. onLoginFinished runs only after an explicit, successful login.
 */
public interface ISSOClientListener {
    /**
     * 登录检查前调用
     * @param request
     * @param response
     */
    void beforeLogin(HttpServletRequest request, HttpServletResponse response);
    /**
     * 注销
     * @param request
     * @param response
     */
    void onLogout(HttpServletRequest request, HttpServletResponse response);

    /**
     * 登录完成后调用
     * @param request
     * @param response
     * @param user
     */
    void onLoginFinished(HttpServletRequest request, HttpServletResponse response, SSOUser user);
}
