package com.vivo.unionsdk.report;

import android.content.Context;

import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.LOG;

/**
 * Stand-in for the vivo union SDK's event reporter: the report server is not rebuilt, so each
 * event is logged under the tag "EventReporter".
 */
public class EventReporter {

    public static void report(Context context, String event, String value) {
        LOG.d("EventReporter", "event " + event + " value " + value);
    }

    public static void report(Context context, VivoPayInfo payInfo) {
        LOG.d("EventReporter", "pay " + payInfo.getCallbackKey());
    }
}
