/*
 * Keeps one Runnable posted on a main-looper Handler and reschedules it after each run for the
 * next whole-second boundary of the time the listener reports. The listener is asked for the
 * passed time on every tick but told only when the whole second changes, so a tick that lands
 * early or late repeats no second. start, pause and reset remove the pending tick first, so at
 * most one is queued.
 */
package com.lenovo.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the UI thread at each whole second of a running time, which the listener reports in
 * milliseconds, and tells the listener the new second.
 */
public class SecondCalculator {
    public interface SecondChangedListener {
        /**
         * @param second the whole seconds passed, at most the total when one is set
         */
        void onSecondChanged(int second);

        /**
         * @return the time passed so far, in milliseconds
         */
        int getPassedTime();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SecondChangedListener mListener;
    /**
     * 0 when there is no end.
     */
    private final int mTotalSeconds;
    private int mCurrentSecond;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            int passed = mListener.getPassedTime();
            int second = passed / 1000;
            // With a total of 10 s, 11200 ms passed gives 11, which is held at 10. Ticks keep
            // being scheduled after that.
            if (mTotalSeconds > 0 && second > mTotalSeconds) {
                second = mTotalSeconds;
            }
            if (second != mCurrentSecond) {
                mCurrentSecond = second;
                mListener.onSecondChanged(second);
            }
            schedule(passed);
        }
    };

    public SecondCalculator(SecondChangedListener listener) {
        this(0, listener);
    }

    public SecondCalculator(int totalSeconds, SecondChangedListener listener) {
        mTotalSeconds = totalSeconds;
        mListener = listener;
    }

    /**
     * Starts (or restarts) ticking from the given time in milliseconds; the first tick comes at
     * the next whole second.
     */
    public void start(int passedTime) {
        mHandler.removeCallbacks(mTick);
        mCurrentSecond = passedTime / 1000;
        schedule(passedTime);
    }

    /**
     * Stops ticking and keeps the current second.
     */
    public void pause() {
        mHandler.removeCallbacks(mTick);
    }

    /**
     * Stops ticking and goes back to second 0.
     */
    public void reset() {
        pause();
        mCurrentSecond = 0;
    }

    public int getTotalSeconds() {
        return mTotalSeconds;
    }

    public int getCurrentSecond() {
        return mCurrentSecond;
    }

    private void schedule(int passedTime) {
        // The delay reaches the next boundary: at 2300 ms passed it waits 700 ms, and at exactly
        // 3000 ms it waits a full 1000.
        mHandler.postDelayed(mTick, 1000 - passedTime % 1000);
    }
}
