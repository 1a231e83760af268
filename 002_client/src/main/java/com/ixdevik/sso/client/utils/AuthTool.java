/*
 * Static helper that holds the client configuration and moves users between request, cookie,
 * session and server. A static block loads sso.properties once when the class initializes. SSOUser
 * travels in the cookie as Base64-encoded JSON. Beans are built from request parameters by
 * reflection, and bean fields are flattened into a query string for the permission check against
 * the auth server. clientListener is a public static hook that the filter calls only when it is
 * non-null.
 */
package com.ixdevik.sso.client.utils;

import com.alibaba.fastjson.JSON;
import com.ixdevik.sso.api.constants.SSOConstant;
import com.ixdevik.sso.api.vo.JsonResult;
import com.ixdevik.sso.api.vo.SSOUser;
import com.ixdevik.sso.client.auth.listener.ISSOClientListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.fluent.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthTool {
    private static Logger log = LoggerFactory.getLogger(AuthTool.class);

    /**
     * Null means the filter skips every hook, and calling code must assign an implementation to
     * enable them.
     */
    public static ISSOClientListener clientListener = null;

    public final static String CONFIG_FILE = "/conf/sso.properties";

    static {
        // Any failure here surfaces as an ExceptionInInitializerError, and AuthTool stays unusable
        // for the life of the class loader.
        reloadConfig();
    }

    public static void reloadConfig() {
        // The leading slash makes this an absolute classpath path, and a missing file gives null,
        // which props.load rejects, so it ends up in the RuntimeException below.
        InputStream in = SSOConstant.class.getResourceAsStream(CONFIG_FILE);

        try {
            Properties props = new Properties();
            props.load(in);
            ssoWebServer = props.getProperty("sso-web-server");
            ssoAuthServer = props.getProperty("sso-auth-server");
            // sso-auth-server is optional and defaults to the web server URL.
            if (ssoAuthServer == null) {
                ssoAuthServer = ssoWebServer;
            }
            appId = props.getProperty("app-id");
        } catch (Exception e) {
            throw new RuntimeException("SSO客户端配置文件加载失败，请检查文件classpath:" + CONFIG_FILE, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 第三方认证，和服务器交互
     * @param user
     * @param ip
     * @return
     */
    public static boolean checkPermissionFromServer(SSOUser user, String ip) {

        try {
            String params = "appId=" + AuthTool.appId + "&ip=" + (ip == null ? null : URLEncoder.encode(ip, "utf-8"));
            params += "&" + bean2HttpParam(user);

            String url = AuthTool.ssoAuthServer + SSOConstant.CHECK_USER_PERMISSION_URL + "?" + params;
            String rst = Request.Get(url)
                    .execute().returnContent().asString();
            JsonResult jr = JSON.parseObject(rst, JsonResult.class);
            // Only code 1 grants access. Any other code is logged, and any exception, such as an
            // unreachable server or JSON that cannot be parsed, also ends in false.
            if (jr.getCode() == 1) {
                return true;
            } else {
                log.error("server check failed:" + rst);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 把bean属性转换为http参数
     * @param obj
     * @return
     */
    public static String bean2HttpParam(Object obj) {
        // Only fields declared on the object's own class are included, not inherited ones.
        Field[] fieldArr = obj.getClass().getDeclaredFields();
        String result = "";
        for(Field field : fieldArr){
            try{
                field.setAccessible(true);//若为私有变量需要访问权限
                // A field "name" holding "a b" adds "name=a+b&". A null field throws in toString
                // and is skipped with the error printed, and the remaining fields still go out.
                result += field.getName() + "=" + URLEncoder.encode(field.get(obj).toString(), "utf-8") + "&";
                field.setAccessible(false);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 把一个request里的数据转换为bean
     * @param request
     * @param cls
     * @param <T>
     * @return
     */
    public static <T> T requestParam2Bean(HttpServletRequest request, Class<T> cls) {
        T obj = null;
        try {
            // This needs an accessible no-arg constructor, and if construction fails the method
            // returns null.
            obj = cls.newInstance();
            Field[] fieldArr = cls.getDeclaredFields();
            for(Field field : fieldArr){
                try{
                    // Only boxed Integer, Long, Float and Double get parsed, and other types
                    // receive the raw String. A missing or badly formed number, or a type
                    // mismatch, is caught per field so that field keeps its default.
                    field.setAccessible(true);
                    //注意类型
                    if(Integer.class.isAssignableFrom(field.getType())){
                        field.set(obj, Integer.valueOf(request.getParameter(field.getName())));
                    }else if(Long.class.isAssignableFrom(field.getType())){
                        field.set(obj, Long.valueOf(request.getParameter(field.getName())));
                    }else if(Float.class.isAssignableFrom(field.getType())){
                        field.set(obj, Float.valueOf(request.getParameter(field.getName())));
                    }else if(Double.class.isAssignableFrom(field.getType())){
                        field.set(obj, Double.valueOf(request.getParameter(field.getName())));
                    }else{
                        field.set(obj, request.getParameter(field.getName()));
                    }

                    field.setAccessible(false);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * 获取cookie对象
     * @param request
     * @param name
     * @return
     */
    public static Cookie getCookie(HttpServletRequest request, String name) {
        // The servlet API returns null rather than an empty array when the request has no cookies.
        Cookie[] cookies = request.getCookies();
        if (cookies == null) {
            return null;
        }
        for (Cookie cookie : cookies) {
            // Only the first cookie with the matching name is used.
            if (cookie.getName().equals(name)) {
                return cookie;
            }
        }
        return null;
    }

    /**
     * 获取Cookie里的用户信息
     * @param request
     * @return
     */
    public static SSOUser getCookieUser(HttpServletRequest request) {
        try {
            // A missing cookie makes getCookie return null and this line throw, so null from this
            // method means the cookie is either absent or unreadable.
            String encodedCookie = getCookie(request, SSOConstant.USER_COOKIE_NAME).getValue();
            // The platform default charset is used here as in setCookieUser, so the round trip
            // matches on the same JVM.
            String userCookie = new String(Base64.decodeBase64(encodedCookie.getBytes()));
            return JSON.parseObject(userCookie, SSOUser.class);
        } catch (Exception e) {
            log.debug("未找到客户端session:" + e.getMessage());
            return null;
        }
    }

    /**
     * 把用户信息设置到cookie里
     * @param response
     * @param user
     */
    public static void setCookieUser(HttpServletResponse response, SSOUser user) {
        String jsonUser = JSON.toJSONString(user);
        // Base64 keeps the JSON's quotes, commas and braces out of the raw cookie value.
        jsonUser = new String(Base64.encodeBase64(jsonUser.getBytes()));
        System.out.println(jsonUser.length());
        Cookie userCookie = new Cookie(SSOConstant.USER_COOKIE_NAME, jsonUser);
        // A max age of -1 makes this a browser-session cookie, and the path "/" matches the
        // deletion cookie built in logout.
        userCookie.setMaxAge(-1);
        userCookie.setPath("/");
        response.addCookie(userCookie);
    }

    /**
     * 从session获取用户信息
     * @param request
     * @return
     */
    public static SSOUser getSessionUser(HttpServletRequest request) {
        // getSession creates a session when none exists, so a caller who is not logged in gets
        // null rather than an error.
        HttpSession session = request.getSession();
        return (SSOUser) session.getAttribute(SSOConstant.CLIENT_SESSION_KEY);
    }

    /**
     * This field and the two below are set by reloadConfig and read by the filter and
     * checkPermissionFromServer.
     */
    public static String ssoWebServer;

    public static String ssoAuthServer;

    public static String appId;
}
