/*
 * Logging helpers over android.util.Log that use one shared tag and prefix each message with
 * optional thread and caller information. For every priority, the short overloads fill in defaults
 * and then call one four-argument method. That method builds the text as thread prefix, then
 * caller prefix, then the message, and hands it to Log together with an optional throwable. The
 * tag and the default message are static and can be changed at any time; the change affects all
 * later calls.
 */
package com.am.wrapper;

import android.util.Log;

public abstract class WLogging {

    private static String LOG_TAG = "APP_TO_TEST";
    /**
     * Text logged by the overloads that take no message, so a bare call still prints its caller
     * prefix.
     */
    private static String defaultLog = "•";

    public static void setLogTag(String logTag) {
        LOG_TAG = logTag;
    }

    public static void setDefaultLog(String defaultLog) {
        WLogging.defaultLog = defaultLog;
    }

    /**
     * Every priority repeats this overload pattern. A missing message becomes defaultLog, a
     * missing throwable becomes null, the caller prefix is on and the thread name is off.
     */
    public static void verbose() { verbose(defaultLog, null, true, false); }
    public static void verbose(boolean stackTraceOut) {
        verbose(defaultLog, null, stackTraceOut, false);
    }

    public static void verbose(String log) {
        verbose(log, null, true, false);
    }
    public static void verbose(String log, boolean stackTraceOut) {
        verbose(log, null, stackTraceOut, false);
    }

    public static void verbose(Throwable t) { verbose(defaultLog, t, true, false); }
    public static void verbose(Throwable t, boolean stackTraceOut) {
        verbose(defaultLog, t, stackTraceOut, false);
    }

    public static void verbose(String log, Throwable t) {
        verbose(log, t, true, false);
    }

    public static void verbose(String log, boolean stackTraceOut, boolean threadName) {
        verbose(log, null, stackTraceOut, threadName);
    }
    public static void verbose(String log, Throwable t, boolean stackTraceOut, boolean threadName) {
        // t may be null, and Log then writes the message alone.
        Log.v(LOG_TAG, getCurrentThread(threadName) + getStackTrace(stackTraceOut) + log, t);
    }

    public static void debug() { debug(defaultLog, null, true, false); }
    public static void debug(boolean stackTraceOut) {
        debug(defaultLog, null, stackTraceOut, false);
    }

    public static void debug(String log) {
        debug(log, null, true, false);
    }
    public static void debug(String log, boolean stackTraceOut) {
        debug(log, null, stackTraceOut, false);
    }

    public static void debug(Throwable t) { debug(defaultLog, t, true, false); }
    public static void debug(Throwable t, boolean stackTraceOut) {
        debug(defaultLog, t, stackTraceOut, false);
    }

    public static void debug(String log, Throwable t) {
        debug(log, t, true, false);
    }

    public static void debug(String log, boolean stackTraceOut, boolean threadName) {
        debug(log, null, stackTraceOut, threadName);
    }
    public static void debug(String log, Throwable t, boolean stackTraceOut, boolean threadName) {
        Log.d(LOG_TAG, getCurrentThread(threadName) + getStackTrace(stackTraceOut) + log, t);
    }

    public static void trace() { trace(defaultLog, null, true, false); }
    public static void trace(boolean stackTraceOut) {
        trace(defaultLog, null, stackTraceOut, false);
    }

    public static void trace(String log) {
        trace(log, null, true, false);
    }
    public static void trace(String log, boolean stackTraceOut) {
        trace(log, null, stackTraceOut, false);
    }

    public static void trace(Throwable t) { trace(defaultLog, t, true, false); }
    public static void trace(Throwable t, boolean stackTraceOut) {
        trace(defaultLog, t, stackTraceOut, false);
    }

    public static void trace(String log, Throwable t) {
        trace(log, t, true, false);
    }

    public static void trace(String log, boolean stackTraceOut, boolean threadName) {
        trace(log, null, stackTraceOut, threadName);
    }
    public static void trace(String log, Throwable t, boolean stackTraceOut, boolean threadName) {
        // trace writes at info priority through Log.i.
        Log.i(LOG_TAG, getCurrentThread(threadName) + getStackTrace(stackTraceOut) + log, t);
    }

    public static void warn() { warn(defaultLog, null, true, false); }
    public static void warn(boolean stackTraceOut) {
        warn(defaultLog, null, stackTraceOut, false);
    }

    public static void warn(String log) {
        warn(log, null, true, false);
    }
    public static void warn(String log, boolean stackTraceOut) {
        warn(log, null, stackTraceOut, false);
    }

    public static void warn(Throwable t) { warn(defaultLog, t, true, false); }
    public static void warn(Throwable t, boolean stackTraceOut) {
        warn(defaultLog, t, stackTraceOut, false);
    }

    public static void warn(String log, Throwable t) {
        warn(log, t, true, false);
    }

    public static void warn(String log, boolean stackTraceOut, boolean threadName) {
        warn(log, null, stackTraceOut, threadName);
    }
    public static void warn(String log, Throwable t, boolean stackTraceOut, boolean threadName) {
        Log.w(LOG_TAG, getCurrentThread(threadName) + getStackTrace(stackTraceOut) + log, t);
    }

    public static void err() { err(defaultLog, null, true, false); }
    public static void err(boolean stackTraceOut) {
        err(defaultLog, null, stackTraceOut, false);
    }

    public static void err(String log) {
        err(log, null, true, false);
    }
    public static void err(String log, boolean stackTraceOut) {
        err(log, null, stackTraceOut, false);
    }

    public static void err(Throwable t) { err(defaultLog, t, true, false); }
    public static void err(Throwable t, boolean stackTraceOut) {
        err(defaultLog, t, stackTraceOut, false);
    }

    public static void err(String log, Throwable t) {
        err(log, t, true, false);
    }
    public static void err(String log, boolean stackTraceOut, boolean showThreadName) {
        err(log, null, stackTraceOut, showThreadName);
    }
    public static void err(String log, Throwable t, boolean stackTraceOut, boolean showThreadName) {
        Log.e(LOG_TAG, getCurrentThread(showThreadName) + getStackTrace(stackTraceOut) + log, t);
    }

    public static void wtf() { wtf(defaultLog, null, true, false); }
    public static void wtf(boolean stackTraceOut) {
        wtf(defaultLog, null, stackTraceOut, false);
    }

    public static void wtf(String log) { wtf(log, null, true, false); }
    public static void wtf(String log, boolean stackTraceOut) {
        wtf(log, null, stackTraceOut, false);
    }

    public static void wtf(Throwable t) { wtf(defaultLog, t, true, false); }
    public static void wtf(Throwable t, boolean stackTraceOut) {
        wtf(defaultLog, t, stackTraceOut, false);
    }

    public static void wtf(String log, Throwable t) {
        wtf(log, t, true, false);
    }
    public static void wtf(String log, boolean stackTraceOut, boolean showThreadName) {
        wtf(log, null, stackTraceOut, showThreadName);
    }
    public static void wtf(String log, Throwable t, boolean stackTraceOut, boolean showThreadName) {
        // wtf logs at error priority through Log.e rather than Log.wtf, and marks the text with "
        // WTF? " after the caller prefix.
        Log.e(LOG_TAG, getCurrentThread(showThreadName) + getStackTrace(stackTraceOut) + " WTF? " + log, t);
    }

    private static String getStackTrace(boolean stackTraceOut) {

        String logText = "";

        if (stackTraceOut) {

            try {

                // Index 5 counts frames from the top of this thread's stack, and each overload
                // adds one frame before the four-argument method. The chosen frame is therefore
                // the caller of the short overloads, while a direct call to a four-argument method
                // lands one frame further down.
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

                if (stackTraceElements.length >= 5) {

                    StackTraceElement element = stackTraceElements[5];

                    String method = element.getMethodName();
                    // Only the part after the last dot is kept, so "com.am.wrapper.Wrapper"
                    // becomes "Wrapper". A nested or anonymous class keeps its $ suffix, as in
                    // "Wrapper$1".
                    String[] classes = element.getClassName().split("\\.");
                    String clazz = classes[classes.length-1];

                    logText += clazz + ": " + method;
                }

            } catch (Exception e) {
                // A failure here leaves the caller prefix empty, so the message itself is still
                // logged.
                Log.e(LOG_TAG, "getStackTrace exception. ", e);
            }
        }

        // The separator is added even when stackTraceOut is false. With the caller frame
        // Wrapper.onStart and the default text, the result is "Wrapper: onStart > •".
        return logText + " > ";
    }

    private static String getCurrentThread(boolean showThreadName) {
        // A thread named "main" gives the prefix Thread - "MAIN" followed by a space; when the
        // flag is off the prefix is empty.
        return showThreadName ? ("Thread - \"" + Thread.currentThread().getName().toUpperCase() + "\" ") : "";
    }
}
