package com.ixdevik.sso.client.auth;

import com.ixdevik.sso.api.vo.SSOUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * login returns the authenticated user, or null when the check fails. RequestURLFilter redirects
 * to the SSO server on null.
 */
public interface IUserAuthService {

    /**
     * 单点登录
     * @param request
     * @param response
     * @return  认证的用户信息
     */
    SSOUser login(HttpServletRequest request, HttpServletResponse response);

    /**
     * 注销
     * @param request
     * @param response
     */
    void logout(HttpServletRequest request, HttpServletResponse response);

    /**
     * 判断登录状态
     * @param request
     * @param response
     * @return  是否已登录
     */
    boolean isLogined(HttpServletRequest request, HttpServletResponse response);
}
