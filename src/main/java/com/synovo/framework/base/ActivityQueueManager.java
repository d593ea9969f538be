package com.synovo.framework.base;

import android.app.Activity;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The activities opened through BaseActivity and ReactBaseActivity, oldest first.
 */
public class ActivityQueueManager {

    private static final ActivityQueueManager instance = new ActivityQueueManager();

    private final LinkedList<Activity> activities = new LinkedList<>();

    public static ActivityQueueManager getInstance() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Removes the activity from the queue and finishes it.
     */
    public void popActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    /**
     * Counts the activities still open; ones finished elsewhere are dropped first.
     */
    public int getSize() {
        Iterator<Activity> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            }
        }
        return activities.size();
    }
}
