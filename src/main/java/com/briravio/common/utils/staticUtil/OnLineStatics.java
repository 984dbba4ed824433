/*
 * Counts started activities to tell the foreground from the background. The first start from a
 * count of zero records the time and reports alive; the stop that brings the count back to zero
 * reports the whole seconds since then. BaseApplication registers the single instance, and the
 * listener is optional and can be set at any time.
 */
package com.briravio.common.utils.staticUtil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * 按页面生命周期判断应用前后台：回到前台时上报在线，退到后台时上报在前台的秒数
 */
public class OnLineStatics implements Application.ActivityLifecycleCallbacks {

    private static final OnLineStatics INSTANCE = new OnLineStatics();

    private OnLineImpl listener;
    /**
     * The number of activities that have started and not yet stopped.
     */
    private int startedCount;
    private long foregroundSince;

    public static OnLineStatics getInstance() {
        return INSTANCE;
    }

    public void setOnLineListener(OnLineImpl listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            // elapsedRealtime is monotonic, so changes to the wall clock do not distort the
            // duration. The time is recorded even while no listener is set.
            foregroundSince = SystemClock.elapsedRealtime();
            if (listener != null) {
                listener.onReportAlive();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count check keeps the counter from going negative. The decrement runs before the
        // listener check, so the count stays correct even while no listener is set.
        if (startedCount > 0 && --startedCount == 0 && listener != null) {
            // Integer division truncates: 2999 ms in the foreground reports "2".
            long seconds = (SystemClock.elapsedRealtime() - foregroundSince) / 1000;
            listener.onReportDuration(String.valueOf(seconds));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
