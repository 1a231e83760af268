/*
 * Logs a user in from the SSO cookie the browser already holds, checks with the SSO auth server
 * that the user may use this app from the caller's IP, and stores the user only in the session.
 * The cookie is not rewritten because it is the source of the data.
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
 * 同域session认证服务
 */
public class OneDomainSessionAuthService extends AbsAuthService implements IUserAuthService {

    @Override
    public SSOUser login(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();

        session.removeAttribute(SSOConstant.CLIENT_SESSION_KEY);

        //从cookie读取用户信息
        SSOUser user = AuthTool.getCookieUser(request);
        String ip = ClientIpUtils.getClientIP(request); //用户登录ip

        // With no cookie the user is null, so bean2HttpParam throws inside
        // checkPermissionFromServer's try block and the check returns false.
        boolean havePermission = AuthTool.checkPermissionFromServer(user, ip);

        if (havePermission) {
            session.setAttribute(SSOConstant.CLIENT_SESSION_KEY, user);
            return user;
        }

        return null;
    }

}
