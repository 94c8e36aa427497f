package com.apkfuns.logutils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the com.apkfuns.logutils logging library, which no registry serves. Written from
 * this app's calls: d/e with one object or a String.format pattern and its arguments, and
 * getLogConfig() with chained configAllowLog, configTagPrefix, configShowBorders, configFormatTag
 * and configLevel. Messages go to android.util.Log when logging is allowed and their level is at
 * or above the configured one.
 */
public final class LogUtils {

    private static final LogConfig CONFIG = new LogConfig();
    private static final Pattern TAG_FIELD = Pattern.compile("%d\\{([^}]*)\\}|%t|%c(\\{[^}]*\\})?");
    private static final String BORDER = "════════════════════════════════════════";

    private LogUtils() {
    }

    public static LogConfig getLogConfig() {
        return CONFIG;
    }

    public static void d(Object object) {
        log(Log.DEBUG, toText(object));
    }

    public static void d(String format, Object... args) {
        log(Log.DEBUG, format(format, args));
    }

    public static void e(Object object) {
        log(Log.ERROR, toText(object));
    }

    public static void e(String format, Object... args) {
        log(Log.ERROR, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            return format + " " + Arrays.deepToString(args);
        }
    }

    /**
     * Arrays (byte[] of characteristic values included) are written out element by element
     */
    private static String toText(Object object) {
        if (object != null && object.getClass().isArray()) {
            String text = Arrays.deepToString(new Object[]{object});
            return text.substring(1, text.length() - 1);
        }
        return String.valueOf(object);
    }

    private static void log(int priority, String message) {
        LogConfig config = CONFIG;
        if (!config.allowLog || priority < config.level) {
            return;
        }
        if (config.showBorders) {
            message = "╔" + BORDER + "\n║ " + message.replace("\n", "\n║ ") + "\n╚" + BORDER;
        }
        Log.println(priority, tag(config), message);
    }

    /**
     * The prefix, then the format tag with %d{date pattern} as the time, %t as the thread's name
     * and %c (with or without braces, whose value is not used) as the calling class's simple name
     */
    private static String tag(LogConfig config) {
        String prefix = config.tagPrefix;
        String formatTag = config.formatTag;
        if (formatTag == null || formatTag.isEmpty()) {
            return prefix;
        }
        Matcher matcher = TAG_FIELD.matcher(formatTag);
        StringBuffer tag = new StringBuffer();
        while (matcher.find()) {
            String value;
            if (matcher.group(1) != null) {
                try {
                    value = new SimpleDateFormat(matcher.group(1), Locale.US).format(new Date());
                } catch (IllegalArgumentException e) {
                    value = matcher.group();
                }
            } else if (matcher.group().equals("%t")) {
                value = Thread.currentThread().getName();
            } else {
                value = callerClassName();
            }
            matcher.appendReplacement(tag, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(tag);
        return prefix + "-" + tag;
    }

    private static String callerClassName() {
        for (StackTraceElement element : new Throwable().getStackTrace()) {
            String className = element.getClassName();
            if (!className.startsWith(LogUtils.class.getName())) {
                String simpleName = className.substring(className.lastIndexOf('.') + 1);
                int inner = simpleName.indexOf('$');
                return inner > 0 ? simpleName.substring(0, inner) : simpleName;
            }
        }
        return "";
    }

    /**
     * Settings for the log; each setter returns the config so calls can be chained
     */
    public static final class LogConfig {
        private volatile boolean allowLog = true;
        private volatile String tagPrefix = "LogUtils";
        private volatile boolean showBorders = false;
        private volatile String formatTag = null;
        private volatile int level = Log.VERBOSE;

        private LogConfig() {
        }

        public LogConfig configAllowLog(boolean allowLog) {
            this.allowLog = allowLog;
            return this;
        }

        public LogConfig configTagPrefix(String tagPrefix) {
            this.tagPrefix = tagPrefix == null ? "" : tagPrefix;
            return this;
        }

        public LogConfig configShowBorders(boolean showBorders) {
            this.showBorders = showBorders;
            return this;
        }

        public LogConfig configFormatTag(String formatTag) {
            this.formatTag = formatTag;
            return this;
        }

        /**
         * @param level the lowest android.util.Log priority that is written, e.g. Log.VERBOSE
         */
        public LogConfig configLevel(int level) {
            this.level = level;
            return this;
        }
    }
}
