/*
 * Holds a task's run state under one lock and tells registered CleanCallbacks about each
 * transition. stop, finish, reset, cancel and waitFor change the state while locked, copy the
 * listeners into an array, then call them after releasing the lock. isStopped is the worker's
 * side: it is polled between steps and, after waitFor, blocks on the lock for up to the stored
 * timeout.
 */
package com.xiaomi.cache;

import java.util.ArrayList;
import java.util.List;

public class TaskControlImpl implements TaskControl {
    /**
     * One of the TaskControl state codes; every read and write happens while holding lock.
     */
    private int state = STATE_NONE;
    /**
     * Created by the first addListener; removed entries become null slots so issued indices stay
     * valid.
     */
    private List listeners = null;
    private Object lock = new Object();
    /**
     * Set by waitFor; a zero value makes Object.wait block until notified.
     */
    private long timeoutMillis = 0L;

    @Override
    public boolean isStopped() {
        synchronized(this.lock) {
            boolean waited = false;

            // Example: after waitFor(500) the first pass waits up to 500 ms; if stop ran meanwhile
            // the next pass returns true, otherwise the state is cleared and the following pass
            // returns false.
            while(true) {
                int current = this.state;
                if(current == STATE_NONE) {
                    return false;
                }

                if(current == STATE_STOPPED || current == STATE_FINISHED) {
                    return true;
                }

                if(current != STATE_WAITING) {
                    continue;
                }

                // A waiting state is honoured once; if it still holds afterwards it is dropped
                if(!waited) {
                    try {
                        // wait releases lock, so stop, finish, reset or cancel can change the
                        // state and wake this thread early through notifyAll.
                        this.lock.wait(this.timeoutMillis);
                    } catch (InterruptedException e) {
                        // treated like the end of the wait
                    }
                    waited = true;
                    continue;
                }

                this.state = STATE_NONE;
            }
        }
    }

    /**
     * Moves NONE or WAITING to STOPPED, waking a blocked isStopped in the WAITING case; STOPPED
     * and FINISHED stay. Listeners get onStart even when the state did not change.
     */
    public void stop() {
        CleanCallback[] callbacks = null;
        synchronized(this.lock) {
            if(this.state == STATE_NONE) {
                this.state = STATE_STOPPED;
            } else if(this.state == STATE_WAITING) {
                this.state = STATE_STOPPED;
                this.lock.notifyAll();
            }

            // Snapshot taken under the lock so the loop below runs unlocked while other threads
            // may add or remove listeners.
            if(this.listeners != null && !this.listeners.isEmpty()) {
                callbacks = new CleanCallback[this.listeners.size()];
                callbacks = (CleanCallback[])this.listeners.toArray(callbacks);
            }
        }

        if(callbacks != null) {
            int count = callbacks.length;

            for(int i = 0; i < count; ++i) {
                CleanCallback callback = callbacks[i];
                // Slots emptied by removeListener hold null and are skipped.
                if(callback != null) {
                    callback.onStart();
                }
            }
        }

    }

    @Override
    public int getState() {
        synchronized(this.lock) {
            return this.state;
        }
    }

    /**
     * Returns any non-NONE state to NONE, so a later isStopped returns false, then calls onFailure
     * on each listener.
     */
    public void reset() {
        CleanCallback[] callbacks = null;
        synchronized(this.lock) {
            if(this.state == STATE_STOPPED || this.state == STATE_FINISHED) {
                this.state = STATE_NONE;
            } else if(this.state == STATE_WAITING) {
                // Notifying before the assignment is harmless: the woken thread cannot read state
                // until this block releases lock.
                this.lock.notifyAll();
                this.state = STATE_NONE;
            }

            if(this.listeners != null && !this.listeners.isEmpty()) {
                callbacks = new CleanCallback[this.listeners.size()];
                callbacks = (CleanCallback[])this.listeners.toArray(callbacks);
            }
        }

        if(callbacks != null) {
            int count = callbacks.length;

            for(int i = 0; i < count; ++i) {
                CleanCallback callback = callbacks[i];
                if(callback != null) {
                    callback.onFailure();
                }
            }
        }

    }

    /**
     * Same transitions as stop, but the end state is FINISHED and listeners get onSuccess.
     */
    public void finish() {
        CleanCallback[] callbacks = null;
        synchronized(this.lock) {
            if(this.state == STATE_NONE) {
                this.state = STATE_FINISHED;
            } else if(this.state == STATE_WAITING) {
                this.state = STATE_FINISHED;
                this.lock.notifyAll();
            }

            if(this.listeners != null && !this.listeners.isEmpty()) {
                callbacks = new CleanCallback[this.listeners.size()];
                callbacks = (CleanCallback[])this.listeners.toArray(callbacks);
            }
        }

        if(callbacks != null) {
            int count = callbacks.length;

            for(int i = 0; i < count; ++i) {
                CleanCallback callback = callbacks[i];
                if(callback != null) {
                    callback.onSuccess();
                }
            }
        }

    }

    /**
     * Only ends a wait: WAITING becomes NONE while STOPPED and FINISHED stay; listeners then get
     * onFinish.
     */
    public void cancel() {
        CleanCallback[] callbacks = null;
        synchronized(this.lock) {
            if(STATE_WAITING == this.state) {
                this.state = STATE_NONE;
            }

            // Runs in every state; with no thread waiting it has no effect.
            this.lock.notifyAll();
            if(this.listeners != null && !this.listeners.isEmpty()) {
                callbacks = new CleanCallback[this.listeners.size()];
                callbacks = (CleanCallback[])this.listeners.toArray(callbacks);
            }
        }

        if(callbacks != null) {
            int count = callbacks.length;

            for(int i = 0; i < count; ++i) {
                CleanCallback callback = callbacks[i];
                if(callback != null) {
                    callback.onFinish();
                }
            }
        }

    }

    /**
     * Asks the worker to pause at its next isStopped call. Negative values are ignored, and a
     * stopped or finished control is left alone without calling listeners.
     */
    public void waitFor(long millis) {
        if(millis >= 0L) {
            CleanCallback[] callbacks = null;
            synchronized(this.lock) {
                if(STATE_STOPPED == this.state || STATE_FINISHED == this.state) {
                    return;
                }

                this.state = STATE_WAITING;
                this.timeoutMillis = millis;
                if(this.listeners != null && !this.listeners.isEmpty()) {
                    callbacks = new CleanCallback[this.listeners.size()];
                    callbacks = (CleanCallback[])this.listeners.toArray(callbacks);
                }
            }

            if(callbacks != null) {
                int count = callbacks.length;

                for(int i = 0; i < count; ++i) {
                    CleanCallback callback = callbacks[i];
                    if(callback != null) {
                        callback.onProgress(millis);
                    }
                }
            }

        }
    }

    /**
     * Returns the slot index to pass to removeListener, or -1 for null. Example: with slots [a,
     * null, c] the new listener takes index 1; with [a, c] it is appended at index 2.
     */
    @Override
    public int addListener(CleanCallback callback) {
        if(callback == null) {
            return -1;
        } else {
            int index;
            synchronized(this.lock) {
                if(this.listeners == null) {
                    this.listeners = new ArrayList();
                }

                // Reuse the first free slot, otherwise append
                for(index = 0; index < this.listeners.size(); ++index) {
                    if(this.listeners.get(index) == null) {
                        this.listeners.set(index, callback);
                        break;
                    }
                }

                if(this.listeners.size() == index) {
                    this.listeners.add(callback);
                }

                return index;
            }
        }
    }

    /**
     * Empties the slot without shifting, so other listeners keep their indices; negative indices
     * and those past the end are ignored.
     */
    @Override
    public void removeListener(int index) {
        if(index >= 0) {
            synchronized(this.lock) {
                if(index < this.listeners.size()) {
                    this.listeners.set(index, null);
                }
            }
        }
    }
}
