/*
 * Keeps the time counted before the last start in mDuration and, while running, adds the
 * elapsedRealtime since mStartTime. Pauses are therefore left out, and time the device spends
 * asleep is counted.
 */
package com.lenovo.common.util;

import android.os.SystemClock;

/**
 * Measures the time a take or a playback has run, in milliseconds, leaving out its pauses.
 */
public class TimeMeter {
    /**
     * The time counted up to mStartTime.
     */
    private long mDuration;
    private long mStartTime;
    private boolean mRunning;

    /**
     * Counts from 0.
     */
    public void start() {
        restart(0);
    }

    /**
     * Counts on from the given time.
     */
    public void restart(long duration) {
        mDuration = duration;
        mStartTime = SystemClock.elapsedRealtime();
        mRunning = true;
    }

    public void pause() {
        // getDuration is read before mRunning changes, so the running part is folded into
        // mDuration.
        mDuration = getDuration();
        mRunning = false;
    }

    public void resume() {
        restart(getDuration());
    }

    /**
     * Holds the time counted so far; getDuration keeps returning it.
     */
    public void stop() {
        pause();
    }

    /**
     * Stops and goes back to 0.
     */
    public void reset() {
        mDuration = 0;
        mRunning = false;
    }

    /**
     * Moves to the given time, counting on from there if running.
     */
    public void seekto(long duration) {
        // Resetting mStartTime makes a running count continue from the new time: seek to 5000 ms,
        // and 200 ms later getDuration gives 5200.
        mDuration = duration;
        mStartTime = SystemClock.elapsedRealtime();
    }

    public long getDuration() {
        return mRunning ? mDuration + SystemClock.elapsedRealtime() - mStartTime : mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }
}
