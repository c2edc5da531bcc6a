/*
 * Keeps a reference to the most recently started CommonMainActivity by listening to the
 * application's activity lifecycle callbacks. get() hands that activity to callers, so the
 * callbacks must have seen at least one CommonMainActivity start first.
 */
package com.fenmetix.client

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.fenmetix.client.activities.CommonMainActivity

class ActivityProvider(application: Application) {

    /**
     * Null until the first CommonMainActivity starts; written only in onActivityStarted.
     */
    private var currentActivity: CommonMainActivity? = null

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }
            override fun onActivityStarted(activity: Activity) {
                // Other activity types starting leave the held reference unchanged.
                if (activity is CommonMainActivity) {
                    currentActivity = activity
                }
            }
            override fun onActivityResumed(activity: Activity) { }
            override fun onActivityPaused(activity: Activity) { }
            override fun onActivityStopped(activity: Activity) { }
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
            override fun onActivityDestroyed(activity: Activity) { }
        })
    }

    /**
     * Throws IllegalStateException when no CommonMainActivity has started yet.
     */
    fun get(): CommonMainActivity {
        return currentActivity ?: throw IllegalStateException("activity not present")
    }
}
