/*
 * Logging wrapper over android.util.Log offering five levels, each with overloads for a throwable
 * alone, a message with optional format arguments, or both. Every overload forwards to log, which
 * reads the calling frame from the stack to build a tag from the caller's simple class name and
 * line, prefixes the text with the caller's method name, and dispatches to the matching Log
 * method. Output is produced only while BuildConfig.DEBUG is true; the no-argument overloads at
 * the end log a fixed "...." marker tagged the same way.
 */
package com.brasavel.capsule.support.debug;

import android.util.Log;

public class L {

    /**
     * Logs only the throwable; with a null message the text is just the method prefix, such as
     * "onCreate(): ".
     */
    public static void v(Throwable t) {
        if (BuildConfig.DEBUG) {
            log(Log.VERBOSE, t, null);
        }
    }

    /**
     * message may be any object; given args are applied with String.format to message.toString().
     */
    public static void v(Object message, Object... args) {
        if (BuildConfig.DEBUG) {
            log(Log.VERBOSE, null, message, args);
        }
    }

    public static void v(Throwable t, Object message, Object... args) {
        if (BuildConfig.DEBUG) {
            log(Log.VERBOSE, t, message, args);
        }
    }

    public static void d(Throwable t) {
        if (BuildConfig.DEBUG) {
            log(Log.DEBUG, t, null);
        }
    }

    public static void d(Object message, Object... args) {
        if (BuildConfig.DEBUG) {
            log(Log.DEBUG, null, message, args);
        }
    }

    public static void d(Throwable t, Object message, Object... args) {
        if (BuildConfig.DEBUG) {
            log(Log.DEBUG, t, message, args);
        }
    }

    public static void i(Throwable t) {
        if (BuildConfig.DEBUG) {
            log(Log.INFO, t, null);
        }
    }

    public static void i(Object message, Object... args) {
        if (BuildConfig.DEBUG) {
            log(Log.INFO, null, message, args);
        }
    }

    public static void i(Throwable t, Object message, Object... args) {
        if (BuildConfig.DEBUG) {
            log(Log.INFO, t, message, args);
        }
    }

    public static void w(Throwable t) {
        if (BuildConfig.DEBUG) {
            log(Log.WARN, t, null);
        }
    }

    public static void w(Object message, Object... args) {
        if (BuildConfig.DEBUG) {
            log(Log.WARN, null, message, args);
        }
    }

    public static void w(Throwable t, Object message, Object... args) {
        if (BuildConfig.DEBUG) {
            log(Log.WARN, t, message, args);
        }
    }

    public static void e(Throwable t) {
        if (BuildConfig.DEBUG) {
            log(Log.ERROR, t, null);
        }
    }

    public static void e(Object message, Object... args) {
        if (BuildConfig.DEBUG) {
            log(Log.ERROR, null, message, args);
        }
    }

    public static void e(Throwable t, Object message, Object... args) {
        if (BuildConfig.DEBUG) {
            log(Log.ERROR, t, message, args);
        }
    }

    /**
     * pType must be one of the five Log level constants; any other value matches no case and
     * nothing is logged. It must be called exactly one frame below a public method, since the
     * caller is read at a fixed stack depth.
     */
    private static void log(int pType, Throwable t, Object message, Object... args) {

        // ignore logs when debugging is off
        if (!BuildConfig.DEBUG) {
            return;
        }

        // get tag and message
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        // Index 4 is meant to land on the caller of the public method, past the frames of
        // getStackTrace, log and the L overload; routing through an extra helper would shift it
        // and tag the wrong frame.
        String fullClassName = stackTraceElement.getClassName();
        // Keeps the text after the last dot: "a.b.MainActivity" gives "MainActivity"; with no dot
        // lastIndexOf is -1, so substring(0) keeps the whole name, and nested classes keep their
        // "$" part.
        String className = fullClassName.substring( fullClassName.lastIndexOf( "." ) + 1 );
        int lineNumber = stackTraceElement.getLineNumber();
        String method = stackTraceElement.getMethodName();
        String tag = className + ":" + lineNumber;
        StringBuilder messageBuilder = new StringBuilder();
        // L.d("count=%d", 3) called from method load gives "load(): count=3".
        messageBuilder.append(method).append("(): ");
        if (message != null) {
            // Through the public overloads args is an empty array rather than null. Without
            // arguments the message is written as it is, so any object and a literal % are fine.
            messageBuilder.append(args == null || args.length == 0 ? message.toString() : String.format(message.toString(), args));
        }

        // The Throwable-taking Log variant is used only when t is non-null, so its stack trace is
        // appended; otherwise the plain message is logged.
        switch (pType) {
            case Log.VERBOSE:
                if (t != null)
                    Log.v(tag, messageBuilder.toString(), t);
                else
                    Log.v(tag, messageBuilder.toString());
                break;
            case Log.DEBUG:
                if (t != null)
                    Log.d(tag, messageBuilder.toString(), t);
                else
                    Log.d(tag, messageBuilder.toString());
                break;
            case Log.INFO:
                if (t != null)
                    Log.i(tag, messageBuilder.toString(), t);
                else
                    Log.i(tag, messageBuilder.toString());
                break;
            case Log.WARN:
                if (t != null)
                    Log.w(tag, messageBuilder.toString(), t);
                else
                    Log.w(tag, messageBuilder.toString());
                break;
            case Log.ERROR:
                if (t != null)
                    Log.e(tag, messageBuilder.toString(), t);
                else
                    Log.e(tag, messageBuilder.toString());
                break;
        }
    }

    /* predefined log messages: they call log directly, so index 4 above is still their caller */
    public static void i(){
        // No DEBUG check here; log's own check at its top covers these.
        log(Log.INFO, null, "....");
    }

    public static void d(){
        log(Log.DEBUG, null, "....");
    }

    public static void e(){
        log(Log.ERROR, null, "....");
    }

    public static void v(){
        log(Log.VERBOSE, null, "....");
    }

    public static void w(){
        log(Log.WARN, null, "....");
    }
}
