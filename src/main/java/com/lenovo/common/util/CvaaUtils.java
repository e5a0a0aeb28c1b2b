/*
 * Sends accessibility events that carry a given text, but only when the app's CVAA support flag is
 * on and system accessibility is enabled. The two public static methods share the same gating and
 * differ only in event type: hover-enter versus clicked.
 */
package com.lenovo.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.lenovo.recorder.app.AppConfig;

public class CvaaUtils {

    private static final String SIGULAR_HOUR = "hour";
    private static final String PLURAL_HOUR = "hours";
    private static final String SIGULAR_MINUTE = "minute";
    private static final String PLURAL_MINUTE = "minutes";
    private static final String SIGULAR_SECOND = "second";
    private static final String PLURAL_SECOND = "seconds";

    private static final int SINGULAR_HH = 0;
    private static final int SINGULAR_MM = 1;
    private static final int SINGULAR_SS = 2;

    public CvaaUtils(Resources res) {
    }

    public String recordTimeTranslation(String source) {
        return "";
    }

    private String singularOrPlural(int type, int numeral) {
        String str = "";
        switch (type) {
            case SINGULAR_HH:
                str = numeral + (numeral == 1 ? SIGULAR_HOUR : PLURAL_HOUR);
                break;
            case SINGULAR_MM:
                str = numeral + (numeral == 1 ? SIGULAR_MINUTE : PLURAL_MINUTE);
                break;
            case SINGULAR_SS:
                str = numeral + (numeral == 1 ? SIGULAR_SECOND : PLURAL_SECOND);
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Does nothing when AppConfig.SUPPORT_CVAA is false. The isEnabled check matters because
     * AccessibilityManager throws IllegalStateException if asked to send an event while
     * accessibility is off. The text is attached to a TYPE_VIEW_HOVER_ENTER event taken from the
     * event pool.
     */
    public static void sendAccessibility(Context context, CharSequence text) {
        if (!AppConfig.SUPPORT_CVAA) {
            return;
        }
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            accessibilityEvent.getText().add(text);
            am.sendAccessibilityEvent(accessibilityEvent);
        }
    }

    /**
     * Same gating and sending as sendAccessibility, but the event type is TYPE_VIEW_CLICKED.
     */
    public static void sendClickedAccessibility(Context context, CharSequence text) {
        if (!AppConfig.SUPPORT_CVAA) {
            return;
        }
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (am.isEnabled()) {
            AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_CLICKED);
            accessibilityEvent.getText().add(text);
            am.sendAccessibilityEvent(accessibilityEvent);
        }
    }
}
