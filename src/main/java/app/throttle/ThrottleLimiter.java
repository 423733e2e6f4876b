/*
 * Declares a keyed rate-limit request that takes a position, duration, maximum position, time unit
 * and attempt limit. The default int-limit method forwards to the abstract one, so an
 * implementation only has to provide tryAcquire.
 */
package app.throttle;

import androidx.annotation.NonNull;

import com.yandex.div.core.annotations.PublicApi;

import java.util.concurrent.TimeUnit;

@PublicApi
public interface ThrottleLimiter {

  /**
   * Use {@link #tryAcquireLimited(String, long, long, long, TimeUnit, int)}
   */
  @Deprecated
  void tryAcquire(
      @NonNull String key,
      long centerPositionMs,
      long durationMs,
      long maxPositionMs,
      @NonNull TimeUnit timeUnit,
      long maxAttemptsPerSecond);

  default void tryAcquireLimited(
      @NonNull String key,
      long centerPositionMs,
      long durationMs,
      long maxPositionMs,
      @NonNull TimeUnit timeUnit,
      int limit) {
    // The int limit widens to the long per-second parameter.
    tryAcquire(key, centerPositionMs, durationMs, maxPositionMs, timeUnit, limit);
  }
}
