/*
 * Finds the client address from the first X-Forwarded-For entry when that header has text,
 * otherwise from the connection's remote address.
 */
package com.ixdevik.sso.client.utils;

import javax.servlet.http.HttpServletRequest;

/**
 * 获取客户端ip
 */
public class ClientIpUtils {

    /**
     * 取X-Forwarded-For的第一个地址，没有则取请求的远程地址
     * @param request
     * @return 客户端ip
     */
    public static String getClientIP(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (forwarded != null && !forwarded.trim().isEmpty()) {
            return forwarded.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
