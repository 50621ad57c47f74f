/*
 * Named log verbosity levels carrying an int level from -1 for CUSTOM up to 10 for MAX.
 */
package com.belmevia.ads.enums;

/**
 * @Description: 日志级别
 */
public enum LogLevel {
    CUSTOM(-1),
    NONE(0),
    DEFAULT(1),
    SIMPLE(2),
    HIGH(3),
    MAX(10);

    public int level;

    LogLevel(int level) {
        this.level = level;
    }

    public static LogLevel[] getAllLevels() {
        return new LogLevel[]{CUSTOM,NONE, DEFAULT, SIMPLE, HIGH, MAX};
    }
}
