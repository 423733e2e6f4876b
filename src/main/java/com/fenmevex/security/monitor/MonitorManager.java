/*
 * Routes monitoring events to prioritized listeners kept in one list per event type, indexed 0 to
 * TYPE_COUNT - 1. A process-wide singleton registers a single receiver for screen, package and an
 * internal IPC action in start, and stop unregisters it using the Context saved by start.
 * Listeners are sorted by priority when added, and dispatch walks each list from its end. Outside
 * the service process, dispatchIpcBroadcast unpacks a MonitorIpcArgs extra into a local dispatch.
 * In the service process, start adds an IpcListener under TYPE_SLOT_6. Each type's list is its own
 * lock, so work on one type never blocks another.
 */
package com.fenmevex.security.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fenmevex.security.ProcessGuard;

import java.io.Serializable;
import java.util.ArrayList;

public class MonitorManager {

    private static final String ACTION_IPC_BROADCAST = "action.com.xiaomi.ipc.broadcast";
    private static final String EXTRA_IPC_BROADCAST = "extra_ipc_broadcast";
    private static final String PERMISSION_IPC_BROADCAST = "com.miui.cleaner.go.permission.MONITOR_IPC";

    public static final int NONE = -1;
    public static final int TYPE_FIRST = 0;

    public static final int TYPE_CONNECTIVITY = TYPE_FIRST;
    public static final int TYPE_SCREEN_ON = TYPE_CONNECTIVITY + 1;
    public static final int TYPE_SCREEN_OFF = TYPE_SCREEN_ON + 1;
    public static final int TYPE_PACKAGE_ADDED = TYPE_SCREEN_OFF + 1;
    public static final int TYPE_PACKAGE_REMOVED = TYPE_PACKAGE_ADDED + 1;
    public static final int TYPE_SLOT_5 = TYPE_PACKAGE_REMOVED + 1;
    public static final int TYPE_SLOT_6 = TYPE_SLOT_5 + 1;
    public static final int TYPE_SLOT_7 = TYPE_SLOT_6 + 1;
    public static final int TYPE_SLOT_8 = TYPE_SLOT_7 + 1;
    public static final int TYPE_SLOT_9 = TYPE_SLOT_8 + 1;

    // TYPE_LAST is the slot right after TYPE_SLOT_9.
    public static int TYPE_COUNT = TYPE_SLOT_9 + 2;
    public static final int TYPE_LAST = TYPE_COUNT - 1;

    Context context = null;
    /**
     * These are used as listener priorities, and insertListener only compares them numerically.
     * Since MASK_MID is larger than MASK_HIGH, a listener added with MASK_MID sorts before one
     * added with MASK_HIGH.
     */
    public static final int MASK_LOW = 0x3FFFFFFF;
    public static final int MASK_MID = 0x5FFFFFFF;
    public static final int MASK_HIGH = 0x4FFFFFFF;
    public static final int MASK_MAX = Integer.MAX_VALUE;

    public interface MonitorListener {
        public int onEvent(int what, Object arg1, Object arg2);
    }

    private static class ListenerEntry {
        public MonitorListener listener;
        public int priority = 0;

        /**
         * Equality in this class is by listener identity, never by priority.
         */
        public ListenerEntry(MonitorListener lis, int pri) {
            priority = pri;
            listener = lis;
        }
    }

    private boolean registered = false;
    private BroadcastReceiver screenReceiver;
    private MonitorListener listener;
    /**
     * The outer index is the event type. Every type from 0 to TYPE_COUNT - 1 gets its own inner
     * list, created once in the constructor and never replaced.
     */
    private ArrayList<ArrayList<ListenerEntry>> listeners;

    private void registerInitialListener() {
        addListener(TYPE_SLOT_6, listener, MASK_HIGH);
    }

    private MonitorManager() {
        screenReceiver = new MonitorReceiver(this);
        listener = new IpcListener(this);
        // With TYPE_COUNT of 11, this creates lists 0 to 10, so TYPE_LAST also has a list even
        // though it is not one of the named types.
        listeners = new ArrayList<ArrayList<ListenerEntry>>(TYPE_COUNT);
        for (int i = 0; i < TYPE_COUNT; ++i) {
            listeners.add(new ArrayList<ListenerEntry>());
        }
    }

    public void stop() {
        synchronized (this) {
            if (registered == true) {
                // One receiver object was registered for all three filters, so this single call
                // drops all of them.
                context.unregisterReceiver(screenReceiver);
                registered = false;
            }
        }
    }

    /**
     * A payload that fails to deserialize is dropped without notice. A payload that is not a
     * MonitorIpcArgs, or is missing, is ignored.
     */
    final void dispatchIpcBroadcast(Intent intent) {
        if (ProcessGuard.isServiceProcess() == false) {
            Serializable extra;
            try {
                extra = intent.getSerializableExtra(EXTRA_IPC_BROADCAST);
            } catch (RuntimeException e) {
                return;
            }
            if (extra instanceof MonitorIpcArgs) {
                MonitorIpcArgs args = (MonitorIpcArgs) extra;
                dispatch(args.type, args.param1, args.param2);
            }
        }
    }

    private static MonitorManager instance = null;

    /**
     * The method is synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized MonitorManager getInstance() {
        if (null == instance) {
            instance = new MonitorManager();
        }
        return instance;
    }

    /**
     * This returns true for any valid type, even when the list was already empty.
     */
    public boolean clearListeners(int type) {
        boolean result = false;
        if (type > NONE && type < TYPE_COUNT) {
            ArrayList<ListenerEntry> list = listeners.get(type);
            synchronized (list) {
                list.clear();
                result = true;
            }
        }
        return result;
    }

    public void start(Context contex) {
        // This unlocked check is a fast path. The second check under the lock keeps two racing
        // calls from registering the receiver twice.
        if (registered) {
            return;
        }
        synchronized (this) {
            if (registered) {
                return;
            }
            // The Context is kept so that stop can unregister against the same Context.
            context = contex;
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(screenReceiver, filter);

            filter = new IntentFilter();
            filter.addAction(ACTION_IPC_BROADCAST);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(screenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Without that flag, a signature permission keeps other apps' senders out.
                context.registerReceiver(screenReceiver, filter, PERMISSION_IPC_BROADCAST, null);
            }

            filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package added and removed broadcasts carry a package: data URI, so the filter would
            // not match them without this scheme.
            filter.addDataScheme("package");
            context.registerReceiver(screenReceiver, filter);
            registered = true;

            // The service process listens for TYPE_SLOT_6 itself, and it is also the process that
            // dispatchIpcBroadcast skips.
            if (ProcessGuard.isServiceProcess()) {
                registerInitialListener();
            }
        }
    }

    public boolean addListener(int type, MonitorListener lis, int priority) {
        boolean result = false;
        if (type > NONE && type < TYPE_COUNT) {
            ArrayList<ListenerEntry> list = listeners.get(type);
            synchronized (list) {
                result = insertListener(list, lis, priority);
            }
        }
        return result;
    }

    public int getListenerCount(int type) {
        int count = 0;
        if (type > NONE && type < TYPE_COUNT) {
            ArrayList<ListenerEntry> list = listeners.get(type);
            synchronized (list) {
                count = list.size();
            }
        }
        return count;
    }

    public boolean removeListener(int type, MonitorListener lis) {
        boolean result = false;
        if (type > NONE && type < TYPE_COUNT) {
            ArrayList<ListenerEntry> list = listeners.get(type);
            synchronized (list) {
                result = removeFromList(list, lis);
            }
        }
        return result;
    }

    /**
     * It travels as an Intent extra. The fixed serialVersionUID lets the sending and receiving
     * processes agree on the class when it is deserialized.
     */
    static class MonitorIpcArgs implements Serializable {
        private static final long serialVersionUID = 4881204553939213467L;

        public int type;
        public Serializable param1;
        public Serializable param2;

        public MonitorIpcArgs() {
            type = 0;
            param1 = null;
            param2 = null;
        }

        /**
         * Null parameters are allowed and stored as null. A non-null parameter that is not
         * Serializable throws before the object can be sent.
         */
        public MonitorIpcArgs(int type, Object param1, Object param2) {
            this.param1 = null;
            this.param2 = null;
            this.type = type;
            if (param1 != null) {
                if (param1 instanceof Serializable) {
                    this.param1 = (Serializable) param1;
                } else {
                    throw new RuntimeException("not support monitor object: " + param1);
                }
            }
            if (param2 != null) {
                if (param2 instanceof Serializable) {
                    this.param2 = (Serializable) param2;
                } else {
                    throw new RuntimeException("not support monitor object: " + param2);
                }
            }
        }
    };

    /**
     * TWO is the listener result that makes dispatch stop early.
     */
    public final static int ZERO = 0;
    public final static int ONE = 1;
    public final static int TWO = 2;

    /**
     * The result is the last listener's return value, or 0 when the type is out of range or has no
     * listeners. For example, with three listeners where the second one called returns TWO, the
     * third is never called and dispatch returns 2. The list lock stays held while listeners run.
     */
    public int dispatch(int type, Object param1, Object param2) {
        int result = 0;
        if (type > NONE && type < TYPE_COUNT) {
            ArrayList<ListenerEntry> list = listeners.get(type);
            synchronized (list) {
                int n = list.size();
                if (n != 0) {
                    // Listeners are notified from the end; TWO stops the dispatch.
                    for (int i = n - 1; result != TWO && i >= 0; --i) {
                        result = list.get(i).listener.onEvent(type, param1, param2);
                    }
                }
            }
        }
        return result;
    }

    private static boolean insertListener(ArrayList<ListenerEntry> list, MonitorListener lis,
            int targetPriority) {
        // Inserted after every entry whose priority is above targetPriority.
        int index = list.size();
        // Every entry is scanned, so a duplicate anywhere in the list is found before anything is
        // inserted. When a duplicate exists, nothing is added.
        for (int i = index - 1; i >= 0; --i) {
            ListenerEntry entry = list.get(i);
            if (entry.listener == lis) {
                return false;
            }
            // The index ends at the count of entries with a priority strictly above
            // targetPriority, which keeps the list in descending order. For example, inserting 3
            // into [5,3,1] gives index 1 and the list [5,3new,3,1]. Dispatch then calls 1, the old
            // 3, the new 3, and finally 5.
            if (targetPriority >= entry.priority) {
                --index;
            }
        }
        list.add(index, new ListenerEntry(lis, targetPriority));
        return true;
    }

    /**
     * Only the first identical listener is removed. Because insertListener refuses duplicates,
     * there is at most one.
     */
    private static boolean removeFromList(ArrayList<ListenerEntry> list, MonitorListener lis) {
        int n = list.size();
        int index = 0;
        boolean result = false;
        while (index < n) {
            if (list.get(index).listener == lis) {
                list.remove(index);
                result = true;
                break;
            }
            ++index;
        }
        return result;
    }
}
