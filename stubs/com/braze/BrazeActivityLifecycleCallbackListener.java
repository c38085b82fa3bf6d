// Stand-in for Braze's activity lifecycle listener (no Braze session tracking here): it hears
// every activity callback and does nothing with it.
package com.braze;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class BrazeActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Both flags are ignored and every callback is empty, where Braze's listener opens and closes
     * sessions.
     */
    public BrazeActivityLifecycleCallbackListener(boolean sessionHandlingEnabled, boolean registerInAppMessageManager) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
}
