// Stand-in for the commons library's ApiLogger (not served): static logging through log4j.
package cn.sina.api.commons.util;

import org.apache.log4j.Logger;

public class ApiLogger {
    private static final Logger logger = Logger.getLogger("api");

    public static boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public static void debug(String msg) {
        logger.debug(msg);
    }

    public static void info(String msg) {
        logger.info(msg);
    }

    public static void warn(String msg) {
        logger.warn(msg);
    }

    public static void error(Object msg, Throwable t) {
        logger.error(msg, t);
    }
}
