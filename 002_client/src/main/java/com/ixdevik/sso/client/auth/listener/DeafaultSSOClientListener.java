/*
 * Implements every client listener hook as an empty method, so it does nothing on login or logout
 * and can be extended to override only the hooks that are needed.
 */
package com.ixdevik.sso.client.auth.listener;

import com.ixdevik.sso.api.vo.SSOUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeafaultSSOClientListener implements ISSOClientListener {
    @Override
    public void beforeLogin(HttpServletRequest request, HttpServletResponse response) {

    }

    @Override
    public void onLoginFinished(HttpServletRequest request, HttpServletResponse response, SSOUser user) {
    }

    @Override
    public void onLogout(HttpServletRequest request, HttpServletResponse response) {

    }
}
