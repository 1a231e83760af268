/*
 * Tests the request filter and the one-domain session auth service against a local HTTP server on
 * the permission-check path, which answers {"code":1} when the query holds loginToken=good and
 * {"code":-1} otherwise. Before all tests, AuthTool.ssoAuthServer is pointed at that server, and
 * the earlier AuthTool.ssoWebServer is kept as the expected redirect target. Each test gets fresh
 * mocks for context path /app and URI /app/index.html, plus a mock listener, and the static
 * switches are reset after it. A user reaches the filter as a Base64 JSON cookie, or in
 * cross-domain mode as request parameters.
 */
package com.ixdevik.sso.client.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.alibaba.fastjson.JSON;
import com.ixdevik.sso.api.constants.SSOConstant;
import com.ixdevik.sso.api.vo.SSOUser;
import com.ixdevik.sso.client.auth.OneDomainSessionAuthService;
import com.ixdevik.sso.client.auth.listener.ISSOClientListener;
import com.ixdevik.sso.client.utils.AuthTool;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RequestURLFilterTest {
    /**
     * Shared by all tests; it is started once in startServer and stopped in stopServer.
     */
    private static HttpServer server;
    /**
     * Read before ssoAuthServer is changed, and used in every redirect and link assertion below.
     */
    private static String webServer;

    private HttpServletRequest request;
    private HttpServletResponse response;
    private HttpSession session;
    private FilterChain chain;

    /**
     * SSO服务器：loginToken为good时通过
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below, so no fixed port is
        // needed.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext(SSOConstant.CHECK_USER_PERMISSION_URL, ex -> {
            // A query containing loginToken=good, as sent for user("good"), yields {"code":1};
            // loginToken=bad yields {"code":-1}.
            byte[] body = (ex.getRequestURI().getQuery().contains("loginToken=good") ? "{\"code\":1}" : "{\"code\":-1}").getBytes();
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        webServer = AuthTool.ssoWebServer;
        AuthTool.ssoAuthServer = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
        AuthTool.reloadConfig();
    }

    @Before
    public void setUp() {
        request = mock(HttpServletRequest.class);
        response = mock(HttpServletResponse.class);
        session = mock(HttpSession.class);
        chain = mock(FilterChain.class);
        // Every getSession call returns this one mock, so session writes and invalidate can be
        // verified.
        when(request.getSession()).thenReturn(session);
        when(request.getContextPath()).thenReturn("/app");
        when(request.getRequestURI()).thenReturn("/app/index.html");
        when(request.getRemoteAddr()).thenReturn("127.0.0.1");
        // A mock listener lets the tests verify the login and logout callbacks; tearDown clears
        // this static field.
        AuthTool.clientListener = mock(ISSOClientListener.class);
    }

    @After
    public void tearDown() {
        // CROSS_DOMAIN is static, so without this reset the cross-domain test would carry its mode
        // into later tests.
        SSOConstant.CROSS_DOMAIN = false;
        AuthTool.clientListener = null;
    }

    private static SSOUser user(String loginToken) {
        SSOUser user = new SSOUser();
        user.setId(1L);
        user.setName("alice");
        user.setLoginToken(loginToken);
        return user;
    }

    private void withCookieUser(SSOUser user) {
        // The user becomes JSON and then Base64, the same form the cross-domain test decodes from
        // its cookie.
        String value = Base64.encodeBase64String(JSON.toJSONString(user).getBytes());
        when(request.getCookies()).thenReturn(new Cookie[]{new Cookie(SSOConstant.USER_COOKIE_NAME, value)});
    }

    private void filter() throws Exception {
        RequestURLFilter filter = new RequestURLFilter();
        filter.init(mock(FilterConfig.class));
        filter.doFilter(request, response, chain);
    }

    @Test
    public void noLoginRedirectsToSSOServer() throws Exception {
        // With no cookie and no session user, the filter must redirect with err=ERR_PERMISSION and
        // never call the chain.
        filter();
        verify(response).sendRedirect(webServer + "?err=ERR_PERMISSION");
        verify(chain, never()).doFilter(any(), any());
    }

    @Test
    public void oneDomainLoginFromCookie() throws Exception {
        withCookieUser(user("good"));
        filter();
        verify(chain).doFilter(request, response);
        // setAttribute takes an Object, so the matcher casts to SSOUser to compare the stored
        // token.
        verify(session).setAttribute(eq(SSOConstant.CLIENT_SESSION_KEY), argThat(u -> "good".equals(((SSOUser) u).getLoginToken())));
    }

    @Test
    public void oneDomainLoginRefusedByServer() throws Exception {
        withCookieUser(user("bad"));
        // The local server answers -1 for "bad", so access is refused and nothing is stored in the
        // session.
        filter();
        verify(response).sendRedirect(webServer + "?err=ERR_PERMISSION");
        verify(session, never()).setAttribute(any(), any());
    }

    @Test
    public void crossDomainLoginFromParameters() throws Exception {
        // In cross-domain mode the user comes from parameters; the session, a cookie with token
        // good and the login callback for user 1 must all follow.
        SSOConstant.CROSS_DOMAIN = true;
        when(request.getParameter(SSOConstant.LOGIN_PARAM)).thenReturn("1");
        when(request.getParameter("id")).thenReturn("1");
        when(request.getParameter("name")).thenReturn("alice");
        when(request.getParameter("loginToken")).thenReturn("good");
        filter();
        verify(chain).doFilter(request, response);
        verify(session).setAttribute(eq(SSOConstant.CLIENT_SESSION_KEY), any(SSOUser.class));
        verify(response).addCookie(argThat(c -> SSOConstant.USER_COOKIE_NAME.equals(c.getName())
                && new String(Base64.decodeBase64(c.getValue())).contains("\"loginToken\":\"good\"")));
        verify(AuthTool.clientListener).onLoginFinished(eq(request), eq(response), argThat(u -> u.getId() == 1L));
    }

    @Test
    public void logoutEndsSessionAndCookieAndRedirects() throws Exception {
        // The logout path sits under the context path; the test expects the listener call, session
        // invalidation, an expiring cookie on path "/" and a plain redirect with no err.
        when(request.getRequestURI()).thenReturn("/app" + SSOConstant.LOGOUT_URL);
        filter();
        verify(AuthTool.clientListener).onLogout(request, response);
        verify(session).invalidate();
        verify(response).addCookie(argThat(c -> SSOConstant.USER_COOKIE_NAME.equals(c.getName()) && c.getMaxAge() == 0
                && "/".equals(c.getPath())));
        verify(response).sendRedirect(webServer);
    }

    @Test
    public void sessionUserWithoutCookieIsLoggedOut() {
        when(session.getAttribute(SSOConstant.CLIENT_SESSION_KEY)).thenReturn(user("good"));
        // A session user with no cookie counts as logged out, and the session is invalidated.
        assertFalse(new OneDomainSessionAuthService().isLogined(request, response));
        verify(session).invalidate();
    }

    @Test
    public void changedCookieTokenIsCheckedAgain() {
        // Session token "old" differs from cookie token "good", so the cookie user is checked
        // again and replaces the session user.
        when(session.getAttribute(SSOConstant.CLIENT_SESSION_KEY)).thenReturn(user("old"));
        withCookieUser(user("good"));
        assertTrue(new OneDomainSessionAuthService().isLogined(request, response));
        verify(session).setAttribute(eq(SSOConstant.CLIENT_SESSION_KEY), argThat(u -> "good".equals(((SSOUser) u).getLoginToken())));
    }

    @Test
    public void printErrorShowsMessageAndLoginLink() throws Exception {
        StringWriter out = new StringWriter();
        when(response.getWriter()).thenReturn(new PrintWriter(out));
        new RequestURLFilter().printError(response, "没有权限");
        assertTrue(out.toString().contains("没有权限"));
        assertTrue(out.toString().contains("href=\"" + webServer + "\""));
        // No "${" may remain, so every template placeholder must have been filled.
        assertEquals(-1, out.toString().indexOf("${"));
    }
}
