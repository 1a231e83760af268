/*
 * Servlet filter that passes each request through SSO authentication. init picks the cross-domain
 * or single-domain auth service from SSOConstant.CROSS_DOMAIN. doFilter then tests, in order, for
 * the logout URL, a login callback marked by the login parameter, and otherwise an existing login.
 * A request continues down the chain only when it is authenticated; otherwise the browser is
 * redirected to the SSO web server with a permission error. The optional AuthTool.clientListener
 * is notified before each check, on logout and after a successful login, and printError renders an
 * HTML error page from a template.
 */
package com.ixdevik.sso.client.filter;

import com.ixdevik.sso.api.constants.SSOConstant;
import com.ixdevik.sso.api.constants.SSOError;
import com.ixdevik.sso.api.vo.SSOUser;
import com.ixdevik.sso.client.auth.CrossDomainSessionAuthService;
import com.ixdevik.sso.client.auth.IUserAuthService;
import com.ixdevik.sso.client.auth.OneDomainSessionAuthService;
import com.ixdevik.sso.client.utils.AuthTool;
import com.ixdevik.sso.client.utils.Log;
import com.ixdevik.sso.client.utils.TemplateParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;

public class RequestURLFilter implements Filter {

    /**
     * This is set once in init and one instance serves every request, while per-user state lives
     * in the session and the cookie, not here.
     */
    private IUserAuthService authService;

    public void destroy() {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // Every occurrence of the context path is stripped, so with context "/shop" a URI of
        // "/shop/x" becomes "/x" and matches against constants without the context.
        String reqUrl = request.getRequestURI().replace(request.getContextPath(), "");//请求的地址。减去上下文
        Log.debug("check sso login state：" + reqUrl);

        //自定义登录前的方法
        if (AuthTool.clientListener != null) {
            // This hook runs on every request, including logout and plain page requests, not only
            // on real login attempts.
            AuthTool.clientListener.beforeLogin(request, response);
        }

        String isLogin = request.getParameter(SSOConstant.LOGIN_PARAM);

        // Logout is tested before the login parameter, so a logout URL that also carries that
        // parameter still logs out.
        if (reqUrl.equals(SSOConstant.LOGOUT_URL)) {//拦截注销请求
            //自定义注销后的方法
            if (AuthTool.clientListener != null) {
                // The listener runs before logout invalidates the session, so it can still read
                // session data.
                AuthTool.clientListener.onLogout(request, response);
            }
            authService.logout(request, response);
            response.sendRedirect(AuthTool.ssoWebServer);
        } else if (isLogin != null && isLogin.equals("1")) {
            SSOUser user = authService.login(request, response);
            // The login parameters go through the service's login, which asks the server every
            // time, rather than through isLogined.
            if (user != null) {
                //自定义登录后的方法
                if (AuthTool.clientListener != null) {
                    AuthTool.clientListener.onLoginFinished(request, response, user);
                }
                //认证通过
                chain.doFilter(request, response);
            } else {
                //登录失败，转到SSO服务器并带上错误信息
                response.sendRedirect(AuthTool.ssoWebServer + "?" + SSOConstant.ERR_PARAM + "=" + SSOError.ERR_PERMISSION);
            }
        } else {//拦截请求,验证登录状态
            boolean isLogined = authService.isLogined(request, response);
            // isLogined may itself re-login or log out as a side effect, depending on how the
            // session and cookie disagree.
            if (isLogined) {
                chain.doFilter(servletRequest, servletResponse);
            } else {//未授权,转到登陆页面认证
                Log.debug("auto login failed.redirect to sso server for login");
                // The same permission error is sent whether login failed or the user was never
                // logged in.
                response.sendRedirect(AuthTool.ssoWebServer + "?" + SSOConstant.ERR_PARAM + "=" + SSOError.ERR_PERMISSION);
            }
        }
    }

    /**
     * Fills ${err} and ${login_url} in the error.html template and writes the result. An
     * IOException is only printed, and the stream and writer are closed in finally, with any
     * errors from closing ignored.
     */
    public void printError(HttpServletResponse resp, String msg) {
        resp.setCharacterEncoding("utf-8");

        PrintWriter pw = null;
        InputStream errorFile = null;
        try {
            pw = resp.getWriter();
            // The relative name resolves against this class's package on the classpath.
            errorFile = RequestURLFilter.class.getResourceAsStream("error.html");
            String err = IOUtils.toString(errorFile, "utf-8");
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("err", msg);
            data.put("login_url", AuthTool.ssoWebServer);
            String resultPage = TemplateParser.parse(err, data);
            pw.print(resultPage);
            pw.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (errorFile != null) {
                try {
                    errorFile.close();
                } catch (IOException e) {
                }
            }
            if (pw != null) {
                try {
                    pw.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        //判断认证方式
        if (SSOConstant.CROSS_DOMAIN) {
            // The cross-domain service reads the user from request parameters, while the
            // single-domain service reads it from the shared cookie.
            authService = new CrossDomainSessionAuthService();
        } else {
            authService = new OneDomainSessionAuthService();
        }
    }

}
