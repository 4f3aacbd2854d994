/*
 * Thin static wrappers around android.util.Log, one per priority, that pass tag and message
 * straight through and return Log's result; the three-argument error overload also logs the
 * throwable's stack trace.
 */
package com.welneto.maomaomerchant.log;

import android.util.Log;

public final class AppLog{
    public static int verbose(String tag, String msg){
        return Log.v(tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr){
        return Log.e(tag, msg, tr);
    }

    public static int debug(String tag, String msg){
        return Log.d(tag, msg);
    }

    public static int info(String tag, String msg){
        return Log.i(tag, msg);
    }

    public static int warning(String tag, String msg){
        return Log.w(tag, msg);
    }

    public static int error(String tag, String msg){
        return Log.e(tag, msg);
    }
}
