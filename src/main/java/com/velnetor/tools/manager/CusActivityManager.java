package com.velnetor.tools.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live wallet screens; each screen adds itself when created and leaves when destroyed.
 */
public class CusActivityManager {
    private static CusActivityManager instance;
    /**
     * Entries are strong references until removeActivity. The list is not synchronized, so use it
     * from one thread.
     */
    private final List<Activity> activities = new ArrayList<>();

    private CusActivityManager() {
    }

    public static synchronized CusActivityManager getInstance() {
        if (instance == null) {
            instance = new CusActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Duplicates are not checked: a screen added twice is removed one entry at a time.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * The most recent live screen of that class, or null.
     */
    public Activity findActivity(Class<?> cls) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            // Exact class match: a subclass of cls does not count.
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }
}
