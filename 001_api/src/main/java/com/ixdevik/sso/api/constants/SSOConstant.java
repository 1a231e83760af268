/*
 * Holds shared single sign-on settings: the paths, request parameter, session attribute and cookie
 * names that other code can refer to by one name.
 */
package com.ixdevik.sso.api.constants;

public class SSOConstant {
    /**
     * This field is not final, so any code can change it at run time; it starts as false.
     */
    public static boolean CROSS_DOMAIN = false;
    public static final String LOGOUT_URL = "/SSO/_SSO_LOGOUT";
    public static final String CLIENT_SESSION_KEY = "AUTH_USER";
    public static final String CHECK_USER_PERMISSION_URL = "/SSO/checkUserPermission";
    public static final String LOGIN_PARAM = "_SSO_LOGIN";
    public static final String ERR_PARAM = "err";
    public static final String USER_COOKIE_NAME = "sso-user";

}
