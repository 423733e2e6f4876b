package com.xiaomi.teg.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import com.xiaomi.teg.config.device.ConfigPrefs;
import com.xiaomi.teg.config.device.DeviceInfo;
import com.xiaomi.teg.config.device.TegLog;
import com.xiaomi.teg.config.rules.RuleGroup;
import com.xiaomi.teg.config.rules.RuleStore;

/**
 * CloudConfig keeps the cloud configuration in a map keyed by module and
 * periodically updates it from the server.
 *
 * Usage:
 * Call init(Context) before any other method.
 * Use getXXX() to retrieve data. Register ConfigObserver to observe changes
 * and call updateData() for manual updates.
 */
public class CloudConfig {
    /**
     * Every public method except init throws through checkInitialized while this is false. It is
     * set at the start of init, before the fields below exist.
     */
    private static boolean initialized = false; // Flag to check if the interface is initialized
    /**
     * Single worker thread created in init. Config loads, update fetches and connectivity checks
     * all queue here and never overlap.
     */
    static Executor executor; // Executor for running tasks asynchronously
    static final int MSG_CHECK_UPDATE = 1; // Message type for checking updates
    /**
     * Bound to the main looper, so checkUpdate scheduling and observer callbacks run on the main
     * thread.
     */
    static Handler handler; // Handler to process messages
    /**
     * Guarded by synchronizing on the list itself; ObserverNotifyTask holds the same lock while
     * calling observers.
     */
    static ArrayList<ConfigObserver> observers; // List of observers to be notified on data changes

    /**
     * Observer interface to receive notifications when config data changes.
     */
    public interface ConfigObserver {
        void onChanged(); // Callback triggered when data changes
    }

    /**
     * Replaced as a whole by loadConfigs, never edited in place. It is empty until the first load
     * finishes, so getters return their defaults until then.
     */
    private static HashMap<String, RuleGroup> configs; // Map for storing rule data

    static void tick() {
        checkUpdate(); // Checks whether an update is due
    }

    /**
     * Runs on the caller's thread. Both callers are executor tasks, which keeps rule loading off
     * the main thread.
     */
    static void reload() {
        loadConfigs(); // Reloads rules from the rule store
    }

    private static void fetchUpdate() {
        executor.execute(new UpdateCheckTask()); // Runs the update fetching task asynchronously
    }

    /**
     * Retrieves a boolean value from the cloud data rules.
     * @param moduleKey The key identifying the module.
     * @param ruleKey The key of the specific rule.
     * @param defaultValue Default value to return if the rule is not found.
     * @return Boolean value from the rule or default value if not found.
     */
    public static boolean getBoolean(String moduleKey, String ruleKey, boolean defaultValue) {
        checkInitialized(); // Ensure the interface is initialized
        if (configs.containsKey(moduleKey)) {
            RuleGroup rule = configs.get(moduleKey);
            try {
                // A missing key, or a value org.json cannot convert to boolean, throws; the error
                // is logged and the default is returned. The same rule holds for the other
                // getters.
                return rule.merged.getBoolean(ruleKey); // Returns rule value as boolean
            } catch (JSONException e) {
                TegLog.error(e.getMessage()); // Log error message if exception occurs
            }
        }
        return defaultValue;
    }

    /**
     * Retrieves a list of string values from the cloud data rules.
     * @param moduleKey The key identifying the module.
     * @return List of string values or null if not found.
     */
    public static List<String> getDataLists(String moduleKey) {
        checkInitialized(); // Ensure the interface is initialized
        if (configs.containsKey(moduleKey)) {
            RuleGroup rule = configs.get(moduleKey);
            if (rule.contents != null) {
                // Null, not an empty list, when the module is absent or has no contents.
                return (List<String>) rule.contents.clone(); // Returns copy of the list
            }
        }
        return null;
    }

    /**
     * Retrieves a double value from the cloud data rules.
     * @param moduleKey The key identifying the module.
     * @param ruleKey The key of the specific rule.
     * @param defaultValue Default value to return if the rule is not found.
     * @return Double value from the rule or default value if not found.
     */
    public static double getDouble(String moduleKey, String ruleKey, double defaultValue) {
        checkInitialized(); // Ensure the interface is initialized
        if (configs.containsKey(moduleKey)) {
            RuleGroup rule = configs.get(moduleKey);
            try {
                return rule.merged.getDouble(ruleKey); // Returns rule value as double
            } catch (JSONException e) {
                TegLog.error(e.getMessage()); // Log error message if exception occurs
            }
        }
        return defaultValue;
    }

    /**
     * Retrieves an integer value from the cloud data rules.
     * @param moduleKey The key identifying the module.
     * @param ruleKey The key of the specific rule.
     * @param defaultValue Default value to return if the rule is not found.
     * @return Integer value from the rule or default value if not found.
     */
    public static int getInt(String moduleKey, String ruleKey, int defaultValue) {
        checkInitialized(); // Ensure the interface is initialized
        if (configs.containsKey(moduleKey)) {
            RuleGroup rule = configs.get(moduleKey);
            try {
                // org.json converts numbers and numeric strings; a fractional value such as 2.7 is
                // cut to 2.
                return rule.merged.getInt(ruleKey); // Returns rule value as int
            } catch (JSONException e) {
                TegLog.error(e.getMessage()); // Log error message if exception occurs
            }
        }
        return defaultValue;
    }

    /**
     * Retrieves a long value from the cloud data rules.
     * @param moduleKey The key identifying the module.
     * @param ruleKey The key of the specific rule.
     * @param defaultValue Default value to return if the rule is not found.
     * @return Long value from the rule or default value if not found.
     */
    public static long getLong(String moduleKey, String ruleKey, long defaultValue) {
        checkInitialized(); // Ensure the interface is initialized
        if (configs.containsKey(moduleKey)) {
            RuleGroup rule = configs.get(moduleKey);
            try {
                return rule.merged.getLong(ruleKey); // Returns rule value as long
            } catch (JSONException e) {
                TegLog.error(e.getMessage()); // Log error message if exception occurs
            }
        }
        return defaultValue;
    }

    /**
     * Retrieves a string value from the cloud data rules.
     * @param moduleKey The key identifying the module.
     * @param ruleKey The key of the specific rule.
     * @param defaultValue Default value to return if the rule is not found.
     * @return String value from the rule or default value if not found.
     */
    public static String getString(String moduleKey, String ruleKey, String defaultValue) {
        checkInitialized(); // Ensure the interface is initialized
        if (configs.containsKey(moduleKey)) {
            RuleGroup rule = configs.get(moduleKey);
            try {
                return rule.merged.getString(ruleKey); // Returns rule value as string
            } catch (JSONException e) {
                TegLog.error(e.getMessage()); // Log error message if exception occurs
            }
        }
        return defaultValue;
    }

    private static void loadConfigs() {
        // The map is swapped before the notification is posted, so observers read the new values.
        configs = RuleStore.getInstance().loadRules(); // Load rules from rule store
        handler.post(new ObserverNotifyTask()); // Notify observers of data update
    }

    private static void checkUpdate() {
        // Keeps a single pending check; without this, every caller that sends MSG_CHECK_UPDATE
        // would start another timer chain.
        handler.removeMessages(MSG_CHECK_UPDATE); // Remove any pending update checks from the message queue
        long lastTime = ConfigPrefs.getLastUpdateTime(); // Get the last time data was updated
        // The stored interval is in minutes, e.g. 60 gives 3,600,000 ms.
        long interval = ConfigPrefs.getUpdateInterval() * 60 * 1000L; // Get the update interval in milliseconds
        long current = System.currentTimeMillis();
        if (TegLog.isEnabled()) {
            TegLog.info("check: lastUpdate " + lastTime + " current " + current + " interval " + interval);
        }
        if (current - lastTime > interval) { // If the current time exceeds the last update time plus interval, check for updates
            // When due, the next check is scheduled a full interval ahead even if fetching is
            // disabled or the device is offline. lastTime only moves on a successful fetch.
            if (ConfigPrefs.isNetworkAccessEnabled()) { // Check if network access is enabled
                if (DeviceInfo.isNetworkConnected()) { // If connected to the network, fetch updates
                    fetchUpdate();
                } else { // Otherwise, register a listener for network connectivity changes
                    registerConnectivityListener();
                }
            }
            handler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, interval); // Schedule the next update check
        } else {
            // Waits out the remaining time, e.g. lastTime 1,000,000, interval 900,000 and current
            // 1,500,000 give a delay of 400,000 ms.
            handler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, lastTime + interval - current); // Reschedule update check
        }
    }

    /**
     * Initializes the CloudConfig interface with the provided context.
     * @param context The Android context for the application.
     */
    public static void init(Context context) {
        init(context, null);
    }

    static BroadcastReceiver connectivityReceiver; // Broadcast receiver to monitor network connectivity changes

    private static void registerConnectivityListener() {
        // Only one receiver is registered at a time; a non-null field skips registration.
        if (connectivityReceiver == null) {
            Context context = AppContextProvider.getContext(); // Get current app context
            IntentFilter intent = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); // Create intent filter for connectivity changes
            context.registerReceiver(connectivityReceiver = new ConnectivityReceiver(), intent); // Register the broadcast receiver
        }
    }

    private static void checkInitialized() {
        if (!initialized) {
            // Thrown as IllegalArgumentException, so callers catching IllegalStateException will
            // not see it.
            throw new IllegalArgumentException("Config sdk must init first!"); // Throw error if interface is not initialized
        }
    }

    /**
     * Registers an observer to listen for data changes.
     * @param observer The observer to register.
     */
    public static void registerObserver(ConfigObserver observer) {
        checkInitialized(); // Ensure the interface is initialized
        // Null and already registered observers are ignored, so each observer is notified once per
        // change.
        if (observer == null) {
            return;
        }

        synchronized (observers) {
            if (observers.contains(observer)) {
                return;
            }
            observers.add(observer); // Add observer to the list
        }
    }

    /**
     * Sets whether the app is in international mode.
     * @param isInternational True if the app is in international mode, false otherwise.
     */
    public static void setIsInternationalVersion(boolean isInternational) {
        checkInitialized(); // Ensure the interface is initialized
        // On MIUI the build's own flag decides the server region in getBaseUrl, so a stored value
        // would not be read.
        if (DeviceInfo.isMiui()) {
            return;
        }
        ConfigPrefs.setInternationalVersion(isInternational); // Save the setting in preferences
    }

    /**
     * Enables or disables network access for updating cloud configs.
     * @param enable True to enable network access, false to disable.
     */
    public static void setNetworkAccessEnabled(boolean enable) {
        checkInitialized(); // Ensure the interface is initialized
        ConfigPrefs.setNetworkAccessEnabled(enable); // Save the setting in preferences
        if (enable) {
            // Disabling sends nothing; scheduled checks keep running but skip the fetch.
            handler.sendEmptyMessage(MSG_CHECK_UPDATE); // Start checking for updates
        }
    }

    /**
     * Enables or disables staging mode for cloud configuration.
     * @param enable True to enable staging mode, false to disable.
     */
    public static void setStagingModeEnabled(boolean enable) {
        checkInitialized(); // Ensure the interface is initialized
        // The same stored flag makes getBaseUrl pick the staging server ahead of any regional
        // choice.
        ConfigPrefs.setInitFlag(enable); // Save the setting in preferences
        TegLog.setEnabled(enable); // Enable logging for staging mode
    }

    /**
     * Sets the update interval for checking cloud configs.
     * @param interval The interval in minutes (between 15 and 1440).
     */
    public static void setUpdateInterval(int interval) {
        checkInitialized(); // Ensure the interface is initialized
        TegLog.info("set update interval " + interval); // Log the update interval
        // Accepts 15 to 1440 minutes inclusive; anything else is dropped silently after the log
        // line.
        if (interval < 15 || interval > 24 * 60) {
            return; // Ignore invalid intervals
        }
        ConfigPrefs.setUpdateInterval(interval); // Save the interval in preferences
        // Reschedules at once, so the new interval applies to the pending check.
        handler.sendEmptyMessage(MSG_CHECK_UPDATE); // Trigger an update check
    }

    /**
     * Unregisters an observer that was previously registered.
     * @param observer The observer to unregister.
     */
    public static void unregisterObserver(final ConfigObserver observer) {
        checkInitialized(); // Ensure the interface is initialized
        if (observer == null) {
            return;
        }

        synchronized (observers) {
            observers.remove(observer); // Remove observer from the list
        }
    }

    /**
     * Manually updates the data from the cloud.
     */
    public static void updateData() {
        checkInitialized(); // Ensure the interface is initialized
        // Fetches regardless of the interval and without touching the timer; a success still moves
        // the last update time.
        fetchUpdate(); // Fetch the updated data
    }

    /**
     * Initializes the CloudConfig interface with context and channel information.
     * @param context The Android context.
     * @param channel The channel information.
     */
    public static void init(Context context, String channel) {
        if (initialized) {
            // Later calls are ignored, even with a different context or channel.
            return; // If already initialized, return immediately
        }
        initialized = true; // Set the flag to true
        // Must run before anything reads the context; connectivity registration and request
        // parameters both use it.
        AppContextProvider.init(context, channel); // Initialize the app context provider
        ConfigPrefs.init(); // Initialize the config preferences

        // Core size 0, max 1 and an unbounded queue: tasks run one at a time in submission order,
        // and the idle thread ends after 60 seconds.
        executor = new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()); // Initialize the executor for background tasks
        observers = new ArrayList<ConfigObserver>(); // Initialize the list of observers
        handler = new ConfigHandler(Looper.getMainLooper());
        configs = new HashMap<String, RuleGroup>(1); // Initialize the map for rules

        executor.execute(new ConfigLoadTask()); // Start loading the configuration asynchronously
        // The first check comes 3 seconds after init, once the initial load has been queued.
        handler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, 3000); // Schedule the first update check
    }
}
