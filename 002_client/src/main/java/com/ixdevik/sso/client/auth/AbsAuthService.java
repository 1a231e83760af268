/*
 * Provides the logout and login-state check shared by the client auth services, while each
 * subclass supplies its own login. isLogined compares the user stored in the HTTP session with the
 * user decoded from the SSO cookie. It calls login again when only the cookie exists or when the
 * two login tokens differ, and it logs out a session user whose cookie is gone.
 */
package com.ixdevik.sso.client.auth;

import com.ixdevik.sso.api.constants.SSOConstant;
import com.ixdevik.sso.api.vo.SSOUser;
import com.ixdevik.sso.client.utils.AuthTool;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class AbsAuthService implements IUserAuthService {
    @Override
    public void logout(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        session.invalidate();
        //删除用户cookie，否则下次请求会从cookie重新登录
        Cookie userCookie = new Cookie(SSOConstant.USER_COOKIE_NAME, "");
        // A max age of 0 tells the browser to delete the cookie, and the path "/" must match the
        // path setCookieUser uses or the old cookie would survive.
        userCookie.setMaxAge(0);
        userCookie.setPath("/");
        response.addCookie(userCookie);
    }

    @Override
    public boolean isLogined(HttpServletRequest request, HttpServletResponse response) {
        boolean result = false;
        HttpSession session = request.getSession();
        SSOUser sessionUser = (SSOUser) session.getAttribute(SSOConstant.CLIENT_SESSION_KEY);
        SSOUser cookieUser = AuthTool.getCookieUser(request);
        if (sessionUser == null) {
            if (cookieUser != null) {
                result = this.login(request, response) != null;
            }
        } else {
            result = true;
            // A missing cookie counts as logged out even when the session still holds a user, so
            // clearing the cookie on one app ends the local session on its next request.
            if (cookieUser == null) {
                //上下文丢失，无登录信息
                logout(request, response);
                result = false;
            } else if (cookieUser != null && !sessionUser.getLoginToken().equals(cookieUser.getLoginToken())) {
                //用户认证信息发生变化，执行认证
                result = this.login(request, response) != null;
            }
        }

        return result;
    }

}
