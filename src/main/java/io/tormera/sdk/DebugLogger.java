package io.tormera.sdk;

public interface DebugLogger {

    /**
     * Neither helper forwards to the logger; tag, message, throwable, i and obj are all discarded.
     */
    static final class LoggerDefaults {

        public LoggerDefaults() {
        }

        public static void log(DebugLogger logger, String tag, String message, int i, Object obj) {
            // only checks the logger for null
            logger.getClass();
        }

        public static void log(DebugLogger logger, String tag, Throwable throwable, int i, Object obj) {
            // only checks the logger for null
            logger.getClass();
        }
    }
}
