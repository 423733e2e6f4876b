/*
 * Registered activities sit in a static set backed by a WeakHashMap, so an activity that is never
 * unregistered still drops out once it is garbage collected. refresh has an empty body and reads
 * nothing from the set.
 */
package monitor;

import android.app.Activity;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Keeps the set of screens that asked to be watched while they are shown; refresh is called on
 * resume. It watches nothing else yet.
 */
public class ResourceMonitor {
    /**
     * Keys are held weakly and compared by the activities' own equals, so adding the same activity
     * twice keeps one entry.
     */
    private static final Set<Activity> ACTIVITIES = Collections.newSetFromMap(new WeakHashMap<>());

    public static void register(Activity activity) {
        ACTIVITIES.add(activity);
    }

    public static void unregister(Activity activity) {
        ACTIVITIES.remove(activity);
    }

    public static void refresh(Activity activity) {
    }
}
