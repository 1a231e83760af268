/*
 * Logs a user in from fields carried as request parameters, checks with the SSO auth server that
 * this user may use the app from the caller's IP, and on success records the user in both the
 * session and the cookie. On failure it returns null and leaves no session user behind.
 */
package com.ixdevik.sso.client.auth;

import com.ixdevik.sso.api.constants.SSOConstant;
import com.ixdevik.sso.api.vo.SSOUser;
import com.ixdevik.sso.client.utils.AuthTool;
import com.ixdevik.sso.client.utils.ClientIpUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 跨域session认证服务
 */
public class CrossDomainSessionAuthService extends AbsAuthService implements IUserAuthService {

    @Override
    public SSOUser login(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();

        // The old user is removed first so that a rejected login cannot leave a stale user in the
        // session.
        session.removeAttribute(SSOConstant.CLIENT_SESSION_KEY);

        SSOUser user = AuthTool.requestParam2Bean(request, SSOUser.class);
        String ip = ClientIpUtils.getClientIP(request); //用户登录ip

        boolean havePermission = AuthTool.checkPermissionFromServer(user, ip);

        if (havePermission) {
            //认证信息同时保存到session和cookie
            session.setAttribute(SSOConstant.CLIENT_SESSION_KEY, user);
            // Writing the cookie here gives isLogined a cookie token to compare with the session
            // token on later requests.
            AuthTool.setCookieUser(response, user);
            return user;
        }

        return null;
    }
}
