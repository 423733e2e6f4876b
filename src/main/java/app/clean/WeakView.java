/*
 * Holds a weak reference to a view-like object and runs callbacks only while that object is still
 * usable, either directly or posted to the main thread. attach must come before any callback can
 * run. detach drops the reference and removes every pending post from the shared handler.
 */
package app.clean;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * 解决弱引用if判空模板代码的包装类
 *
 */
public class WeakView<V> {

  private WeakReference<V> mReference;
  /**
   * volatile lets the double-checked lock in getMainHandler create only one handler.
   */
  private volatile Handler mHandler;

  public void attach(V reference) {
    mReference = new WeakReference<>(reference);
  }

  public void detach() {
    if (null != mReference) {
      mReference.clear();
    }
    mReference = null;
    if (null != mHandler) {
      mHandler.removeCallbacksAndMessages(null);
    }
  }

  public Handler getMainHandler() {
    if (mHandler == null) {
      synchronized (this) {
        if (mHandler == null) {
          mHandler = new Handler(Looper.getMainLooper());
        }
      }
    }
    return mHandler;
  }

  @Nullable
  public V getView() {
    // A fragment counts only while it is added, and an activity only while it is neither finishing
    // nor destroyed; any other object counts while the reference still holds it.
    if (null == mReference) {
      return null;
    }
    V v = mReference.get();
    if (v instanceof Fragment) {
      return ((Fragment) v).isAdded() ? v : null;
    } else if (v instanceof androidx.fragment.app.Fragment) {
      return ((androidx.fragment.app.Fragment) v).isAdded() ? v : null;
    } else if (v instanceof Activity) {
      Activity act = ((Activity) v);
      return !act.isFinishing() && !act.isDestroyed() ? v : null;
    }
    return v;
  }

  public interface ViewCallback<V> {
    void onViewReady(@NonNull V v);
  }

  public void ifAttached(ViewCallback<V> callback) {
    if (callback == null) {
      return;
    }
    V v = this.getView();
    if (null != v) {
      callback.onViewReady(v);
    }
  }

  public boolean isDetached() {
    return null == this.getView();
  }

  public void post(ViewCallback<V> callback) {
    postDelayed(callback, 0L);
  }

  public void postDelayed(final ViewCallback<V> callback, long delay) {
    if (callback == null) {
      return;
    }
    if (null == getView()) {
      return;
    }
    // The object is looked up again when the callback runs, because it may be gone by then.
    getMainHandler().postDelayed(() -> {
      V v = WeakView.this.getView();
      if (null != v) {
        callback.onViewReady(v);
      }
    }, delay);
  }
}
