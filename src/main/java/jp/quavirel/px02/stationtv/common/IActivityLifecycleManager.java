/*
 * Declares the visibility and running queries, and nests ActivityLifecycleManager, a helper whose
 * setters replay lifecycle events to a set of Application.ActivityLifecycleCallbacks. setActivity
 * records the activity in AppUtility.BootActivityList, adds the BackgroundManager singleton as a
 * listener and sends onActivityCreated. setVisible and setRunning then forward started/stopped and
 * resumed/paused. unsetActivity sends onActivityDestroyed before dropping the activity and the
 * listener. While no activity is set, the flags still change but no listener is told, so calls are
 * meant to follow setActivity.
 */
package jp.quavirel.px02.stationtv.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public interface IActivityLifecycleManager {

    boolean isVisible();

    boolean isRunning();

    class ActivityLifecycleManager {
        private Activity mActivity = null;

        /**
         * A HashSet, so a repeated setActivity keeps a single BackgroundManager entry and each
         * event reaches it once.
         */
        private Set<Application.ActivityLifecycleCallbacks> mCallbacks = new HashSet<Application.ActivityLifecycleCallbacks>();

        private boolean mIsVisible = false; // VISIBLE

        private boolean mIsRunning = false; // RUNNING

        public void setActivity(Activity activity, Bundle savedInstanceState) {
            // The activity is listed even when it is null; unsetActivity removes the same object.
            AppUtility.BootActivityList.add(activity);

            mActivity = activity;

            mCallbacks.add(BackgroundManager.getInstance());

            if (mActivity != null) {
                for (Application.ActivityLifecycleCallbacks l : mCallbacks) {
                    l.onActivityCreated(mActivity, savedInstanceState);
                }
            }
        }

        public void unsetActivity(Activity activity) {
            AppUtility.BootActivityList.remove(activity);

            // Destroyed is sent for the stored activity rather than the argument, so it must run
            // before mActivity is cleared below.
            if (mActivity != null) {
                for (Application.ActivityLifecycleCallbacks l : mCallbacks) {
                    l.onActivityDestroyed(mActivity);
                }
            }

            mActivity = null;

            mCallbacks.remove(BackgroundManager.getInstance());
        }

        public void onSaveInstanceState(Bundle outState) {
            if (mActivity != null) {
                for (Application.ActivityLifecycleCallbacks l : mCallbacks) {
                    l.onActivitySaveInstanceState(mActivity, outState);
                }
            }
        }

        public void setVisible(boolean isVisible) {
            mIsVisible = isVisible;

            if (mActivity != null) {
                for (Application.ActivityLifecycleCallbacks l : mCallbacks) {
                    // The flag is stored first, and each listener then gets started for true or
                    // stopped for false.
                    if (mIsVisible) {
                        l.onActivityStarted(mActivity);
                    } else {
                        l.onActivityStopped(mActivity);
                    }
                }
            }
        }

        public boolean isVisible() {
            return mIsVisible;
        }

        public void setRunning(boolean isRunning) {
            // Entering the running state clears AppUtility's start-from-screen flag; leaving it
            // leaves that flag unchanged.
            if (isRunning) {
                AppUtility.setStartFromScreen(false);
            }

            mIsRunning = isRunning;

            if (mActivity != null) {
                for (Application.ActivityLifecycleCallbacks l : mCallbacks) {
                    if (mIsRunning) {
                        l.onActivityResumed(mActivity);
                    } else {
                        l.onActivityPaused(mActivity);
                    }
                }
            }
        }

        public boolean isRunning() {
            return mIsRunning;
        }
    }
}
