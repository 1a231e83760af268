/*
 * Wraps one SLF4J logger, named after this class, behind a static debug method.
 */
package com.ixdevik.sso.client.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志工具
 */
public class Log {
    private static Logger log = LoggerFactory.getLogger(Log.class);

    /**
     * 输出调试日志
     * @param msg
     */
    public static void debug(String msg) {
        log.debug(msg);
    }
}
