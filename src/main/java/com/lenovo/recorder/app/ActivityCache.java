/*
 * Keeps one process-wide registry of open BaseActivity instances, held by weak references so the
 * registry does not keep them alive. Every scan walks a snapshot from cloneActivities and removes
 * entries from the shared synchronized list as it goes, so the loop never iterates a list it is
 * changing. Entries whose activity has been collected are dropped lazily during these scans.
 * Lookups by class match only the exact runtime class, never subclasses.
 */
package com.lenovo.recorder.app;

import com.lenovo.common.util.CollectionUtil;
import com.lenovo.recorder.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityCache {
    /**
     * Created eagerly. The constructor is public, so other instances with their own lists can also
     * exist.
     */
    private static ActivityCache sInstance = new ActivityCache();
    private List<WeakReference<BaseActivity>> mActivities;

    public static ActivityCache get() {
        return sInstance;
    }

    public ActivityCache() {
        mActivities = Collections.synchronizedList(new ArrayList<WeakReference<BaseActivity>>());
    }

    public void addActivity(BaseActivity activity) {
        // Entries are unique by identity; adding an activity that is already present does nothing.
        // The check also prunes collected entries.
        if (!containsActivity(activity)) {
            mActivities.add(new WeakReference<>(activity));
        }
    }

    public void removeActivity(BaseActivity activity) {
        if (activity == null) return;

        // Iterating a copy lets mActivities.remove run inside the loop without a
        // ConcurrentModificationException.
        List<WeakReference<BaseActivity>> activities = cloneActivities();
        if (!CollectionUtil.isEmpty(activities)) {
            for (WeakReference<BaseActivity> act : activities) {
                if (act.get() == null) {
                    mActivities.remove(act);
                } else if (act.get() == activity) {
                    mActivities.remove(act);
                    // Stops at the first match, so collected entries after it stay until a later
                    // scan.
                    break;
                }
            }
        }
    }

    /**
     * Finishes every activity still alive, then empties the list, including entries whose
     * activities were already collected.
     */
    public void finishAll() {
        List<WeakReference<BaseActivity>> activities = cloneActivities();
        if (!CollectionUtil.isEmpty(activities)) {
            for (WeakReference<BaseActivity> activity : activities) {
                if (activity.get() != null) {
                    activity.get().finish();
                }
            }
        }
        mActivities.clear();
    }

    public void finish(Class<? extends BaseActivity> activityClass) {
        finish(activityClass, 0);
    }

    /**
     * Every live instance of exactly activityClass receives finish(tag) and is removed; the
     * one-argument overload passes tag 0.
     */
    public void finish(Class<? extends BaseActivity> activityClass, int tag) {
        List<WeakReference<BaseActivity>> activities = cloneActivities();
        if (!CollectionUtil.isEmpty(activities)) {
            for (WeakReference<BaseActivity> activity : activities) {
                if (activity.get() == null) {
                    mActivities.remove(activity);
                } else if (activityClass == activity.get().getClass()) {
                    activity.get().finish(tag);
                    mActivities.remove(activity);
                }
            }
        }
    }

    public boolean containsActivity(Class<? extends BaseActivity> activityClass) {
        if (activityClass == null) return false;

        List<WeakReference<BaseActivity>> activities = cloneActivities();
        if (!CollectionUtil.isEmpty(activities)) {
            for (WeakReference<BaseActivity> activity : activities) {
                if (activity.get() == null) {
                    mActivities.remove(activity);
                } else if (activityClass == activity.get().getClass()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsActivity(BaseActivity activity) {
        if (activity == null) return false;

        List<WeakReference<BaseActivity>> activities = cloneActivities();
        if (!CollectionUtil.isEmpty(activities)) {
            for (WeakReference<BaseActivity> act : activities) {
                if (act.get() == null) {
                    mActivities.remove(act);
                } else if (act.get() == activity) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first match in insertion order, or null when the class is null or no live
     * instance exists.
     */
    public BaseActivity getActivity(Class<? extends BaseActivity> activityClass) {
        if (activityClass == null) return null;

        List<WeakReference<BaseActivity>> activities = cloneActivities();
        if (!CollectionUtil.isEmpty(activities)) {
            for (WeakReference<BaseActivity> activity : activities) {
                if (activity.get() == null) {
                    mActivities.remove(activity);
                } else if (activityClass == activity.get().getClass()) {
                    return activity.get();
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<WeakReference<BaseActivity>> cloneActivities() {
        // Snapshot that every scan reads, so that removals from mActivities during the loop do not
        // disturb it.
        return (List<WeakReference<BaseActivity>>) CollectionUtil.cloneSync(
                mActivities,
                new ArrayList<WeakReference<BaseActivity>>(), mActivities);
    }
}
