package app.concurrent;

/**
 * Log output of the pool threads: plain lines on stderr, errors with their stack trace.
 */
class ThreadLogger {
    static void log(String message) {
        System.err.println("[threads] " + message);
    }

    static void logError(String message, Throwable error) {
        System.err.println("[threads] " + message);
        error.printStackTrace();
    }
}
