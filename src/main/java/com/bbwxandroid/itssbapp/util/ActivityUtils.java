/*
 * Keeps one process-wide list of open activities. An activity adds itself when created and removes
 * itself when destroyed, as EventActivity does. Both calls lock the single instance, so threads
 * can't interleave changes to the list.
 */
package com.bbwxandroid.itssbapp.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the activities that are open. */
public final class ActivityUtils {

    private static final ActivityUtils INSTANCE = new ActivityUtils();

    private final List<Activity> activities = new ArrayList<>();

    private ActivityUtils() {
    }

    public static ActivityUtils getInstance() { return INSTANCE; }

    /**
     * Adding the same activity twice stores it twice, and remove takes out only the first match.
     */
    public synchronized void addActivity(Activity activity) { activities.add(activity); }

    public synchronized void removeActivity(Activity activity) { activities.remove(activity); }
}
