/*
 * Sends messages through one SLF4J logger named CreateBalloon at info level. Every level except
 * OFF prints the same output, and the string is formatted only after the OFF check.
 */
package com.quamelix;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 调试日志：日志级别为 OFF 时不输出任何内容。 */
public final class DebugLog {
    private static final Logger LOGGER = LoggerFactory.getLogger("CreateBalloon");

    private DebugLog() {}

    public static void log(String format, Object... args) {
        if (ModConfigs.LOG_LEVEL.get() == ModConfigs.LogLevel.OFF) return;
        LOGGER.info(String.format(format, args));
    }
}
