/*
 * Process-wide singleton that listens for the system screen-on and screen-off broadcasts and
 * passes each one, as a boolean, to the registered ScreenObserver callbacks. The receiver is
 * registered once, on the application context, when getInstance first creates the instance.
 * Observers can then be added and removed freely. destroy unregisters the receiver, drops all
 * observers and clears the singleton, so a later getInstance builds and registers a fresh one.
 */
package com.lenovo.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>Add / Remove ScreenObserver implementation</p>
 * For example:
 *
 * <pre>
 * <code>LPScreenMonitor.getInstance(aContext).register(new LPScreenMonitor.ScreenObserver() {@literal @}Override
 * public void onScreenStateChange(boolean on) {
 *      // when screen off / on, this method will be invoked.
 * }
 * });
 * </code>
 * </pre>
 */
public class LPScreenMonitor {

    public interface ScreenObserver {
        public void onScreenStateChange(boolean on);
    }

    private Context mContext;
    /**
     * Copy-on-write list, so observers can register or unregister, even from inside a callback,
     * while a broadcast is being dispatched, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ScreenObserver> mObservers
            = new CopyOnWriteArrayList<ScreenObserver>();

    private BroadcastReceiver mScreenStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean on = false;
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                on = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                on = false;
            } else {
                // Any other action is ignored, with no log entry and no observer notified.
                return;
            }

            LogUtil.log(LPScreenMonitor.class, "screen change:" + on);
            for(ScreenObserver observer : mObservers) {
                observer.onScreenStateChange(on);
            }
        }
    };

    private static LPScreenMonitor sInstance = null;

    private LPScreenMonitor(Context context) {
        // Keeps only the application context, so the singleton does not hold an Activity. A failed
        // receiver registration is swallowed, and observers then never fire.
        mContext = context.getApplicationContext();
        try {
            IntentFilter screenStateChangeFilter = new IntentFilter();
            screenStateChangeFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenStateChangeFilter.addAction(Intent.ACTION_SCREEN_OFF);
            mContext.registerReceiver(mScreenStateChangeReceiver, screenStateChangeFilter);
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Only the context from the first call is used; contexts passed in later calls are ignored.
     */
    public synchronized static LPScreenMonitor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LPScreenMonitor(context);
        }

        return sInstance;
    }

    public void register(ScreenObserver observer) {
        // Null and already-registered observers are ignored, so each observer is notified at most
        // once per event.
        if (observer == null || mObservers.contains(observer)) {
            return;
        }
        mObservers.add(observer);
    }

    public void unregister(ScreenObserver observer) {
        if (observer == null) {
            return;
        }
        mObservers.remove(observer);
    }

    public void destroy() {
        try {
            mContext.unregisterReceiver(mScreenStateChangeReceiver);
        } catch (Exception e) {
            // Ignore
        }
        mObservers.clear();
        sInstance = null;
    }
}
