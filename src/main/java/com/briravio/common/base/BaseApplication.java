/*
 * Runs once at process start. It stores the application Context for static helpers such as SpUtils
 * and ToastUtils, initializes UpdateAppUtils, and registers two lifecycle observers: the
 * OnLineStatics singleton and an anonymous observer that remembers the most recently created or
 * resumed activity. getContext returns null until this onCreate has run.
 */
package com.briravio.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.briravio.common.utils.staticUtil.OnLineStatics;

import java.lang.ref.WeakReference;

import update.UpdateAppUtils;

/**
 * 应用入口：保存全局 Context，记录前台页面，并把页面生命周期交给在线统计
 */
public class BaseApplication extends Application {

    private static Context context;
    /**
     * A weak reference, so it does not keep a finished activity alive. It starts out empty, so
     * getTopActivity returns null before any activity has been created.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        UpdateAppUtils.init(this);
        // Registers the shared counter, so the online statistics see the start and stop of every
        // activity in the process.
        registerActivityLifecycleCallbacks(OnLineStatics.getInstance());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Also updated on create, so an activity counts as the top one even before it
                // resumes.
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 当前在前台的页面，没有时为 null
     */
    public static Activity getTopActivity() {
        // Only create and resume update the reference, so this can still return an activity that
        // is paused or finishing; AppUpdateUtil checks isFinishing for that reason.
        return topActivity.get();
    }
}
