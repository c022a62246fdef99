/*
 * Keeps one process-wide list of activities in the order they were added, and finishes them either
 * by instance or by exact class.
 */
package com.draravex.ciyuanlj.utils.baseutil;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the live activities; BaseActivity adds itself in onCreate and removes itself in onDestroy.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Removed from the list even when already finishing; finish is called only if it is not.
     */
    public void finishActivity(Activity activity) {
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishActivity(Class<?> cls) {
        // Loops over a copy because finishActivity removes from the list, and changing a list
        // while iterating it throws.
        for (Activity a : new ArrayList<>(activities)) {
            // Exact class match, so subclasses are not finished.
            if (a.getClass() == cls) {
                finishActivity(a);
            }
        }
    }

    public void finishOtherActivity(Class<?> keep) {
        for (Activity a : new ArrayList<>(activities)) {
            // Every instance of the kept class stays open.
            if (a.getClass() != keep) {
                finishActivity(a);
            }
        }
    }
}
