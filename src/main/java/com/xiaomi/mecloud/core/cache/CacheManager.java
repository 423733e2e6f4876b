/*
 * Answers package cache lookups against PkgCacheStore. matchItems turns each item into a request
 * and runs lookUp either inline or on one lazily created worker thread, counting runs in pending;
 * countLocal waits on the same lock until pending drops to zero or time runs out. The started flag
 * gates matchItems: isReady sets it, clearLocal and close clear it, and close also shuts the
 * worker down and closes the store.
 */
package com.xiaomi.mecloud.core.cache;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mecloud.CleanCloudHelper;
import com.xiaomi.mecloud.LocalQuery;
import com.xiaomi.mecloud.core.util.DigestUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app-cache lookup (LocalQuery): for each package, the cache folders and files that the rule
 * databases name for it (PkgCacheStore), as the entries of a LocalRequest page. Like
 * ResidualCloudQueryImpl, isReady() starts it, isFiltered(lang) sets the language and
 * exists(root) the storage root the rule paths are under.
 */
public class CacheManager implements LocalQuery {
    private final PkgCacheStore store;
    /**
     * Runs dispatched but not yet finished; each decrement happens under lock, followed by
     * notifyAll, and that is what wakes countLocal.
     */
    private final AtomicInteger pending = new AtomicInteger();
    private final Object lock = new Object();
    private ExecutorService executor;
    /**
     * volatile so that isReady or clearLocal called on one thread is seen by matchItems on
     * another.
     */
    private volatile boolean started;

    public CacheManager(Context context, CleanCloudHelper helper) {
        store = new PkgCacheStore(context, helper);
    }

    /** Registration of the device with the rule service, which this build has none of. */
    public boolean isCached(String deviceId, int version) {
        return false;
    }

    @Override
    public boolean isReady() {
        started = true;
        return true;
    }

    @Override
    public boolean isFiltered(String language) {
        return store.setLanguage(language);
    }

    @Override
    public boolean exists(String root) {
        return store.getFileCache().setRootDir(root);
    }

    @Override
    public String getLocalPath() {
        return store.getFileCache().getRootDir();
    }

    @Override
    public String getDisplayName() {
        return store.getLanguage();
    }

    /**
     * Wraps each LocalItem (path = package name, type = scan mode) in a LocalRequest, looks its
     * rules up and hands the requests to the listener; on a worker thread when async.
     */
    @Override
    public boolean matchItems(Collection items, final LocalListener listener, boolean async, boolean force) {
        // Nothing runs before isReady, or after clearLocal until isReady is called again.
        if (!started || items == null || items.isEmpty() || listener == null) {
            return false;
        }
        final ArrayList<LocalRequest> requests = new ArrayList<>(items.size());
        for (Object tmp : items) {
            LocalItem item = (LocalItem) tmp;
            // Items without a package name are dropped; if all are dropped, the lookup still runs
            // and reports zero requests.
            if (TextUtils.isEmpty(item.path)) {
                continue;
            }
            LocalRequest request = new LocalRequest();
            request.item = item;
            request.page = new LocalPage();
            request.tag = item.path;
            CacheEntryData data = new CacheEntryData();
            data.pkg = DigestUtils.digest(item.path);
            request.extra = data;
            requests.add(request);
        }
        // Counted before dispatch, so a countLocal called right after an async matchItems already
        // sees this run.
        pending.incrementAndGet();
        Runnable work = new Runnable() {
            @Override
            public void run() {
                try {
                    lookUp(requests, listener);
                } finally {
                    synchronized (lock) {
                        // Decremented under lock with notifyAll, so a countLocal waiting in
                        // lock.wait cannot miss the change, even when lookUp throws.
                        pending.decrementAndGet();
                        lock.notifyAll();
                    }
                }
            }
        };
        if (async) {
            synchronized (lock) {
                // One worker thread, created on first async use, so async lookups run one at a
                // time in call order.
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
                executor.execute(work);
            }
        } else {
            work.run();
        }
        return true;
    }

    private void lookUp(ArrayList<LocalRequest> requests, LocalListener listener) {
        // The listener gets the request count first and can stop the lookup before any database
        // work.
        listener.onLocalStart(requests.size());
        if (listener.isStopped()) {
            return;
        }
        // countEntries runs on the whole batch before pages are filled request by request;
        // hasNoMatches then gets every entry of the batch at once.
        store.countEntries(requests);
        ArrayList entries = new ArrayList();
        for (LocalRequest request : requests) {
            store.fillPage(request);
            entries.addAll(request.page.entries);
        }
        if (!entries.isEmpty()) {
            store.hasNoMatches(entries);
        }
        // A stop during the lookup suppresses the final callback, so onLocalStart may be followed
        // by nothing.
        if (!listener.isStopped()) {
            listener.onLocalItems(requests.size(), requests, true);
        }
    }

    /** Waits up to the timeout for the lookups under way; the number still running. */
    @Override
    public int countLocal(long timeoutMillis, boolean force) {
        // Deadline-based wait: with a 500 ms timeout and a run finishing at 200 ms, the loop wakes
        // then, sees zero and returns 0; a timeout of 0 returns the current count at once.
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (lock) {
            while (pending.get() > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return pending.get();
    }

    @Override
    public LocalEntry[] loadEntries(String path, boolean useSeparator, boolean byPath) {
        return store.queryPath(path, useSeparator, byPath);
    }

    @Override
    public void refresh() {
        store.getFileCache().clear();
    }

    /** Stops the lookup; the folder names learnt under the root are dropped. */
    @Override
    public void clearLocal() {
        started = false;
        store.getFileCache().clear();
    }

    @Override
    public void close() {
        clearLocal();
        synchronized (lock) {
            if (executor != null) {
                // shutdown lets queued lookups finish without accepting new ones, and nulling the
                // field lets a later async match create a fresh executor.
                executor.shutdown();
                executor = null;
            }
        }
        store.close();
    }
}
